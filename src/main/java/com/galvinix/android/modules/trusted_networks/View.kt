/*
 * Renders the trusted-networks settings screen: a switch for auto-connecting on non-trusted wifi,
 * the list of saved trusted networks, and a button to add more. State comes from TrustedNetworksVM
 * flows collected as Compose state, and every user action is passed back to the view model. Each
 * time the function composes, it reloads networks from the cache, so returning from another screen
 * refreshes the list. Everything is stacked in a Box, so the app bar and feedback layer are drawn
 * over the scrolling column.
 */
package com.galvinix.android.modules.trusted_networks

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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.compose.currentStateAsState
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.galvinix.android.modules.BaseUIFeedback
import com.galvinix.android.modules.trusted_networks.widgets.AddNetworksButton
import com.galvinix.android.modules.trusted_networks.widgets.TrustedNetworks
import com.galvinix.android.utils.w
import com.galvinix.android.widgets.CopDefaultAppBar
import com.galvinix.android.widgets.TitleSubtitleSwitch

@Composable
fun TrustedNetworksView(navController: NavController, vm: TrustedNetworksVM = viewModel()) {

    vm.networks.collectAsState()
    // Read so that coming back from Add Network (which saves on leaving) recomposes this screen.
    LocalLifecycleOwner.current.lifecycle.currentStateAsState().value

    // update the networks
    vm.updateNetworksFromCache()

    // LocalContext can only be read during composition, so it is captured here for the add-button
    // lambda, which runs later.
    val context = LocalContext.current

    // The Scaffold's content padding arrives as it and is applied to the Box below.
    Scaffold(backgroundColor = Color.White) {
        Box(modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .padding(it)
            .imePadding()
            .background(Color.White), contentAlignment = Alignment.TopCenter) {
            Column(
                modifier = Modifier
                    .background(Color.White)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // This gap keeps the first row from starting under the app bar, which the Box
                // draws over the top of the column.
                Spacer(modifier = Modifier.height(
                    w(
                        60
                    )
                ))
                // The switch shows the current trustedNetworkEnabled value, and flipping it is
                // left entirely to the view model.
                TitleSubtitleSwitch(
                    "Auto connect on non-trusted wifi",
                    "Connect automatically when using a non-trusted wifi",
                    vm.trustedNetworkEnabled.collectAsState().value,
                    onAction = {
                        vm.toggleTrustedNetworks()
                    }
                )
                // Each removal passes the clicked network back to the view model, and the
                // refreshed networks flow recomposes this list.
                TrustedNetworks(networks = vm.networks.collectAsState().value, onRemoveClick = {
                    vm.removeFromSelectedNetworks(it)
                })
                Spacer(modifier = Modifier.height(
                    w(
                        17
                    )
                ))
                // The view model gets the navController so it can open the add-network flow
                // itself.
                AddNetworksButton(onClick = {
                    vm.addNetworks(context, navController)
                })
                Spacer(modifier = Modifier.height(
                    w(
                        50
                    )
                ))
            }
            // The app bar is declared after the column, so the Box draws it on top of the scrolled
            // content.
            CopDefaultAppBar(title = "Trusted Networks", onBackButtonClick = {
                navController.popBackStack()
            })
            // BaseUIFeedback is the last child, so it is drawn above everything else on the
            // screen.
            BaseUIFeedback()
        }
    }

}
