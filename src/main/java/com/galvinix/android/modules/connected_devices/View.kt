/*
 * Jetpack Compose screen that lists the user's connected devices from ConnectedDevicesVM and lets
 * each one be deleted. On entry it asks the view model to refresh, then redraws whenever
 * vm.devices emits. Deletion takes two view-model calls: promptDelete from a row's delete action,
 * then deleteDevice from the lambda handed to BaseUIFeedback.
 */
package com.galvinix.android.modules.connected_devices

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController

import com.galvinix.android.modules.BaseUIFeedback
import com.galvinix.android.modules.connected_devices.widgets.BuildConnectedDevice
import com.galvinix.android.utils.w
import com.galvinix.android.widgets.CopDefaultAppBar

@Composable
fun ConnectedDeviceView(
    navController: NavController,
    vm: ConnectedDevicesVM = viewModel()
) {

    // The key is a constant, so the refresh runs once each time this screen enters composition,
    // not on the recompositions caused by new device lists.
    LaunchedEffect(key1 = "ConnectedDeviceView", block = {
        vm.updateDevices()
    })

    // The Scaffold's content padding arrives as it and is applied to the Box, so nothing is drawn
    // under the Scaffold's own insets.
    Scaffold(
        backgroundColor = Color.White
    ) {
        // Contents
        Box(
            modifier = Modifier
                .padding(it)
                .imePadding()
                .fillMaxWidth()
                .fillMaxHeight(),
            contentAlignment = Alignment.TopCenter
        ) {
            Column(
                modifier = Modifier.verticalScroll(state = rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The app bar is drawn after this Column inside the same Box, so it sits on top of
                // the list; this 80-unit gap keeps the first row from starting under it.
                Spacer(modifier = Modifier.height(80.w()))

                // Connected devices
                vm.devices.collectAsState().value.forEach { device ->
                    if (device.device_os_version.isEmpty()) return@forEach
                    // The version slot shows device_os_version; devices with an empty value are
                    // skipped above, with no row or spacer.
                    BuildConnectedDevice(
                        type = device.osType,
                        name = "${device.device_brand} ${device.device_model}",
                        version = device.device_os_version,
                        deviceUuid = device.device_uuid,
                        deviceIcon = device.device_icon,
                        onDelete = {
                            vm.promptDelete(device)
                        }
                    )

                    // Each shown device adds a 12-unit gap, so three shown devices add 36 units
                    // below their rows.
                    Spacer(modifier = Modifier.height(12.w()))
                }

                // Trailing space so the last row can scroll clear of the bottom edge.
                Spacer(modifier = Modifier.height(50.w()))
            }

            // App bar
            CopDefaultAppBar("Connected Devices") {
                // Back leaves this screen by popping it off the navigation stack.
                navController.popBackStack()
            }

            // Placed last in the Box, so it is drawn above both the list and the app bar.
            BaseUIFeedback {
                vm.deleteDevice()
            }
        }
    }
}
