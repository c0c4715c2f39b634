/*
 * Renders the "Review Us" block of the about-us screen: a heading over a row of store buttons,
 * which currently holds a single Play Store button. AUReviewUS reads the Play Store link from the
 * CopAppContent it is given and passes it, with an icon and a label, to the private
 * BuildStoreButton. That composable draws a rounded white card and, when tapped, hands the URL to
 * AppContentService.openUrl along with the composition's URI handler.
 */
package com.galvinix.android.modules.about_us.widgets

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galvinix.android.R
import com.galvinix.android.models.CopAppContent
import com.galvinix.android.services.AppContentService
import com.galvinix.android.ui.theme.fontPoppins
import com.galvinix.android.ui.theme.textColor
import com.galvinix.android.utils.w

@Composable
fun AUReviewUS(appContent: CopAppContent) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "Review Us",
            color = textColor,
            fontSize = 13.sp,
            fontWeight = FontWeight.W500,
            fontFamily = fontPoppins
        )
        Spacer(Modifier.height(10.w()))

        // Store Buttons
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // With SpaceBetween and a single child, this button sits at the row's start; a second
            // button added to this Row would be pushed to the opposite edge.
            BuildStoreButton(
                iconRes = R.drawable.ic_play_store,
                label = "Play store",
                url = appContent.playStore
            )
        }
    }
}

@Composable
private fun BuildStoreButton(
    iconRes: Int,
    label: String,
    url: String
) {
    // LocalUriHandler.current can only be read during composition, so it is captured here; the
    // clickable lambda below runs outside composition and could not read it itself.
    val uriHandler = LocalUriHandler.current
    // Modifier order matters: shadow comes before clip so the shadow is not cut away, and clip
    // comes before clickable so the press ripple stays inside the rounded corners.
    Row(
        modifier = Modifier
            .shadow(
                elevation = 10.dp,
                shape = RoundedCornerShape(7.w()),
                spotColor = textColor.copy(alpha = 0.5f)
            )
            .clip(RoundedCornerShape(7.w()))
            .clickable {
                // The URL is passed on unchanged, so an empty or malformed link is left for
                // AppContentService.openUrl to handle.
                AppContentService.openUrl(uriHandler, url)
            }
            .border(
                width = 0.5.dp,
                color = textColor.copy(alpha = 0.2f),
                shape = RoundedCornerShape(7.w())
            )
            .background(Color.White)
            .height(55.w())
            .width(156.w()),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon has no content description, so screen readers skip it; the label text next to
        // it names the store.
        Image(
            painter = painterResource(id = iconRes),
            contentDescription = null,
            modifier = Modifier.size(22.w())
        )
        Spacer(modifier = Modifier.width(10.w()))
        Text(
            text = label,
            color = textColor,
            fontSize = 14.sp,
            fontWeight = FontWeight.W400,
            fontFamily = fontPoppins
        )
    }
}
