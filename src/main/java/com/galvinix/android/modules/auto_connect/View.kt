/*
 * Draws the Auto-Connect settings screen: a white, scrollable column with one switch bound to the
 * view model's auto-connect flag, and the app bar layered over it. Tapping the switch calls the
 * view model's toggle, which updates the flow and recomposes the switch with the new state.
 */
package com.galvinix.android.modules.auto_connect

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.foundation.layout.Spacer
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.galvinix.android.utils.w
import com.galvinix.android.widgets.CopDefaultAppBar
import com.galvinix.android.widgets.CopDivider
import com.galvinix.android.widgets.TitleSubtitleSwitch

@Composable
fun AutoConnectView(navController: NavController, vm: AutoConnectVM = viewModel()) {
    Scaffold(backgroundColor = Color.White) {
        // The Box stacks its children, so the later app bar is painted over the column. imePadding
        // keeps the content clear of an open keyboard.
        Box(
            modifier = Modifier.padding(it)
                .imePadding()
                .fillMaxWidth()
                .fillMaxHeight()
                .background(Color.White),
            contentAlignment = Alignment.TopCenter
        ) {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Moves the first row down from the top of the Box, where the app bar is also
                // aligned.
                Spacer(Modifier.height(w(60)))

                // collectAsState recomposes on each emission, so the switch shows both the loaded
                // value and every toggle.
                val autoConnectEnabled = vm.autoConnectEnabled.collectAsState()

                TitleSubtitleSwitch(
                    title = "Connect to GalviNix Automatically",
                    subtitle = "Automatically establish a secure connection",
                    checked = autoConnectEnabled.value,
                    onAction = {vm.onAutoConnectAction()}
                )
                CopDivider()
                Spacer(Modifier.height(w(50)))

            }

            // App bar is drawn on top of the scrolling content
            CopDefaultAppBar(title = "Auto-Connect", onBackButtonClick = { navController.popBackStack() })
        }
    }
}
