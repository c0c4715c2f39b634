package com.galvinix.android.modules.reset_pass_confirm_code

import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.galvinix.android.modules.confirm_otp_code.widgets.OtpCodeEntry
import com.galvinix.android.services.AuthServices
import com.galvinix.android.widgets.CopFormScreen
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The code emailed for a password reset, or with isChange for a password change by code; a right
 * code leads on to the new-password screen.
 */
@Composable
fun ResetPassConfirmCodeView(navController: NavController, email: String, isChange: Boolean = false) {
    val scope = rememberCoroutineScope()
    val vm: ResetPassConfirmCodeVM = viewModel { ResetPassConfirmCodeVM(navController, email) }

    CopFormScreen(if (isChange) "Change Password" else "Reset Password", "Enter the code we sent to $email", { vm.goBack() }) {
        // Sends the code again through the request that sent the first one.
        OtpCodeEntry(vm.code, onResend = { scope.launch(Dispatchers.IO) { AuthServices().forgotPassword(email.trim(), isChange) } }) {
            vm.confirmOtpCode(isChange)
        }
    }
}
