/*
 * Backs a settings screen by keeping a VPN debug flag in a private SharedPreferences file, reading
 * the selected protocol from it, and opening the system VPN settings screen. The constructor opens
 * the preferences and then calls init to load the stored flag into a StateFlow, so sharedPref must
 * be set before the other lambdas run.
 */
package com.galvinix.android.modules.settings

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.core.app.ActivityCompat
import androidx.lifecycle.AndroidViewModel
import kotlinx.coroutines.flow.MutableStateFlow

class SettingsVM(application: Application) : AndroidViewModel(application) {

    private val TAG = "Settings VM"

    private val application = application
    private lateinit var sharedPref: SharedPreferences

    val vpnDebugInformation = MutableStateFlow(false)

    val showSplitTunnelError = mutableStateOf(false)

    val openNativeVPNSettings: () -> Any = {
        try {
            val intent = Intent(android.provider.Settings.ACTION_VPN_SETTINGS)
            // The intent is started from the application context, not an activity, so it needs a
            // new task flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ActivityCompat.startActivity(application, intent, null)
        } catch (e: Exception) {
            Log.d(TAG, "openNativeVPNSettings: $e")
        }
    }

    val toggleVPNDebugInformation: () -> Any = {
        try {
            // The in-memory value flips first, and that new value is what gets persisted.
            vpnDebugInformation.value = !vpnDebugInformation.value;
            sharedPref.edit()
              .putBoolean("VPN_DEBUG_INFORMATION", vpnDebugInformation.value).apply();
        } catch (e: Exception) {
            Log.d(TAG, "toggleVPNDebugInformation: $e");
        }
    }

    val init: () -> Any = {
        Log.d(TAG, "init()")
        try {
            vpnDebugInformation.value =
                sharedPref.getBoolean("VPN_DEBUG_INFORMATION", false)
        } catch (e: Exception) {
            Log.d(TAG, "init: $e");
        }
    }

    /**
     * This runs after the lambda properties above it are assigned, so calling init() here is
     * valid.
     */
    init {
        Log.d(TAG, "init{}")
        try {
            sharedPref = application.getSharedPreferences(
                "ConfigSharedPreference", Context.MODE_PRIVATE
            );
            init();
        } catch (e: Exception) {
            Log.d(TAG, "init: $e");
        }
    }

    fun getSelectedProtocol(): String {
        val protocol = sharedPref.getString("SELECTED_PROTOCOL", "");
        // Both a missing key and a stored empty string map to "Optimal".
        if (protocol == "") {
            return "Optimal";
        }
        return protocol.toString();
    }

}
