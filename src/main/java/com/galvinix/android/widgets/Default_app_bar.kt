/*
 * Draws a full-width white top bar with a title, an optional back arrow on the left and an
 * optional cross on the right. Both icons sit in clickable rows of height w(defaultAppBarHeight),
 * and both invoke the single onBackButtonClick callback, so callers cannot tell which one was
 * tapped.
 */
package com.galvinix.android.widgets

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.galvinix.android.R
import com.galvinix.android.ui.theme.fontPoppins
import com.galvinix.android.ui.theme.textColor
import com.galvinix.android.utils.w

/**
 * Bar height in the units passed to w; also used for both sides of the placeholder square when the
 * back arrow is hidden.
 */
const val defaultAppBarHeight = 60
@Composable
fun CopDefaultAppBar(title: String,showCloseButton: Boolean = true,showBackButton: Boolean = true,onBackButtonClick: () -> Unit){
    // SpaceBetween pushes the title group to the start and the cross to the end; with the cross
    // hidden, the group stays at the start.
    Row(modifier = Modifier
        .fillMaxWidth()
        .background(Color.White),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically) {
        Row(horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,) {

            // When showBackButton is false, a square spacer takes the arrow's place so the title
            // stays indented and the bar keeps its height.
            if (showBackButton)
            // The whole row, spacers included, is the tap target, not just the arrow image.
            Row(modifier = Modifier
                .height(w(defaultAppBarHeight))
                .clickable {
                    onBackButtonClick()

                }
                ,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,) {
                Spacer(Modifier.width(w(25)))
                Image(painterResource(R.drawable.ic_arrow_back), contentDescription = null)
                Spacer(Modifier.width(w(15)))
            }
            else Spacer(Modifier
                .height(w(defaultAppBarHeight))
                .width(w(defaultAppBarHeight)))

            Text(text = title,
                color = textColor,
                fontSize = 20.sp,
                fontWeight = FontWeight.W600,
                fontFamily = fontPoppins,)
        }
        if (showCloseButton)
        Row(modifier = Modifier
            .height(w(defaultAppBarHeight))
            .clickable {
                // Same callback as the back arrow, so closing and going back behave identically.
                onBackButtonClick()

            },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,) {
            Spacer(Modifier.width(w(15)))
            // The tint replaces the drawable's own colors with one fixed color at half opacity.
            Image(painterResource(R.drawable.ic_cross_black), contentDescription = null,
                colorFilter = ColorFilter.tint(Color(0xFF162D44).copy(alpha = 0.5f)))
            // Spacers mirror the back row (25 outside, 15 inside), giving both icons equal edge
            // margins.
            Spacer(Modifier.width(w(25)))
        }
    }

}
