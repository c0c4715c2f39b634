/*
 * Starts dashboard background work when init is called, as two independent coroutines on the IO
 * dispatcher in viewModelScope, so both are cancelled when the ViewModel is cleared. One runs only
 * when isAuthorized passes: it refreshes the subscription status, then registers the user's email
 * with the Qonversion and OneSignal facades. The other prefetches VPN server sections. Each
 * coroutine catches and logs its own exceptions, so one failing does not stop the other.
 */
package com.galvinix.android.modules.dashboard

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.galvinix.android.MainActivity
import com.galvinix.android.appUser
import com.galvinix.android.deviceUuid
import com.galvinix.android.services.AuthServices
import com.galvinix.android.services.VPNServerService
import com.galvinix.android.thirdparty.OneSignalFacade
import com.galvinix.android.thirdparty.QonversionFacade
import com.galvinix.android.token
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class DashboardVM(private val application: Application) : AndroidViewModel(application) {

    companion object{
        /**
         * Held in the companion, so a single flag is shared by all instances.
         */
        val navigateToConnect = MutableStateFlow(false)
    }
    private val TAG = "DashboardVM"
    fun init() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                if (isAuthorized()) {
                    // Runs first: if it throws, the email is not passed to either facade.
                    AuthServices().refreshSubscriptionStatus(application.applicationContext)
                    QonversionFacade.setEmail(appUser.email)
                    OneSignalFacade.subscribe(appUser.email)
                    Log.d(TAG, "Configured required services")
                }
            }catch (ex:Exception){
                Log.d(TAG, "Configured required services failed -> ${ex.message}")
            }
        }
        viewModelScope.launch(Dispatchers.IO) {
            try {
                VPNServerService.prefetchSectionsIfStale(application.applicationContext)
            } catch (ex: Exception) {
                Log.d(TAG, "Server prefetch failed -> ${ex.message}")
            }
        }
    }

    /**
     * Checks each value separately so every missing one is logged, not just the first; returns
     * true only when token, device UUID and email are all non-empty.
     */
    private fun isAuthorized(): Boolean {
        if(token.isEmpty()){
            Log.d(MainActivity.TAG, "Token is empty")
        }
        if(deviceUuid.isEmpty()){
            Log.d(MainActivity.TAG, "Device UUID is empty")
        }
        if(appUser.email.isEmpty()){
            Log.d(MainActivity.TAG, "App user email is empty")
        }
        val isAuthorized = token.isNotEmpty() && deviceUuid.isNotEmpty() && appUser.email.isNotEmpty()
        Log.d(MainActivity.TAG, "isAuthorized: $isAuthorized")
        return isAuthorized
    }
}
