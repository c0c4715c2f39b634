/*
 * Connection tests on ConnectionTestBase. Each signs a new user in before launch, so MainActivity
 * opens on the dashboard with a saved session. Tests drive the Connect, server list and Settings
 * screens, and then check screen text, the server's records (connectCount, issuedConfigs) and the
 * values stored in the config and private preferences. ShadowVpnService.setPrepareResult(null)
 * means VPN consent is already granted, and only c3 goes through the consent step. An OpenVPN
 * tunnel reaches Connected only after runOpenVpnService starts the service the app asked for, and
 * only once the protocol is set to OpenVPN in preferences.
 */
package com.galvinix.android

import android.Manifest
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.graphics.drawable.ColorDrawable
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.provider.Settings
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.galvinix.android.models.TrustedNetworkM
import com.galvinix.android.modules.add_trusted_networks.AddTrustedNetworksVM
import com.galvinix.android.modules.connect.ConnectVM
import com.galvinix.android.vpn.VpnConnectionState
import com.galvinix.android.vpn.VpnType
import de.blinkt.openvpn.VpnProfile
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowScanResult
import org.robolectric.shadows.ShadowVpnService

/** The connection jobs C1-C12, each from the start: MainActivity, signed in, stand-in API server. */
class ConnectionJobsTest : ConnectionTestBase() {

    /**
     * JUnit builds a new instance for each test, so every test gets its own user.
     */
    private val email = newEmail("conn")

    /**
     * The user is created and its session saved before MainActivity starts.
     */
    override fun beforeLaunch() = signInBeforeLaunch(email)

    /**
     * commit writes at once, so the protocol is stored before any screen reads it.
     */
    private fun useOpenVpn() = config.edit().putString("SELECTED_PROTOCOL", "OpenVPN").commit()

    /** Connect tab: power button, then the OpenVPN stand-in runs until the screen says Connected. */
    private fun connectOverOpenVpn(): VpnProfile {
        clickPower("Not Connected")
        // The engine is started only after the power press has asked for it, and Connected is
        // awaited after it runs.
        return runOpenVpnService().also { waitForText("Connected") }
    }

