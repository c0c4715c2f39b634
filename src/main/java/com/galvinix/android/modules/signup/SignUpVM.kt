/*
 * Drives a three-step email sign-up: request a code, verify it, then set a password to finish. The
 * screen binds its inputs to the flow fields and reads step to choose the stage shown. signUpTemp,
 * verifyTempCode and signUpComplete are meant to run in that order, because later requests reuse
 * the email and code held here. Each request runs on the IO dispatcher, sets the shared VM.loading
 * flag around the call and reports problems through VM dialogs.
 */
package com.galvinix.android.modules.signup

import android.app.Application
import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import com.galvinix.android.appUser
import com.galvinix.android.dto.SignUpCompleteDto
import com.galvinix.android.models.AppUser
import com.galvinix.android.modules.VM
import com.galvinix.android.routes.AppRoutes
import com.galvinix.android.services.AuthServices
import com.galvinix.android.token
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class SignUpVM(
    private val application: Application
) : AndroidViewModel(application)
{
    private val TAG = "SignUp VM"
    /**
     * Current stage, starting at EMAIL and moved forward by the request methods after a successful
     * reply.
     */
    val step = mutableStateOf(SignUpStep.EMAIL)
    val email = MutableStateFlow("")
    val code = MutableStateFlow("")
    val password = MutableStateFlow("")
    val confirmPassword = MutableStateFlow("")
    private val authServices = AuthServices()

    val policyAgreed = MutableStateFlow(false)
    val receiveMarketingEmails = MutableStateFlow(false)

    /**
     * Inline field errors set by validatePassword, where null means there is no error to show.
     */
    var passwordError: MutableState<String?> = mutableStateOf(null)
    var confirmPasswordError: MutableState<String?> = mutableStateOf(null)

    /**
     * Sets both field errors and returns true only when neither is set. For example, "secret12"
     * with the confirmation "secret13" passes the length rule but fails the match, so the result
     * is false.
     */
    private fun validatePassword(): Boolean
    {
        passwordError.value = if (password.value.length < 8) "Password must be at least 8 characters long" else null

        confirmPasswordError.value = if (confirmPassword.value != password.value) "Passwords do not match" else null

        return passwordError.value == null && confirmPasswordError.value == null
    }

    /**
     * A blank or whitespace-only email is rejected locally, with no network call.
     */
    fun signUpTemp()
    {
        if (email.value.trim().isEmpty())
        {
            VM.openDialog("Enter Your Email")
            return
        }

        viewModelScope.launch(Dispatchers.IO) {

            try
            {
                VM.loading.value = true
                val data = authServices.signUpTemp(email.value.trim())
                VM.loading.value = false

                if (data.status)
                {
                    // Clears any earlier code so that a newly sent code starts from an empty
                    // field.
                    code.value = ""
                    step.value = SignUpStep.VERIFY_CODE
                    return@launch
                }

                // The server's error message is preferred, and the fixed text covers a reply that
                // has none.
                VM.showFailed(data.error?.message ?: "Failed to send code")

            } catch (e: Exception)
            {
                Log.e(TAG, "signUpTemp failed: $e")
                VM.showFailed()
            }

        }
    }

    fun verifyTempCode()
    {
        // Only a minimum length is checked. "12345" is rejected, while any trimmed value of six or
        // more characters is sent.
        if (code.value.trim().length < 6)
        {
            VM.openDialog("Enter the 6-digit code")
            return
        }

        viewModelScope.launch(Dispatchers.IO) {

            try
            {
                VM.loading.value = true
                // Sends the same trimmed email used by signUpTemp together with the entered code.
                val data = authServices.signUpVerifyCode(email.value.trim(), code.value.trim())
                VM.loading.value = false

                if (data.status)
                {
                    step.value = SignUpStep.PASSWORD
                    return@launch
                }

                VM.showFailed(data.error?.message ?: "Invalid code")

            } catch (e: Exception)
            {
                Log.e(TAG, "verifyTempCode failed: $e")
                VM.showFailed()
            }

        }
    }

    /**
     * Checks run in order and stop at the first failure, so each tap shows at most one problem.
     */
    fun signUpComplete(navController: NavController)
    {
        if (password.value.trim().isEmpty())
        {
            VM.openDialog("Enter Your Password")
            return
        }

        if (confirmPassword.value.trim().isEmpty())
        {
            VM.openDialog("Enter Confirm Password")
            return
        }

        // A password that is too short goes to validatePassword instead of a dialog, so the screen
        // shows inline errors. A 7-character password, for example, sets passwordError.
        if(password.value.isNotEmpty() && password.value.length < 8)
        {
            validatePassword()
            return
        }

        if(confirmPassword.value.isNotEmpty() && confirmPassword.value.length < 8)
        {
            validatePassword()
            return
        }

        // This is reached only when both raw values have at least 8 characters, and the comparison
        // ignores leading and trailing spaces.
        if (password.value.trim() != confirmPassword.value.trim())
        {
            VM.openDialog("Password Not Matching")
            return
        }

        if (!policyAgreed.value)
        {
            VM.openDialog("Please Accept the Policies")
            return
        }

        viewModelScope.launch(Dispatchers.IO) {

            try
            {
                VM.loading.value = true
                // Bundles the email and code from the earlier steps with both password fields, all
                // trimmed.
                val dto = SignUpCompleteDto(
                    email.value.trim(),
                    code.value.trim(),
                    password.value.trim(),
                    confirmPassword.value.trim()
                )

                val data = authServices.signUpComplete(dto)
                VM.loading.value = false

                if (data.status)
                {
                    // Updates the app-wide user and token, then persists the credentials through
                    // AuthServices.
                    appUser = AppUser(data.data)
                    token = data.token
                    authServices.saveCredentials(application.applicationContext)

                    // An empty token counts as a failure even when the status is true.
                    if (token.isNotEmpty())
                    {
                        // Navigation is switched to the main dispatcher because this block runs on
                        // IO.
                        viewModelScope.launch(Dispatchers.Main) {
                            navController.navigate(AppRoutes.Dashboard.route) {
                                // Removing SignUp and everything above it from the back stack
                                // keeps Back from returning to the form.
                                popUpTo(AppRoutes.SignUp.route) { inclusive = true }
                            }
                        }
                    } else
                    {
                        VM.showFailed()
                    }

                } else
                {
                    VM.showFailed(data.error?.message ?: "")
                }

            } catch (e: Exception)
            {
                Log.e(TAG, "signUpComplete failed: $e")
                VM.showFailed()
            }

        }
    }
}
