/*
 * Draws a full-width, tappable card that shows a label on the left and a dollar-prefixed price on
 * the right. A single modifier chain builds the card's spacing, border, shadow and white
 * background, and a Box, Column and Row nest places the two texts inside it.
 */
package com.galvinix.android.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galvinix.android.ui.theme.color178A9E
import com.galvinix.android.ui.theme.fontPoppins
import com.galvinix.android.ui.theme.textColor
import com.galvinix.android.utils.w

/**
 * Label and price default to empty strings, so the card still renders with only onClick supplied.
 */
@Composable
fun CopLabelPrice(label: String = "", price: String = "", onClick: () -> Unit) {
    // Order matters in this chain: the first padding comes before clickable, so taps in that outer
    // margin do not fire onClick, while the final padding spaces the texts from the card's edges.
    val modifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = w(25), vertical = w(7))
        .clickable { onClick() }
        .fillMaxWidth()
        .border(1.dp, Color(0xFF1A3754).copy(alpha = 0.1f), RoundedCornerShape(8.dp))
        .shadow(
            elevation = 10.dp,
            shape = RoundedCornerShape(8.dp),
            spotColor = Color(0xFF1A3754).copy(alpha = 0.3f),
            ambientColor = Color.Yellow
        )
        .background(Color.White)
        .clip(RoundedCornerShape(8.dp))
        .padding(start = w(20), top = w(13.5), end = w(20), bottom = w(13.5))

    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // SpaceBetween pushes the label to the start and the price to the end of the
            // full-width row.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = label,
                    color = textColor,
                    fontSize = 15.sp,
                    fontFamily = fontPoppins,
                    fontWeight = FontWeight.W500,
                )
                // "$$price" is a literal dollar sign followed by the price string, with no
                // formatting: "12.50" shows as "$12.50", and an empty price shows "$".
                Text(
                    text = "$$price",
                    color = color178A9E,
                    fontSize = 16.sp,
                    fontFamily = fontPoppins,
                    fontWeight = FontWeight.W500,
                )
            }

        }
    }
}
