/*
 * Draws an animated on/off toggle: a rounded track holding a round thumb that slides between its
 * ends. The caller owns the state, so clicking only calls onAction, and the switch changes only
 * when the caller passes a new checked value. The track and thumb colours follow checked. The
 * thumb's horizontal bias is animated by animateAlignmentAsState and fed into the inner Box's
 * contentAlignment.
 */
package com.galvinix.android.widgets

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.galvinix.android.ui.theme.color178A9E
import com.galvinix.android.utils.w

@Composable
fun CopSwitch(
    checkedColor: Color = color178A9E,
    uncheckedColor:Color=Color(0xFF162D44).copy(alpha = 0.4f),
    padding: Dp = 8.dp,
    cornerPercent:Int=50,
    checked:Boolean=false,
    onAction:()->Unit
) {
    val cornerShape= RoundedCornerShape(cornerPercent)
    // A bias of ±2.5 is beyond BiasAlignment's usual ±1 edges. At 2.5 the thumb's start sits 1.75
    // times the free width from the start, pushing it past the padded area into the padding. So
    // padding and this value together set where the thumb rests.
    val alignment by animateAlignmentAsState(if (checked) 2.5f else -2.5f)
    Box(
        modifier = Modifier
            .size(w(35), w(18))
            .clip(cornerShape)
            .border(1.dp, if (checked) checkedColor else uncheckedColor, cornerShape)
            .background(
                if (checked) checkedColor else Color.White,

                )
            .clickable {
                onAction()
            }, contentAlignment = Alignment.Center
    ) {
        // The horizontal padding narrows the free width that the bias is measured against.
        Box(
            Modifier
                .padding(start = padding, end = padding)
                .fillMaxSize(), contentAlignment = alignment
        ) {
            Box(
                Modifier
                    .width(w(12))
                    .height(w(12))
                    .clip(
                        CircleShape
                    )
                    .background(if (checked) Color.White else uncheckedColor)
            )
        }
    }
}

/**
 * Animates the bias float with the default animation spec, then maps each frame's value to a
 * BiasAlignment that stays vertically centered.
 */
@Composable
private fun animateAlignmentAsState(targetValue: Float):
        State<BiasAlignment> {
    val bias = animateFloatAsState(targetValue = targetValue)
    return derivedStateOf { BiasAlignment(bias.value, 0f) }
}
