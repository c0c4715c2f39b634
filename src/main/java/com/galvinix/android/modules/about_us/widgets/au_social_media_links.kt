/*
 * Shows a "Follow Us On" label above a row of five round social media icons, built from the link
 * fields of a CopAppContent. AUSocialMediaLinks passes one drawable and one URL to BuildMediaIcon
 * for each network. BuildMediaIcon wraps the icon in a shadowed white circle, and a tap sends the
 * URL to AppContentService.openUrl together with the composition's LocalUriHandler.
 */
package com.galvinix.android.modules.about_us.widgets

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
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

/**
 * Reads only the five link fields of appContent and does not check them; each URL string is passed
 * on to its icon exactly as it is.
 */
@Composable
fun AUSocialMediaLinks(
    appContent: CopAppContent
) {

    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        Text(
            text = "Follow Us On",
            color = textColor,
            fontSize = 13.sp,
            fontWeight = FontWeight.W500,
            fontFamily = fontPoppins,
        )

        Spacer(modifier = Modifier.height(14.w()))

        // The icons appear in the order of the calls below, left to right. Spacing comes from each
        // icon's own trailing padding, so the last icon also leaves a gap after it.
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {

            BuildMediaIcon(
                iconRes = R.drawable.ic_facebook2,
                url = appContent.facebookUrl
            )

            BuildMediaIcon(
                iconRes = R.drawable.ic_twitter_x,
                url = appContent.twitterUrl
            )

            BuildMediaIcon(
                iconRes = R.drawable.ic_instagram,
                url = appContent.instagramUrl
            )

            BuildMediaIcon(
                iconRes = R.drawable.ic_linkedin,
                url = appContent.linkedInUrl
            )

            BuildMediaIcon(
                iconRes = R.drawable.ic_youtube,
                url = appContent.youtubeUrl
            )
        }
    }
}

/**
 * Draws one tappable circular icon. The order of the modifiers decides what gets the shadow, the
 * clip and the tap area.
 */
@Composable
private fun BuildMediaIcon(
    iconRes: Int,
    url: String
) {

    // The handler is read during composition because composition locals can't be read inside the
    // click lambda.
    val handler = LocalUriHandler.current


    // The first padding is applied before the shadow, so the gap between icons stays outside the
    // shadow and the tap area. The shadow is laid out on bounds that are 3dp taller than the
    // clipped white circle, so it extends below the circle.
    val modifier = Modifier
        .padding(
            start = 0.dp,
            top = 0.dp,
            end = 9.w(),
            bottom = 0.dp
        )
        .shadow(
            elevation = 3.dp,
            shape = CircleShape,
            clip = false,
            ambientColor = textColor.copy(alpha = 0.01f),
            spotColor = textColor.copy(alpha = 0.2f)
        )
        .padding(
            start = 0.dp,
            top = 0.dp,
            end = 0.dp,
            bottom = 3.dp
        )
        .clip(
            shape = CircleShape
        )
        .clickable(
            onClick = remember(handler, url) {
                {
                    // The lambda is remembered with handler and url as keys, so recomposition
                    // keeps the same onClick instance until one of them changes.
                    AppContentService.openUrl(handler, url)
                }
            }
        )
        .border(
            width = 1.dp,
            color = textColor.copy(alpha = 0.05f),
            shape = CircleShape
        )
        .background(
            color = Color.White
        )
        .padding(4.w())

    // The clip comes before clickable, so the touch ripple stays inside the circle. The border and
    // the white background are drawn inside that clip as well.
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {

        // The padding sits inside the fixed size, so the drawn icon is smaller than 38.w(), and
        // the Box's own padding adds to that.
        Image(
            painter = painterResource(
                id = iconRes
            ),
            contentDescription = null,
            modifier = Modifier
                .size(38.w())
                .padding(4.w())
        )
    }
}
