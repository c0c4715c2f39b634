/*
 * Holds the three password fields of a change-password screen as state flows, checks them in a
 * fixed order and stops at the first failure with a dialog from VM. When every check passes, it
 * sends the trimmed values through AuthServices on an IO coroutine and sets VM's loading flag
 * around the call. It then reports the outcome and, on success, leaves the screen.
 */
package com.galvinix.android.modules.change_password

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import com.galvinix.android.dto.ChangePasswordDto
import com.galvinix.android.modules.VM
import com.galvinix.android.services.AuthServices
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class ChangePasswordVM : ViewModel(){
    private val TAG = "ChangePassword VM"

    val currentPassword = MutableStateFlow("")
    val newPassword = MutableStateFlow("")
    val confirmPassword = MutableStateFlow("")

    private val authServices = AuthServices()

    //============= ChangePassword Api =============
    fun changePassword(navController: NavController){
        Log.d(TAG , "changePassword()")

        // The first failing check shows its message and returns, so an empty new password reports
        // the empty-field message, not the length rule; for example "  abc1234  " trims to 7
        // characters and fails the 8-character check.
        if (currentPassword.value.trim().isEmpty()) { VM.openDialog("Enter your current password"); return }
        if (newPassword.value.trim().isEmpty()) { VM.openDialog("Enter new password"); return }
        if (newPassword.value.trim().length < 8) { VM.openDialog("The new password must be at least 8 characters"); return }
        if (confirmPassword.value.isEmpty()) { VM.openDialog("Enter confirm password"); return }
        if (newPassword.value.trim() != confirmPassword.value.trim()) { VM.openDialog("Password not matching"); return }

        Log.d(TAG , "change password began")

        try {
            viewModelScope.launch (Dispatchers.IO) {
                VM.loading.value = true

                val data = ChangePasswordDto(
                    currentPassword.value.trim(),
                    newPassword.value.trim(),
                    confirmPassword.value.trim()
                )
                val res = authServices.changePassword(data)
                VM.loading.value = false

                // On failure the screen stays open, and the loading flag has already been cleared
                // above.
                if (!res.success) { VM.showFailed("Password Change Failed"); return@launch }

                VM.showSucceed("Succeed")
                // Navigation is sent back to the main dispatcher because this coroutine runs on
                // IO.
                viewModelScope.launch (Dispatchers.Main) {
                    navController.popBackStack()
                }
            }
        } catch (e: Exception) {
            Log.d(TAG , "Change Password failed: $e")
        }

    }

}
