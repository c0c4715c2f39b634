/*
 * Sets up process-wide state once when the app starts, before any activity runs. It creates the
 * shared VPN connection service, then initialises the subscription and push wrappers. Next it
 * refreshes content that needs no sign-in on a background thread and registers the Wi-Fi change
 * receiver. Last, it starts the trusted-network foreground service when that setting is on.
 */
package com.galvinix.android

import android.app.Application
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager
import android.util.Log
import androidx.core.content.ContextCompat
import com.galvinix.android.receivers.WifiChangeReceiver
import com.galvinix.android.services.AppContentService
import com.galvinix.android.services.FAQService
import com.galvinix.android.services.ProductService
import com.galvinix.android.thirdparty.OneSignalFacade
import com.galvinix.android.services.TrustedNetworkService
import com.galvinix.android.thirdparty.QonversionFacade
import com.galvinix.android.vpn.VpnConnectionService
import com.galvinix.android.vpn.VpnConnectionServiceImpl
import kotlin.concurrent.thread

class GalviNixApp : Application() {

    companion object {
        /** The one VPN connection service of the app (menu sign-out, Wi-Fi receiver, connect screen). */
        lateinit var vpnConnectionService: VpnConnectionService
    }

    override fun onCreate() {
        super.onCreate()
        // This is assigned before anything else in onCreate, because reading the lateinit field
        // any earlier throws UninitializedPropertyAccessException. The receiver and services
        // started below may reach it.
        vpnConnectionService = VpnConnectionServiceImpl(this)
        QonversionFacade.initialize(this)
        OneSignalFacade.initialize(this)
        // Content that needs no sign-in (FAQs, app texts, plans) is refreshed into its cache once
        // per start, off the main thread.
        thread {
            // The three refreshes run one after another on this thread, and onCreate returns
            // without waiting for them.
            FAQService().refreshFAQs(this)
            AppContentService().refreshAppContent(this)
            ProductService.refreshProducts(this)
        }
        // Wi-Fi changes reach only a receiver registered at run time (API 26+).
        ContextCompat.registerReceiver(this, WifiChangeReceiver(), IntentFilter().apply {
            addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
            addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
            addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION)
        }, ContextCompat.RECEIVER_NOT_EXPORTED)
        // The trusted-network watcher runs while the feature is on.
        if (getSharedPreferences("ConfigSharedPreference", MODE_PRIVATE).getBoolean("TRUSTED_NETWORK_ENABLED", false)) {
            try {
                // Android can refuse to start a foreground service, for example while the app is
                // in the background on newer versions. The catch only logs the refusal, so the app
                // still starts.
                startForegroundService(Intent(this, TrustedNetworkService::class.java))
            } catch (e: Exception) {
                Log.d("GalviNixApp", "TrustedNetworkService not started: $e")
            }
        }
    }
}
