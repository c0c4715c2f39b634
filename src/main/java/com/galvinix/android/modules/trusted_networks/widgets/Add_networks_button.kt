/*
 * Shows a clickable, underlined text label placed after a fixed leading spacer, acting as a
 * link-style button that calls the caller's onClick. The label defaults to "Add Network" unless
 * the caller supplies other text.
 */
package com.galvinix.android.modules.trusted_networks.widgets

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.sp
import com.galvinix.android.ui.theme.fontPoppins
import com.galvinix.android.ui.theme.textColor
import com.galvinix.android.utils.w

@Composable
fun AddNetworksButton(
    text: String = "Add Network",
    onClick: () -> Unit
) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // The spacer lies outside the clickable Box, so taps on this leading gap do nothing.
        Spacer(Modifier.width(w(10)))
        // Modifier order matters here: clip comes before clickable so the press ripple stays
        // inside the rounded corners, and padding comes after clickable so the padded area also
        // responds to taps.
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(w(3)))
                .clickable { onClick() }
                .padding(horizontal = w(15), vertical = w(5)),
            contentAlignment = Alignment.TopStart
        ) {
            // Underlined text with no background or border is what makes this look like a link
            // rather than a filled button.
            Text(
                text,
                color = textColor,
                fontSize = 15.sp,
                fontWeight = FontWeight.W500,
                fontFamily = fontPoppins,
                textDecoration = TextDecoration.Underline,
            )
        }
    }
}
