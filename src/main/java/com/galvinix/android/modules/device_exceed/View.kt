/*
 * Shows the devices over the account limit and lets the user remove one or go buy another slot. On
 * first composition it asks the view model to load devices, then redraws a card for each device
 * whenever `vm.devices` emits. Deletion takes two steps: a card's delete action calls
 * `promptDelete` with that device, and the lambda given to `BaseUIFeedback` later calls
 * `deleteDevice` with only the context.
 */
package com.galvinix.android.modules.device_exceed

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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.galvinix.android.modules.BaseUIFeedback
import com.galvinix.android.modules.connected_devices.widgets.BuildConnectedDevice
import com.galvinix.android.routes.AppRoutes
import com.galvinix.android.utils.w
import com.galvinix.android.widgets.CopDefaultAppBar
import com.galvinix.android.widgets.CopPrimaryButton

@Composable
fun DeviceExceedView(
    navController: NavController,
    vm: DeviceExceedVM = viewModel()
) {
    val context = LocalContext.current
    // The key is a constant, so loading runs once per entry into composition, not on every
    // recomposition.
    LaunchedEffect("DeviceExceedView") {
        vm.updateDevices()
    }
    Scaffold(
        backgroundColor = Color.White
    ) {
        // Box children stack in order, so the app bar, the bottom button column and the feedback
        // layer are drawn over the scrolling list.
        Box(
            modifier = Modifier
                .padding(it)
                .imePadding()
                .fillMaxWidth()
                .fillMaxHeight(),
            contentAlignment = Alignment.TopCenter
        ) {
            //---------- Base
            Column(
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
            ) {
                // This leading gap keeps the first card from sitting under the app bar drawn over
                // it.
                Spacer(modifier = Modifier.height(w(80)))
                // Reading the state here recomposes the list on each new emission; every device
                // adds one card and a 12-unit gap.
                vm.devices.collectAsState().value.forEach { device ->
                    BuildConnectedDevice(
                        type = device.osType,
                        name = "${device.device_brand}  ${device.device_model}",
                        version = device.device_os_version,
                        deviceUuid = device.device_uuid,
                        deviceIcon = device.device_icon,
                        onDelete = {
                            vm.promptDelete(device)
                        }
                    )
                    Spacer(modifier = Modifier.height(w(12)))
                }
                // This trailing gap lets the last card scroll clear of the overlaid Buy Slot
                // button.
                Spacer(modifier = Modifier.height(w(50)))
            }
            //---------- AppBar
            CopDefaultAppBar("Device Limit Exceed", false, false) {}
            //---------- Bottom Button
            Column(
                modifier = Modifier.fillMaxWidth().fillMaxHeight(),
                verticalArrangement = Arrangement.Bottom,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Navigation pushes the packages route without popping this screen, so going back
                // returns here.
                CopPrimaryButton(
                    text = "Buy Slot",
                    onClick = { navController.navigate(AppRoutes.AdditionalSlotsPackages.route) }
                )
                Spacer(modifier = Modifier.height(30.dp))
            }
            //---------- UI Feedback
            BaseUIFeedback {
                // Only the context is passed, not a device.
                vm.deleteDevice(context)
            }
        }
    }
}
