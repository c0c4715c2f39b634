/*
 * Draws a rounded square check marker outlined in textColor. When checked it is filled with
 * textColor and shows a white tick; when unchecked it is white and empty. It has no click
 * handling, so the parent decides when checked changes.
 */
package com.galvinix.android.widgets

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.galvinix.android.R
import com.galvinix.android.ui.theme.textColor
import com.galvinix.android.utils.w

@Composable
fun CopTickMarker(checked: Boolean = false) {
    // Clipping to the same rounded shape as the border keeps the fill inside the rounded corners.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(w(3)))
            .border(1.dp, textColor, RoundedCornerShape(w(3)))
            .background(if (checked) textColor else Color.White)
            .height(w(17))
            .width(w(17)), contentAlignment = Alignment.Center
    ) {
        // The tick is tinted white to contrast with the textColor fill. Its null
        // contentDescription leaves it undescribed for accessibility services.
        if (checked) {
            Image(
                painter = painterResource(id = R.drawable.ic_tick_sign), contentDescription = null,
                modifier = Modifier.size(w(12)),
                colorFilter = ColorFilter.tint(Color.White)
            )
        }
    }
}
