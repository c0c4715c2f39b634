/*
 * Draws a circular power button by stacking a radial-gradient disc and a smaller solid disc that
 * carries a power icon, both centred in a transparent square. Only the inner disc reacts to taps,
 * so the visible gradient ring around it ignores clicks.
 */
package com.galvinix.android.modules.connect.widgets

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import com.galvinix.android.R
import com.galvinix.android.ui.theme.color178A9E
import com.galvinix.android.utils.w
import androidx.compose.foundation.shape.CircleShape

/**
 * With the default null onClick, the inner disc stays clickable and shows press feedback, but the
 * safe call does nothing.
 */
@Composable
fun DisconnectButton(onClick: (() -> Unit)? = null) {
    // Box draws children in order, so the 160 disc covers the gradient's centre. With
    // Offset.Unspecified the gradient centres on the 200 disc and runs to its edge, so only its
    // outer 80–100% band shows as a 20-unit ring.
    Box(
        modifier = Modifier
            .background(Color.Transparent)
            .size(w(200)),
        contentAlignment = Alignment.Center
    ) {
        // Gradient circle (200x200)
        Box(
            modifier = Modifier
                .size(w(200))
                .clip(CircleShape)
                .background(
                    brush = Brush.radialGradient(
                        colors = listOf(
                            color178A9E,
                            Color(0xFFE8F7F7)
                        ),
                        center = Offset.Unspecified
                    ),
                    shape = CircleShape
                ),
            contentAlignment = Alignment.Center
        ) {
        }
        // Middle circle (160x160)
        Box(
            modifier = Modifier
                .size(w(160))
                .clip(CircleShape)
                .background(Color(0xFF18B0B4))
                .clickable { onClick?.invoke() },
            contentAlignment = Alignment.Center
        ) {
            // Inner icon (64x64), centered
            Image(
                painter = painterResource(id = R.drawable.ic_power),
                contentDescription = null,
                modifier = Modifier.size(w(64))
            )
        }
    }
}
