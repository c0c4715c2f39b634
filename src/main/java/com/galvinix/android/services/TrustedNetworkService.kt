/*
 * A foreground service that watches Wi-Fi network-state broadcasts. onCreate registers an inner
 * WifiReceiver, creates the notification channel and posts the ongoing notification; onDestroy
 * unregisters the receiver. For each broadcast the receiver reads the current connection, loads
 * JSON TrustedNetworkM entries from the "TRUSTED_NETWORKS" string set in shared preferences, and
 * compares each entry with the SSID and BSSID, logging the result. The companion's
 * isServiceRunning lets callers check whether the service is already running.
 */
package com.galvinix.android.services

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import com.galvinix.android.R
import com.galvinix.android.models.TrustedNetworkM
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

class TrustedNetworkService : Service() {
    private val TAG : String = "TrustedNetworkService"
    /**
     * Passed to startForeground; CHANNEL_ID must equal the id of the channel made by
     * createNotificationChannel.
     */
    private val NOTIFICATION_ID : Int = 101
    private val CHANNEL_ID : String = "WifiServiceChannel"
    private lateinit var wifiReceiver : WifiReceiver

    override fun onCreate() {
        super.onCreate()

        Log.d(TAG, "onCreate: calling...")

        wifiReceiver = WifiReceiver()
        // Registered before anything else in onCreate, so the lateinit field is set by the time
        // onDestroy unregisters it.
        registerReceiver(wifiReceiver, IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION))

        // The channel must exist before the notification is posted on API 26 and above; older
        // versions ignore the channel id.
        createNotificationChannel()
        val notification: Notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("ConVPN network protection")
            .setContentText("Detecting non-trusted connections...")
            .setSmallIcon(R.drawable.ic_cop_c_icon)
            .build()
        // A service started with startForegroundService must call this soon after starting, or the
        // system stops it.
        startForeground(NOTIFICATION_ID, notification)
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "onDestroy: calling...")

        unregisterReceiver(wifiReceiver)
    }

    private fun createNotificationChannel() {
        Log.d(TAG, "createNotificationChannel: calling...")

        // NotificationChannel exists only from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val serviceChannel = NotificationChannel(
                CHANNEL_ID,
                "Wi-Fi Service Channel",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            val manager = getSystemService(NotificationManager::class.java)
            manager?.createNotificationChannel(serviceChannel)
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    inner class WifiReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION == intent?.action) {
                // If context is null, the cast of null to WifiManager throws.
                val wifiManager = context?.getSystemService(WIFI_SERVICE) as WifiManager
                val connectionInfo: WifiInfo = wifiManager.connectionInfo
                // The platform reports SSIDs in quotes, so "\"Home\"" becomes Home.
                val connectedSsid = connectionInfo.ssid.replace("\"", "")

                Log.d(TAG, "onReceive:connectedSsid -> $connectionInfo ")

                //get SharedPreferences and load wifi list
                val sharedPreference = application.getSharedPreferences("ConfigSharedPreference", MODE_PRIVATE)
                // Each stored string is one TrustedNetworkM encoded as JSON; the empty set is the
                // default when the key is absent.
                val trustedNetworkSet = sharedPreference.getStringSet("TRUSTED_NETWORKS", mutableSetOf())

                // With no stored entries, the method returns before any parsing or comparison.
                if (trustedNetworkSet == null || trustedNetworkSet.isEmpty()) {
                    Log.d(TAG, "onReceive: Trusted network is empty.")
                    return
                }

                // A malformed entry makes decodeFromString throw, which ends handling of this
                // broadcast before any comparison.
                val trustedNetworkMS = trustedNetworkSet.map {
                        val trustedNetworkM = Json.decodeFromString<TrustedNetworkM>(it)
                        Log.d(TAG, "onReceive: $it")
                        trustedNetworkM
                    }

                handleVPNConnection(
                    trustedNetworkMS = trustedNetworkMS,
                    wifiInfo = connectionInfo
                )
            }
        }

        /**
         * Entries are checked one by one, so one line is logged per entry: connected to entry A
         * with entries A and B stored, A logs a match and B logs a non-match. A match needs the
         * quote-stripped SSID or the raw BSSID to be equal.
         */
        private fun handleVPNConnection(
            trustedNetworkMS: List<TrustedNetworkM>,
            wifiInfo: WifiInfo
        ) {
            trustedNetworkMS.forEach { trustedNetworkM ->
                if (trustedNetworkM.SSID == wifiInfo.ssid.replace("\"", "") || trustedNetworkM.BSSID == wifiInfo.bssid) {
                    Log.d(TAG, "Connected to trusted network.")
                } else {
                    Log.d(TAG, "Connected to trusted non-network.")
                }
            }

        }
    }

    companion object {
        /**
         * Compares each running service's class name with serviceClass; Int.MAX_VALUE sets no
         * limit on how many are listed, and from API 26 the list holds only the caller's own
         * services.
         */
        fun isServiceRunning(context: Context, serviceClass: Class<*>): Boolean {
            val activityManager = context.getSystemService(ACTIVITY_SERVICE) as ActivityManager
            for (service in activityManager.getRunningServices(Int.MAX_VALUE)) {
                if (serviceClass.name == service.service.className) {
                    return true
                }
            }
            return false
        }
    }
}
