/*
 * Stacks nine PSPPackage entries from the top, aligned to the start edge, and gives each one a
 * click handler that navigates to the payment-gateway selection route. No entry receives any data
 * of its own, so all nine share the same inputs and lead to the same screen.
 */
package com.galvinix.android.modules.personal_server_packages.widgets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavController

import com.galvinix.android.routes.AppRoutes

@Composable
fun PSPPackages(navController:NavController) {
    // The positional arguments fill Column's modifier, verticalArrangement and horizontalAlignment
    // parameters in that order.
    Column(Modifier, Arrangement.Top, Alignment.Start) {
        // The trailing lambda only runs when PSPPackage invokes it; composing the entry does not
        // navigate.
        PSPPackage {
            navController.navigate(AppRoutes.SelectPaymentGateway.route)
        }
        PSPPackage {
            navController.navigate(AppRoutes.SelectPaymentGateway.route)
        }
        PSPPackage {
            navController.navigate(AppRoutes.SelectPaymentGateway.route)
        }
        PSPPackage {
            navController.navigate(AppRoutes.SelectPaymentGateway.route)
        }
        PSPPackage {
            navController.navigate(AppRoutes.SelectPaymentGateway.route)
        }
        PSPPackage {
            navController.navigate(AppRoutes.SelectPaymentGateway.route)
        }
        PSPPackage {
            navController.navigate(AppRoutes.SelectPaymentGateway.route)
        }
        PSPPackage {
            navController.navigate(AppRoutes.SelectPaymentGateway.route)
        }
        PSPPackage {
            navController.navigate(AppRoutes.SelectPaymentGateway.route)
        }
    }
}
