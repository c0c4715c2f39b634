/*
 * Draws a tappable row with a title, a dimmer subtitle and a CopSwitch, and sends every tap, on
 * the row or on the switch, to the same onAction callback. The row keeps no toggle state of its
 * own: the caller owns checked and must change it inside onAction for the switch to show a new
 * state.
 */
package com.galvinix.android.widgets

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp

import com.galvinix.android.ui.theme.fontPoppins
import com.galvinix.android.ui.theme.textColor
import com.galvinix.android.utils.w

@Composable()
fun TitleSubtitleSwitch(
    title: String, subtitle: String, checked: Boolean = false,
    verticalPadding: Dp = 18.w(),
    horizontalPadding: Dp = 25.w(),
    onAction: () -> Unit
) {
    // clickable comes before padding in the chain, so the padded margin is also part of the tap
    // target.
    Row(
        modifier = Modifier
            .clickable {
                onAction()
            }
            .padding(horizontal = horizontalPadding, vertical = verticalPadding)
            .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // The text column has a fixed width, and SpaceBetween pushes the switch to the far end of
        // the row.
        Column(
            modifier = Modifier.width(280.w()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = title,
                color = textColor,
                fontSize = 15.sp,
                fontWeight = FontWeight.W500,
                fontFamily = fontPoppins
            )
            // Uses the title's font and weight but a smaller size, at half the alpha of the title
            // colour.
            Text(
                text = subtitle,
                color = textColor.copy(alpha = 0.5f),
                fontSize = 12.sp,
                fontWeight = FontWeight.W500,
                fontFamily = fontPoppins
            )
        }
        // Switch taps go to the same onAction as row taps, so a caller cannot tell which one was
        // tapped.
        CopSwitch(
            checked = checked,
            onAction = {
                onAction()
            }
        )
    }
}
