/*
 * Drives the connect screen and the server list. Connection state, selected server and server
 * sections live in companion-level flows, so both screens' ViewModels share them, while
 * per-instance flows carry the state text, speeds and elapsed time. Start-up loads the
 * subscription and cached sections and picks a server; initialize and registerBroadcastReceiver
 * then attach to the tunnel's flows and to the broadcast status path. A connect passes through
 * onConnectClickValidation, which may divert to Go Premium, then onServerSelect, which fetches the
 * configuration and hands it to ConnectClickJob. A server-list choice arrives as selectedServer
 * plus the connectToVPN request.
 */
package com.galvinix.android.modules.connect

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import com.galvinix.android.GalviNixApp
import com.galvinix.android.dto.ConnectServerDto
import com.galvinix.android.enums.VPNState
import com.galvinix.android.models.GalviNixServer
import com.galvinix.android.models.SelectServerSection
import com.galvinix.android.models.SubscriptionInfo
import com.galvinix.android.modules.VM
import com.galvinix.android.modules.feedback.ConnectionFeedbackVM
import com.galvinix.android.routes.AppRoutes
import com.galvinix.android.services.AuthServices
import com.galvinix.android.services.ConnectServerService
import com.galvinix.android.services.VPNServerService
import com.galvinix.android.thirdparty.QonversionFacade
import com.galvinix.android.vpn.VpnConnectionService
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

class ConnectVM(internal val application: Application) : AndroidViewModel(application) {

    val TAG = "ConnectVM"

    /**
     * The connection state, the selection and the server list are shared by every ConnectVM (the
     * connect screen's and the server list's).
     */
    companion object {
        /**
         * This starts at NOPROCESS once per process. As companion state, it outlives any single
         * ViewModel being cleared.
         */
        val vpnState = MutableStateFlow(VPNState.NOPROCESS)
        val selectedServer = MutableStateFlow<GalviNixServer?>(null)
        // A one-shot request from the server list: the connect screen connects to selectedServer.
        val connectToVPN = MutableStateFlow(false)
        /**
         * True when a new server was chosen while already connected. onDisconnectClick sets it
         * back to false.
         */
        val isReconnecting = MutableStateFlow(false)
        val sections = MutableStateFlow<List<SelectServerSection>>(emptyList())
        val serversLoading = MutableStateFlow(false)
        val favoriteServerIDs = MutableStateFlow<Set<Int>>(emptySet())

        private var hasUserSelectedServer = false
        val userHasSelectedServer: Boolean get() = hasUserSelectedServer
        fun setUserHasSelectedServer(value: Boolean) {
            hasUserSelectedServer = value
        }

        // When the running connection started; 0 while there is none.
        private var connectionStartedAtMs = 0L

        /** The user picked this server, so a server list refresh no longer replaces the selection. */
        fun serverDidSelected(server: GalviNixServer) {
            // Only the flag changes here; selectedServer is left as it is.
            Log.d("ConnectVM", "serverDidSelected: ${server.name}")
            setUserHasSelectedServer(true)
        }
    }

    val authServices = AuthServices()
    /**
     * Read from the application on every access. Application.onCreate has already set it before
     * any ViewModel exists.
     */
    val vpnConnectionService: VpnConnectionService get() = GalviNixApp.vpnConnectionService

    /**
     * Each ConnectVM fills its own copies of the state name and speed texts.
     */
    val state = MutableStateFlow("")
    val byteIn = MutableStateFlow("")
    val byteOut = MutableStateFlow("")
    val duration = MutableStateFlow("00:00:00")
    val subscriptionInfo = MutableStateFlow<SubscriptionInfo?>(null)

    /**
     * The per-instance start time that the duration ticker reads. A value of 0 shows no new time,
     * and clearConnectionStartTime resets it together with the shared start.
     */
    var connectionStartTimeMs = 0L

    /**
     * The configuration fetch in progress, kept so that a new connect or the disconnect button can
     * cancel it.
     */
    private var connectJob: Job? = null
    private var collecting = false
    private var receiverRegistered = false

