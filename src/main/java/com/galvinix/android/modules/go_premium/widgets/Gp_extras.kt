/*
 * Draws the Extras section of the premium screen: a heading, then one tappable row framed by
 * dividers, which opens the additional-slots packages route. GPExtras lays out the section and
 * hands BuildExtra an icon resource, two texts and a click lambda. BuildExtra draws the row and
 * runs that lambda when the row is tapped. Every spacing and size goes through w rather than raw
 * dp.
 */
package com.galvinix.android.modules.go_premium.widgets

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.galvinix.android.R
import com.galvinix.android.routes.AppRoutes
import com.galvinix.android.ui.theme.textColor
import com.galvinix.android.ui.theme.fontPoppins
import com.galvinix.android.utils.w
import com.galvinix.android.widgets.CopDivider

/**
 * The NavController is used only inside the row's click lambda, so navigation happens on tap and
 * never during composition.
 */
@Composable
fun GPExtras(navController: NavController) {

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        Spacer(
            modifier = Modifier.height(w(10))
        )

        Text(
            "Extras",
            color = textColor,
            fontSize = 15.sp,
            fontWeight = FontWeight.W500,
            fontFamily = fontPoppins,
            modifier = Modifier.padding(horizontal = w(25))
        )

        // The gap under the heading is a fractional 13.5, unlike the whole-number gaps around it.
        Spacer(
            modifier = Modifier.height(w(13.5))
        )

        // The dividers sit above and below the row so that it is framed on both sides.
        CopDivider()

        BuildExtra(
            icon = R.drawable.ic_device,
            title = "Additional Slots",
            subTitle = "To protect all devices you have",
            onClick = {
                navController.navigate(
                    AppRoutes.AdditionalSlotsPackages.route
                )
            }
        )

        CopDivider()

    }

}

/**
 * The icon is a drawable resource id, which painterResource resolves when the row is composed.
 */
@Composable
fun BuildExtra(
    icon: Int,
    title: String,
    subTitle: String,
    onClick: () -> Unit
) {

    // Because clickable comes before padding in the chain, the tap target covers the padded area
    // as well as the content.
    Row(
        modifier = Modifier
            .clickable { onClick() }
            .fillMaxWidth()
            .padding(horizontal = w(25), vertical = w(18)),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {

        Image(
            painterResource(icon),
            null,
            modifier = Modifier.size(w(25))
        )

        Spacer(
            modifier = Modifier.width(w(20))
        )

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            Text(
                text = title,
                color = textColor,
                fontSize = 15.sp,
                fontWeight = FontWeight.W500,
                fontFamily = fontPoppins
            )

            // The subtitle reuses textColor at 70% alpha to sit below the title visually.
            Text(
                text = subTitle,
                color = textColor.copy(0.7f),
                fontSize = 12.sp,
                fontWeight = FontWeight.W500,
                fontFamily = fontPoppins
            )

        }

    }

}
