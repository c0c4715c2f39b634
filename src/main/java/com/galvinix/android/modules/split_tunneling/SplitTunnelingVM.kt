/*
 * Keeps the split tunneling settings in StateFlows and mirrors them to the
 * "ConfigSharedPreference" preferences. The settings are whether split tunneling is on, the
 * enableVPNForSelectedApp flag and the set of selected package names. Construction opens the
 * preferences, then launches a background load that replaces the flows' defaults with the stored
 * values. Each mutating method changes a flow first and then persists it with apply. Every method
 * needs sharedPref to have been assigned in init, because it is lateinit.
 */
package com.galvinix.android.modules.split_tunneling

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class SplitTunnelingVM(
    application: Application
) : AndroidViewModel(application) {

    private val TAG = "SplitTunneling VM"


    // shared preference
    private lateinit var sharedPref: SharedPreferences


    // enable split tunneling for selected apps or disable
    val splitTunnelingEnabled = MutableStateFlow(value = false)
    /**
     * Defaults to true, matching the default used when reading ENABLE_VPN_FOR_SELECTED_APP back,
     * so a missing key and the initial value agree.
     */
    val enableVPNForSelectedApp = MutableStateFlow(value = true)

    // save and process selected apps
    val apps: MutableStateFlow<Set<String>> = MutableStateFlow(emptySet())


    init {
        Log.d(TAG, "init{}")

        try {
            sharedPref = application.getSharedPreferences(
                "ConfigSharedPreference",
                Context.MODE_PRIVATE
            )

            // Called only after sharedPref is assigned, because the launched load reads it.
            init()

        } catch (e: Exception) {
            Log.d(TAG, "init{}: ${e.message}")
        }
    }



    fun toggleSplitTunnelingEnabled() {
        Log.d(TAG, "toggleSplitTunnelingEnabled()")

        try {
            // Flips and then persists, so false becomes true and true is written under
            // SPLIT_TUNNELING_ENABLED.
            splitTunnelingEnabled.value = !splitTunnelingEnabled.value

            val editor = sharedPref.edit()
            editor.putBoolean(
                "SPLIT_TUNNELING_ENABLED",
                splitTunnelingEnabled.value
            )
            editor.apply()

            Log.d(
                TAG,
                "splitTunnelingEnabled current value: ${
                    sharedPref.getBoolean(
                        "SPLIT_TUNNELING_ENABLED",
                        false
                    )
                }"
            )

            // Each toggle also writes the current enableVPNForSelectedApp value again.
            saveEnableVPNForSelectedApp()
        } catch (e: Exception) {
            Log.d(TAG, "toggleSplitTunnelingEnabled: ${e.message}")
        }
    }



    /**
     * Persists whatever value the flow already holds, so callers set enableVPNForSelectedApp.value
     * before calling this.
     */
    fun saveEnableVPNForSelectedApp() {
        Log.d(TAG, "saveEnableVPNForSelectedApp()")

        try {
            val editor = sharedPref.edit()
            editor.putBoolean(
                "ENABLE_VPN_FOR_SELECTED_APP",
                enableVPNForSelectedApp.value
            )
            editor.apply()

            Log.d(
                TAG,
                "enableVPNForSelectedApp current value: ${
                    sharedPref.getBoolean(
                        "ENABLE_VPN_FOR_SELECTED_APP",
                        true
                    )
                }"
            )
        } catch (e: Exception) {
            Log.d(TAG, "saveEnableVPNForSelectedApp: ${e.message}")
        }
    }



    fun removeFromSelectedApp(packageName: String) {
        Log.d(TAG, "removeFromSelectedApp($packageName)")

        try {
            // Builds a new set rather than mutating the current one. Removing a name that is
            // absent yields an equal set, so the StateFlow does not emit.
            apps.value = apps.value.toMutableSet().apply {
                remove(packageName)
            }

            val editor = sharedPref.edit()
            // Stores the whole set, replacing the previously saved one.
            editor.putStringSet(
                "SPLIT_TUNNELING_APPS",
                apps.value
            )
            editor.apply()

        } catch (e: Exception) {
            Log.d(TAG, "removeFromSelectedApp: $e")
        }
    }



    /**
     * Has no try, so an unassigned sharedPref makes this throw to its caller. A missing key falls
     * back to emptySet and clears the list.
     */
    fun updateAppsFromCache() {
        val storedApps = sharedPref.getStringSet(
            "SPLIT_TUNNELING_APPS",
            emptySet()
        )

        // An empty stored set (every app deselected in Add Apps) empties the list too.
        if (storedApps != null) apps.value = storedApps
    }



    private fun init() {
        Log.d(TAG, "init()")

        try {
            // Reads run on the IO dispatcher, and the flows keep their defaults until this
            // finishes. The surrounding try catches only failures to launch, not exceptions thrown
            // inside the coroutine.
            viewModelScope.launch(Dispatchers.IO) {
                splitTunnelingEnabled.value = sharedPref.getBoolean(
                    "SPLIT_TUNNELING_ENABLED",
                    false
                )
                enableVPNForSelectedApp.value = sharedPref.getBoolean(
                    "ENABLE_VPN_FOR_SELECTED_APP",
                    true
                )

                Log.d(
                    TAG,
                    "splitTunnelingEnabled: ${splitTunnelingEnabled.value}"
                )
                Log.d(
                    TAG,
                    "enableVPNForSelectedApp: ${enableVPNForSelectedApp.value}"
                )

                updateAppsFromCache()
            }

        } catch (e: Exception) {
            Log.d(TAG, "init(): ${e.message}")
        }
    }
}
