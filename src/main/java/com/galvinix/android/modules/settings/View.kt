/*
 * Renders the settings screen as a scrolling column of rows, each of which navigates through the
 * NavController to another route, calls a SettingsVM action, or flips a flag. The debug switch
 * reads its value from the view model with collectAsState. The split-tunnel error is a view-model
 * flag that shows an alert dialog. The app bar is composed after the column inside the same Box,
 * so it is drawn on top of the scrolling content, and isPremiumUser decides which bar appears.
 */
package com.galvinix.android.modules.settings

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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.galvinix.android.enums.VPNState
import com.galvinix.android.modules.connect.ConnectVM
import com.galvinix.android.modules.dashboard.DashboardVM
import com.galvinix.android.routes.AppRoutes
import com.galvinix.android.utils.w
import com.galvinix.android.widgets.CopAlertDialog
import com.galvinix.android.widgets.CopAppBar
import com.galvinix.android.widgets.CopDefaultAppBar
import com.galvinix.android.widgets.CopDivider
import com.galvinix.android.widgets.TitleSubtitleArrow
import com.galvinix.android.widgets.TitleSubtitleSwitch

/**
 * isPremiumUser defaults to true, so callers that omit it get the bar with a back button rather
 * than the menu bar.
 */
@Composable
fun SettingsView(controller: NavController, vm: SettingsVM = viewModel(), isPremiumUser: Boolean = true) {
    Scaffold(backgroundColor = Color.White) { paddingValue ->
        Box(
            modifier = Modifier
                .padding(paddingValue)
                .imePadding()
                .fillMaxHeight()
                .fillMaxWidth(),
            contentAlignment = Alignment.TopCenter,
        ) {
            Column(
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .background(Color.White),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Box draws later children on top of earlier ones, so this spacer pushes the first
                // row below the app bar that overlays the column.
                Spacer(modifier = Modifier.height(60.w()))
                // This is read on every recomposition, and its result is shown as the row's
                // subtitle.
                val protocol = vm.getSelectedProtocol()
                TitleSubtitleArrow("Protocol Selection", subtitle = protocol, onClick = { controller.navigate(AppRoutes.SelectProtocols.route) })
                CopDivider()
                // This row and the Kill Switch row below both call the same view-model action.
                TitleSubtitleArrow("Always-on VPN", subtitle = "Stay connected to VPN at all times", onClick = { vm.openNativeVPNSettings() })
                CopDivider()
                TitleSubtitleArrow("Kill Switch", subtitle = "If the VPN connection is disrupted or turned off, block all traffic until GalviNix", onClick = { vm.openNativeVPNSettings() })
                CopDivider()
                // collectAsState subscribes to the view model's value, so the switch recomposes
                // with whatever it holds. Tapping only asks the view model to toggle, and the
                // switch changes once that new value is collected.
                val isDebugSupported = vm.vpnDebugInformation.collectAsState().value
                TitleSubtitleSwitch("Debugging Support", "Debugging support will help you to find issue easily", isDebugSupported, onAction = { vm.toggleVPNDebugInformation() })
                CopDivider()
                TitleSubtitleArrow("Auto-Connect", subtitle = "Connects to the recommended location when the app launches", onClick = { controller.navigate(AppRoutes.AutoConnect.route) })
                CopDivider()
                TitleSubtitleArrow("Split Tunneling", subtitle = "Select the apps to be excluded by GalviNix", onClick = {
                    if (ConnectVM.vpnState.value == VPNState.CONNECTED) {
                        // While the VPN is connected the screen does not navigate. Raising this
                        // flag makes the dialog at the bottom of the Box appear on the next
                        // composition.
                        vm.showSplitTunnelError.value = true
                    }
                    else {
                        controller.navigate(AppRoutes.SplitTunneling.route)
                    }
                })
                CopDivider()
                TitleSubtitleArrow("Connected Devices", subtitle = "See your all-connected devices list", onClick = { controller.navigate(AppRoutes.ConnectedDevice.route) })
                CopDivider()

                // The bottom spacer leaves trailing room so the last divider can scroll clear of
                // the screen edge.
                Spacer(modifier = Modifier.height(50.w()))
            }

            // When true, the bar's back click pops this screen. Otherwise the bar offers the menu
            // and go-premium routes instead.
            if (isPremiumUser) {
                CopDefaultAppBar("Settings", isPremiumUser, isPremiumUser, onBackButtonClick = { controller.popBackStack() })
            }
            else {
                CopAppBar(onMenuClick = { controller.navigate(AppRoutes.Menu.route) }, onPremiumClick = { controller.navigate(AppRoutes.GoPremium.route) })
            }

            // Confirming clears the flag and sets DashboardVM.navigateToConnect before popping
            // back to Dashboard, which stays on the stack because inclusive is false. The request
            // is therefore in place when Dashboard returns to the top. Dismissing only clears the
            // flag.
            if (vm.showSplitTunnelError.value) {
                CopAlertDialog("Please Disconnect VPN first to change Split Tunneling Settings", "Okay", null, onPositiveButtonClick = {
                    vm.showSplitTunnelError.value = false
                    DashboardVM.navigateToConnect.value = true
                    controller.popBackStack(AppRoutes.Dashboard.route, inclusive = false)
                }, onNegativeButtonClick = {
                    vm.showSplitTunnelError.value = false
                })
            }
        }
    }
}
