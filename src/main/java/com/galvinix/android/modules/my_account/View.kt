/*
 * Builds the My Account screen: a scrollable column of account actions with an app bar stacked
 * over it inside one Box. Taps are routed either to the NavController for screen changes or to
 * MyAccountVM for password changes and code redemption. The redeem field reads its text from
 * vm.code and writes each edit back to it. showMenu chooses which of the two app bars is drawn.
 */
package com.galvinix.android.modules.my_account

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.galvinix.android.R
import com.galvinix.android.appUser
import com.galvinix.android.modules.BaseUIFeedback
import com.galvinix.android.modules.my_account.widgets.RedeemCode
import com.galvinix.android.routes.AppRoutes
import com.galvinix.android.utils.w
import com.galvinix.android.widgets.CopAppBar
import com.galvinix.android.widgets.CopDefaultAppBar
import com.galvinix.android.widgets.CopDivider
import com.galvinix.android.widgets.TitleSubtitleArrow

@Composable
fun MyAccountView(navController: NavController, vm: MyAccountVM = viewModel(), showMenu: Boolean = true) {
    Scaffold(backgroundColor = Color.White) {
        // Box draws its children in order, so the app bar, declared after the column, is painted
        // over the top of the scrolling content.
        Box(
            modifier = Modifier
                .padding(it)
                .imePadding()
                .fillMaxWidth()
                .fillMaxHeight(),
            contentAlignment = Alignment.TopCenter
        ) {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                // This top gap pushes the first row down past the app bar that overlays the
                // column.
                Spacer(modifier = Modifier.height(60.w()))

                TitleSubtitleArrow(title = "Unlock Premium", subtitle = "Get high-speed servers & advanced features", icon = { GoPremiumIcon() }) {
                    // popUpTo Dashboard with inclusive false clears every entry above Dashboard
                    // but keeps it, so Back from GoPremium lands on Dashboard rather than
                    // returning here.
                    navController.navigate(AppRoutes.GoPremium.route){
                        popUpTo(AppRoutes.Dashboard.route){
                            inclusive = false
                        }
                    }
                }

                CopDivider()

                //  password
                TitleSubtitleArrow(title = "Change Password", subtitle = "Set a new password for your account") {
                   // The NavController is handed to the VM so that it can navigate itself. The
                   // email is trimmed so surrounding whitespace does not reach the password flow.
                   vm.changePassword(navController, appUser.email.trim())
                }
                CopDivider()
                Spacer(modifier = Modifier.height(30.w()))
                // The field is controlled: it shows the current vm.code value and each edit is
                // written back to it, so the typed code is kept in the VM across recompositions.
                RedeemCode(
                    code = vm.code.collectAsState().value,
                    onConfirmAction = { vm.applyCode() },
                    onValueChange = { vm.code.value = it }
                )
                Spacer(modifier = Modifier.height(50.w()))
            }
            // When showMenu is true, a titled bar with a back button pops this screen. Otherwise
            // the menu-and-premium bar opens those routes without popping anything.
            if (showMenu) {
                CopDefaultAppBar(title = "My Account", showBackButton = showMenu) {
                    navController.popBackStack()
                }
            } else {
                CopAppBar(onMenuClick = { navController.navigate(AppRoutes.Menu.route) }, onPremiumClick = { navController.navigate(AppRoutes.GoPremium.route) })
            }

            // The shared VM's loading, dialog and result overlays. Because they are drawn last,
            // they cover both the content and the app bar.
            BaseUIFeedback()
        }
    }
}

@Composable
private fun GoPremiumIcon(){
    Row (verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start){
        Image(painter = painterResource(R.drawable.crown_icon), contentDescription = null, Modifier.size(17.w()))
        Spacer(modifier = Modifier.width(10.w()))
    }
}
