package com.galvinix.android.modules.add_trusted_networks

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.wifi.WifiManager
import android.util.Log
import androidx.lifecycle.ViewModel
import com.galvinix.android.models.TrustedNetworkM
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.json.Json

class AddTrustedNetworksVM: ViewModel() {

    private val TAG = "AddTrustedNetworks VM"

    private var wifiManager: WifiManager? = null
    private var sharedPref: SharedPreferences? = null
    // The application context the scan receiver is registered on, until this view model is cleared.
    private var receiverContext: Context? = null

    val networks = MutableStateFlow(emptyList<TrustedNetworkM>())
    val loading = MutableStateFlow(true)

    /**
     * Flips isSelected on the matching entry and puts the copy back at the same index, so the list
     * order stays unchanged. An entry not in the list leaves the list as it was.
     */
    fun toggleSelectNetwork(network: TrustedNetworkM) {
        Log.d(TAG, "toggleSelectNetwork(): ${network.SSID}")

        var networksList = networks.value.toMutableList()

        if (networksList.contains(network)) {
            var i = networksList.indexOf(network)
            networksList.remove(network)
            networksList.add(i, network.copy(isSelected = !network.isSelected))
        }

        networks.value = networksList
    }

    /**
     * Saves the selected networks, each as a JSON string, plus the saved ones this screen does not
     * list (out of range now). Does nothing until init has set sharedPref. apply() writes in the
     * background.
     */
    val updateCache = {
        try {
            Log.d(TAG, "updateCache()")

            if (sharedPref != null) {
                val editor = sharedPref!!.edit()

                val selectedNetworks = sharedPref!!.getStringSet("TRUSTED_NETWORKS", emptySet())!!.filter { saved ->
                    val savedBssid = Json.decodeFromString(TrustedNetworkM.serializer(), saved).BSSID
                    networks.value.none { it.BSSID == savedBssid }
                }.toMutableSet()
                networks.value.forEach {
                        network ->
                    if (network.isSelected) {
                        selectedNetworks.add(Json.encodeToString(
                            TrustedNetworkM.serializer(), network
                        ))
                    }
                }

                editor.putStringSet("TRUSTED_NETWORKS", selectedNetworks)
                editor.apply()
            }

        } catch (e: Exception) {
            Log.d(TAG, "updateCache: $e")
        }
    }

    private fun requestPermission(context: Context) {
        (context as Activity).requestPermissions(arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE
        ),
            999)
    }

    /**
     * Restores earlier selections by matching BSSID only, so an entry with a different SSID but
     * the same BSSID is still marked.
     */
    private val checkCache = {
        try {
            Log.d(TAG, "checkCache()")

            val cache = sharedPref?.getStringSet("TRUSTED_NETWORKS", mutableSetOf())
            Log.d(TAG, "Trusted Networks cache: $cache")

            if (!cache.isNullOrEmpty()) {
                val cacheTnBssids = emptyList<String>().toMutableList()
                cache.forEach {
                        network -> run {
                    cacheTnBssids.add(Json.decodeFromString(TrustedNetworkM.serializer(), network).BSSID)
                }
                }
                val networksList = networks.value.toMutableList()
                networksList.map {
                        network ->
                    if (cacheTnBssids.contains(network.BSSID)) {
                        // Changes the existing objects in place rather than copying them.
                        network.isSelected = true
                    }
                }
                networks.value = networksList
            }

        } catch (e: Exception) {
            Log.d(TAG, "checkCache: $e")
        }
    }

    @Suppress("DEPRECATION")
    private val wifiBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.d(TAG, "Broadcast Received $intent")
            if (intent != null) {
                // Reads the property once into a local, so the whole scan works on one value.
                @Suppress("NAME_SHADOWING") val wifiManager = wifiManager
                val resultList = wifiManager?.scanResults

                // An empty or missing scan leaves the current list as it was.
                if (!resultList.isNullOrEmpty()) {
                    val newNetworksList = emptyList<TrustedNetworkM>().toMutableList()
                    val savedBssids = sharedPref?.getStringSet("TRUSTED_NETWORKS", mutableSetOf()).orEmpty()
                        .map { Json.decodeFromString(TrustedNetworkM.serializer(), it).BSSID }


                    resultList.forEach {
                        network -> run {
                            // Entries with an empty SSID, such as hidden networks, are left out.
                            if (!network.SSID.isNullOrEmpty()) {
                                newNetworksList.add(
                                    TrustedNetworkM(
                                    SSID = network.SSID,
                                    BSSID = network.BSSID,
                                    isSelected = networks.value.find { it.BSSID == network.BSSID }?.isSelected
                                        ?: (network.BSSID in savedBssids)
                                )
                                )
                            }
                        }
                    }

                    // Every scan rebuilds the list. A network already listed keeps the selection
                    // shown for it, and a newly listed one is selected when it is saved.
                    networks.value = newNetworksList

                    // The first non-empty scan also runs checkCache and ends loading; an empty one
                    // ends loading too, so the overlay never stays up.
                    if (loading.value) {
                        checkCache()
                        loading.value = false
                    }
                } else loading.value = false
            }
        }
    }

    fun init(context: Context) {
        Log.d(TAG, "init()")
        try {
            // Preferences and WifiManager are created once, even when init is called again.
            if (sharedPref == null) {
                sharedPref = context.getSharedPreferences("ConfigSharedPreference", Context.MODE_PRIVATE)
            }

            if (wifiManager == null) {
                wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            }

            // The cast in requestPermission throws for a non-Activity context. The catch below
            // logs it and skips the rest of init.
            requestPermission(context)

            val intentFilter = IntentFilter()
            intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
            // Registered before startScan so the results broadcast from this scan reaches the
            // receiver. Registered once, on the application context, so no Activity is held.
            if (receiverContext == null) {
                receiverContext = context.applicationContext
                receiverContext?.registerReceiver(wifiBroadcastReceiver, intentFilter)
            }

            wifiManager?.startScan()

        } catch (e:Exception) {
            Log.d(TAG, "init(): $e")
        }
    }

    override fun onCleared() {
        receiverContext?.unregisterReceiver(wifiBroadcastReceiver)
    }
}
