/*
 * Shows the connection time: a grey caption over the value in larger bold text filled with a
 * gradient. It keeps no state and does no parsing, so the caller must supply the already formatted
 * string.
 */
package com.galvinix.android.modules.connect.widgets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.galvinix.android.ui.theme.color9B9B9B
import com.galvinix.android.ui.theme.fontPoppins

/**
 * The time connected, as given ("HH:MM:SS"), under a small caption.
 */
@Composable
fun ConnectionTimer(duration: String) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "Connection Time",
            color = color9B9B9B,
            fontSize = 12.sp,
            fontWeight = FontWeight.W400,
            fontFamily = fontPoppins
        )
        // The gradient is set as the style's brush, which paints the glyphs. With no color
        // argument given, the brush alone colours the value.
        Text(
            text = duration,
            fontSize = 24.sp,
            fontWeight = FontWeight.W700,
            fontFamily = fontPoppins,
            style = TextStyle(
                brush = Brush.linearGradient(listOf(Color(0xFF1BAFB3), Color(0xFF1D5379)))
            )
        )
    }
}
