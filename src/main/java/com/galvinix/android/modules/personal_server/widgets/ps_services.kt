/*
 * Shows a heading followed by a fixed list of four benefit strings, each drawn by the private
 * BuildPSService as a row with a tick icon and dimmed text. PSServices takes no parameters and
 * holds no state, so it emits the same content on every composition.
 */
package com.galvinix.android.modules.personal_server.widgets

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.galvinix.android.R
import com.galvinix.android.ui.theme.fontPoppins
import com.galvinix.android.ui.theme.textColor
import com.galvinix.android.utils.w

@Composable
fun PSServices() {
    // The list order is the display order, and each added string adds one row; the texts are
    // hard-coded here rather than read from string resources.
    val services = listOf(
        "Free VPN subscription of the same duration",
        "A clean personal IP",
        "Improved performance",
        "Best possible connection speed"
    )

    Column(
        modifier = Modifier
            .padding(horizontal = w(25)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "With a Personal server you get:",
            color = textColor,
            fontSize = 15.sp,
            fontWeight = FontWeight.W500,
            fontFamily = fontPoppins
        )

        Spacer(modifier = Modifier.height(w(5)))

        // Emits one BuildPSService row per string, without keys; that suits this list because it
        // never changes at runtime.
        services.forEach {
            BuildPSService(service = it)
        }
    }
}

@Composable
private fun BuildPSService(service: String) {
    Row(
        modifier = Modifier
            .padding(vertical = w(2.5)),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Image(
            painter = painterResource(id = R.drawable.ic_tick_sign),
            contentDescription = null
        )

        Spacer(modifier = Modifier.width(w(10)))

        Text(
            text = service,
            color = textColor.copy(alpha = 0.6f),
            fontSize = 13.sp,
            fontWeight = FontWeight.W500,
            fontFamily = fontPoppins
        )
    }
}
