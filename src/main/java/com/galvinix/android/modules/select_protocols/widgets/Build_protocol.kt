/*
 * Renders one selectable card for a protocol option: a title and a subtitle on the left, a marker
 * on the right, inside a bordered white rounded box. The caller owns the selection state, passing
 * `checked` in and receiving taps through `onClick`. The card keeps no state of its own, so its
 * look changes only when the caller passes a new `checked`.
 */
package com.galvinix.android.modules.select_protocols.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galvinix.android.ui.theme.color178A9E
import com.galvinix.android.ui.theme.fontPoppins
import com.galvinix.android.ui.theme.textColor
import com.galvinix.android.utils.w
import com.galvinix.android.widgets.CopToggleBulletMarker

@Composable
fun BuildProtocol(
    title: String,
    subTitle: String,
    checked: Boolean,
    onClick: () -> Unit
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 5.w(), horizontal = 25.w()),
        contentAlignment = Alignment.TopStart
    ) {
        // Checked cards get a solid theme-coloured border. Unchecked ones use the same dark blue
        // as the shadow at 10% alpha, so their outline is faint.
        val borderColor = if (checked) color178A9E else Color(0xFF1A3754).copy(alpha = 0.1f)
        val shadowColor = Color(0xFF1A3754).copy(alpha = 0.5f)

        // Modifier order matters here. The border is applied first, and the clip comes before the
        // background so the white fill keeps the 8dp rounded corners. The inner padding comes
        // last, so the whole card, padding included, responds to taps.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .border(1.dp, borderColor, RoundedCornerShape(8.dp))
                .shadow(
                    elevation = 13.dp,
                    shape = RoundedCornerShape(8.dp),
                    ambientColor = Color.Yellow,
                    spotColor = shadowColor
                )
                .clickable { onClick() }
                .clip(RoundedCornerShape(8.dp))
                .background(Color.White)
                .padding(25.w(), 20.w(), 22.w(), 22.w()),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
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
                // The fixed width makes a long subtitle wrap within that width rather than
                // widening the column.
                Text(
                    text = subTitle,
                    modifier = Modifier.width(230.w()),
                    color = textColor.copy(alpha = 0.5f),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.W500,
                    fontFamily = fontPoppins
                )
            }
            // Gets the same `checked` flag as the border colour, so the marker and the outline
            // always change together.
            CopToggleBulletMarker(checked)
        }
    }
}