    // The older status path: a broadcast with the state text, byteIn, byteOut and duration.
    private val statusReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent is ignored. Missing byte extras become empty strings, while a missing
            // state is passed on as null.
            if (intent == null) return
            // ReceiverUpdate runs as a coroutine in viewModelScope on the main dispatcher, not
            // inside the broadcast callback.
            viewModelScope.launch {
                ReceiverUpdate(
                    this@ConnectVM,
                    intent.getStringExtra("state"),
                    intent.getStringExtra("byteIn").orEmpty(),
                    intent.getStringExtra("byteOut").orEmpty(),
                    intent.getStringExtra("duration").orEmpty()
                ).run()
            }
        }
    }

    /** Subscription, favourites, the cached server list and a selection if there is none. */
    val init: () -> Any = {
        try {
            // The stored subscription is read first so that the locked-server checks in
            // applyFavoritesAndSelect see it.
            subscriptionInfo.value = authServices.getSubscriptionStatus(application)
            // Sections are shared, so the cache is decoded only when no other ConnectVM has filled
            // them yet. A malformed cache throws into the catch below and leaves them empty.
            if (sections.value.isEmpty()) {
                val cached = application.getSharedPreferences("PrivateSharedPreference", Context.MODE_PRIVATE)
                    .getString("sections", null)
                if (!cached.isNullOrEmpty()) {
                    sections.value = Json.decodeFromString(ListSerializer(SelectServerSection.serializer()), cached)
                }
            }
            // Passing true keeps a server that is already chosen; only an empty selection is
            // filled.
            applyFavoritesAndSelect(true)
        } catch (e: Exception) {
            Log.d(TAG, "init: $e")
        }
    }

    init {
        // This block runs after every property declared above it, including init. A property
        // declared after the block would still be null here, so init must stay above it.
        init()
    }

    /** Follows the tunnel: state, speeds, and the connection time, ticking every second while connected. */
    fun initialize(context: Context) {
        // Guards against collecting the same flows twice when this is called again.
        if (collecting) return
        collecting = true
        viewModelScope.launch { vpnConnectionService.connectionState.collect(ConnectionStateCollector(this@ConnectVM)) }
        viewModelScope.launch { vpnConnectionService.downloadSpeed.collect(ByteInCollector(this@ConnectVM)) }
        viewModelScope.launch { vpnConnectionService.uploadSpeed.collect(ByteOutCollector(this@ConnectVM)) }
        // collectLatest cancels the loop whenever vpnState emits a new value. Since current never
        // changes inside the loop, the loop ends only through that cancellation, at delay.
        viewModelScope.launch {
            vpnState.collectLatest { current ->
                while (current == VPNState.CONNECTED) {
                    // Until a start time is set, the last duration text stays on screen.
                    if (connectionStartTimeMs > 0) {
                        duration.value = formatDuration(System.currentTimeMillis() - connectionStartTimeMs)
                    }
                    delay(1000)
                }
            }
        }
    }

    fun registerBroadcastReceiver(context: Context) {
        if (receiverRegistered) return
        // The receiver is registered on the application, not the passed context, so it stays valid
        // across activity changes. onCleared removes it.
        ContextCompat.registerReceiver(
            application, statusReceiver, IntentFilter("connectionState"), ContextCompat.RECEIVER_NOT_EXPORTED
        )
        receiverRegistered = true
    }

    override fun onCleared() {
        // The guard matters because unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        if (receiverRegistered) application.unregisterReceiver(statusReceiver)
        super.onCleared()
    }

    /** Subscription status and the server list, from the API (the app content is refreshed at app start). */
    fun refreshAppData(context: Context) {
        // A refresh already running makes later calls return at once.
        if (serversLoading.value) return
        serversLoading.value = true
        viewModelScope.launch(Dispatchers.IO) {
            // These steps run in order on the IO thread: the refresh call finishes before the
            // status is read back, and both finish before the server list update.
            authServices.refreshSubscriptionStatus(application)
            subscriptionInfo.value = authServices.getSubscriptionStatus(application)
            updateServersFromApi()
        }
    }

    /**
     * The sections with only the servers that offer the chosen protocol ("" = Optimal keeps all),
     * led by the user's "Favorite" section.
     */
    fun filterSectionByProtocol(context: Context): List<SelectServerSection> {
        val protocol = context.getSharedPreferences("ConfigSharedPreference", Context.MODE_PRIVATE)
            .getString("SELECTED_PROTOCOL", "").orEmpty()
        // With no sections yet, the result is an empty list, without even the Favorite section.
        if (sections.value.isEmpty()) return emptyList()
        // Countries left with no matching server are dropped, but a section stays even when all
        // its countries go. Example: with "WireGuard" chosen, a server whose vpn_type holds
        // "wireguard" matches, because the comparison ignores case.
        val filtered = sections.value.map { section ->
            section.copy(section.countries.map { country ->
                country.copy(country.vpn_servers.filter { server ->
                    protocol.isEmpty() || server.vpn_type.any { it.equals(protocol, ignoreCase = true) }
                })
            }.filter { it.vpn_servers.isNotEmpty() })
        }
        // The Favorite section is built from the filtered list, so it also holds only servers
        // offering the chosen protocol.
        return listOf(VPNServerService.getFavoriteServerSection(context, filtered)) + filtered
    }

    /** Connect button: a server must be chosen, and a locked one needs a subscription. */
    fun onConnectClickValidation(context: Context, navController: NavController) {
        val server = selectedServer.value
        if (server == null) {
            VM.openDialog("Please select a server first")
            return
        }
        // A locked server needs an active subscription or a Qonversion entitlement. Missing
        // subscription info counts as expired.
        if (server.is_locked && isSubscriptionExpired(subscriptionInfo.value) && !QonversionFacade.hasEntitlement()) {
            navController.navigate(AppRoutes.GoPremium.route)
            return
        }
        onServerSelect(context, navController)
    }

    /** Fetches the selected server's configuration for the protocol in use, then connects to it. */
    fun onServerSelect(context: Context, navController: NavController) {
        // With no selection nothing happens; onConnectClickValidation has already checked this.
        val server = selectedServer.value ?: return
        // The chosen protocol, or the server's recommended one for "Optimal".
        val protocol = application.getSharedPreferences("ConfigSharedPreference", Context.MODE_PRIVATE)
            .getString("SELECTED_PROTOCOL", "").orEmpty().ifEmpty { server.recommended_protocol }
        // The screen shows the configuration-loading state at once, before the fetch starts.
        vpnState.value = VPNState.GET_CONFIG
        state.value = "GET_CONFIG"
        // Only one attempt runs at a time, so a second tap cancels a fetch still in progress.
        connectJob?.cancel()
        connectJob = viewModelScope.launch(Dispatchers.IO) {
            val configuration = try {
                fetchApiData(protocol)
            } catch (e: Error) {
                // The configuration request throws Error on any network or reply failure.
                Log.e(TAG, "onServerSelect: ", e)
                null
            }
            // A cancel from the disconnect button ends the attempt here, before the tunnel starts.
            ensureActive()
            if (configuration == null) {
                vpnState.value = VPNState.DISCONNECTED
                state.value = "DISCONNECTED"
                VM.openDialog("Can't connect to VPN\nError: the server configuration could not be loaded")
                return@launch
            }
            // versionName may be null, in which case an empty string is sent.
            val appVersion = application.packageManager.getPackageInfo(application.packageName, 0).versionName ?: ""
            // From this point a cancel no longer interrupts: once the tunnel start begins, it runs
            // to completion.
            withContext(NonCancellable) {
                ConnectClickJob(this@ConnectVM, application, server, appVersion, configuration.configuration, protocol).run()
            }
        }
    }

    /** Disconnect button, and cancel while connecting. */
    fun onDisconnectClick(context: Context) {
        ConnectionFeedbackVM.init(context)
        isReconnecting.value = false
        // This cancel stops only a fetch that has not yet passed ensureActive. A ConnectClickJob
        // that is already running is NonCancellable and keeps going.
        connectJob?.cancel()
        viewModelScope.launch(Dispatchers.IO) {
            // No tunnel yet (the configuration was still loading): only the screen goes back.
            if (vpnConnectionService.disconnect().isFailure) {
                vpnState.value = VPNState.DISCONNECTED
                state.value = "DISCONNECTED"
            }
        }
    }

    /**
     * Server list choice: a locked server without a subscription leads to Go Premium. Otherwise a
     * protocol the server does not offer is switched to serverProtocol, and the connect screen
     * connects to server.
     */
    fun switchProtocolAndTryConnect(
        keyboard: SoftwareKeyboardController?,
        navController: NavController,
        expectedSubscription: SubscriptionInfo?,
        serverProtocol: String,
        server: GalviNixServer
    ) {
        keyboard?.hide()
        // The list closes before any other navigation, so Go Premium, when needed, opens over the
        // connect screen rather than over the list.
        navController.popBackStack()
        // This is the same rule as onConnectClickValidation, but checked against the subscription
        // the caller passes in.
        if (server.is_locked && isSubscriptionExpired(expectedSubscription) && !QonversionFacade.hasEntitlement()) {
            navController.navigate(AppRoutes.GoPremium.route)
            return
        }
        val prefs = application.getSharedPreferences("ConfigSharedPreference", Context.MODE_PRIVATE)
        val protocol = prefs.getString("SELECTED_PROTOCOL", "").orEmpty()
        // Only a specific protocol is replaced; Optimal (empty) never is. Example: with WireGuard
        // chosen, a server whose vpn_type is ["OpenVPN"] and serverProtocol "OpenVPN", the
        // preference becomes "OpenVPN".
        if (protocol.isNotEmpty() && serverProtocol.isNotEmpty() && server.vpn_type.none { it.equals(protocol, ignoreCase = true) }) {
            prefs.edit().putString("SELECTED_PROTOCOL", serverProtocol).apply()
        }
        // Read before selectedServer changes, so true means the switch happens over a live
        // connection.
        isReconnecting.value = vpnState.value == VPNState.CONNECTED
        selectedServer.value = server
        saveSelectedServer(server)
        // Set last, after the selection is stored and saved, so the connect screen finds the new
        // server in place when it acts on the request.
        connectToVPN.value = true
    }

    /**
     * The first call after a clear records the current time, and later calls return that same
     * time. Because the field is in the companion, every ConnectVM gets the same start.
     */
    fun markConnectionStarted(): Long {
        if (connectionStartedAtMs == 0L) connectionStartedAtMs = System.currentTimeMillis()
        return connectionStartedAtMs
    }

    fun clearConnectionStartTime() {
        connectionStartedAtMs = 0L
        connectionStartTimeMs = 0L
    }

    /** Counts the connection on the account (user/connect-server). */
    fun incrementConnectionCount(context: Context, dto: ConnectServerDto) {
        // A failed count is only logged; nothing is retried or returned.
        val response = ConnectServerService().connectServer(dto)
        if (!response.success) Log.d(TAG, "incrementConnectionCount failed")
    }

    /** e.g. 12300.0 -> "12.3 Kbit/s". */
    fun formatBits(bits: Double): String {
        val units = listOf("bit/s", "Kbit/s", "Mbit/s", "Gbit/s")
        var value = bits
        var unit = 0
        // The value is divided by 1000 until it drops below 1000 or reaches Gbit/s. Example: 999.9
        // stays at unit 0 and prints "999 bit/s", truncated. 2.5e12 stops at Gbit/s and prints
        // "2500.0 Gbit/s".
        while (value >= 1000 && unit < units.lastIndex) {
            value /= 1000
            unit++
        }
        return if (unit == 0) "${value.toLong()} ${units[0]}" else String.format(Locale.US, "%.1f %s", value, units[unit])
    }

    /** The cache the Wi-Fi receiver connects from: the sections and their expiry (12 h). */
    fun saveSectionsToLocalStorage(context: Context, list: List<SelectServerSection>) {
        // The stored expiry is the current time plus 12 × 60 × 60 × 1000 = 43,200,000 ms.
        context.getSharedPreferences("PrivateSharedPreference", Context.MODE_PRIVATE).edit()
            .putString("sections", Json.encodeToString(ListSerializer(SelectServerSection.serializer()), list))
            .putLong("sections_time", System.currentTimeMillis() + 12 * 60 * 60 * 1000L)
            .apply()
    }

    /**
     * A locked default is swapped for a free server when the user has no subscription. The server
     * already selected is returned as it is, so the selection does not change for the same id.
     */
    fun resolveDefaultForUser(server: GalviNixServer, list: List<SelectServerSection>): GalviNixServer? {
        // The fallback is passed the locked server's countryCode. Its result may be null, and then
        // this returns null.
        val resolved = if (server.is_locked && isSubscriptionExpired(subscriptionInfo.value) && !QonversionFacade.hasEntitlement()) {
            VPNServerService.pickFreeFallbackServer(list, server.countryCode)
        } else {
            server
        }
        val current = selectedServer.value
        // On a matching id the existing instance is returned, so selectedServer does not take a
        // different object for the same server.
        return if (current != null && resolved != null && current.id == resolved.id) current else resolved
    }

    fun saveSelectedServer(server: GalviNixServer) {
        application.getSharedPreferences("PrivateSharedPreference", Context.MODE_PRIVATE).edit()
            .putString("selected_server", Json.encodeToString(GalviNixServer.serializer(), server))
            .apply()
    }

    /**
     * Reloads the favourites. Unless the selection is kept, selects the saved server, else the
     * default server, else the first free one.
     */
    fun applyFavoritesAndSelect(keepSelection: Boolean) {
        favoriteServerIDs.value = VPNServerService.getFavoriteServerIDs(application)
        if (keepSelection && selectedServer.value != null) return
        // A stored selection wins over the default. It is taken as stored, without the
        // locked-server check that the default goes through.
        val saved = application.getSharedPreferences("PrivateSharedPreference", Context.MODE_PRIVATE)
            .getString("selected_server", null)
            ?.let { Json.decodeFromString(GalviNixServer.serializer(), it) }
        // This runs before defaultServer() is read below.
        VPNServerService.updateDefaultServer()
        val server = saved
            ?: VPNServerService.findServerById(sections.value, VPNServerService.defaultServer())
                ?.let { resolveDefaultForUser(it, sections.value) }
            ?: VPNServerService.pickFreeFallbackServer(sections.value)
        // The flow is set only when the id differs, so a reload that finds the current server
        // leaves it untouched.
        if (server != null && server.id != selectedServer.value?.id) selectedServer.value = server
    }

    private fun isSubscriptionExpired(info: SubscriptionInfo?): Boolean =
        info?.subscription?.isSubscriptionExpired() != false

    private fun formatDuration(ms: Long): String {
        // Negative spans count as zero. Example: 3,723,000 ms becomes 3723 s and prints
        // "01:02:03". Past 99 hours the hour field grows beyond two digits.
        val seconds = ms.coerceAtLeast(0) / 1000
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60)
    }
}
