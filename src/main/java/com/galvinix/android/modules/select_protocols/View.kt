/*
 * Draws the protocol picker as three rows. Each row is checked when selectedProto equals its
 * string and passes that string to updateSelectedProtocol when tapped. Reading the view model's
 * MutableState values here makes Compose redraw when they change. When the view model refuses a
 * change, it sets showDialog, and the alert asks the user to disconnect first.
 */
package com.galvinix.android.modules.select_protocols

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.galvinix.android.modules.dashboard.DashboardVM
import com.galvinix.android.modules.select_protocols.widgets.BuildProtocol
import com.galvinix.android.routes.AppRoutes
import com.galvinix.android.utils.w
import com.galvinix.android.widgets.CopAlertDialog
import com.galvinix.android.widgets.CopDefaultAppBar

@Composable
fun SelectProtocolsView(
    navController: NavController,
    vm: SelectProtocolVM = viewModel()
) {
    Scaffold(
        backgroundColor = Color.White,
        content = { pad ->
            Column(
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .padding(pad),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Top gap before the first row, sized through the w() helper.
                Spacer(Modifier.height(65.w()))

                /* First=Default */
                BuildProtocol(
                    title = "Optimal",
                    subTitle = "Enable the feature, and the app will use a protocol that best suits your current conditions",
                    checked = vm.selectedProto.value == "",
                    onClick = { vm.updateSelectedProtocol("") }
                )

                /* Second */
                BuildProtocol(
                    title = "WireGuard",
                    subTitle = "WireGuard is a new and modern VPN protocol with a focus on performance, simplicity and security",
                    checked = vm.selectedProto.value == "WireGuard",
                    onClick = { vm.updateSelectedProtocol("WireGuard") }
                )

                // Matching is by exact string, so a stored value that is not "", "WireGuard" or
                // "OpenVPN" leaves no row checked.
                BuildProtocol(
                    title = "OpenVPN",
                    subTitle = "OpenVPN is a secure tunneling protocol know for high speed connectivity and reliability",
                    checked = vm.selectedProto.value == "OpenVPN",
                    onClick = { vm.updateSelectedProtocol("OpenVPN") }
                )

                // Bottom gap after the last row.
                Spacer(Modifier.height(50.w()))
            }

            CopDefaultAppBar(
                title = "Protocols",
                onBackButtonClick = { navController.popBackStack() }
            )
        }
    )

    // Shown over the screen whenever showDialog is true, which only updateSelectedProtocol sets
    // during an active VPN state.
    if (vm.showDialog.value) {
        // Okay clears the flag, sets DashboardVM.navigateToConnect and pops back to the dashboard
        // route, keeping it because inclusive is false.
        CopAlertDialog(
            alertTitle = "Please Disconnect VPN first",
            mPositiveButtonText = "Okay",
            mNegativeButtonText = null,
            onPositiveButtonClick = {
                vm.showDialog.value = false
                DashboardVM.navigateToConnect.value = true
                navController.popBackStack(AppRoutes.Dashboard.route, false)
            },
            onNegativeButtonClick = {
                vm.showDialog.value = false
            }
        )
    }
}
