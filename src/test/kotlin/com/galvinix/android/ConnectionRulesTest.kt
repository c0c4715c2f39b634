/*
 * Checks the rules beneath the connection jobs by calling the app's view model, services and
 * tunnels directly. It covers which servers exist and which default an unpaid or subscribed user
 * gets, parsing of a sparse server reply, the protocol filter, and when an untrusted Wi-Fi starts
 * the VPN. It also covers split-tunnel exclusions in both tunnels and the connection service's
 * states and errors. Tunnels get callbacks that drop every event, so assertions read state from
 * the connection service, the preferences or the tunnel's own fields. A test that points the API
 * base elsewhere puts it back in a finally block, so later tests reach the usual server.
 */
package com.galvinix.android

import android.app.Application
import android.content.Intent
import androidx.navigation.NavHostController
import com.galvinix.android.modules.connect.ConnectVM
import com.galvinix.android.modules.connect.g_map.model.LocPoint
import com.galvinix.android.services.AuthServices
import com.galvinix.android.services.VPNServerService
import com.galvinix.android.vpn.VpnConfigurationData
import com.galvinix.android.vpn.VpnConnectionState
import com.galvinix.android.vpn.VpnType
import com.galvinix.android.vpn.tunnel.ActiveTunnelState
import com.galvinix.android.vpn.tunnel.OpenVpnTunnel
import com.galvinix.android.vpn.tunnel.TunnelCallbacks
import com.galvinix.android.vpn.tunnel.WireGuardTunnel
import com.sun.net.httpserver.HttpServer
import com.wireguard.config.Config
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowVpnService
import java.net.InetSocketAddress
import java.time.LocalDateTime

/**
 * The rules the connection jobs rest on, through the project's own classes, where a fault would
 * pass the job tests. The app stays signed out on its first screen; each test signs in itself.
 */
class ConnectionRulesTest : ConnectionTestBase() {

    /**
     * Computed once per test, since JUnit 4 builds a fresh instance of the class for every test
     * method; the subscription grant and the issued-config count both key on it.
     */
    private val email = newEmail("rules")
    private val app get() = context as Application

    /**
     * The Sign In text is waited for first, so the app has reached its signed-out first screen
     * before signInBeforeLaunch runs with this test's address.
     */
    private fun signIn() = waitForText("Sign In").also { signInBeforeLaunch(email) }

    /**
     * Asks the server for the config text of one server id and protocol; the !! fails the test
     * here with a NullPointerException when no configuration comes back.
     */
    private fun configuration(configId: String, type: String) = AuthServices().getServerConfiguration(configId, type)!!.configuration

    /**
     * Every event is ignored: the tests read state from the connection service or from the
     * tunnel's fields instead.
     */
    private val noCallbacks = object : TunnelCallbacks {
        override fun onStateChanged(state: VpnConnectionState) {}
        override fun onSpeed(downloadBps: Long, uploadBps: Long) {}
        override fun onResetSpeed() {}
        override fun onActiveState(state: ActiveTunnelState) {}
    }

    @Test
    fun serverSectionsCarryTheirCountryAndALockedDefaultFallsBackForAnUnpaidUser() {
        signIn()
        val sections = VPNServerService.getServerSectionList()
        // Pairs each server with the country it is listed under, across all sections, so the next
        // check compares the country fields copied onto each server with its parent's.
        val servers = sections.flatMap { s -> s.countries.flatMap { c -> c.vpn_servers.map { c to it } } }
        assertEquals(10, servers.size)
        assertTrue(servers.all { (c, s) -> s.countryName == c.name && s.countryCode == c.country_code })
        // Id 12 is Tokyo; the !! fails the test if no server has that id.
        val tokyo = VPNServerService.findServerById(sections, 12)!!
        assertEquals(listOf(true, "OpenVPN", "jp-tyo-01"), listOf(tokyo.is_locked, tokyo.recommended_protocol, tokyo.config_id))
        val vm = ConnectVM(app)
        val losAngeles = VPNServerService.findServerById(sections, 10)!!
        // Los Angeles sits in the premium section (see the filter test), so for an unpaid user the
        // resolver hands back New York #1 instead.
        assertEquals("New York #1", vm.resolveDefaultForUser(losAngeles, sections)?.name)
        // Japan has no free server: the first free one stands in.
        assertEquals("New York #1", vm.resolveDefaultForUser(tokyo, sections)?.name)
        // Three steps in order before the resolver is asked again: the server grants 30 days of
        // premium, refreshSubscriptionStatus fetches it into the app, and the view model's
        // subscriptionInfo is set from the stored status.
        server.grantSubscription(email, "premium-monthly", LocalDateTime.now().plusDays(30))
        AuthServices().refreshSubscriptionStatus(app)
        vm.subscriptionInfo.value = AuthServices().getSubscriptionStatus(app)
        assertEquals("Los Angeles #1", vm.resolveDefaultForUser(losAngeles, sections)?.name)
    }

