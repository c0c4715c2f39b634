/*
 * Draws a fixed-size, fully rounded pill button filled with the caller's color, with an optional
 * icon before a centered label; tapping anywhere in the pill calls onClick.
 */
package com.galvinix.android.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

import com.galvinix.android.ui.theme.fontPoppins
import com.galvinix.android.ui.theme.textColor
import com.galvinix.android.utils.w

/**
 * The color parameter sets only the background; the label always uses the theme's textColor, so
 * callers cannot recolor the text here.
 */
@Composable
fun CopIconTextButton(
    width: Dp = w(325),
    height: Dp = w(57.5),
    text: String = "Click Me",
    textSize: TextUnit = 13.sp,
    color: Color = Color.White,
    icon: (@Composable () -> Unit)? = null,
    onClick: () -> Unit
) {

    // Clip comes first so the click ripple and the background are cut to the rounded shape; the
    // border uses the same corner radius so its outline matches that clip.
    Box(
        contentAlignment = Alignment.Center,
        modifier = Modifier
            .clip(RoundedCornerShape(w(50)))
            .clickable { onClick() }
            .border(
                w(2),
                Color(0xFF1A3754).copy(0.1f),
                shape = RoundedCornerShape(w(50))
            )
            .width(width)
            .height(height)
            .background(
                color = color
            )
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center
        ) {
            // Optional leading icon, separated from the label by a spacer
            icon?.let {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center
                ) {
                    it()
                    // The spacer sits inside the icon's own Row, so the gap appears only when an
                    // icon is passed and a lone label stays centered.
                    Spacer(Modifier.width(w(10)))
                }
            }
            // textAlign centers lines within the Text's own width, which matters only when a long
            // label wraps onto several lines.
            Text(
                text = text,
                color = textColor,
                fontSize = textSize,
                fontWeight = FontWeight.W500,
                fontFamily = fontPoppins,
                textAlign = TextAlign.Center
            )

        }

    }


}
