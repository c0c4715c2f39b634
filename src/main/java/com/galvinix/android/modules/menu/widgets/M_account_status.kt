/*
 * Builds the account header row for the menu. It shows a circular profile avatar, the email with a
 * plan line beneath it, and a tappable logout icon at the far end. MAccountStatus is the entry
 * point: it groups the avatar and text on the left and passes the logout callback straight to
 * BuildLogoutButton, which invokes it on click. The only branching is the plan line. Sizes and
 * gaps come from the project's w() extension.
 */
package com.galvinix.android.modules.menu.widgets

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp

import com.galvinix.android.R
import com.galvinix.android.models.SubscriptionInfo
import com.galvinix.android.ui.theme.colorFFC774
import com.galvinix.android.ui.theme.fontPoppins
import com.galvinix.android.ui.theme.textColor
import com.galvinix.android.utils.w

@Composable
fun MAccountStatus(onLogout: () -> Unit, email: String = "example@gmail.com", name: String = "", info: SubscriptionInfo = SubscriptionInfo()) {
    // SpaceBetween keeps the logout button at the far right however wide the left group is.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start
        ) {
            Spacer(modifier = Modifier.width(25.w()))
            BuildProfileIcon(name)
            Spacer(modifier = Modifier.width(11.w()))
            BuildEmailPlanStatus(email, info)
        }
        BuildLogoutButton(onLogout)
    }
}

@Composable
private fun BuildProfileIcon(name: String) {
    // Clipping before the background makes the fill circular. The 38-unit image is aligned to the
    // bottom centre of the 41-unit circle, so the avatar rests on its lower edge.
    Box(
        modifier = Modifier
            .clip(CircleShape)
            .height(41.w())
            .width(41.w())
            .background(colorFFC774),
        contentAlignment = Alignment.BottomCenter
    ) {
        Image(painter = painterResource(id = R.drawable.default_profile_icon), contentDescription = null, modifier = Modifier.size(38.w()))
    }
}

@Composable
private fun BuildEmailPlanStatus(
    email: String = "example@gmail.com",
    info: SubscriptionInfo = SubscriptionInfo()
) {
    Column(
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = email,
            modifier = Modifier.width(220.w()),
            color = textColor,
            fontSize = 16.sp,
            fontWeight = FontWeight.W500,
            fontFamily = fontPoppins,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1
        )
        // The null check runs first, so the !! only sees a non-null subscription. Status and
        // renewal date show only when a subscription exists and isSubscriptionExpired() returns
        // false; a present but expired subscription still reads "FREE".
        Text(
            text = if (info.subscription != null && !info.subscription!!.isSubscriptionExpired()) {
                "${info.subscription_status} until ${info.renewal_date}"
            } else {
                "FREE"
            },
            color = textColor.copy(alpha = 0.8f),
            fontSize = 12.sp,
            fontWeight = FontWeight.W500,
            fontFamily = fontPoppins
        )
    }
}

@Composable
fun BuildLogoutButton(
    onClick: () -> Unit
) {
    // The clickable sits on the whole Row, so the 70-high area including both spacers acts as the
    // tap target, not just the icon.
    Row(
        modifier = Modifier
            .clickable(onClick = onClick)
            .height(70.w()),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Spacer(modifier = Modifier.width(20.w()))
        Image(painter = painterResource(id = R.drawable.ic_logout), contentDescription = null)
        Spacer(modifier = Modifier.width(25.w()))
    }
}
