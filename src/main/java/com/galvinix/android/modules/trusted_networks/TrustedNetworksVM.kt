/*
 * Keeps the trusted-network switch and the saved network list as state flows, both stored in a
 * private preferences file. On construction a background coroutine loads both from that file.
 * Toggling flips the switch, saves it, and stops or starts a foreground service. Removing a
 * network rewrites the stored set of JSON-encoded entries. Adding networks opens the add screen
 * only when location permission is held and location is on.
 */
package com.galvinix.android.modules.trusted_networks

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import com.galvinix.android.models.TrustedNetworkM
import com.galvinix.android.modules.VM
import com.galvinix.android.routes.AppRoutes
import com.galvinix.android.services.TrustedNetworkService
import com.galvinix.android.utils.isLocationEnabled
import com.galvinix.android.utils.isLocationPermissionGranted
import com.galvinix.android.utils.openAppSettings
import com.galvinix.android.utils.requestLocationPermission
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class TrustedNetworksVM(application: Application) : AndroidViewModel(application) {
    private val TAG = "TrustedNetworks VM"
    /**
     * Assigned once in init and used by every read and write below.
     */
    private lateinit var sharedPref: SharedPreferences

    val trustedNetworkEnabled: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val networks: MutableStateFlow<List<TrustedNetworkM>> = MutableStateFlow(listOf())

    /**
     * Counts addNetworks calls made without location permission and is never reset.
     */
    var locationPermissionRequested = 0

    init {
        Log.d(TAG, "init{}")
        try {
            sharedPref = application.getSharedPreferences(
                "ConfigSharedPreference", Context.MODE_PRIVATE
            )
            // Reads run off the main thread, so the flows show false and an empty list until they
            // finish.
            viewModelScope.launch(Dispatchers.IO) {
                updateNetworksFromCache()
                updateTrustedNetworkEnabledFromCache()
            }
        } catch (e: Exception) {
            Log.d(TAG, "init{}: ${e.message}")
        }
    }

    fun toggleTrustedNetworks() {
        // Flipped before the write so the saved flag always matches the new state.
        this.trustedNetworkEnabled.value = !this.trustedNetworkEnabled.value
        with(this.sharedPref.edit()) {
            putBoolean(
                "TRUSTED_NETWORK_ENABLED", this@TrustedNetworksVM.trustedNetworkEnabled.value
            )
            apply()
        }
        // The watcher service runs while the feature is on.
        val app = getApplication<Application>()
        val intent = Intent(app, TrustedNetworkService::class.java)
        // When the switch is on and the service is already running, no new start is sent.
        if (!trustedNetworkEnabled.value) app.stopService(intent)
        else if (!TrustedNetworkService.isServiceRunning(app, TrustedNetworkService::class.java)) app.startForegroundService(intent)
    }

    private fun updateTrustedNetworkEnabledFromCache() {
        this.trustedNetworkEnabled.value =
            this.sharedPref.getBoolean("TRUSTED_NETWORK_ENABLED", false)

    }

    fun removeFromSelectedNetworks(network: TrustedNetworkM) {
        Log.d(TAG, "removeFromSelectedNetworks(${network.SSID})")
        try {
            // Works on a copy so that assigning a new list emits to collectors; remove drops only
            // the first equal entry and does nothing if none matches.
            this.networks.value = this.networks.value.toMutableList()
                .apply { remove(network) }
                .toList()
            updateCache()
        } catch (e: Exception) {
            Log.d(TAG, "removeFromSelectedApp: $e")
        }
    }

    private fun updateCache() {
        Log.d(TAG, "updateCache()")
        try {
            with(this.sharedPref.edit()) {
                // Saved as a set of JSON strings, so list order is lost and entries with identical
                // encodings merge into one.
                putStringSet("TRUSTED_NETWORKS", this@TrustedNetworksVM.networks.value.map { n ->
                    Json.encodeToString(n)
                }.toMutableSet())
                apply()
            }
        } catch (e: Exception) {
            Log.d(TAG, "updateCache: $e")
        }
    }

    fun updateNetworksFromCache() {
        Log.d(TAG, "updateNetworksFromCache()")
        try {
            val cache = this.sharedPref.getStringSet("TRUSTED_NETWORKS", mutableSetOf())
            // An empty saved set (every network deselected in Add Network) empties the list too.
            if (cache != null) {
                // Replaces the whole list; if any entry fails to decode, the catch leaves the
                // previous list in place.
                this.networks.value = cache.map {
                    Json.decodeFromString<TrustedNetworkM>(it)
                }
            }
        } catch (e: Exception) {
            Log.d(TAG, "updateNetworksFromCache: $e")
        }
    }

    fun addNetworks(context: Context, navController: NavController) {
        if (isLocationPermissionGranted(context)) {
            Log.d(TAG, "Location permission granted")
            if (isLocationEnabled(context)) {
                Log.d(TAG, "Location is enabled")
                navController.navigate(AppRoutes.AddTrustedNetworks.route)
            } else {
                Log.d(TAG, "Location is disabled")
                VM.openDialog("Please turn on your location and try again")
            }
        } else {
            Log.d(TAG, "Location permission is not granted")
            requestLocationPermission(context)
            // Escalation by count: call 1 only requests permission, call 2 also shows the dialog,
            // and calls 3 and later also open app settings.
            locationPermissionRequested++
            if (locationPermissionRequested == 2)
                VM.openDialog(
                    "We need to use your location service to get the nearest networks. " +
                            "Grant permissions then try again"
                )
            else if (locationPermissionRequested > 2) openAppSettings(context)
        }
    }
}
