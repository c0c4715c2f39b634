/*
 * Shows the Personal IP packages screen: a tab bar above a pager of package pages, with an app bar
 * whose back button pops the navigation stack. A single remembered pager state is shared by the
 * tab bar and PIPTabBody, so tapping a tab animates the pager and the pager's current page decides
 * which tab is selected.
 */
package com.galvinix.android.modules.personal_ip_packages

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
import com.galvinix.android.utils.w
import com.galvinix.android.widgets.CopDefaultAppBar
import com.galvinix.android.widgets.CopDefaultTabBar
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.rememberPagerState
import kotlinx.coroutines.launch

@OptIn(ExperimentalPagerApi::class)
@Composable
fun PersonalIPPackagesView(navController: NavController) {
    val state = rememberPagerState()
    val coroutineScope = rememberCoroutineScope()
    // The number of labels becomes pagerCount, so adding a label also adds a pager page.
    val tabs: List<String> = listOf("Monthly","Yearly")

    Scaffold (
        backgroundColor = Color.White
    ) {
        Column (
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .padding(it)
        ) {
            Spacer(modifier = Modifier.height(65.w()))

            // The selected tab follows state.currentPage, so swiping the pager updates the tab bar
            // too.
            CopDefaultTabBar(selectedTabIndex = state.currentPage, tabBars = tabs) {page->
                coroutineScope.launch {
                    // animateScrollToPage suspends, so it runs in the composition's scope, which
                    // is cancelled when this view leaves composition.
                    state.animateScrollToPage(page)
                }
            }

            Spacer(modifier = Modifier.height(25.w()))

            PIPTabBody(
                pagerCount = tabs.count(), 
                pagerState = state,
                navController = navController
            )

            Spacer(modifier = Modifier.height(50.w()))
        }

        // Declared after the Column, so it is composed above the scrolling content.
        CopDefaultAppBar(
            title = "Personal IP",
            onBackButtonClick = { navController.popBackStack() }
        )
    }
}
