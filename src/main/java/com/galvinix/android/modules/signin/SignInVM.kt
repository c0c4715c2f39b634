/*
 * Backs a sign-in screen by holding the form's email, password and remember-me values as state
 * flows and running four flows against AuthServices: password sign-in, emailed sign-in code,
 * Firebase third-party sign-in or sign-up, and forgot-password. Each flow checks its input on the
 * caller's thread, then launches on IO and sets the shared VM.loading flag before the network call
 * and clears it after. Results are reported through VM dialogs. A successful sign-in stores the
 * user through updateAppUser, saves credentials only when remember-me is set, and navigates on
 * Main. The companion builds the Google sign-in client and signs out of it, which the failed
 * third-party path uses.
 */
package com.galvinix.android.modules.signin

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import com.galvinix.android.deviceUuid
import com.galvinix.android.dto.SignInDto
import com.galvinix.android.dto.ThirdPartySignDto
import com.galvinix.android.modules.VM
import com.galvinix.android.routes.AppRoutes
import com.galvinix.android.services.AuthServices
import com.galvinix.android.token
import com.galvinix.android.utils.DeviceUtils
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * The Application is kept for its application context, which saveCredentials and signout both
 * need.
 */
class SignInVM(private val application: Application) : AndroidViewModel(application) {
    val TAG = "SignInVM"
    /**
     * The form writes into these flows, and each flow reads the current values when it runs,
     * trimming email and password before sending them.
     */
    val email = MutableStateFlow("")
    val password = MutableStateFlow("")
    /**
     * Starts as true, so credentials are saved unless the user turns the option off.
     */
    val rememberMe = MutableStateFlow(true)
    val authServices = AuthServices()

    /**
     * Email is checked before password, so only one dialog appears. The check is on the untrimmed
     * value: a whitespace-only email passes it and is sent as an empty string after trim.
     */
    fun signIn(navController: NavController) {
        if (email.value.isEmpty()) {
            VM.openDialog("Enter Your Email")
            return
        }
        if (password.value.isEmpty()) {
            VM.openDialog("Enter Your Password")
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            VM.loading.value = true

            val signInDto = SignInDto(
                email = email.value.trim(),
                password = password.value.trim(),
                device_brand = DeviceUtils.brand(),
                device_os = DeviceUtils.os(),
                device_model = DeviceUtils.model(),
                device_os_version = DeviceUtils.osVersion(),
            )

            val res = authServices.signIn(signInDto)

            // Cleared before branching, so the spinner hides on both success and rejection.
            VM.loading.value = false
            if (res.success) {
                authServices.updateAppUser(res.data)
                // Without "Remember me" the session lives in memory only, and the next start signs out.
                if (rememberMe.value) authServices.saveCredentials(application.applicationContext)
                // Navigation waits until the app-wide token and the device uuid are both non-empty.
                // Otherwise the user sees a generic failure.
                if (token.isNotEmpty() && deviceUuid.isNotEmpty()) {
                    // Navigation runs on Main because the coroutine is on IO. The inclusive
                    // popUpTo removes sign-in from the back stack, so Back from the dashboard does
                    // not return to this screen.
                    viewModelScope.launch(Dispatchers.Main) {
                        navController.navigate(AppRoutes.Dashboard.route) {
                            popUpTo(AppRoutes.SignIn.route) {
                                inclusive = true
                            }
                        }
                    }
                } else VM.showFailed()
            } else {
                Log.d(TAG, Json.encodeToString(res))
                VM.showFailed("Invalid Credentials")
            }
        }
    }

    /**
     * Needs only the email, which is passed as a path argument to the confirm_otp_code route. The
     * try covers only the check and the launch call itself; exceptions thrown later inside the
     * coroutine do not reach this catch.
     */
    fun getSignInCode(navController: NavController) {
        try {
            if (email.value.isEmpty()) {
                VM.openDialog("Enter Your Email")
                return
            }
            viewModelScope.launch(Dispatchers.IO) {
                VM.loading.value = true
                val res = authServices.getSignInCode(email.value.trim())
                VM.loading.value = false
                if (res.success) {
                    VM.showSucceed()
                    viewModelScope.launch(Dispatchers.Main) {
                        navController.navigate("confirm_otp_code/${email.value.trim()}")
                    }
                } else {
                    VM.showFailed()
                    Log.d(TAG, "response -> $res")
                }
            }
        } catch (e: Exception) {
            Log.d(TAG, "getSignInCode: $e")
        }
    }

