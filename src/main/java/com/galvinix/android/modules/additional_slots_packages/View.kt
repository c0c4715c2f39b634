/*
 * Shows the slot packages a user can buy. It collects the view model's package list and a shared
 * device-limit flag as Compose state, and asks the view model to refresh the slots once when the
 * screen opens. A tab bar and a pager state together pick which package's slots are shown. Tapping
 * a slot passes it, with the current context, to the view model's buy method. While the list is
 * empty, only the app bar, the optional login button and the feedback layer appear.
 */
package com.galvinix.android.modules.additional_slots_packages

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
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.galvinix.android.modules.BaseUIFeedback
import com.galvinix.android.modules.VM
import com.galvinix.android.services.AuthServices
import com.galvinix.android.utils.w
import com.galvinix.android.widgets.CopDefaultTabBar
import com.galvinix.android.widgets.CopPrimaryButton
import com.galvinix.android.widgets.CopDefaultAppBar
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.rememberPagerState
import kotlinx.coroutines.launch

@OptIn(ExperimentalPagerApi::class)
@Composable
fun AdditionalSlotsPackagesView(navController: NavController, vm: AdditionalSlotsPackagesVM = viewModel()) {
    // Each new value in the flow causes recomposition, and this list drives both the tab labels
    // and the page content.
    val packages = vm.additionalSlots.collectAsState().value
    // The pager state survives recomposition, so currentPage holds the selected package index,
    // starting at 0.
    val state = rememberPagerState()
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val isDeviceExceed = VM.isDeviceExceed.collectAsState().value
    // The key is a constant, so the refresh runs once when this composable enters composition, not
    // on every recomposition.
    LaunchedEffect("AdditionalSlotsPackagesView") {
        vm.refreshSlots.invoke()
    }
    Scaffold(backgroundColor = Color.White) {
        Box(
            modifier = Modifier
                .padding(it)
                .imePadding()
                .fillMaxHeight()
                .fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ) {
            // This check keeps packages[state.currentPage] below from indexing into an empty list.
            if(packages.isNotEmpty()){
                Column(
                    modifier = Modifier
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Spacer(Modifier.height(w(65)))
                    // animateScrollToPage suspends, so tab taps launch it in the remembered scope,
                    // and the highlighted tab then follows currentPage.
                    CopDefaultTabBar(
                        state.currentPage,
                        packages.map { it.label }
                    ) { page ->
                        scope.launch {
                            state.animateScrollToPage(page)
                        }
                    }
                    Spacer(Modifier.height(w(25)))
                    // Receives the page count, the current page's slots and the shared pager
                    // state, and passes the tapped slot to buySlot.
                    ASPTabBody(
                        packages.size,
                        packages[state.currentPage].slots,
                        state
                    ) {
                        vm.buySlot(context, it)
                    }
                    Spacer(Modifier.height(w(50)))
                }
            }
            // It is drawn after the column in the same Box, so it overlays the top of the
            // scrolling content.
            CopDefaultAppBar("Additional Slots") {
                navController.popBackStack()
            }
            // Device limit exceeded: clearing credentials lets the user log in again
            if(isDeviceExceed){
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight(),
                    verticalArrangement = Arrangement.Bottom,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    CopPrimaryButton(text = "Login"){
                        AuthServices().deleteCredentials(context)
                        // Clearing the shared flag hides this login overlay on the next
                        // recomposition.
                        VM.isDeviceExceed.value = false
                    }
                    Spacer(Modifier.height(30.dp))
                }
            }
            // It is drawn last, so it sits above every other child of the Box.
            BaseUIFeedback()
        }
    }
}
