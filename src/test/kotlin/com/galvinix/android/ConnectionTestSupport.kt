/*
 * Gives the connection tests the parts of a device that a host run lacks. It supplies a
 * phone-sized screen, a shadow that skips WireGuard's native library, Wi-Fi joins announced by
 * broadcast, an OK answer to the VPN consent screen and a way to tap icon buttons. Its properties
 * read live state on every access: the connection service's state and the two shared-preference
 * files. After each test it waits for the server list refresh to end, so no refresh runs on into
 * the next test.
 */
package com.galvinix.android

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.galvinix.android.modules.connect.ConnectVM
import com.galvinix.android.vpn.VpnConnectionState
import com.wireguard.android.util.SharedLibraryLoader
import org.junit.After
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowVpnService
import org.robolectric.shadows.ShadowWifiInfo

/**
 * Connection jobs: the host's parts a device would play. The OpenVPN stand-in service is run as
 * the system runs a started service; WireGuard's native library loader finds nothing to load here
 * (a host limit), so [NoNativeLibrary] lets the library's Java side run up to its VPN service.
 * A phone-sized screen keeps the settings rows in view.
 */
@Config(qualifiers = "w411dp-h891dp", shadows = [NoNativeLibrary::class], instrumentedPackages = ["com.wireguard.android.util"])
abstract class ConnectionTestBase : AppTestBase() {

    /** Lets the screen's server list refresh end with its own app (the engine is stopped after). */
    @After
    fun settle() {
        waitUntil("server list refresh ended") { !ConnectVM.serversLoading.value }
    }

    /**
     * A getter, so each read gives the service's state at that moment, as the waitUntil checks
     * need.
     */
    val tunnelState: VpnConnectionState get() = GalviNixApp.vpnConnectionService.currentState
    /**
     * Holds user settings such as SELECTED_PROTOCOL and TRUSTED_NETWORK_ENABLED; the private file
     * below holds data such as sections_time.
     */
    val config get() = context.getSharedPreferences("ConfigSharedPreference", Context.MODE_PRIVATE)
    val private get() = context.getSharedPreferences("PrivateSharedPreference", Context.MODE_PRIVATE)

    /** Answers the system's VPN consent screen with OK; from then on the app holds the consent. */
    fun consentToVpn() {
        val activity = shadowOf(compose.activity)
        // The consent screen is started for a result; peek checks the queue without taking the
        // entry, which is taken below.
        waitUntil("VPN consent asked") { activity.peekNextStartedActivityForResult() != null }
        // Cleared before the OK is delivered, so when the app handles the result and asks again,
        // prepare reports consent held.
        ShadowVpnService.setPrepareResult(null)
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
    }

    /** The Wi-Fi connects to [ssid]/[bssid], and the system says so with its broadcast. */
    fun joinWifi(ssid: String, bssid: String, wifiOn: Boolean = true) {
        val wifi = context.getSystemService(WifiManager::class.java)!!
        // With wifiOn false, Wi-Fi is off while the broadcast below still reports a connected
        // Wi-Fi network, so only the app's own Wi-Fi check can hold back the VPN.
        wifi.isWifiEnabled = wifiOn
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance().also { shadowOf(it).setSSID(ssid); shadowOf(it).setBSSID(bssid) })
        // Always CONNECTED on TYPE_WIFI; only the SSID and BSSID set above differ between calls.
        val info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        context.sendBroadcast(Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info))
        // Waits until Compose is idle, so the app has handled the broadcast before the caller
        // checks.
        compose.waitForIdle()
    }

    /** Taps the smallest button in the row of [text] (a star, a cross: icons with no text). */
    fun clickIconBeside(text: String) {
        // The vertical centre of the text; a clickable node counts as in the row when this y lies
        // between its top and bottom.
        val y = compose.onNodeWithText(text, useUnmergedTree = true).fetchSemanticsNode().boundsInRoot.center.y
        val icon = compose.onAllNodes(hasClickAction(), useUnmergedTree = true).fetchSemanticsNodes()
            .filter { y in it.boundsInRoot.top..it.boundsInRoot.bottom }.minBy { it.size.width * it.size.height }
        // Matched by semantics id, so the click lands on exactly the node chosen.
        compose.onNode(SemanticsMatcher("button beside $text") { it.id == icon.id }, useUnmergedTree = true).performClick()
    }
}

/** WireGuard's loader of its native tunnel library (wg-go), which this host can't load. */
@Implements(SharedLibraryLoader::class)
class NoNativeLibrary {
    companion object {
        /**
         * Static, to stand for the static Java method it shadows; the empty body returns without
         * loading anything, so the library's Java code carries on.
         */
        @JvmStatic
        @Implementation
        fun loadSharedLibrary(context: Context, libName: String) {}
    }
}
