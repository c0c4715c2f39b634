/*
 * Renders the sign-in code screen around a ConfirmOtpCodeVM. The code entry is bound to the view
 * model's code. Its resend action asks AuthServices for a fresh code off the main thread, and its
 * trailing callback calls confirmOtpCode. A secondary button hands control to usePasswordInstead.
 */
package com.galvinix.android.modules.confirm_otp_code

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.galvinix.android.modules.confirm_otp_code.widgets.OtpCodeEntry
import com.galvinix.android.services.AuthServices
import com.galvinix.android.utils.w
import com.galvinix.android.widgets.CopFormScreen
import com.galvinix.android.widgets.CopSecondaryButton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Second step of signing in with an emailed code: the 6-digit code sent to email.
 */
@Composable
fun ConfirmOtpCodeView(navController: NavController, email: String) {
    val context = LocalContext.current
    // The scope is tied to this composition, so a resend request still running is cancelled once
    // the screen leaves composition.
    val scope = rememberCoroutineScope()
    // The factory runs only when no ConfirmOtpCodeVM exists yet in the current store, so a later
    // email or navController does not reach an existing instance.
    val vm: ConfirmOtpCodeVM = viewModel { ConfirmOtpCodeVM(navController, email) }

    CopFormScreen("Enter Sign In Code", "Enter the code we sent to $email", { navController.popBackStack() }) {
        // Asks for a new sign-in code for the same email.
        OtpCodeEntry(vm.code, onResend = { scope.launch(Dispatchers.IO) { AuthServices().getSignInCode(email.trim()) } }) {
            // Passes the context captured from LocalContext during composition.
            vm.confirmOtpCode(context)
        }

        Spacer(modifier = Modifier.height(5.w()))

        CopSecondaryButton(text = "Use password instead", fontSize = 13.sp, color = Color.White) {
            vm.usePasswordInstead()
        }
    }
}
