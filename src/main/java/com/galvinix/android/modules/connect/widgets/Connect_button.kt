/*
 * Draws a round connect control in which a gradient disc sits behind a smaller white disc holding
 * a tinted power icon, both centred in one outer box. Only the white disc reacts to taps, and when
 * onClick is null a tap still registers but runs nothing.
 */
package com.galvinix.android.modules.connect.widgets

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import com.galvinix.android.R
import com.galvinix.android.ui.theme.color178A9E
import com.galvinix.android.utils.w

/**
 * Circular connect button: a gradient disc with a white power button on top.
 */
@Composable
fun ConnectButton(onClick: (() -> Unit)? = null) {
    // Children are drawn in order, so the white disc covers the gradient's centre and leaves only
    // a ring of gradient showing.
    Box(
        modifier = Modifier
            .background(color = Color.Transparent)
            .size(w(200)),
        contentAlignment = Alignment.Center
    ) {
        // An unspecified gradient centre falls back to the middle of the box, so color178A9E
        // starts at the centre and fades to the pale tone toward the edge.
        Box(
            modifier = Modifier
                .size(w(200))
                .clip(CircleShape)
                .background(
                    brush = Brush.radialGradient(
                        listOf(color178A9E, Color(0xFFE8F7F7)),
                        center = Offset.Unspecified
                    ),
                    shape = CircleShape
                ),
            contentAlignment = Alignment.Center
        ) {

        }
        // Clipping before clickable keeps the touch ripple inside the circle.
        Box(
            modifier = Modifier
                .size(w(160))
                .clip(CircleShape)
                .background(color = Color.White)
                .clickable(onClick = { onClick?.invoke() }),
            contentAlignment = Alignment.Center
        ) {
            // The null description marks the icon as decorative.
            Image(
                painter = painterResource(R.drawable.ic_power),
                contentDescription = null,
                modifier = Modifier.size(w(64)),
                colorFilter = ColorFilter.tint(Color(0xFF18B0B4))
            )
        }
    }
}