    /**
     * Requires a user already signed in to Firebase. An action equal to "signin" calls
     * thirdPartySignIn, and any other string calls thirdPartySignUp.
     */
    fun continueWithFirebaseUser(action: String, navController: NavController) {
        val firebaseAuth = Firebase.auth
        val firebaseUser = firebaseAuth.currentUser
        val email = firebaseUser?.email
        // Passing false asks for the cached id token without forcing a refresh.
        val token = firebaseUser?.getIdToken(false)?.result?.token
        var provider: String? = null
        // Later matching entries overwrite earlier ones. A "facebook.com" entry leaves provider
        // unchanged, so a user whose only provider is Facebook reaches the check below with
        // provider null. For example, providers [firebase, google.com] give "GOOGLE".
        firebaseUser?.providerData?.forEach {
            when (it.providerId) {
                "google.com" -> {
                    provider = "GOOGLE"
                }

                "apple.com" -> {
                    provider = "APPLE"
                }

                "facebook.com" -> {

                }
            }
        }
        // If any of the three values is missing, a dialog is shown and no request is made.
        if (email.isNullOrBlank() || token.isNullOrBlank() || provider.isNullOrBlank()) {
            VM.openDialog("Email, Token and Provider is required.")
            return
        }

        viewModelScope.launch(Dispatchers.IO) {
            VM.loading.value = true
            // provider is a captured var, so Kotlin cannot smart-cast it inside the lambda. The
            // check above is what makes the !! hold.
            val thirdPartySignDto = ThirdPartySignDto(
                email = email,
                firebase_id_token = token,
                device_brand = DeviceUtils.brand(),
                device_os = DeviceUtils.os(),
                device_model = DeviceUtils.model(),
                device_os_version = DeviceUtils.osVersion(),
                auth_method = provider!!
            )
            val res =
                if (action == "signin") authServices.thirdPartySignIn(thirdPartySignDto) else authServices.thirdPartySignUp(
                    thirdPartySignDto
                )
            VM.loading.value = false
            if (res.success) {
                authServices.updateAppUser(res.data)
                // Without "Remember me" the session lives in memory only, and the next start signs out.
                if (rememberMe.value) authServices.saveCredentials(application.applicationContext)
                // The app-wide session token, not the local Firebase id token
                if (com.galvinix.android.token.isNotEmpty() && deviceUuid.isNotEmpty()) {
                    viewModelScope.launch(Dispatchers.Main) {
                        try {
                            navController.navigate(AppRoutes.Dashboard.route) {
                                popUpTo(AppRoutes.SignIn.route) { inclusive = true }
                            }
                        } catch (e: IllegalStateException) {
                            Log.w(TAG, "continueWithFirebaseUser: NavController not available", e)
                        }
                    }
                } else VM.showFailed()
            } else {
                // The server's message is shown only when an error object is present. After that
                // the Firebase user is deleted and signed out, and Google access is revoked, so
                // the next attempt starts from a fresh account choice.
                Log.d(TAG, Json.encodeToString(res.error?.message))
                if (res.error != null) VM.showFailed(res.error!!.message)
                firebaseUser?.delete()
                firebaseAuth.signOut()
                signout(application)
            }
        }
    }

    fun forgotPassword(navController: NavController) {
        try {
            // Unlike signIn, this check trims first, so a whitespace-only email is rejected here.
            if (email.value.trim().isEmpty()) {
                VM.openDialog("Enter Your Email")
                return
            }
            viewModelScope.launch(Dispatchers.IO) {
                VM.loading.value = true
                val res = authServices.forgotPassword(email.value.trim())
                VM.loading.value = false
                if (res.success) {
                    VM.showSucceed()
                    viewModelScope.launch(Dispatchers.Main) {
                        navController.navigate("reset_pass_confirm_code/${email.value.trim()}")
                    }
                } else VM.showFailed()
            }
        } catch (e: Exception) {
            Log.d(TAG, "forgotPassword: $e")
        }
    }

    companion object {
        /**
         * revokeAccess is called before signOut. Neither returned Task is awaited, so both finish
         * after this returns.
         */
        fun signout(context: Context) {
            googleSignInClient(context).apply {
                revokeAccess()
                signOut()
            }
        }

        /**
         * Each call builds a new client that requests email, id, profile and an id token for the
         * client id stored in the gcp_id string resource.
         */
        fun googleSignInClient(context: Context): GoogleSignInClient {
            val googleSignInOptions =
                GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestIdToken(context.applicationContext.resources.getString(com.galvinix.android.R.string.gcp_id))
                    .requestId()
                    .requestProfile()
                    .build()
            return GoogleSignIn.getClient(context.applicationContext, googleSignInOptions)
        }
    }

}
