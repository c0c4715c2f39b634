/*
 * Draws a full-width signup row that pairs a tick marker with a two-colour consent sentence. The
 * caller owns the checked state. The row only reads checked and reports taps through onClick, so
 * the marker changes only after the caller updates its state and passes the new value back in.
 */
package com.galvinix.android.modules.signup.widgets

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp

import com.galvinix.android.ui.theme.color178A9E
import com.galvinix.android.ui.theme.fontPoppins
import com.galvinix.android.ui.theme.textColor
import com.galvinix.android.utils.w
import com.galvinix.android.widgets.CopTickMarker

@Composable
fun EndUserAgreement(checked: Boolean, onClick: () -> Unit) {
    val uriHandler = LocalUriHandler.current
    // clickable comes before padding in the chain, so taps on the padded margin also reach
    // onClick. Applying fillMaxWidth last makes the whole row width respond to taps.
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
        modifier = Modifier
            .clickable { onClick() }
            .padding(
                horizontal = w(25),
                vertical = w(5)
            )
            .fillMaxWidth()
    ) {
        // The small top padding lowers the marker so that it sits level with the first text line
        // instead of the row's top edge.
        Box(modifier = Modifier.padding(top = w(4)), contentAlignment = Alignment.TopStart) {
            CopTickMarker(checked)
        }
        Spacer(modifier = Modifier.width(w(10)))
        Text(
            buildAnnotatedString {
                // Both spans share size, weight and font and differ only in colour, so the
                // document titles stand out from the lead-in phrase.
                withStyle(
                    SpanStyle(
                        color = textColor,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.W500,
                        fontFamily = fontPoppins
                    )
                ) {
                    append("I have read and agree to ")
                }
                withStyle(
                    SpanStyle(
                        color = color178A9E,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.W500,
                        fontFamily = fontPoppins
                    )
                ) {
                    append("End User agreement, Privacy Policy, Data Usage Regulations")
                }
            },
            modifier = Modifier
                .clickable {  }
        )

    }
}
