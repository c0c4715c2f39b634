/*
 * Shows a horizontal pager whose page count and state are owned by the caller, and fills every
 * page with the same column of eight price labels. The page index is never read inside the page
 * content, so all pages render identically. Each label's click navigates to the payment-gateway
 * selection route, so the destination does not depend on the page or the row tapped. Since the
 * caller passes in pagerState, any other code holding that same state object can read or change
 * the current page.
 */
package com.galvinix.android.modules.personal_ip_packages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavController

import com.galvinix.android.routes.AppRoutes
import com.galvinix.android.widgets.CopLabelPrice
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.PagerState

/**
 * The opt-in is required because this HorizontalPager API is marked with ExperimentalPagerApi, and
 * calling it without opting in produces a compiler warning or error.
 */
@OptIn(ExperimentalPagerApi::class)
@Composable
fun PIPTabBody(pagerCount: Int, pagerState: PagerState, navController: NavController) {
    // The page count comes straight from pagerCount. With a count of zero, no page content is
    // composed.
    HorizontalPager(count = pagerCount, state = pagerState){
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // This is the first of eight identical entries, each with the same label text and the
            // same navigate call. Changing what one entry shows or where it leads means editing
            // every copy.
            CopLabelPrice(label = "2 TB per Month" , onClick = {
                navController.navigate(AppRoutes.SelectPaymentGateway.route)
            } )
            CopLabelPrice(label = "2 TB per Month" , onClick = {
                navController.navigate(AppRoutes.SelectPaymentGateway.route)

            } )
            CopLabelPrice(label = "2 TB per Month" , onClick = {
                navController.navigate(AppRoutes.SelectPaymentGateway.route)

            } )
            CopLabelPrice(label = "2 TB per Month" , onClick = {
                navController.navigate(AppRoutes.SelectPaymentGateway.route)

            } )
            CopLabelPrice(label = "2 TB per Month" , onClick = {
                navController.navigate(AppRoutes.SelectPaymentGateway.route)

            } )
            CopLabelPrice(label = "2 TB per Month" , onClick = {
                navController.navigate(AppRoutes.SelectPaymentGateway.route)

            } )
            CopLabelPrice(label = "2 TB per Month" , onClick = {
                navController.navigate(AppRoutes.SelectPaymentGateway.route)

            } )
            CopLabelPrice(label = "2 TB per Month" , onClick = {
                navController.navigate(AppRoutes.SelectPaymentGateway.route)

            } )
        }
    }
}
