/*
 * Runs the one-time-code sign-in screen: it keeps the typed code and, on confirm, sends it with
 * the email and device details to the auth service on an IO coroutine. A successful reply stores
 * the user and credentials. It opens the dashboard only when token and deviceUuid are set, and
 * otherwise shows the shared failure dialog; loading state is shared through VM.
 */
package com.galvinix.android.modules.confirm_otp_code

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import com.galvinix.android.deviceUuid
import com.galvinix.android.token
import com.galvinix.android.dto.CodeSignInDto
import com.galvinix.android.modules.VM
import com.galvinix.android.routes.AppRoutes
import com.galvinix.android.services.AuthServices
import com.galvinix.android.utils.DeviceUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow

class ConfirmOtpCodeVM(
  private val navController: NavController,
  private val email: String
):ViewModel() {
  private val TAG = "ConfirmOtpCodeVM"
  var code = MutableStateFlow("")
  private val authServices = AuthServices()

  /**
   * Pops up to and including any existing sign-in entry, so the back stack ends with a single
   * sign-in screen.
   */
  val usePasswordInstead: () -> Unit = {
    navController.navigate(AppRoutes.SignIn.route) {
      popUpTo(AppRoutes.SignIn.route) {
        inclusive = true
      }
    }
  }

  fun confirmOtpCode(context: Context)
  {
    try {
      // Codes shorter than six characters are stopped here, before any network call.
      if (code.value.length < 6) {
        VM.openDialog("Enter Full Code")
        return
      }
      viewModelScope.launch(Dispatchers.IO) {
        VM.loading.value = true
        val dataToSend = CodeSignInDto(
          email = email,
          code = code.value,
          device_brand = DeviceUtils.brand(),
          device_os = DeviceUtils.os(),
          device_model = DeviceUtils.model(),
          device_os_version = DeviceUtils.osVersion(),
        )
        val data = authServices.codeSignIn(dataToSend)
        // Cleared before the success check, so both result branches leave the spinner off.
        VM.loading.value = false
        if (data.success) {
          authServices.updateAppUser(data.data)
          authServices.saveCredentials(context)
          // Only continue to the dashboard once the saved session is complete
          if(token.isNotEmpty() && deviceUuid.isNotEmpty()) {
            // Navigation has to run on the main thread, so this switches off the IO dispatcher.
            viewModelScope.launch(Dispatchers.Main) {
              navController.navigate(AppRoutes.Dashboard.route) {
                // popUpTo(0) clears the whole back stack, so Back cannot return to the sign-in
                // screens.
                popUpTo(0)
              }
            }
          } else {
            VM.showFailed()
            Log.d(TAG, "confirmOtpCode: Condition doesn't meet.")
          }
        } else {
          VM.showFailed()
          Log.d(TAG, "confirmOtpCode: api call failed. ${data.message}")
        }
      }
    } catch (e: Exception) {
      Log.d(TAG, "confirmOtpCode: $e")
    }
  }
}
