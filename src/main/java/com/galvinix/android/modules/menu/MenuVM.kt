/*
 * View model for the menu screen. On creation it loads the subscription status into a state flow
 * for the UI to observe. logout ends the session in two coroutines. One disconnects the VPN. The
 * other, on IO, clears local preferences, signs out of the backend, Firebase, SignInVM and
 * Qonversion, and resets the global user, token and device id. It then navigates to Splash on the
 * main thread and clears the back stack.
 */
package com.galvinix.android.modules.menu

import android.app.Application
import android.content.Context
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController

import com.galvinix.android.GalviNixApp
import com.galvinix.android.appUser
import com.galvinix.android.deviceUuid
import com.galvinix.android.models.AppUser
import com.galvinix.android.models.SubscriptionInfo
import com.galvinix.android.modules.VM
import com.galvinix.android.modules.connect.ConnectVM
import com.galvinix.android.modules.signin.SignInVM
import com.galvinix.android.routes.AppRoutes
import com.galvinix.android.services.AuthServices
import com.galvinix.android.token
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import com.qonversion.android.sdk.Qonversion

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class MenuVM(private val application: Application) : AndroidViewModel(application) {
    private val TAG = "MenuVM"
    /**
     * Holds a default SubscriptionInfo until init replaces it. It stays at the default if the
     * lookup throws.
     */
    val subscriptionInfo = MutableStateFlow<SubscriptionInfo>(SubscriptionInfo())
    private val authServices = AuthServices()
    init {
        try {
            // Runs synchronously while the view model is being built. Any exception is logged and
            // swallowed, so construction never fails here.
            subscriptionInfo.value = authServices.getSubscriptionStatus(application.applicationContext)
        } catch (e: Exception) {
            Log.d(TAG, "init{}: $e")
        }
    }

    fun logout(context: Context, navController : NavController){
        Log.d(TAG, "Logout Began")
        // The VPN disconnect runs in its own coroutine, separate from the cleanup below. Nothing
        // orders the two, and a disconnect failure does not stop the logout.
        viewModelScope.launch {
            try {
                GalviNixApp.vpnConnectionService.disconnect()
            } catch (e: Exception) {
                Log.d(TAG, "vpn disconnect on logout: $e")
            }
        }
        viewModelScope.launch(Dispatchers.IO) {
            try {
                VM.loading.value = true
                val sharedPreferences = context.getSharedPreferences("PrivateSharedPreference", Context.MODE_PRIVATE)
                // The "sections" key is removed first, and then the whole file is cleared. The
                // clear would also remove that key.
                sharedPreferences.edit().remove("sections").apply()
                val editor = sharedPreferences.edit()
                editor.clear()
                editor.apply()
                // This reads the key back after the edits only for the log line below.
                val value = sharedPreferences.getString("sections", null)
                ConnectVM.sections.value = emptyList()
                Log.d(TAG, "Logout: $value")
                Log.d(TAG, "Logout: ${ConnectVM.sections.value}")

                // The backend result is checked only after all local state is reset. A failed
                // response is logged, not thrown, so the local sign-out always completes.
                val res = authServices.logout()
                Firebase.auth.signOut()
                SignInVM.signout(application)
                Qonversion.shared.logout()
                appUser = AppUser()
                token = ""
                deviceUuid = ""
                VM.loading.value = false
                if(!res.success){
                    Log.d(TAG, Json.encodeToString(res))
                }

                // Navigation is sent back to Main. popUpTo(0) pops the whole back stack, so
                // pressing back cannot return to the signed-in screens.
                viewModelScope.launch(Dispatchers.Main) {
                    navController.navigate(AppRoutes.Splash.route){

                        popUpTo(0)
                    }
                }

            } catch (e: Exception) {
                // On any exception, loading is cleared but no navigation happens. Steps that
                // finished before the throw stay done.
                VM.loading.value = false
                Log.d(TAG, "Logout Failed: $e")
            }
        }
    }
}
