/*
 * Renders the split tunneling settings screen: a switch bound to the view model's enabled flow,
 * the list of selected app packages with removal, and a button that opens the add-apps route. A
 * private helper turns lifecycle events into Compose state. Reading that state makes each
 * lifecycle event recompose the screen, and every recomposition asks the view model to reload its
 * apps from cache before the app list flow is collected. The app bar comes after the scrolling
 * column inside one Box, so it draws on top of the content.
 */
package com.galvinix.android.modules.split_tunneling

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.galvinix.android.modules.split_tunneling.widgets.STAddAppsButton
import com.galvinix.android.modules.split_tunneling.widgets.STSelectedApps
import com.galvinix.android.routes.AppRoutes
import com.galvinix.android.utils.w
import com.galvinix.android.widgets.CopDefaultAppBar
import com.galvinix.android.widgets.CopDivider
import com.galvinix.android.widgets.TitleSubtitleSwitch

/**
 * Holds the latest lifecycle event, starting at ON_ANY; each event the observer receives replaces
 * the value, so any composable that reads it recomposes.
 */
@Composable
private fun observeAsState(lifecycle: Lifecycle): State<Lifecycle.Event> {
    val state = remember { mutableStateOf(Lifecycle.Event.ON_ANY) }
    // Keyed on the lifecycle so a different lifecycle re-registers, and onDispose removes the
    // observer so it does not outlive the composition.
    DisposableEffect(lifecycle) {
        val observer = LifecycleEventObserver { _, event ->
            state.value = event
        }
        lifecycle.addObserver(observer)
        onDispose {
            lifecycle.removeObserver(observer)
        }
    }
    return state
}

@Composable
fun SplitTunnelingView(navController: NavController, vm: SplitTunnelingVM = viewModel()) {
    val packageManager = LocalContext.current.packageManager
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Read, so the screen recomposes and rereads the apps when it resumes (after Add Apps saved).
    observeAsState(lifecycle).value
    // Runs on every recomposition of this function, not only on resume. Box and Column are inline,
    // so changes to the switch or app flows read below also rerun it.
    vm.updateAppsFromCache()

    Box(
        modifier = Modifier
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
            Spacer(modifier = Modifier.height(60.w()))
            val splitTunnelSwitchChecked =
                vm.splitTunnelingEnabled.collectAsState().value
            TitleSubtitleSwitch(
                title = "Split tunneling",
                subtitle = "Apps selected below will access the internet directly",
                checked = splitTunnelSwitchChecked,
                onAction = {
                    vm.toggleSplitTunnelingEnabled()
                }
            )
            CopDivider()
            Spacer(modifier = Modifier.height(6.w()))
            val apps = vm.apps.collectAsState().value
            STSelectedApps(
                selectedPackages = apps,
                packageManager = packageManager,
                onRemoveAction = {
                    vm.removeFromSelectedApp(it)
                }
            )
            Spacer(modifier = Modifier.height(17.w()))
            STAddAppsButton(
                addApp = {
                    navController.navigate(AppRoutes.STAddApps.route)
                }
            )
            Spacer(modifier = Modifier.height(50.w()))
        }
        // Placed after the Column so it is drawn over the scrolling content; the back action pops
        // this screen off the navigation stack.
        CopDefaultAppBar(
            onBackButtonClick = {
                navController.popBackStack()
            },
            title = "Split Tunneling"
        )
    }
}
