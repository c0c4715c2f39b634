/*
 * Builds a list of region headers that each expand to show a fixed set of country cards, where
 * tapping any card opens the personal-server packages route. PSServers loops over the regions, and
 * BuildPSServer draws each header and holds that header's expanded flag. BuildPSCountries hands
 * the same navigation lambda to every BuildPSCountry card. The expanded flag is kept with remember
 * inside each header, so regions open and close independently of one another.
 */
package com.galvinix.android.modules.personal_server.widgets

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.galvinix.android.R
import com.galvinix.android.routes.AppRoutes
import com.galvinix.android.ui.theme.fontPoppins
import com.galvinix.android.ui.theme.textColor
import com.galvinix.android.utils.w
import com.galvinix.android.widgets.CopDivider
import com.galvinix.android.widgets.CopToggleBulletMarker

@Composable
fun PSServers(navController: NavController) {
    // The region list is fixed. Each entry yields one header followed by a divider, so a divider
    // also follows the last region.
    val regions = listOf("Special Server", "Americas", "Asia & Pacific", "Europe")

    Column {
        regions.forEach {
            Column {
                BuildPSServer(it, navController)
                CopDivider()
            }
        }
    }
}

@Composable
private fun BuildPSServer(regionName: String, controller: NavController) {
    // Each header call gets its own flag, and it starts collapsed. Toggling one region leaves the
    // others unchanged.
    val isExpanded = remember { mutableStateOf(false) }

    Column {
        // Because clickable comes before padding in the modifier chain, the whole padded row is
        // the touch target, not just the text and arrow.
        Row(
            modifier = Modifier
                .clickable { isExpanded.value = !isExpanded.value }
                .fillMaxWidth()
                .padding(horizontal = 25.w(), vertical = 17.5.w()),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Text(
                text = regionName,
                fontSize = 16.sp,
                color = textColor,
                fontWeight = FontWeight.W500,
                fontFamily = fontPoppins,
            )

            // The 90-degree rotation is constant and does not depend on isExpanded, so the arrow
            // looks the same whether the region is open or closed.
            Image(
                painter = painterResource(id = R.drawable.ic_arrow_right),
                contentDescription = null,
                modifier = Modifier
                    .rotate(90f)
                    .size(17.w())
            )
        }

        // The country cards animate in and out when the flag flips. The 10-unit spacer below the
        // last card is shown only while the region is expanded.
        AnimatedVisibility(visible = isExpanded.value) {
            Column {
                BuildPSCountries(controller)
                Spacer(modifier = Modifier.height(10.w()))
            }
        }
    }
}

@Composable
fun BuildPSCountries(navController: NavController) {
    val countries = listOf(
        "Netherlands",
        "Germany",
        "Italy",
        "United Kingdom",
        "China"
    )

    Column {
        countries.forEach {
            // Every card navigates to the same route. The country name is not passed along, so all
            // five cards lead to the same screen.
            BuildPSCountry(it, onClick = { navController.navigate(AppRoutes.PersonalServerPackages.route) })
        }
    }
}

@Composable
fun BuildPSCountry(
    countryName: String,
    onClick: () -> Unit
) {
    // The outer padding sets a 7-unit gap above and below each card. Its 25-unit side inset
    // matches the header's horizontal padding, so cards line up with the region title.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 7.w(), horizontal = 25.w()),
        contentAlignment = Alignment.TopStart
    ) {
        // The 1dp border, the shadow and the clip all use a 6dp rounded shape. The inner padding
        // (18 start, 19 end, 12 top and bottom) keeps the flag, name and marker inside the card's
        // edge.
        Row(
            modifier = Modifier
                .clickable { onClick() }
                .fillMaxWidth()
                .border(
                    width = 1.dp,
                    color = Color(0xFF1A3754).copy(alpha = 0.1f),
                    shape = RoundedCornerShape(6.dp)
                )
                .shadow(
                    elevation = 10.dp,
                    shape = RoundedCornerShape(6.dp),
                    ambientColor = Color.Yellow,
                    spotColor = Color(0xFF1A3754).copy(alpha = 0.3f),
                )
                .background(Color.White)
                .clip(RoundedCornerShape(6.dp))
                .padding(
                    start = 18.w(),
                    end = 19.w(),
                    top = 12.w(),
                    bottom = 12.w(),
                ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Image(
                    painter = painterResource(id = R.drawable.ic_france_flag),
                    modifier = Modifier.size(35.w()),
                    contentDescription = null,
                )
                Spacer(modifier = Modifier.width(16.w()))
                Text(
                    text = countryName,
                    fontSize = 15.sp,
                    color = textColor,
                    fontWeight = FontWeight.W500,
                    fontFamily = fontPoppins,
                )
            }

            // SpaceBetween pushes this marker to the far end of the row, away from the
            // flag-and-name group on the start side.
            CopToggleBulletMarker()
        }
    }
}
