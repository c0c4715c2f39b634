/*
 * Builds the Personal Server packages screen as a scrolling column with a Monthly/Yearly tab bar
 * above a paged body, plus an app bar whose back action leaves the screen. One pager state is
 * shared by the tab bar and the body, so tapping a tab animates the pager and the pager's current
 * page marks the selected tab.
 */
package com.galvinix.android.modules.personal_server_packages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavController
import com.galvinix.android.modules.personal_server_packages.widgets.PSPTabBody
import com.galvinix.android.utils.w
import com.galvinix.android.widgets.CopDefaultAppBar
import com.galvinix.android.widgets.CopDefaultTabBar
import com.google.accompanist.pager.rememberPagerState
import kotlinx.coroutines.launch

@Composable
fun PersonalServerPackagesView(navController: NavController) {
    val pagerState = rememberPagerState()
    // animateScrollToPage is a suspend function, so tab clicks need a coroutine scope tied to this
    // composition; it is cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    val tabBarValues = listOf("Monthly", "Yearly")
    Scaffold(backgroundColor = Color.White) { p ->
        Column(
            modifier = Modifier.verticalScroll(rememberScrollState()).padding(p),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(Modifier.height(70.w()))
            CopDefaultTabBar(
                pagerState.currentPage,
                tabBarValues
            ) {
                // The tapped tab index is used directly as the page index, so tapping Yearly
                // (index 1) animates the pager to page 1.
                scope.launch {
                    pagerState.animateScrollToPage(it)
                }
            }
            Spacer(Modifier.height(25.w()))
            // The page count comes from tabBarValues so pages and tabs always match, and sharing
            // pagerState lets a swipe update the selected tab.
            PSPTabBody(tabBarValues.size,pagerState,navController)

            Spacer(Modifier.height(50.w()))
        }
        // Its back action pops this screen off the navigation stack.
        CopDefaultAppBar(
            "Personal Server"
        ) {
            navController.popBackStack()
        }
    }
}
