/*
 * Draws two pill-shaped Compose buttons that share one size, corner shape, gradient pair and label
 * style. One is a filled variant with the gradient as its background and white text; the other is
 * an outlined variant with the gradient as a 1dp stroke and dark text. Each passes taps straight
 * to the caller's onClick and has no enabled or loading state.
 */
package com.galvinix.android.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galvinix.android.ui.theme.fontPoppins
import com.galvinix.android.utils.w

@Composable
fun CopPrimaryButton(
    width: Dp = w(325),
    height: Dp = w(57.5),
    text: String = "Click Me",
    onClick: () -> Unit
) {
    // Clip comes first so that the ripple from clickable and the gradient background are both cut
    // to the rounded shape. Placing it after background would leave square corners.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(w(50)))
            .clickable { onClick() }
            .width(width)
            .height(height)
            .background(
                brush = Brush.horizontalGradient(
                    colors = listOf(Color(0xFF1BB1B5), Color(0xFF1E4E76))
                )
            ),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = Color.White,
            fontSize = 15.sp,
            fontWeight = FontWeight.W500,
            fontFamily = fontPoppins,
            textAlign = TextAlign.Center
        )
    }
}


@Composable
fun CopOutlinedButton(
    width: Dp = w(325),
    height: Dp = w(57.5),
    text: String = "Click Me",
    onClick: () -> Unit
) {
    // The border gets the same RoundedCornerShape as the clip so that the stroke follows the
    // clipped outline instead of drawing a rectangle.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(w(50)))
            .clickable { onClick() }
            .width(width)
            .height(height)
            .border(
                1.dp,
                brush = Brush.horizontalGradient(
                    colors = listOf(Color(0xFF1BB1B5), Color(0xFF1E4E76))
                ),
                shape = RoundedCornerShape(w(50)),
            ),
        contentAlignment = Alignment.Center
    ) {
        // The label colour equals the gradient's end colour, which ties the text to the outline.
        Text(
            text = text,
            color = Color(0xFF1E4E76),
            fontSize = 15.sp,
            fontWeight = FontWeight.W500,
            fontFamily = fontPoppins,
            textAlign = TextAlign.Center
        )
    }
}
