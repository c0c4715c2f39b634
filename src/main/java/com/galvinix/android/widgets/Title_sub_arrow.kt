/*
 * A full-width clickable settings row: an optional leading icon, a title with an optional faded
 * subtitle, and a right arrow. The text column takes all the leftover width through weight, which
 * pushes the arrow to the far end whether or not an icon is present.
 */
package com.galvinix.android.widgets

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import com.galvinix.android.R
import com.galvinix.android.ui.theme.fontPoppins
import com.galvinix.android.ui.theme.textColor
import com.galvinix.android.utils.w

/** The row of TitleSubtitleSwitch with an optional leading icon and an arrow instead of the switch. */
@Composable
fun TitleSubtitleArrow(
    title: String, subtitle: String = "",
    verticalPadding: Dp = 18.w(),
    horizontalPadding: Dp = 25.w(),
    icon: (@Composable () -> Unit)? = null,
    onClick: () -> Unit
) {
    // clickable comes before padding, so the tap target and the ripple cover the padded area and
    // not just the content.
    Row(
        modifier = Modifier
            .clickable { onClick() }
            .padding(horizontal = horizontalPadding, vertical = verticalPadding)
            .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // The row adds no gap after the icon; any spacing has to come from inside the icon lambda.
        icon?.invoke()
        Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
            Text(text = title, color = textColor, fontSize = 15.sp, fontWeight = FontWeight.W500, fontFamily = fontPoppins)
            // An empty subtitle, the default, leaves out the second line entirely instead of
            // drawing a blank one.
            if (subtitle.isNotEmpty()) Text(
                text = subtitle,
                color = textColor.copy(alpha = 0.5f),
                fontSize = 12.sp,
                fontWeight = FontWeight.W500,
                fontFamily = fontPoppins
            )
        }
        Image(painter = painterResource(R.drawable.ic_arrow_right), contentDescription = null)
    }
}
