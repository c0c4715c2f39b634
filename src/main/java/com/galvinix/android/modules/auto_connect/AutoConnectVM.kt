/*
 * Keeps two on/off settings, auto-connect and automatic server selection, as StateFlows that the
 * UI observes, and stores them in the private ConfigSharedPreference file. The init block opens
 * the preferences and loads both flags. Each toggle lambda then flips its flow and writes the new
 * value back.
 */
package com.galvinix.android.modules.auto_connect

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import kotlinx.coroutines.flow.MutableStateFlow

class AutoConnectVM(application: Application):AndroidViewModel(application) {
    private val TAG = "AutoConnectVM"
    val autoConnectEnabled = MutableStateFlow(false)
    val autoServerSelectionEnabled = MutableStateFlow(false)
    private lateinit var sharedPref: SharedPreferences

    /**
     * Flips the flag first, then persists it. apply() updates the in-memory preferences at once,
     * so the read-back in the log already shows the new value.
     */
    val onAutoConnectAction = {
        Log.d(TAG, "onAutoConnectAction: calling...")

        autoConnectEnabled.value = !autoConnectEnabled.value
        val editor = sharedPref.edit()
        editor.putBoolean("AUTO_CONNECT",autoConnectEnabled.value)
        editor.apply()
        Log.d(TAG, "AUTO_CONNECT updated value: ${sharedPref.getBoolean("AUTO_CONNECT",false)}")
    }

    val onAutoServerSelection = {
        autoServerSelectionEnabled.value = !autoServerSelectionEnabled.value
        val editor = sharedPref.edit()
        editor.putBoolean("AUTO_SERVER_SELECT",autoServerSelectionEnabled.value)
        editor.apply()
        Log.d(TAG, "AUTO_SERVER_SELECT updated value: ${sharedPref.getBoolean("AUTO_SERVER_SELECT",false)}")
    }

    /**
     * Missing keys default to false, so with no stored values both switches start off.
     */
    private val init = {
        Log.d(TAG, "init()")

        autoConnectEnabled.value = sharedPref.getBoolean("AUTO_CONNECT",false)
        autoServerSelectionEnabled.value = sharedPref.getBoolean("AUTO_SERVER_SELECT",false)
    }

    // Runs after the lambdas above are initialised
    init {
        Log.d(TAG, "init{}")
        try {
            sharedPref = application.getSharedPreferences("ConfigSharedPreference", Context.MODE_PRIVATE)
            init()
        } catch (e: Exception) {
            Log.d(TAG, "init: ${e.message}")
        }
    }
}
