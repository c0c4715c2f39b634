/*
 * Renders the premium upgrade screen from state held in GoPremiumVM. On entry it asks the view
 * model to load the available products, then shows them as plans in a scrolling column with the
 * refund text and policy links. Picking a plan starts a subscription through the view model. The
 * app bar and the feedback overlay sit in the same Box as the column, and the pending-purchase
 * flag collected here decides whether the app bar's back button may leave the screen.
 */
package com.galvinix.android.modules.go_premium

import android.util.Log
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
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.galvinix.android.models.AppProduct
import com.galvinix.android.modules.BaseUIFeedback
import com.galvinix.android.modules.about_us.widgets.AUPolicies
import com.galvinix.android.modules.go_premium.widgets.GPPlans
import com.galvinix.android.ui.theme.fontPoppins
import com.galvinix.android.ui.theme.textColor
import com.galvinix.android.utils.w
import com.galvinix.android.widgets.CopDefaultAppBar

@Composable
fun GoPremiumView(navController: NavController, vm: GoPremiumVM = viewModel()) {
    val context = LocalContext.current

    // These are snapshots read again on each recomposition, so the back-button lambda below always
    // checks the latest pending flag.
    val purchasePending = vm.purchaseService.purchasePending.collectAsState().value
    val purchasedPlan: AppProduct? = vm.purchasedPlan.collectAsState().value

    // Because the key is a constant string, products load once when the screen enters composition
    // and not again on later recompositions.
    LaunchedEffect(key1 = "GoPremiumView") {
        vm.refreshQonversionProducts(context)
    }

    Scaffold(
        backgroundColor = Color.White
    ) {
        Box(
            modifier = Modifier.padding(it).imePadding()
                .fillMaxWidth().fillMaxHeight()
        ) {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                // Leaves 75 scaled units empty at the top, because the app bar is drawn over this
                // column by the enclosing Box.
                Spacer(modifier = Modifier.height(75.w()))

                Column(Modifier.padding(horizontal = 25.w())) {
                    // The plans section only appears once the list is non-empty, and both reads in
                    // this block return the same current value.
                    if (vm.plans.collectAsState().value.isNotEmpty()) {
                        GPPlans(vm.plans.collectAsState().value, purchasedPlan, onPurchasesProduct = {
                            Log.d("GoPremiumView", "GoPremiumView: onclick")
                            vm.subscribeToPlan(context, it)
                        })
                    }
                }

                Text(
                    text = vm.appContent.refundPolicyText,
                    modifier = Modifier.padding(
                        horizontal = 25.w(),
                        vertical = 8.w()
                    ),
                    color = textColor.copy(alpha = 0.5f),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.W500,
                    fontFamily = fontPoppins
                )

                Spacer(modifier = Modifier.height(20.w()))

                Box(modifier = Modifier.padding(horizontal = 25.w(), vertical = 8.w())) {
                    AUPolicies(vm.appContent)
                }
            }

            // It comes after the scrolling column in the Box, so it is drawn on top of the
            // content.
            CopDefaultAppBar(
                "Unlock Premium",
                onBackButtonClick = {
                    // Leaving is blocked while a purchase is still pending
                    if (!purchasePending) {
                        navController.popBackStack()
                    }
                }
            )

            // It is the last child, so it is drawn above everything else, and its callback goes
            // back without checking the pending flag.
            BaseUIFeedback {
                navController.popBackStack()
            }
        }
    }
}
