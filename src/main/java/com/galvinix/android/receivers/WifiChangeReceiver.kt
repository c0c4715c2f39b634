/*
 * Listens for Wi-Fi broadcasts and starts a VPN connection to the user's default server when the
 * trusted-network feature is on and the device is connected to an access point whose BSSID is not
 * in the stored trusted list. onReceive asks shouldTriggerVPN for a yes/no decision, and only a
 * yes leads to triggerVPN. shouldTriggerVPN reads the feature flag and the trusted list from the
 * "ConfigSharedPreference" store. triggerVPN takes the server list cached in
 * "PrivateSharedPreference" and picks the server matching the stored default ID, plus a protocol.
 * Then, on a background IO coroutine, it checks VPN permission, fetches the server configuration
 * and asks the app's VPN connection service to connect. Missing, expired or undecodable server
 * data ends the attempt, at most with a log line.
 */
package com.galvinix.android.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.util.Log
import com.galvinix.android.GalviNixApp
import com.galvinix.android.models.SelectServerSection
import com.galvinix.android.models.TrustedNetworkM
import com.galvinix.android.services.AuthServices
import com.galvinix.android.vpn.VpnConfigurationData
import com.galvinix.android.vpnPassword
import com.galvinix.android.vpnUsername
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class WifiChangeReceiver : BroadcastReceiver() {

    /**
     * While true, further broadcasts delivered to this same instance are logged and ignored. It is
     * reset as soon as the synchronous checks return, so it does not cover the coroutine that
     * triggerVPN launches.
     */
    private var lock: Boolean = false

    val TAG = "WifiChange Receiver"

    override fun onReceive(context: Context?, intent: Intent?) {

        Log.d(TAG, "WifiChange Broadcast Received")

        if (!lock) {

            lock = true

            // shouldTriggerVPN returns false for a null context or intent, so context!! below is
            // only reached with a non-null context.
            val trigger = shouldTriggerVPN(context, intent)

            if (trigger) {
                Log.d(TAG, "triggering VPN")
                triggerVPN(context!!)
            }

            lock = false
        }
    }

    /**
     * Reads the trusted-network feature flag. A missing key counts as disabled, so no VPN is
     * triggered until the flag is stored as true.
     */
    private fun isTrustedNetworkEnabled(context: Context): Boolean {

        val sharedPreferences = context.getSharedPreferences(
            "ConfigSharedPreference",
            Context.MODE_PRIVATE
        )
        val isTrEnabled = sharedPreferences.getBoolean(
            "TRUSTED_NETWORK_ENABLED",
            false
        )

        Log.d(TAG, "Trusted Network Enabled? $isTrEnabled")

        return isTrEnabled

    }

    /**
     * Walks a chain of checks, and every failing step yields false. Example: with trusted BSSIDs
     * {A, B}, a connection to C gives true and a connection to A gives false. With an empty
     * trusted list, any connected BSSID gives true.
     */
    private fun shouldTriggerVPN(context: Context?, intent: Intent?): Boolean {

        if (context != null && intent != null) {

            val action: String? = intent.action

            if (action != null && isTrustedNetworkEnabled(context)) {

                Log.d(TAG, "ACTION: $action")

                when (action) {

                    WifiManager.WIFI_STATE_CHANGED_ACTION,
                    WifiManager.NETWORK_STATE_CHANGED_ACTION,
                    WifiManager.NETWORK_IDS_CHANGED_ACTION -> {

                        val wifi: WifiManager =
                            context.getSystemService(Context.WIFI_SERVICE) as WifiManager
                        return if (wifi.isWifiEnabled) {

                            Log.d(TAG, "wifi is enabled")

                            val wifiInfo: WifiInfo = wifi.connectionInfo

                            // A null BSSID is treated as not connected, so Wi-Fi that is on but
                            // not associated never triggers the VPN.
                            if (wifiInfo.bssid != null) {

                                Log.d(TAG, "connected to wifi :: " + wifiInfo.bssid)

                                val connectedBssid = wifiInfo.bssid

                                val trustedNetworks = getTrustedNetworks(context)

                                if (trustedNetworks.isNotEmpty()) {

                                    Log.d(TAG, "trusted networks found ${trustedNetworks.size}")

                                    // Check if we are connected to trusted network
                                    for (trustedNetwork in trustedNetworks) {

                                        // Only the BSSID is compared, by exact string equality, so
                                        // entries that differ in case or format do not match.
                                        if (trustedNetwork.BSSID == connectedBssid) {
                                            Log.d(
                                                TAG,
                                                "connected to a trusted networks :: " + Json.encodeToString(
                                                    trustedNetwork
                                                )
                                            )
                                            return false
                                        }
                                    }
                                    Log.d(TAG, "connected to a non trusted network :: $connectedBssid")
                                    true

                                } else {
                                    Log.d(
                                        TAG,
                                        "trusted networks is empty :: $trustedNetworks"
                                    )
                                    // With no trusted networks stored, every connected Wi-Fi
                                    // counts as untrusted and the VPN is triggered.
                                    true
                                }

                            } else {
                                Log.d(TAG, "not connected to any wifi :: " + wifiInfo.bssid)
                                false
                            }

                        } else {
                            Log.d(TAG, "wifi is not enabled")
                            false
                        }
                    }

                    else -> {
                        // Other actions leave the when without returning and reach the final
                        // return false.
                        Log.d(TAG, "irrelevant action :: $action")
                    }
                }

            } else {
                Log.d(TAG, "action is empty")
            }

        } else {
            Log.d(TAG, "intent is empty :: $intent")
        }

        return false
    }

    /**
     * Each set entry is decoded as one JSON TrustedNetworkM. Decode errors are not caught here and
     * propagate up to onReceive. The list follows the set's iteration order, which does not matter
     * because the caller only searches for a match.
     */
    private fun getTrustedNetworks(context: Context): List<TrustedNetworkM> {

        val trustedNetworksList = mutableListOf<TrustedNetworkM>()

        val sharedPreferences = context.getSharedPreferences(
            "ConfigSharedPreference",
            Context.MODE_PRIVATE
        )
        val trustedNetworksSet = sharedPreferences.getStringSet(
            "TRUSTED_NETWORKS",
            mutableSetOf()
        )

        if (trustedNetworksSet != null && trustedNetworksSet.isNotEmpty()) {

            trustedNetworksSet.forEach {
                trustedNetworksList.add(Json.decodeFromString(it))
            }

        }

        return trustedNetworksList
    }

    private fun triggerVPN(context: Context) {

        // Continues only when the application object is GalviNixApp, since
        // GalviNixApp.vpnConnectionService is used below.
        if (context.applicationContext !is GalviNixApp) return

        val sharedPreferences = context.getSharedPreferences(
            "PrivateSharedPreference",
            Context.MODE_PRIVATE
        )
        val sectionsJSON = sharedPreferences.getString("sections", null)
            ?: return
        // sections_time is an expiry time in milliseconds. With the default of 0, any current time
        // exceeds it, so a missing timestamp counts as expired. Example: sections_time 5000 and a
        // current time of 6000 return without connecting.
        val sectionsExpiryTime =
            sharedPreferences.getLong("sections_time", 0)

        if (System.currentTimeMillis() > sectionsExpiryTime) {
            return
        }

        val sections: List<SelectServerSection> = try {
            Json.decodeFromString(
                ListSerializer(SelectServerSection.serializer()),
                sectionsJSON
            )
        } catch (e: Exception) {
            Log.e(TAG, "triggerVPN: failed to decode sections", e)
            return
        }

        // defaultID falls back to 0, which selects a server only if one has id 0.
        val defaultId = sharedPreferences.getInt("defaultID", 0)

        // Flattens sections, then countries, then vpn_servers into one list. If ids repeat, find
        // takes the first server with the matching id.
        val allServers = sections
            .flatMap { it.countries }
            .flatMap { it.vpn_servers }

        val defaultServer = allServers.find { it.id == defaultId } ?: run {
            Log.d(TAG, "triggerVPN: no default server found (defaultId=$defaultId)")
            return
        }

        val configPreferences = context.getSharedPreferences(
            "ConfigSharedPreference",
            Context.MODE_PRIVATE
        )
        // A null or empty SELECTED_PROTOCOL falls back to the default server's
        // recommended_protocol. Example: a stored "" yields recommended_protocol, while a stored
        // "x" keeps "x".
        val protocol = configPreferences.getString("SELECTED_PROTOCOL", null)
            .orEmpty()
            .ifEmpty { defaultServer.recommended_protocol }

        // A new scope is created on each call and is not kept, so the work outlives onReceive and
        // nothing cancels it. The network and connect calls run off the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val service = GalviNixApp.vpnConnectionService
                // Permission is checked first, so no configuration request is made when the VPN
                // cannot be started.
                if (!service.checkVpnPermission(context)) {
                    Log.d(TAG, "triggerVPN: VPN permission not granted")
                    return@launch
                }

                val authServices = AuthServices()
                val serverConfig = authServices.getServerConfiguration(
                    defaultServer.config_id, protocol
                ) ?: run {
                    Log.e(TAG, "triggerVPN: getServerConfiguration returned null")
                    return@launch
                }

                // The display name is the default server's countryName and name joined by " - ".
                // The credentials come from the app-level vpnUsername and vpnPassword.
                val data = VpnConfigurationData(
                    defaultServer.countryName + " - " + defaultServer.name,
                    serverConfig.configuration,
                    serverConfig.server_ip,
                    protocol,
                    vpnUsername,
                    vpnPassword
                )
                // connect returns a Result, and both outcomes are only logged. Nothing retries a
                // failed connection.
                service.connect(data, defaultServer.config_id).onFailure { e ->
                    Log.e(TAG, "triggerVPN: connect failed", e)
                }.onSuccess {
                    Log.d(TAG, "triggerVPN: VPN connection started")
                }
            } catch (e: Throwable) {
                // Throwable: the configuration request throws Error on a failed reply.
                Log.e(TAG, "triggerVPN: error starting VPN", e)
            }
        }
    }
}
