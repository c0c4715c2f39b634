/*
 * Builds the About Us screen as a Compose layout: a white full-screen scaffold holding a
 * vertically scrolling column of sections fed from AboutUsVM, with an app bar and a feedback layer
 * stacked above it in the same Box. Most sections read vm.appContent. The newsletter section reads
 * and writes vm.email and calls vm.subscribeToNewsletter. The app bar's back action pops the
 * NavController stack.
 */
package com.galvinix.android.modules.about_us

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
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.galvinix.android.modules.BaseUIFeedback
import com.galvinix.android.modules.about_us.widgets.AUAppDetails
import com.galvinix.android.modules.about_us.widgets.AUIconUpdateButton
import com.galvinix.android.modules.about_us.widgets.AUPolicies
import com.galvinix.android.modules.about_us.widgets.AUReviewUS
import com.galvinix.android.modules.about_us.widgets.AUSocialMediaLinks
import com.galvinix.android.modules.about_us.widgets.AUSubscribeNewsletter
import com.galvinix.android.modules.about_us.widgets.AUVersionCode
import com.galvinix.android.utils.w
import com.galvinix.android.widgets.CopDefaultAppBar

/**
 * When no vm is passed, viewModel() supplies an AboutUsVM from the nearest ViewModelStoreOwner, so
 * it survives recomposition and configuration changes.
 */
@Composable
fun AboutUsView(navController: NavController, vm: AboutUsVM = viewModel()) {

    // The scaffold's insets go on the Box, and imePadding shrinks it when the keyboard opens, so
    // the email field is not hidden.
    Scaffold(backgroundColor = Color.White) { paddingValues ->
        Box(
            modifier = Modifier.fillMaxHeight().fillMaxWidth().padding(paddingValues).imePadding(), contentAlignment = Alignment.TopCenter
        ) {

            // Only this column scrolls. Its siblings, drawn later in the Box, stay fixed above it.
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()).padding(horizontal = w(25), vertical = 0.dp)
                    .fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
            ) {

                Spacer(modifier = Modifier.height(w(70)))

                AUIconUpdateButton(vm.appContent)

                Spacer(modifier = Modifier.height(w(8)))

                AUVersionCode(vm.appVersionCode)

                Spacer(modifier = Modifier.height(w(20)))

                AUAppDetails(vm.appContent)

                Spacer(modifier = Modifier.height(w(21)))

                AUSocialMediaLinks(vm.appContent)

                Spacer(modifier = Modifier.height(w(33)))

                // collectAsState recomposes this section on each email change. The trailing lambda
                // writes typed text back into vm.email, so the field's state lives in the view
                // model. The middle lambda starts the subscription.
                AUSubscribeNewsletter(vm.email.collectAsState().value, { vm.subscribeToNewsletter() }) { vm.email.value = it }

                Spacer(modifier = Modifier.height(w(21.5)))

                AUReviewUS(vm.appContent)

                Spacer(modifier = Modifier.height(w(59)))

                AUPolicies(vm.appContent)

                // The bottom gap lets the last section scroll clear of the screen edge.
                Spacer(modifier = Modifier.height(w(80)))

            }

            // This bar is declared after the column, so it is drawn over the scrolled content. Its
            // action only pops the back stack.
            CopDefaultAppBar("About Us") {
                navController.popBackStack()
            }

            // As the last child, this feedback layer is drawn above both the content and the app
            // bar.
            BaseUIFeedback()

        }
    }


}