    @Test
    fun aServerListWithNullCredentialsAndAQuotedLocationNameStillParses() {
        // No sign-in: the server below answers every path with the same reply, whatever the
        // request carries.
        waitForText("Sign In")
        // vpn_credentials is null, and the reply holds one free section with one country and one
        // server beside the user's location.
        val reply = """{"success":true,"message":"Success","data":{"vpn_credentials":null,
            "user_location":{"name":"Test Network","lat":40.5,"long":-74.5},"vpn_servers":[{"name":"free",
            "countries":[{"name":"Netherlands","country_code":"NL","vpn_servers":[{"id":3,"name":"Amsterdam #1"}]}]}]}}""".toByteArray()
        // Port 0 lets the system choose a free port, read back from other.address.port; a backlog
        // of 0 takes the system default.
        val other = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Each request gets status 200 with the reply's exact length; closing the body through use
        // ends the exchange.
        other.createContext("/") { it.sendResponseHeaders(200, reply.size.toLong()); it.responseBody.use { body -> body.write(reply) } }
        other.start()
        // The API base is repointed only for the try block; the finally restores the usual URL and
        // stops this server even when an assertion fails.
        System.setProperty("galvinix.api.base", "http://127.0.0.1:${other.address.port}/api")
        try {
            val servers = VPNServerService.getServerSectionList().flatMap { s -> s.countries.flatMap { c -> c.vpn_servers.map { it.name } } }
            assertEquals(listOf("Amsterdam #1"), servers)
            assertEquals(LocPoint("Test Network", 40.5, -74.5), VPNServerService.getServerLocUserLocPair().second)
        } finally {
            System.setProperty("galvinix.api.base", server.baseUrl)
            other.stop(0)
        }
    }

    @Test
    fun protocolFilterKeepsOfferingServersAndAServerChoiceSwitchesAnUnofferedProtocol() {
        signIn()
        // Shared companion state; the Dallas lookup below reads it back.
        ConnectVM.sections.value = VPNServerService.getServerSectionList()
        // Id 2 is Dallas (found below); the WireGuard filter later leaves the Favorite section
        // empty, since Dallas offers OpenVPN only.
        VPNServerService.toggleFavorite(app, 2)
        val vm = ConnectVM(app)
        // Each section becomes its name and its server names, so one assert compares the whole
        // filtered result.
        fun names() = vm.filterSectionByProtocol(app).map { s -> s.name to s.countries.flatMap { c -> c.vpn_servers.map { it.name } } }
        // Before a protocol is chosen: four sections, and dropping the first, Favorite, still
        // leaves all 10 servers, so nothing is filtered out.
        assertEquals(4 to 10, names().let { it.size to it.drop(1).sumOf { s -> s.second.size } })
        // commit finishes writing before it returns, so the next filter call reads WireGuard.
        config.edit().putString("SELECTED_PROTOCOL", "WireGuard").commit()
        // Dallas and Toronto offer OpenVPN only; Canada is left with no server and goes.
        assertEquals(listOf("Favorite" to emptyList(), "free" to listOf("New York #1", "Amsterdam #1", "Frankfurt #1"),
            "premium" to listOf("Los Angeles #1", "London #1", "Tokyo #1", "Singapore #1"), "streaming" to listOf("US Streaming #1")), names())
        // Canada, listed before, is gone from the last section's countries rather than kept with
        // an empty server list.
        assertTrue(vm.filterSectionByProtocol(app).last().countries.none { it.name == "Canada" })
        val dallas = VPNServerService.findServerById(ConnectVM.sections.value, 2)!!
        // Dallas does not offer the stored WireGuard, so choosing it switches the stored protocol
        // to its recommended OpenVPN and raises connectToVPN with Dallas selected; the call runs
        // on the UI thread.
        compose.runOnUiThread { vm.switchProtocolAndTryConnect(null, NavHostController(app), null, dallas.recommended_protocol, dallas) }
        assertEquals("OpenVPN", config.getString("SELECTED_PROTOCOL", null))
        assertEquals("Dallas #1" to true, ConnectVM.selectedServer.value?.name to ConnectVM.connectToVPN.value)
    }

