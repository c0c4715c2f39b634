/*
 * Draws a full-width signup row with a tick marker and a single-style marketing-consent label. As
 * with the agreement row, checked comes from the caller and a tap only invokes onClick, so the
 * caller must flip its state and recompose for the marker to change.
 */
package com.galvinix.android.modules.signup.widgets

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.galvinix.android.ui.theme.fontPoppins
import com.galvinix.android.ui.theme.textColor
import com.galvinix.android.utils.w
import com.galvinix.android.widgets.CopTickMarker

@Composable
fun ReceiveMarketingEmails(checked: Boolean, onClick: () -> Unit) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .clickable { onClick() }
            .padding(
                horizontal = w(25),
                vertical = w(5)
            )
            .fillMaxWidth()
    ) {
        CopTickMarker(checked)
        Spacer(modifier = Modifier.width(w(10)))
        Text(
            "I agree to receive marketing emails",
            color = textColor,
            fontSize = 13.sp,
            fontWeight = FontWeight.W500,
            fontFamily = fontPoppins
        )
    }
}
