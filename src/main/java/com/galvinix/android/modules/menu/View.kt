/*
 * Builds the menu screen as stacked layers inside one full-size box: a scrollable column with the
 * account status card and four navigation rows, an app bar drawn over it, a bottom-anchored
 * premium button, and a feedback overlay on top. The status card reads subscription data from the
 * view model's state flow, so the card recomposes when a new value arrives. A local boolean opens
 * a logout confirmation dialog, and only the dialog's positive button calls the view model's
 * logout with the context and nav controller.
 */
package com.galvinix.android.modules.menu

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.galvinix.android.R
import com.galvinix.android.appUser
import com.galvinix.android.modules.BaseUIFeedback
import com.galvinix.android.modules.menu.widgets.MAccountStatus
import com.galvinix.android.modules.menu.widgets.CopMenuItem
import com.galvinix.android.routes.AppRoutes
import com.galvinix.android.utils.w
import com.galvinix.android.widgets.CopAlertDialog
import com.galvinix.android.widgets.CopDefaultAppBar
import com.galvinix.android.widgets.CopDivider
import com.galvinix.android.widgets.GoPremiumButton

@Composable
fun MenuView(navController: NavController, vm: MenuVM = viewModel()) {
    val context = LocalContext.current
    // Kept with remember, not rememberSaveable, so an open dialog closes again after a
    // configuration change recreates the screen.
    var showLogoutDialog by remember { mutableStateOf(false) }

    Scaffold(backgroundColor = Color.White) { padding ->
        Box(
            modifier = Modifier
            .padding(padding)
            .imePadding()
            .fillMaxWidth()
            .fillMaxHeight()
        ) {

            // TopCenter alignment stacks the scrolling column and the app bar at the same origin,
            // and the bar is drawn later, so it sits above the column.
            Box(
                modifier = Modifier.fillMaxWidth().fillMaxHeight()
                    .background(color = Color.White),
                contentAlignment = Alignment.TopCenter
            ) {

                Column(
                    modifier = Modifier.verticalScroll(rememberScrollState())
                ) {
                    Spacer(modifier = Modifier.height(w(60)))

                    MAccountStatus(
                        onLogout = { showLogoutDialog = true },
                        email = appUser.email,
                        info = vm.subscriptionInfo.collectAsState().value
                    )

                    CopMenuItem(R.drawable.ic_my_account,"My Account") {
                        navController.navigate(AppRoutes.MyAccount.route)
                    }

                    CopDivider()

                    CopMenuItem(R.drawable.ic_settings,"Settings") {
                        navController.navigate(AppRoutes.Settings.route)
                    }

                    CopDivider()

                    CopMenuItem(R.drawable.ic_about_us,"About Us") {
                        navController.navigate(AppRoutes.AboutUs.route)
                    }

                    CopDivider()

                    CopMenuItem(R.drawable.ic_support,"Support") {
                        navController.navigate(AppRoutes.Support.route)
                    }

                    CopDivider()

                    // Extra room at the end of the scroll, so the last rows can scroll up past the
                    // area the bottom-aligned button column covers.
                    Spacer(modifier = Modifier.height(w(50)))

                }
                // The back action pops the current destination rather than navigating to a fixed
                // route.
                CopDefaultAppBar("Menu") {
                    navController.popBackStack()
                }
            }

            // Fills the whole box and uses Arrangement.Bottom, so the button floats over the menu
            // at bottom centre, 30dp above the edge.
            Column(
                modifier = Modifier.fillMaxWidth().fillMaxHeight()
                , verticalArrangement = Arrangement.Bottom
            , horizontalAlignment = Alignment.CenterHorizontally) {
                GoPremiumButton {
                    navController.navigate(AppRoutes.GoPremium.route) {
                        // Pops every destination above Dashboard before pushing GoPremium but
                        // keeps Dashboard itself. For example, the stack Dashboard > Menu becomes
                        // Dashboard > GoPremium, so going back returns to Dashboard.
                        popUpTo(AppRoutes.Dashboard.route) {
                            this.inclusive = false
                        }
                    }
                }
                Spacer(modifier = Modifier.height(30.dp))
            }
            // Declared last in the box, so it draws above both the menu and the button.
            BaseUIFeedback()
        }
    }

    // Lives outside the Scaffold and appears only while the flag is true. Each button clears the
    // flag first, so the dialog goes away whatever logout then does.
    if (showLogoutDialog) {
        CopAlertDialog(
            alertTitle = "Do you want to logout?",
            mPositiveButtonText = "Yes",
            mNegativeButtonText = "No",
            onPositiveButtonClick = {
                showLogoutDialog = false
                vm.logout(context, navController)
            },
            onNegativeButtonClick = {
                showLogoutDialog = false
            }
        )
    }
}
