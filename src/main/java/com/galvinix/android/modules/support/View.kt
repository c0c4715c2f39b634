/*
 * Draws the support screen as a white full-screen Box holding a scrolling column with an app bar
 * drawn on top of it. The rows open the FAQ route, or hand the composable's UriHandler to the VM
 * to open the customer-support or home-page URL. The feedback switch reads the VM's state flow
 * through collectAsState. Tapping it calls back into the VM, which flips the flow, and that
 * redraws the switch. shouldPopBack picks the app bar: one with a back button that pops the stack,
 * or one with menu and premium actions.
 */
package com.galvinix.android.modules.support

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.galvinix.android.routes.AppRoutes
import com.galvinix.android.utils.w
import com.galvinix.android.widgets.CopAppBar
import com.galvinix.android.widgets.CopDefaultAppBar
import com.galvinix.android.widgets.CopDivider
import com.galvinix.android.widgets.TitleSubtitleArrow
import com.galvinix.android.widgets.TitleSubtitleSwitch

@Composable
fun SupportView(navController: NavController, vm: SupportVM = viewModel(), shouldPopBack: Boolean = true) {
    // Read during composition, since only composables can access LocalUriHandler.
    val uriHandler = LocalUriHandler.current

    Box(
        Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .background(Color.White),
        contentAlignment = Alignment.TopCenter
    ) {
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
        ) {
            // Top space keeps the first row below the app bar that the Box draws over this column.
            Spacer(Modifier.height(w(60)))

            TitleSubtitleArrow("FAQ", "Learn more about GalviNix", w(10)) {
                navController.navigate(AppRoutes.FAQ.route)
            }

            CopDivider()

            TitleSubtitleArrow(
                "Customer Support",
                "Contact us, and we will get back to you soon",
                w(10)
            ) {
                vm.onCustomerSupportClick(uriHandler)
            }

            CopDivider()

            TitleSubtitleArrow("Why GalviNix?", "Get more about us", w(10)) {
                vm.onHomePageClick(uriHandler)
            }

            CopDivider()

            TitleSubtitleSwitch(
                "Connection Feedback",
                "Rate each connection when it ends",
                vm.connectionFeedbackEnabled.collectAsState().value
            ) {
                vm.toggleConnectionFeedbackEnabled()
            }

            Spacer(Modifier.height(w(50)))
        }

        // Drawn after the column, so the Box places it on top of the scrolled content.
        if (shouldPopBack) {
            // showBackButton is given shouldPopBack, which is always true inside this branch.
            CopDefaultAppBar(
                title = "Support",
                showBackButton = shouldPopBack,
                onBackButtonClick = {
                    navController.popBackStack()
                }
            )
        } else {
            // Used when shouldPopBack is false. It has no back action and instead navigates to the
            // menu or premium routes.
            CopAppBar(
                onMenuClick = {
                    navController.navigate(AppRoutes.Menu.route)
                },
                onPremiumClick = {
                    navController.navigate(AppRoutes.GoPremium.route)
                }
            )
        }
    }
}
