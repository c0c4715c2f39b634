/*
 * Shows a centered, dimmed one-line message when a server list is empty, picking the
 * empty-favorites text or the no-country text from the isFavorite flag.
 */
package com.galvinix.android.modules.select_server.widgets

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galvinix.android.ui.theme.fontPoppins
import com.galvinix.android.ui.theme.textColor

@Composable
fun SSNoCountryFound(isFavorite: Boolean = false) {
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        // The remember call is keyed on isFavorite, so the string is chosen again only when that
        // flag changes. With the default of false, the no-country text is shown.
        val msg = remember(isFavorite) {
            if (isFavorite) {
                "You have no favorite server in your list."
            } else {
                "No Country Found"
            }
        }
        // The 20 dp top padding sets the message below whatever sits above the box, and alpha 0.7
        // dims the theme text color.
        Text(
            text = msg,
            modifier = Modifier.padding(top = 20.dp),
            color = textColor.copy(alpha = .7f),
            fontSize = 15.sp,
            fontWeight = FontWeight.W500,
            fontFamily = fontPoppins
        )
    }
}
