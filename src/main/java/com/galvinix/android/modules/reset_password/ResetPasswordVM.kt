/*
 * Validates a new password and its confirmation, then sends them to AuthServices.resetPassword
 * together with the email and token given to the constructor. Dialogs and the loading flag go
 * through the shared VM object. After the service reports success, the change-password flow goes
 * to Dashboard and the reset flow goes to SignIn. Both redirects clear the whole back stack so the
 * user cannot navigate back into these screens.
 */
package com.galvinix.android.modules.reset_password

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import com.galvinix.android.dto.ResetPasswordDto
import com.galvinix.android.modules.VM
import com.galvinix.android.routes.AppRoutes
import com.galvinix.android.services.AuthServices
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow

class ResetPasswordVM(
    val navController: NavController,
    private val email: String,
    private val token: String,
    private val isChangePassword: Boolean
    ): ViewModel() {

    private val TAG = "ResetPasswordVM"
    val newPassword = MutableStateFlow("")
    val confirmPassword = MutableStateFlow("")
    private val authServices = AuthServices()

    /**
     * popUpTo(0) removes every back stack entry before SignIn is shown. Navigation is launched on
     * Main because the caller runs on IO.
     */
    private val redirectToSignIn: () -> Job = {viewModelScope.launch(Dispatchers.Main) {
        navController.navigate(AppRoutes.SignIn.route) {
            popUpTo(0)
        }
    }}

    private val redirectToDashboard: () -> Job = {viewModelScope.launch(Dispatchers.Main) {
        navController.navigate(AppRoutes.Dashboard.route) {
            popUpTo(0)
        }
    }}


    init {
        try {
            Log.d("ResetPasswordVM", "EMAIL: $email")
        }
        catch (ex: Exception) {
            Log.d(TAG, ex.toString())
        }
    }

    /**
     * The redirect follows the argument, which defaults to the constructor's isChangePassword.
     */
    fun resetPassword(isChangePassword: Boolean = this.isChangePassword) {

        try {

            // The checks run in a fixed order: empty new password, empty confirmation, length,
            // then match. Only the first failure is shown. For example, new "abc" with an empty
            // confirmation shows "Enter confirm password", not "Too short password".
            if (newPassword.value.trim().isEmpty()) {
                VM.openDialog("Enter new password")
                return
            }

            if (confirmPassword.value.trim().isEmpty()) {
                VM.openDialog("Enter confirm password")
                return
            }

            // The length is measured after trimming, so "  1234567  " has length 7 and is
            // rejected. Exactly 8 characters passes.
            if (newPassword.value.trim().length < 8){
                VM.openDialog("Too short password")
                return
            }

            if (newPassword.value.trim() != confirmPassword.value.trim()){
                VM.openDialog("Password not matching")
                return
            }

            viewModelScope.launch(Dispatchers.IO) {

                // The DTO sends the same trimmed values that were validated above.
                val dto = ResetPasswordDto(
                    email = email,
                    token = token,
                    password = newPassword.value.trim(),
                    password_confirmation = confirmPassword.value.trim()
                )

                VM.loading.value  = true
                val data = authServices.resetPassword(dto)
                VM.loading.value  = false

                if (!data.success) {
                    VM.showFailed()
                    return@launch
                }

                VM.showSucceed()

                // Either redirect returns a Job that launches on Main. Nothing waits for it to
                // finish.
                if (isChangePassword){
                    redirectToDashboard()
                }
                else{
                    redirectToSignIn()
                }

            }

        }

        catch (ex: Exception) {
            // Only synchronous exceptions are logged here. Errors inside the launched coroutine
            // are not caught by this block.
            Log.d(TAG, ex.toString())
        }

    }


}
