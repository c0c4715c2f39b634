/*
 * Builds a scrolling Compose screen with a heading over a list of country rows, with an app bar
 * whose back action leaves the screen. Data flows one way: the top-level countries list is read
 * during composition and turned into one bullet row per entry. Every row sends the user to the
 * same packages route. The Column and the app bar are both emitted inside the Scaffold's content
 * lambda, with the app bar emitted after the Column.
 */
package com.galvinix.android.modules.personal_ip

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.galvinix.android.routes.AppRoutes
import com.galvinix.android.ui.theme.fontPoppins
import com.galvinix.android.ui.theme.textColor
import com.galvinix.android.utils.w
import com.galvinix.android.widgets.CopCountryBulletMarker
import com.galvinix.android.widgets.CopDefaultAppBar

/**
 * Holds twenty entries, the same five names repeated four times. Each entry becomes its own row,
 * in list order, so duplicates show as separate rows.
 */
val countries = listOf(
    "Netherlands",
    "Germany",
    "Italy",
    "United Kingdom",
    "China",


    "Netherlands",
    "Germany",
    "Italy",
    "United Kingdom",
    "China",

    "Netherlands",
    "Germany",
    "Italy",
    "United Kingdom",
    "China",

    "Netherlands",
    "Germany",
    "Italy",
    "United Kingdom",
    "China"

)

@Composable
fun PersonalIPView(navController: NavController) {
    // The Scaffold's content padding is applied after verticalScroll, so it sits inside the
    // scrolling area and moves with the content instead of staying fixed around it.
    Scaffold(
        backgroundColor = Color.White
    ) { padding ->
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .padding(padding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(modifier = Modifier.height(w(70)))
            Text(
                modifier = Modifier
                    .padding(start = w(25)),
                text = "With a Personal server you get:",
                color = textColor,
                fontSize = 15.sp,
                fontWeight = FontWeight.W500,
                fontFamily = fontPoppins
            )
            Spacer(modifier = Modifier.height(w(7)))
            // The tapped item is used only as the row label. Each click navigates to the same
            // route, so which country was chosen is not passed on.
            countries.forEach { item ->
                CopCountryBulletMarker(item) {
                    navController.navigate(AppRoutes.PersonalIPPackages.route)
                }
            }
            Spacer(modifier = Modifier.height(w(50)))
        }
        CopDefaultAppBar("Personal IP") {
            // If the back stack has nothing to pop, popBackStack returns false and the user stays
            // on this screen.
            navController.popBackStack()
        }
    }
}
