/*
 * Shows the current download and upload rates side by side, split by a thin vertical divider.
 * ConnectionInfo takes two preformatted strings, puts "0 bit/s" in place of an empty one, and
 * hands them to DataReceivedInfo and DataSentInfo. Each of those draws an arrow icon beside the
 * value and a fixed label. Both use the same drawable, and the upload side turns it upside down.
 */
package com.galvinix.android.modules.connect.widgets

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galvinix.android.R
import com.galvinix.android.ui.theme.color4C4C4C
import com.galvinix.android.ui.theme.color9B9B9B
import com.galvinix.android.ui.theme.fontPoppins
import com.galvinix.android.utils.w

@Composable
fun ConnectionInfo(received: String = "", sent: String = "") {
    Column(
        modifier = Modifier
            .height(w(60))
            .fillMaxWidth()
            .background(Color.Transparent),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,

        ) {
        Row(verticalAlignment = Alignment.CenterVertically)
        {
            // Only an exactly empty string is replaced: "" shows "0 bit/s", while " " or "1.2
            // Mbit/s" is shown unchanged.
            DataReceivedInfo(if (received == "") "0 bit/s" else received)

            // The 30 dp horizontal padding puts the same gap on both sides of the divider, so it
            // sits between the download and upload blocks.
            Box(
                Modifier.padding(horizontal = 30.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // The divider is sized to 1 dp wide and 40 dp tall, making it a vertical line
                // rather than the usual horizontal rule.
                Divider(
                    Modifier
                        .height(40.dp)
                        .width(1.dp)
                        .background(color9B9B9B)
                )

            }

            DataSentInfo(if (sent == "") "0 bit/s" else sent)
        }

    }
}


@Composable
fun DataReceivedInfo(byteIn: String) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The null contentDescription keeps accessibility tools from announcing the icon; the
        // "Download" label beside it gives the meaning.
        Image(
            painter = painterResource(R.drawable.ic_arrow_down),
            contentDescription = null,
            modifier = Modifier
                .height(24.dp),

            )
        Spacer(modifier = Modifier.width(w(16)))
        Column() {
            Text(
                text = byteIn,
                color = color4C4C4C,
                fontSize = 16.sp,
                fontWeight = FontWeight.W600,
                fontFamily = fontPoppins
            )
            Text(
                text = "Download",
                color = color9B9B9B,
                fontSize = 14.sp,
                fontWeight = FontWeight.W500,
                fontFamily = fontPoppins
            )
        }
        Spacer(modifier = Modifier.width(w(4)))
    }

}

@Composable
fun DataSentInfo(byteOut: String) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // This is the same down-arrow drawable as on the download side, so replacing that resource
        // changes both icons.
        Image(
            painter = painterResource(R.drawable.ic_arrow_down),
            contentDescription = null,
            modifier = Modifier
                .height(24.dp)
                .rotate(180f),

            )
        Spacer(modifier = Modifier.width(w(16)))
        Column() {
            Text(
                text = byteOut,
                color = color4C4C4C,
                fontSize = 16.sp,
                fontWeight = FontWeight.W600,
                fontFamily = fontPoppins
            )
            Text(
                text = "Upload",
                color = color9B9B9B,
                fontSize = 14.sp,
                fontWeight = FontWeight.W500,
                fontFamily = fontPoppins
            )
        }
        Spacer(modifier = Modifier.width(w(4)))
    }

}
