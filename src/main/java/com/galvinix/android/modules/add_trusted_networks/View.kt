/*
 * Shows a scrollable list of networks taken from the view model's networks flow, each drawn as a
 * tappable row with a wifi icon, its SSID and a selection marker. The screen calls vm.init once
 * when it enters composition and vm.updateCache when it leaves, so toggles made in between are
 * handed to the view model before the screen goes away. Taps go to vm.toggleSelectNetwork, and the
 * list recomposes from whatever list the flow emits next. A loading overlay is drawn while the
 * loading flow is true, and the app bar's back action pops the navigation stack.
 */
package com.galvinix.android.modules.add_trusted_networks

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.galvinix.android.R
import com.galvinix.android.models.TrustedNetworkM
import com.galvinix.android.ui.theme.fontPoppins
import com.galvinix.android.ui.theme.textColor
import com.galvinix.android.utils.w
import com.galvinix.android.widgets.CopDefaultAppBar
import com.galvinix.android.widgets.CopDivider
import com.galvinix.android.widgets.CopLoading
import com.galvinix.android.widgets.CopToggleBulletMarker

@Composable
fun AddTrustedNetworksView(navController: NavController, vm: AddTrustedNetworksVM = viewModel()) {

    val context = LocalContext.current

    // The constant key makes init run once per entry into composition rather than on every
    // recomposition.
    LaunchedEffect("AddTrustedNetworksView") { vm.init(context) }
    // With Unit as the key the effect never restarts, so onDispose, and with it updateCache, runs
    // only once, when the screen leaves composition.
    DisposableEffect(key1 = Unit) {
        onDispose {
            vm.updateCache()
        }
    }

    // The list Box, app bar and loading overlay are emitted one after another in the same content,
    // so later ones are drawn over earlier ones.
    Scaffold(
        backgroundColor = Color.White
    ) { pv ->

        Box(
            modifier = Modifier
                .padding(pv)
                .imePadding()
                .fillMaxWidth()
                .fillMaxHeight()
                .background(Color.White),
            contentAlignment = Alignment.TopCenter
        ) {
            Column(
                modifier = Modifier
                    .verticalScroll(
                        rememberScrollState()
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // This top gap keeps the first row clear of the app bar, which is drawn over the
                // top of this area.
                Spacer(
                    Modifier.height(w(70))
                )
                // collectAsState subscribes to the flow; each new list recomposes and rebuilds
                // every row, and an empty list leaves only the two spacers.
                vm.networks.collectAsState().value.forEach {
                    BuildNetwork(it) {
                        // The onClick lambda takes no parameter, so it here is the forEach
                        // element, the network of this row.
                        vm.toggleSelectNetwork(it)
                    }
                }
                Spacer(
                    Modifier.height(w(50))
                )
            }
        }

        CopDefaultAppBar(
            title = "Add Network"
        ) { navController.popBackStack() }

        // Emitted last, the overlay covers both the list and the app bar while loading is true.
        if (vm.loading.collectAsState().value) {
            CopLoading()
        }
    }
}


/**
 * Both inner groups sit in one row with SpaceBetween, so the icon and SSID stay at the left edge
 * and the marker at the right, with a divider under each row.
 */
@Composable
private fun BuildNetwork(network: TrustedNetworkM, onClick: () -> Unit) {
    Column() {
        // clickable comes before padding, so the touch area includes the vertical padding.
        Row(
            modifier = Modifier
                .clickable(onClick = onClick)
                .padding(
                    top = w(14.5),
                    bottom = w(14.5)
                )
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Spacer(Modifier.width(w(25)))
                Image(
                    painter = painterResource(id = R.drawable.ic_wifi),
                    contentDescription = null,
                    modifier = Modifier.size(
                        w(15)
                    )
                )
                Spacer(Modifier.width(w(15.8)))
                Text(
                    text = network.SSID,
                    color = textColor,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.W500,
                    fontFamily = fontPoppins
                )
            }

            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.End
            ) {
                // The marker only reflects isSelected; changing it takes a row tap and a new list
                // from the view model.
                CopToggleBulletMarker(network.isSelected)
                Spacer(Modifier.width(w(25)))
            }
        }

        CopDivider()
    }

}
