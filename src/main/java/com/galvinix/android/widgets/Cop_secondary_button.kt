/*
 * Draws a tappable pill-shaped button of a given width and height, filled with a background color,
 * and centers one text label inside it; the caller supplies the label, size, decoration and the
 * click callback.
 */
package com.galvinix.android.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import com.galvinix.android.ui.theme.fontPoppins
import com.galvinix.android.ui.theme.textColor
import com.galvinix.android.utils.w

/**
 * The color parameter only fills the background; the label always uses the theme's textColor.
 */
@Composable
fun CopSecondaryButton(width: Dp = w(325),height: Dp =w(57.5),
                       text:String = "Click Me", fontSize: TextUnit = 15.sp,
                         color: Color  = Color(0xFFEFEFEF),
                         decoration: TextDecoration = TextDecoration.None,
                            onClick: () -> Unit) {

    // The clip comes first, so both the click ripple and the background fill are drawn with the
    // rounded corners.
    val ModifierSecondaryButtonContainer = Modifier
        .clip(shape = RoundedCornerShape(w(50)))
        .clickable(onClick = { onClick() })
        .width(width)
        .height(height)
        .background(color)

    Box(ModifierSecondaryButtonContainer, contentAlignment = androidx.compose.ui.Alignment.Center){

        // The label is centered by the Box, and TextAlign.Center also centers each line if the
        // text wraps.
        Text(text = text,
            color = textColor,
            fontSize = fontSize,
            fontWeight = FontWeight.W500,
            fontFamily = fontPoppins,
            textDecoration = decoration,
            textAlign = TextAlign.Center)

    }
}
