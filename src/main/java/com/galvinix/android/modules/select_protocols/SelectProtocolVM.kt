/*
 * Holds the user's chosen VPN protocol in Compose state that is backed by a private
 * SharedPreferences file. The value is loaded once at construction. It is written back only while
 * ConnectVM's shared vpnState is DISCONNECTED or NOPROCESS; in any other state a dialog flag is
 * raised instead.
 */
package com.galvinix.android.modules.select_protocols

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import com.galvinix.android.enums.VPNState
import com.galvinix.android.modules.connect.ConnectVM

class SelectProtocolVM(application: Application) : AndroidViewModel(application) {

    private val TAG = "SelectProtocol VM"
    var selectedProto: MutableState<String> = mutableStateOf("")
    var showDialog: MutableState<Boolean> = mutableStateOf(false)
    private lateinit var sharedPref: SharedPreferences

    init {
        Log.d(TAG, "init{}")
        try {
            sharedPref = application.getSharedPreferences(
                "ConfigSharedPreference",
                Context.MODE_PRIVATE
            )

            // A missing key yields "", the same value the view's Optimal row writes.
            selectedProto.value = sharedPref.getString("SELECTED_PROTOCOL", "").toString()
        } catch (e: Exception) {
            Log.d(TAG, "init: $e")
        }
    }

    fun updateSelectedProtocol(value: String) {
        // Any other state, such as connected, leaves both the stored value and selectedProto
        // unchanged.
        if (ConnectVM.vpnState.value != VPNState.DISCONNECTED && ConnectVM.vpnState.value != VPNState.NOPROCESS) {
            showDialog.value = true
        } else {
            val editor = sharedPref.edit()
            editor.putString("SELECTED_PROTOCOL", value)
            // apply() writes in the background, so selectedProto is set directly for the view to
            // redraw at once.
            editor.apply()
            selectedProto.value = value
        }
    }
}
