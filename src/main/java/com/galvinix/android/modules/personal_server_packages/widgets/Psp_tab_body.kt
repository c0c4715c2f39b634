/*
 * Shows pageCount horizontally swipeable pages, and every page holds the same package list.
 */
package com.galvinix.android.modules.personal_server_packages.widgets

import androidx.compose.runtime.Composable
import androidx.navigation.NavController

import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.PagerState

@Composable
fun PSPTabBody(pageCount: Int, pagerState: PagerState, navController: NavController) {

    // The page index is ignored, so pages are identical; pagerState stays caller-owned for reading
    // or scrolling.
    HorizontalPager(count = pageCount, state = pagerState) {
        PSPPackages(navController)
    }
}
