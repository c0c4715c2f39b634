/*
 * Shows the payment-gateway selection screen: a white scaffold holding a vertically scrolling
 * gateway list, with an app bar whose back action pops the navigation stack.
 */
package com.galvinix.android.modules.select_payment_gateway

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
import androidx.navigation.NavController
import com.galvinix.android.modules.select_payment_gateway.widgets.SPGGateways
import com.galvinix.android.utils.w
import com.galvinix.android.widgets.CopDefaultAppBar

@Composable
fun SelectPaymentGatewayView(navController: NavController) {
    Scaffold(
        backgroundColor = Color.White
    ) {
        Column(
            Modifier.verticalScroll(rememberScrollState()).padding(it),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Pushes the gateway list down from the top edge, where the app bar is drawn.
            Spacer(Modifier.height(75.w()))

            SPGGateways()

            Spacer(Modifier.height(50.w()))
        }

        // Placed after the Column in the same content slot rather than the scaffold's top bar
        // slot, so it is drawn over the scrolling list.
        CopDefaultAppBar(
            title = "Select Payment",
            onBackButtonClick = { navController.popBackStack() }
        )
    }
}
