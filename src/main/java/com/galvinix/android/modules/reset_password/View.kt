/*
 * Shows two password fields and a Continue button backed by a ResetPasswordVM. Each field reads
 * its view model state flow through collectAsState and writes typed text straight back to that
 * flow's value. Continue leaves checking and submitting to resetPassword.
 */
package com.galvinix.android.modules.reset_password

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.galvinix.android.utils.w
import com.galvinix.android.widgets.CopFormScreen
import com.galvinix.android.widgets.CopLabelInputField
import com.galvinix.android.widgets.CopPrimaryButton

/**
 * The new password, set with the reset token; with isChange the flow ends at the dashboard
 * instead of sign in.
 */
@Composable
fun ResetPasswordView(navController: NavController, email: String, token: String, isChange: Boolean = false) {
    // The factory runs only on first creation in this store, so email, token and isChange are
    // fixed for that view model instance.
    val vm: ResetPasswordVM = viewModel { ResetPasswordVM(navController, email, token, isChange) }

    CopFormScreen(if (isChange) "Change Password" else "Reset Password", "Set a new password for your account", { navController.popBackStack() }) {
        CopLabelInputField(
            "New Password",
            vm.newPassword.collectAsState().value,
            "Password",
            isPassword = true,
            keyboardType = KeyboardType.Password
        ) {
            // Setting the flow's value makes collectAsState recompose the field with the new text;
            // without it the field would not show what was typed.
            vm.newPassword.value = it
        }

        Spacer(modifier = Modifier.height(15.w()))

        CopLabelInputField(
            "Confirm Password",
            vm.confirmPassword.collectAsState().value,
            "Confirm Password",
            isPassword = true,
            keyboardType = KeyboardType.Password
        ) {
            vm.confirmPassword.value = it
        }

        Spacer(modifier = Modifier.height(63.w()))

        CopPrimaryButton(text = "Continue") {
            // isChange reaches the view model twice, through the constructor above and through
            // this call.
            vm.resetPassword(isChange)
        }
    }
}