    @Test
    fun untrustedWifiTriggersTheVpnOnlyWhenTheFeatureAndWifiAreOnAndTheServerCacheIsFresh() {
        signIn()
        // A null prepare result makes VpnService.prepare report consent as given, so a trigger can
        // start the tunnel without the consent screen.
        ShadowVpnService.setPrepareResult(null)
        ConnectVM(app).saveSectionsToLocalStorage(app, VPNServerService.getServerSectionList())
        config.edit().putString("SELECTED_PROTOCOL", "OpenVPN").commit()
        // Counts configs issued to this user; a VPN start asks for one, so the count is the number
        // of starts.
        fun issued() = server.issuedConfigs.count { it.email == email }
        // Each join clears one more condition than the one before; only the fourth, with the
        // feature on, Wi-Fi on, a fresh cache and no trusted network saved, may start the VPN.
        joinWifi("CafeWiFi", "aa:bb:cc:dd:ee:02")                     // feature off
        config.edit().putBoolean("TRUSTED_NETWORK_ENABLED", true).commit()
        joinWifi("CafeWiFi", "aa:bb:cc:dd:ee:02", wifiOn = false)     // Wi-Fi off
        // sections_time works as the cache's expiry: a millisecond ago counts as expired, a minute
        // ahead (below) as fresh.
        private.edit().putLong("sections_time", System.currentTimeMillis() - 1).commit()
        joinWifi("CafeWiFi", "aa:bb:cc:dd:ee:02")                     // server cache expired
        private.edit().putLong("sections_time", System.currentTimeMillis() + 60_000).commit()
        joinWifi("CafeWiFi", "aa:bb:cc:dd:ee:02")                     // no trusted network at all
        waitUntil("VPN started") { issued() == 1 && tunnelState is VpnConnectionState.Connecting }
        // The half-second pause gives any late trigger from the earlier joins time to ask for a
        // config, so a count still at one shows only the last join started the VPN.
        Thread.sleep(500)
        assertEquals(1, issued())
    }

