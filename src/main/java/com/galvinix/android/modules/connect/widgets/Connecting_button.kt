/*
 * Draws a round connect button with a spinning icon and pulsing rings that spread outward behind
 * it. One infinite transition drives the icon's rotation. Three remembered Animatable values each
 * loop from 0 to 1 and set the scale and fade of one ring. Each ring's loop is started by its own
 * LaunchedEffect after a staggered delay, so the rings stay out of phase.
 */
package com.galvinix.android.modules.connect.widgets

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.galvinix.android.R
import com.galvinix.android.utils.w
import kotlinx.coroutines.delay

@Composable
fun ConnectingButton(onClick: (() -> Unit)? = null) {
    val infiniteTransition = rememberInfiniteTransition(label = "")
    // The angle runs linearly from 0 to 360 every 1200 ms and then restarts, so the icon spins at
    // a steady speed with no visible jump, because 360 and 0 are the same orientation.
    val angle by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 1200, easing = LinearEasing)
        ), label = ""
    )

    // This must match the number of entries in animationList, since it divides the cycle to space
    // out the rings.
    val listSize = 3

    // Each remember keeps its Animatable across recompositions; the list itself is rebuilt each
    // time but holds the same three instances.
    val animationList = listOf<Animatable<Float, *>>(
        remember { Animatable(initialValue = 0f) },
        remember { Animatable(initialValue = 0f) },
        remember { Animatable(initialValue = 0f) },
    )

    val duration = 2200L

    // Stagger the start of each ring so the pulses are evenly spaced
    animationList.forEachIndexed { index, animatable ->
        LaunchedEffect(key1 = Unit) {
            // With integer division, 2200 / 3 = 733, so the rings start at 733, 1466 and 2199 ms;
            // each then loops every 2200 ms, so they stay about 733 ms apart. Keyed on Unit, the
            // effect runs once and is not restarted by recomposition.
            delay(timeMillis = (duration / listSize) * (index + 1))
            animatable.animateTo(
                targetValue = 1f,
                animationSpec = infiniteRepeatable(
                    animation = tween(durationMillis = duration.toInt(), easing = LinearEasing),
                    repeatMode = RepeatMode.Restart
                )
            )
        }
    }

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        Box(contentAlignment = Alignment.Center) {
            // Rings are drawn before the button, so they sit behind it. A value of 0.5 gives scale
            // 0.9 and alpha 0.5, so each ring grows from 0.4 to 1.4 times its size while fading to
            // transparent.
            animationList.forEach { animatable ->
                Box(
                    modifier = Modifier
                        .scale(scale = animatable.value + 0.4f)
                        .size(w(200))
                        .clip(CircleShape)
                        .border(
                            width = 2.dp,
                            color = Color(0xff42AFA4).copy(alpha = (1 - animatable.value)),
                            shape = CircleShape
                        ),
                    contentAlignment = Alignment.TopStart
                ) {}
            }

            // Click handling is attached even when onClick is null; a tap then does nothing.
            Box(
                modifier = Modifier
                    .shadow(
                        elevation = 20.dp,
                        shape = CircleShape,
                        ambientColor = Color(0xff1E4E76),
                        spotColor = Color(0xff1E4E76)
                    )
                    .size(w(160))
                    .clip(CircleShape)
                    .background(Color(0xff18B0B4))
                    .clickable { onClick?.invoke() },
                contentAlignment = Alignment.Center
            ) {
                // The icon turns by the shared angle, so it spins independently of the ring
                // pulses.
                Image(
                    painter = painterResource(id = R.drawable.ic_connecting),
                    contentDescription = null,
                    modifier = Modifier
                        .size(w(64))
                        .rotate(angle)
                )

            }
        }
    }
}
