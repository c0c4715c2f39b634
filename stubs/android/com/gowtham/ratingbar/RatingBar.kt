// Stand-in for com.gowtham.ratingbar (compose-ratingbar, not served by Maven Central): a row of
// five stars; a tap on a star sets the rating to its position (1..5) and reports it through both
// callbacks.
package com.gowtham.ratingbar

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.cos
import kotlin.math.sin

/** HighLighted fills the unchosen stars in a pale colour; Normal draws them as outlines. */
enum class RatingBarStyle { Normal, HighLighted }

class RatingBarConfig {
    var style: RatingBarStyle = RatingBarStyle.Normal
        private set
    var size: Dp = 26.dp
        private set
    var activeColor: Color = Color(0xFFFFC774)
        private set
    var inactiveColor: Color = Color(0x33162D44)
        private set
    val numStars = 5

    fun style(style: RatingBarStyle) = apply { this.style = style }
    fun size(size: Dp) = apply { this.size = size }
}

@Composable
fun RatingBar(
    value: Float,
    config: RatingBarConfig = RatingBarConfig(),
    onValueChange: (Float) -> Unit,
    onRatingChanged: (Float) -> Unit
) {
    Row {
        for (position in 1..config.numStars) {
            // A star is either full or not, so a value of 3.5 fills three; the library can also
            // draw part of a star.
            val chosen = position <= value
            Canvas(
                modifier = Modifier
                    .size(config.size)
                    .semantics { contentDescription = "Star $position" }
                    .clickable {
                        onValueChange(position.toFloat())
                        onRatingChanged(position.toFloat())
                    }
            ) {
                val star = Path()
                val radius = size.minDimension / 2
                for (i in 0 until 10) {
                    val r = if (i % 2 == 0) radius else radius * 0.45f
                    val angle = Math.PI * i / 5 - Math.PI / 2
                    val point = Offset(center.x + r * cos(angle).toFloat(), center.y + r * sin(angle).toFloat())
                    if (i == 0) star.moveTo(point.x, point.y) else star.lineTo(point.x, point.y)
                }
                star.close()
                when {
                    chosen -> drawPath(star, config.activeColor)
                    config.style == RatingBarStyle.HighLighted -> drawPath(star, config.inactiveColor)
                    else -> drawPath(star, config.activeColor, style = Stroke(width = 1.dp.toPx()))
                }
            }
        }
    }
}