    /**
     * The back press goes through the activity's dispatcher on the UI thread, so Compose and
     * NavHost handlers receive it.
     */
    private fun back() = compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }

    /**
     * Checks once without waiting, unlike waitForText.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun c1_serverListSectionsCredentialsAndDefault() {
        waitForText("New York #1")
        // The server's sections must arrive in this order.
        assertEquals(listOf("free", "premium", "streaming"), ConnectVM.sections.value.map { it.name })
        // Waits until the saved VPN username equals the one the server holds for this user.
        waitUntil("VPN credentials") { vpnUsername == server.users.first { it.email == email }.vpnUsername }
        // 0 is only the fallback here. The app must have stored server id 1 as the default.
        assertEquals(1, private.getInt("defaultID", 0))
        // The cached list must expire more than 11 h (39,600,000 ms) from now, and it must contain
        // a server from the list.
        val expiry = private.getLong("sections_time", 0) - System.currentTimeMillis()
        assertTrue(private.getString("sections", "")!!.contains("Frankfurt #1") && expiry > 11 * 3600_000L)
    }

    @Test
    fun c2_selectServerSearchFavouriteLockAndReconnect() {
        // A null prepare result means consent is already granted, so no consent dialog appears.
        ShadowVpnService.setPrepareResult(null)
        click("New York #1")
        waitForText("premium")
        // A search with no match shows the empty message. Clearing the field before the next
        // search stops the two queries from being joined.
        compose.onNode(hasSetTextAction()).performTextInput("Atlantis")
        waitForText("No record found.")
        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.onNode(hasSetTextAction()).performTextInput("Tokyo")
        click("Japan")
        click("Tokyo #1")
        // Choosing a premium server without premium opens the upgrade screen, and back leaves it.
        waitForText("Unlock Premium")
        back()
        click("New York #1")
        compose.onNode(hasSetTextAction()).performTextInput("Frank")
        click("Germany")
        waitForText("Frankfurt #1")
        clickIconBeside("Frankfurt #1")
        // The favourite set must hold exactly id 4 after the icon beside Frankfurt #1 is pressed.
        waitUntil("favourite stored") { ConnectVM.favoriteServerIDs.value == setOf(4) }
        click("Frankfurt #1")
        // Frankfurt offers WireGuard only: its config is parsed and rebuilt, then GoBackend can't
        // start its VPN service here and the app shows its own error.
        waitForText("Failed to start WireGuard: UNABLE_TO_START_VPN", 30_000)
        assertEquals("Frankfurt #1", ConnectVM.selectedServer.value?.name)
        // The failed WireGuard start still counts one connect on the server, and the config issued
        // last is Frankfurt's WireGuard config.
        assertEquals(1, server.connectCount(email))
        assertEquals("de-fra-01" to "WireGuard", server.issuedConfigs.last().let { it.configId to it.vpnType })
        assertTrue(tunnelState is VpnConnectionState.Error)
        assertTrue(shown("Not Connected"))
    }

    @Test
    fun c3_connectWithConsentOverOpenVpn() {
        // Unlike the other connect tests, prepare is left as it is, so the app asks for consent
        // first.
        useOpenVpn()
        clickPower("Not Connected")
        consentToVpn()
        waitForText("Connecting...")
        runOpenVpnService()
        waitForText("Connected")
        assertEquals(1, server.connectCount(email))
        assertEquals("us-nyc-01" to "OpenVPN", server.issuedConfigs.last().let { it.configId to it.vpnType })
        // The Connected state records the protocol and the full country and server name.
        assertEquals(VpnType.OPENVPN to "United States - New York #1", (tunnelState as VpnConnectionState.Connected).let { it.vpnType to it.serverName })
    }

    @Test
    fun c4_disconnectAndCancelAnAttempt() {
        ShadowVpnService.setPrepareResult(null)
        useOpenVpn()
        connectOverOpenVpn()
        clickPower("Connected")
        // A press while connected disconnects, and both the tunnel state and the caption must go
        // back.
        waitUntil("disconnected") { tunnelState == VpnConnectionState.Disconnected && shown("Not Connected") }
        clickPower("Not Connected")
        // A press while connecting cancels the attempt. That attempt already counted, so the
        // server sees two connects.
        waitUntil("tunnel connecting") { tunnelState is VpnConnectionState.Connecting }
        clickPower("Connecting...")
        waitUntil("attempt cancelled") { tunnelState == VpnConnectionState.Disconnected && shown("Not Connected") }
        assertEquals(2, server.connectCount(email))
    }

    @Test
    fun c5_timerAndTraffic() {
        ShadowVpnService.setPrepareResult(null)
        useOpenVpn()
        connectOverOpenVpn()
        waitForText("Connection Time")
        // Each waitUntil round moves the main looper 100 ms forward, so the timer reaches
        // 00:00:02.
        waitForText("00:00:02")
        // The stand-in engine carries no traffic.
        assertEquals(2, compose.onAllNodesWithText("0 bit/s").fetchSemanticsNodes().size)
        assertTrue(shown("Download") && shown("Upload"))
    }

    @Test
    fun c6_protocolChoiceAndRefusalWhileConnected() {
        ShadowVpnService.setPrepareResult(null)
        dashboard("Setting")
        click("Protocol Selection")
        click("OpenVPN")
        back()
        // After back, the Settings row must show OpenVPN and the Protocols screen must be gone.
        waitUntil("Settings shows OpenVPN") { shown("OpenVPN") && !shown("Protocols") }
        dashboard("Home")
        connectOverOpenVpn()
        dashboard("Setting")
        click("Protocol Selection")
        click("WireGuard")
        // A protocol change while connected is refused, the tunnel stays up, and the stored
        // protocol remains OpenVPN.
        waitForText("Please Disconnect VPN first")
        click("Okay")
        waitForText("Connected")
        assertEquals("OpenVPN", config.getString("SELECTED_PROTOCOL", null))
        assertEquals("OpenVPN", server.issuedConfigs.last().vpnType)
    }

    @Test
    fun c7_autoConnectOnEnteringConnect() {
        ShadowVpnService.setPrepareResult(null)
        useOpenVpn()
        dashboard("Setting")
        click("Auto-Connect")
        // With auto-connect on, going back to Home starts connecting without a power press.
        click("Connect to GalviNix Automatically")
        back()
        dashboard("Home")
        waitForText("Connecting...")
        runOpenVpnService()
        waitForText("Connected")
        assertTrue(config.getBoolean("AUTO_CONNECT", false))
        assertEquals(1, server.connectCount(email))
    }

    @Test
    fun c8_splitTunnelingExcludesChosenApp() {
        ShadowVpnService.setPrepareResult(null)
        useOpenVpn()
        // The package is installed with a launcher activity, so the app lists it among installed
        // apps.
        installLaunchableApp("org.example.browser", "Example Browser")
        dashboard("Setting")
        click("Split Tunneling")
        click("Split tunneling")
        click("Add Apps")
        waitForText("Add Apps")
        // Moves the Compose test clock forward 3000 ms so the animated list is shown.
        compose.mainClock.advanceTimeBy(3_000) // the list follows a 3 s animation
        click("Example Browser")
        back()
        waitForText("Example Browser")
        back()
        dashboard("Home")
        val profile = connectOverOpenVpn()
        // The profile lists the chosen app and the app's own package, and marks that list as
        // disallowed, so both bypass the tunnel.
        assertEquals(setOf("org.example.browser", context.packageName), profile.mAllowedAppsVpn)
        assertTrue(profile.mAllowedAppsVpnAreDisallowed)
        dashboard("Setting")
        click("Split Tunneling")
        // Split tunneling can't be opened while connected.
        waitForText("Please Disconnect VPN first to change Split Tunneling Settings")
    }

    @Test
    fun c9_trustedNetworksBehindLocationPermission() {
        // Trusted earlier, out of range now: visiting Add Network keeps it.
        val office = Json.encodeToString(TrustedNetworkM("OfficeWiFi", "aa:bb:cc:dd:ee:09", true))
        // The office network is stored beforehand and must still be there at the end.
        config.edit().putStringSet("TRUSTED_NETWORKS", setOf(office)).commit()
        waitForText("Not Connected")
        // Uses the app's NavController, since no screen navigates here in this flow.
        navigate("trusted_networks")
        click("Auto connect on non-trusted wifi")
        click("Add Network")
        click("Add Network")
        // Without the location permission, Add Network shows the grant message and no scan.
        waitForText("Grant permissions then try again", substring = true)
        click("OK")
        shadowOf(context as Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The permission is granted and location is turned on, so the next Add Network starts a
        // scan.
        shadowOf(context.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        // A scan that finds nothing ends the loading, and leaving the screen releases its scan receiver.
        fun scanReceivers() = shadowOf(context as Application).registeredReceivers
            .filter { it.broadcastReceiver.javaClass.name.startsWith(AddTrustedNetworksVM::class.java.name) }
        click("Add Network")
        // A scan broadcast before the receiver is registered would be missed, so the test waits
        // for registration first.
        waitUntil("scan receiver registered") { scanReceivers().isNotEmpty() }
        // This broadcast brings no results and must end the loading dialog.
        context.sendBroadcast(Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
        waitUntil("loading ended") { compose.onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty() }
        back()
        waitUntil("scan receiver released") { scanReceivers().isEmpty() }
        // Two networks are found, at -50 and -70 dBm on 2412 and 2437 MHz. Only the one chosen
        // must be stored.
        shadowOf(context.getSystemService(WifiManager::class.java)).setScanResults(listOf(
            ShadowScanResult.newInstance("HomeWiFi", "aa:bb:cc:dd:ee:01", "", -50, 2412),
            ShadowScanResult.newInstance("CafeWiFi", "aa:bb:cc:dd:ee:02", "", -70, 2437)))
        click("Add Network")
        click("HomeWiFi")
        // A further scan keeps the choice made on the screen.
        context.sendBroadcast(Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
        // The further scan is handled before leaving, so it can't clear the choice.
        compose.waitForIdle()
        back()
        waitForText("HomeWiFi")
        assertTrue(config.getBoolean("TRUSTED_NETWORK_ENABLED", false))
        // Entries are stored as JSON strings, so the set is compared against the same encoding.
        assertEquals(setOf(office, Json.encodeToString(TrustedNetworkM("HomeWiFi", "aa:bb:cc:dd:ee:01", true))), config.getStringSet("TRUSTED_NETWORKS", null))
        assertFalse(shown("CafeWiFi"))
        // The icon beside a trusted network removes it, which leaves only the office entry in
        // preferences.
        clickIconBeside("HomeWiFi")
        waitUntil("network removed") { !shown("HomeWiFi") }
        assertEquals(setOf(office), config.getStringSet("TRUSTED_NETWORKS", null))
    }

    @Test
    fun c10_untrustedWifiConnects() {
        ShadowVpnService.setPrepareResult(null)
        useOpenVpn()
        // Trusted networks are on, with HomeWiFi as the only entry.
        config.edit().putBoolean("TRUSTED_NETWORK_ENABLED", true)
            .putStringSet("TRUSTED_NETWORKS", setOf(Json.encodeToString(TrustedNetworkM("HomeWiFi", "aa:bb:cc:dd:ee:01", true)))).commit()
        // The server list must be cached before the network changes, or there is nothing to
        // connect with.
        waitUntil("server list cached") { private.contains("sections") }
        joinWifi("HomeWiFi", "aa:bb:cc:dd:ee:01")
        // One second of real time for any reaction to the trusted network. No config may be
        // issued.
        Thread.sleep(1000)
        assertTrue(server.issuedConfigs.none { it.email == email })
        // Joining a network that isn't trusted starts a connection without a press.
        joinWifi("CafeWiFi", "aa:bb:cc:dd:ee:02")
        runOpenVpnService()
        waitForText("Connected")
        assertEquals("us-nyc-01" to "OpenVPN", server.issuedConfigs.last { it.email == email }.let { it.configId to it.vpnType })
    }

    @Test
    fun c11_settingsRowsOpenTheirScreens() {
        dashboard("Setting")
        // Each row must open a screen that shows the paired text, and back returns to Settings.
        for ((row, screen) in listOf("Protocol Selection" to "Protocols", "Auto-Connect" to "Connect to GalviNix Automatically",
                "Split Tunneling" to "Split tunneling", "Connected Devices" to "Version: 15")) {
            click(row)
            waitForText(screen)
            back()
        }
        for (row in listOf("Always-on VPN", "Kill Switch")) {
            // Clearing the queue makes nextStartedActivity return the activity started by this
            // click.
            shadowOf(context as Application).clearNextStartedActivities()
            click(row)
            assertEquals(Settings.ACTION_VPN_SETTINGS, shadowOf(context as Application).nextStartedActivity.action)
        }
        click("Debugging Support")
        // The row turns on the debug flag in preferences.
        waitUntil("debug flag stored") { config.getBoolean("VPN_DEBUG_INFORMATION", false) }
    }

    @Test
    fun c12_notificationPermissionAndNetworkToast() {
        val activity = shadowOf(compose.activity)
        // The app asks for the notification permission by itself after launch.
        waitUntil("notification permission asked") { activity.lastRequestedPermission != null }
        val request = activity.lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
        // No FCM log may appear before the permission is granted.
        assertTrue(ShadowLog.getLogsForTag("FCMService").isEmpty())
        shadowOf(context as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // 0 is PackageManager.PERMISSION_GRANTED, delivered as the result of the app's own
        // request.
        compose.runOnUiThread { compose.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(0)) }
        waitUntil("FCM token asked for") { ShadowLog.getLogsForTag("FCMService").isNotEmpty() }
        assertFalse(shown("Internet is Unavailable"))
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        // onLost on every registered callback acts as losing the active network, and the app must
        // then show its warning.
        shadowOf(connectivity).networkCallbacks.forEach { it.onLost(connectivity.activeNetwork!!) }
        waitForText("Internet is Unavailable")
    }

    private fun installLaunchableApp(packageName: String, label: String) {
        // The package gets an ApplicationInfo with a fixed label, which is the text the app shows
        // for it.
        val pm = shadowOf(context.packageManager)
        pm.installPackage(PackageInfo().apply {
            this.packageName = packageName
            applicationInfo = android.content.pm.ApplicationInfo().apply { this.packageName = packageName; nonLocalizedLabel = label }
        })
        val main = ComponentName(packageName, "$packageName.Main")
        pm.addActivityIfNotPresent(main)
        // The MAIN and LAUNCHER filter makes the package count as a launchable app.
        pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        // The host keeps no app icons: each listed app gets a plain one.
        listOf(packageName, context.packageName).forEach { pm.setApplicationIcon(it, ColorDrawable()) }
    }
}