    @Test
    fun splitTunnelExclusionsReachEachTunnel() {
        signIn()
        // Stored while the split-tunnel flag is still off, so the OpenVPN run shows the list
        // ignored.
        config.edit().putStringSet("SPLIT_TUNNELING_APPS", setOf("org.example.browser")).commit()
        val openVpn = VpnConfigurationData("Netherlands - Amsterdam #1", configuration("nl-ams-01", "OpenVPN"), "198.51.100.20", "OpenVPN", "u", "p")
        // connect starts the OpenVPN service; runOpenVpnService runs it as the system would and
        // returns it, so its allowed-apps set can be read.
        runBlocking { OpenVpnTunnel(app, noCallbacks).connect(openVpn, "nl-ams-01") }
        assertEquals(setOf(app.packageName), runOpenVpnService().mAllowedAppsVpn) // split tunnelling off
        config.edit().putBoolean("SPLIT_TUNNELING_ENABLED", true).commit()
        // Consent is given again so the WireGuard start gets past the permission check.
        ShadowVpnService.setPrepareResult(null)
        val text = configuration("nl-ams-01", "WireGuard")
        val tunnel = WireGuardTunnel(app, noCallbacks)
        // On this host the start fails with UNABLE_TO_START_VPN, as asserted; runCatching keeps
        // that failure, and the config the tunnel built before failing is what the rest checks.
        val error = runCatching { runBlocking { tunnel.connect(openVpn.copy(configuration = text, vpnType = "WireGuard"), "nl-ams-01") } }
        assertEquals("Failed to start WireGuard: UNABLE_TO_START_VPN", error.exceptionOrNull()?.message)
        // The built config is private, so reflection reads the wireGuardConfig field.
        val built = WireGuardTunnel::class.java.getDeclaredField("wireGuardConfig").apply { isAccessible = true }.get(tunnel) as Config
        val parsed = Config.parse(text.byteInputStream())
        // With the flag on, both the stored browser and the app's own package are excluded.
        assertEquals(setOf("org.example.browser", app.packageName), built.`interface`.excludedApplications)
        // Addresses, DNS servers, public key and peers match the config text as parsed, so the
        // exclusions are the only change the tunnel makes.
        assertEquals(parsed.`interface`.addresses to parsed.`interface`.dnsServers, built.`interface`.addresses to built.`interface`.dnsServers)
        assertEquals(parsed.`interface`.keyPair.publicKey, built.`interface`.keyPair.publicKey)
        assertEquals(parsed.peers, built.peers)
    }

    @Test
    fun openVpnStatesFlowThroughTheConnectionServiceAndItsErrorsReachTheCaller() {
        signIn()
        val service = GalviNixApp.vpnConnectionService
        val data = VpnConfigurationData("Netherlands - Amsterdam #1", configuration("nl-ams-01", "OpenVPN"), "198.51.100.20", "OpenVPN", "u", "p")
        // A non-null prepare result means consent is still needed, so connect fails with the
        // permission message.
        ShadowVpnService.setPrepareResult(Intent())
        assertEquals("VPN permission not granted", runBlocking { service.connect(data, "nl-ams-01") }.exceptionOrNull()?.message)
        ShadowVpnService.setPrepareResult(null)
        assertEquals("Unsupported VPN type: IKEv2", runBlocking { service.connect(data.copy(vpnType = "IKEv2"), "x") }.exceptionOrNull()?.message)
        // Drops every line starting with "remote ", so the config names no server.
        val noRemote = data.copy(configuration = data.configuration.lines().filterNot { it.startsWith("remote ") }.joinToString("\n"))
        // The tunnel's message comes back wrapped in the service's "Failed to start OpenVPN"
        // prefix.
        assertEquals("Failed to start OpenVPN: Invalid OpenVPN configuration: No remote server defined",
            runBlocking { service.connect(noRemote, "nl-ams-01") }.exceptionOrNull()?.message)
        // The failed start leaves the service in an Error state tagged OPENVPN.
        assertEquals(VpnType.OPENVPN, (tunnelState as VpnConnectionState.Error).vpnType)
        // With the full config, connect succeeds and the state reads Connecting straight away,
        // before the OpenVPN service has run.
        assertTrue(runBlocking { service.connect(data, "nl-ams-01") }.isSuccess)
        assertEquals(VpnConnectionState.Connecting(VpnType.OPENVPN, "Netherlands - Amsterdam #1"), tunnelState)
        // Running the service moves the state to Connected with the server's name, address and
        // protocol.
        runOpenVpnService()
        waitUntil("connected") { tunnelState == VpnConnectionState.Connected(VpnType.OPENVPN, "Netherlands - Amsterdam #1", "198.51.100.20", "OpenVPN") }
        // The system takes the VPN away: the engine stops and the service forgets the tunnel.
        engine!!.onRevoke()
        waitUntil("disconnected") { tunnelState == VpnConnectionState.Disconnected }
        // The state is already Disconnected, so disconnect finds no tunnel and returns that as a
        // failure.
        assertEquals("No active connection to disconnect", runBlocking { service.disconnect() }.exceptionOrNull()?.message)
    }
}
