/*
 * Draws a full-width top bar row with a menu button at the start, a logo image in the middle and a
 * premium button at the end, each button forwarding taps to the lambda given to CopAppBar. Both
 * buttons share the same height, width and 25-unit inset, and mirror each other's rounded corners
 * and icon placement.
 */
package com.galvinix.android.widgets

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.galvinix.android.R
import com.galvinix.android.utils.h
import com.galvinix.android.utils.w

@Composable
fun CopAppBar(
    onMenuClick: () -> Unit,
    onPremiumClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        BuildMenuButton(onClick = onMenuClick)
        // Weight 1f gives the logo all width left after the two fixed-width buttons, so
        // SpaceBetween has no spare space to distribute.
        Image(
            painter = painterResource(R.drawable.ic_cop_vpn_icon),
            modifier = Modifier.weight(1f),
            contentDescription = null
        )
        BuildPremiumButton(onPremiumClick)
    }
}

@Composable
fun BuildMenuButton(onClick: () -> Unit) {
    // Clip comes before clickable so the touch ripple stays inside the shape; only the end-side
    // corners are rounded (topEnd and bottomEnd get 3.w()).
    Box(
        modifier = Modifier
            .height(50.h())
            .width(75.w())
            .clip(
                shape = RoundedCornerShape(0.dp, 3.w(), 3.w(), 0.dp)
            )
            .clickable(
                onClick = onClick
            ),
        contentAlignment = Alignment.CenterStart
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The spacer sits before the icon, insetting it from the start edge.
            Spacer(modifier = Modifier.width(25.w()))
            Image(
                painter = painterResource(R.drawable.ic_app_bar_menu_icon),
                contentDescription = null
            )
        }
    }
}

@Composable
private fun BuildPremiumButton(onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .height(50.h())
            .width(75.w())
            .clip(
                shape = RoundedCornerShape(3.w(), 0.dp, 0.dp, 3.w())
            )
            .clickable(
                onClick = onClick
            ),
        contentAlignment = Alignment.CenterEnd
    ) {
        Row(
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // FillBounds stretches the crown to exactly 18 by 18 dp, ignoring its aspect ratio.
            Image(
                painter = painterResource(R.drawable.crown_icon),
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                contentScale = ContentScale.FillBounds
            )
            // The spacer follows the icon, so the crown is inset from the end edge.
            Spacer(modifier = Modifier.width(25.w()))
        }
    }
}
