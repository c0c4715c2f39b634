/*
 * A fixed-size pill button: a crown icon and a label centered over a horizontal teal-to-navy
 * gradient, with the whole row clickable.
 */
package com.galvinix.android.widgets

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.galvinix.android.R
import com.galvinix.android.ui.theme.fontPoppins
import com.galvinix.android.utils.w

/** Pill button with the crown that leads to the premium plans. */
@Composable
fun GoPremiumButton(onClick: () -> Unit) {
    // clip comes first so both the ripple and the gradient are cut to the shape. The corner radius
    // of w(50) is more than half the w(57.5) height, so the corners are capped at half the height
    // and the ends are full semicircles. clickable sits before the size, so the whole 325 by 57.5
    // area takes taps.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(w(50)))
            .clickable { onClick() }
            .width(w(325))
            .height(w(57.5))
            .background(brush = Brush.horizontalGradient(colors = listOf(Color(0xFF1BB1B5), Color(0xFF1E4E76)))),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center
    ) {
        // With contentDescription null, accessibility services skip the icon and read the label as
        // the button's meaning.
        Image(painter = painterResource(R.drawable.crown_icon), contentDescription = null, modifier = Modifier.size(w(20)))
        Spacer(modifier = Modifier.width(w(10)))
        Text(text = "Go Premium", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.W500, fontFamily = fontPoppins)
    }
}
