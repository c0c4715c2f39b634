/*
 * Draws an "Or" separator row: a faint divider, the label, and a matching divider, spread across
 * the full width inside horizontal padding. SpaceBetween pushes the two dividers to the padded
 * edges. The label sits in the middle because both dividers have the same fixed width.
 */
package com.galvinix.android.widgets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvinix.android.ui.theme.fontPoppins
import com.galvinix.android.ui.theme.textColor
import com.galvinix.android.utils.w

@Composable
fun CopOrText() {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = w(25)),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {

        // The 0.06 alpha makes this line only faintly visible against the background.
        Divider(
            modifier = Modifier.width(w(140)),
            color = Color(0xFF162D44).copy(alpha = 0.06f),
            thickness = 1.dp
        )

        // The label uses the theme text color at half opacity, so it reads as secondary to the
        // surrounding content.
        Text(
            "Or",
            color = textColor.copy(alpha = 0.5f),
            fontSize = 14.sp,
            fontWeight = FontWeight.W500,
            fontFamily = fontPoppins,
            textAlign = TextAlign.Center,
            modifier = Modifier
        )

        // This divider must keep the same width as the first one, or the label will no longer be
        // centred between them.
        Divider(
            modifier = Modifier.width(w(140)),
            color = Color(0xFF162D44).copy(alpha = 0.06f),
            thickness = 1.dp
        )
    }
}
