/*
 * Runs a WireGuard tunnel through GoBackend and reports its lifecycle to TunnelCallbacks and to an
 * ongoing status notification. connect stores the pending configuration and id. connectWireGuard
 * then parses the config text, rebuilds its interface with the excluded apps, and raises a backend
 * tunnel object. That object's onStateChange publishes Connected on UP and clears all state on
 * DOWN. After a successful raise, a once-per-second statistics loop reports speed, and
 * disconnectWireGuard lowers the tunnel and clears every field whatever the outcome. The pending
 * fields must be set before the tunnel is raised, because the UP callback reads them.
 */
package com.galvinix.android.vpn.tunnel

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.galvinix.android.MainActivity
import com.galvinix.android.R
import com.galvinix.android.vpn.VpnConfigurationData
import com.galvinix.android.vpn.VpnType
import com.wireguard.android.backend.BackendException
import com.wireguard.android.backend.GoBackend
import com.wireguard.config.BadConfigException
import com.wireguard.config.Config
import com.wireguard.config.Interface
import java.io.BufferedReader
import java.io.StringReader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Holds at most one live backend tunnel at a time, tracked in wgBackendTunnel; the fields below
 * are read and written from IO coroutines and from backend state callbacks.
 */
class WireGuardTunnel(
    private val context: Context,
    private val callbacks: TunnelCallbacks
) : Tunnel {

    private val logTag = "WireGuardTunnel"
    private var backend: GoBackend? = null
    private var wgBackendTunnel: com.wireguard.android.backend.Tunnel? = null
    private var wireGuardConfig: Config? = null

    /**
     * Counters and timestamp of the previous statistics sample; null means no baseline yet, so the
     * next sample only records one.
     */
    private var lastRx: Long? = null
    private var lastTx: Long? = null
    private var lastTs: Long? = null
    private var speedJob: Job? = null

    /**
     * Derived from the channel id string's hashCode, so every notify and cancel call in this class
     * targets the same single notification.
     */
    private val vpnNotificationId = "galvinix_wireguard_status".hashCode()
    private val vpnNotificationChannelId = "galvinix_wireguard_status"

    /**
     * Set by connect and consumed by the UP callback, which clears both fields once it has
     * published the connected state.
     */
    private var pendingConfig: VpnConfigurationData? = null
    private var pendingConfigId: String? = null
    /**
     * Set on UP and read by the speed loop for the server name and address it shows; stays null
     * until the tunnel is up.
     */
    private var activeState: ActiveTunnelState? = null

    /**
     * Intentionally empty; all work begins in connect.
     */
    override fun start() {}

    /**
     * Cancels the speed loop and drops the baseline, so a later loop starts from a fresh sample
     * rather than a stale one.
     */
    private fun resetSpeed() {
        speedJob?.cancel()
        speedJob = null
        lastRx = null
        lastTx = null
        lastTs = null
        callbacks.onResetSpeed()
    }

    /**
     * Channels exist only on API 26 and later; an existing channel with this id is left as it is
     * rather than recreated.
     */
    private fun ensureNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager =
                ContextCompat.getSystemService(context, NotificationManager::class.java)
            if (notificationManager != null && notificationManager.getNotificationChannel(vpnNotificationChannelId) == null) {
                val channel = NotificationChannel(
                    vpnNotificationChannelId,
                    context.getString(R.string.channel_name_status),
                    NotificationManager.IMPORTANCE_LOW
                ).apply {
                    description = context.getString(R.string.channel_description_status)
                    setShowBadge(false)
                }
                notificationManager.createNotificationChannel(channel)
            }
        }
    }

    /**
     * Takes bytes per second, converts to bits and picks decimal units. For example, 2_500_000 B/s
     * becomes 20_000_000 b, which gives "20 Mb/s". An input of 150_000 B/s becomes 1_200_000 b,
     * which gives "1.2 Mb/s". The one-decimal form uses the default locale's separator.
     */
    private fun formatSpeed(bps: Long): String {
        val b = bps * 8
        return when {
            b >= 1_000_000_000L -> {
                val gb = b / 1_000_000_000.0
                if (gb >= 10) "${gb.toInt()} Gb/s" else "%.1f Gb/s".format(gb)
            }
            b >= 1_000_000L -> {
                val mb = b / 1_000_000.0
                if (mb >= 10) "${mb.toInt()} Mb/s" else "%.1f Mb/s".format(mb)
            }
            b >= 1_000L -> {
                val kb = b / 1000.0
                if (kb >= 10) "${kb.toInt()} Kb/s" else "%.1f Kb/s".format(kb)
            }
            else -> "$b b/s"
        }
    }

    private fun showNotification(serverName: String, serverIp: String, rxBps: Long? = null, txBps: Long? = null, isConnected: Boolean = true) {
        ensureNotificationChannel()
        val notificationManager = NotificationManagerCompat.from(context)
        val displayName = serverName.ifBlank { context.getString(R.string.app_name) }

        // A speed line is built only when both rates are given; a single rate is ignored.
        val speedLine = if (rxBps != null && txBps != null) {
            context.getString(R.string.wireguard_speed_line, formatSpeed(rxBps), formatSpeed(txBps))
        } else {
            null
        }

        // Connected with speeds shows the speed line, connected without speeds shows the plain
        // connected text, and anything else shows connecting.
        val contentLine = when {
            isConnected && speedLine != null -> speedLine
            isConnected -> context.getString(R.string.state_connected)
            else -> context.getString(R.string.state_connecting)
        }
        val title = if (isConnected) {
            context.getString(R.string.wireguard_connected_notification, displayName)
        } else {
            "${context.getString(R.string.state_connecting)} - $displayName"
        }

        val contentIntent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        // Request code 0 with FLAG_UPDATE_CURRENT means every call reuses and refreshes the same
        // PendingIntent.
        val pendingIntent = PendingIntent.getActivity(
            context, 0, contentIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val builder = NotificationCompat.Builder(context, vpnNotificationChannelId)
            .setSmallIcon(if (isConnected) R.drawable.ic_notification else R.drawable.ic_notification_monochrome)
            .setContentTitle(title)
            .setContentText(contentLine)
        if (speedLine != null && isConnected) {
            builder.setStyle(NotificationCompat.BigTextStyle().bigText(speedLine))
        }
        val notification = builder
            .setContentIntent(pendingIntent)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()
        // Reusing the fixed id replaces the previous notification instead of stacking new ones,
        // and setOnlyAlertOnce keeps the per-second updates silent.
        notificationManager.notify(vpnNotificationId, notification)
    }

    private fun cancelNotification() {
        NotificationManagerCompat.from(context).cancel(vpnNotificationId)
    }

    override suspend fun connect(configuration: VpnConfigurationData, configId: String) {
        // Stored before connecting because the backend's UP callback reads these fields, not the
        // arguments.
        pendingConfig = configuration
        pendingConfigId = configId
        connectWireGuard(configuration)
    }

    override suspend fun disconnect() = disconnectWireGuard()

    private suspend fun connectWireGuard(config: VpnConfigurationData) {
        kotlinx.coroutines.withContext(Dispatchers.IO) {
            try {
                // Created lazily and reused across connects until disconnectWireGuard sets it to
                // null.
                if (backend == null) {
                    backend = GoBackend(context)
                }
                // Shown before parsing so that every failure path below can cancel it.
                showNotification(config.displayName, config.serverIp, isConnected = false)
                val reader = BufferedReader(StringReader(config.configuration))
                val parsedConfig = Config.parse(reader)
                val prefs = context.getSharedPreferences("ConfigSharedPreference", Context.MODE_PRIVATE)
                val splitTunnelEnabled = prefs.getBoolean("SPLIT_TUNNELING_ENABLED", false)
                val excludedApps = if (splitTunnelEnabled) {
                    // Copied into a new set so that adding this app's package does not modify the
                    // set returned by SharedPreferences.
                    prefs.getStringSet("SPLIT_TUNNELING_APPS", emptySet())?.toMutableSet() ?: mutableSetOf()
                } else {
                    mutableSetOf<String>()
                }
                // This app itself is always kept outside the tunnel.
                val packageName = context.packageName
                excludedApps.add(packageName)
                val originalInterface = parsedConfig.`interface`
                // Interface is rebuilt rather than edited. Only the private key, addresses, DNS
                // servers, search domains, listen port and MTU are carried over, and the
                // application lists come solely from excludedApps.
                val newInterfaceBuilder = Interface.Builder()
                    .parsePrivateKey(originalInterface.keyPair.privateKey.toBase64())
                originalInterface.addresses.forEach { address ->
                    newInterfaceBuilder.addAddress(address)
                }
                originalInterface.dnsServers.forEach { dnsServer ->
                    newInterfaceBuilder.addDnsServer(dnsServer)
                }
                originalInterface.dnsSearchDomains.forEach { domain ->
                    newInterfaceBuilder.addDnsSearchDomain(domain)
                }
                excludedApps.forEach { app ->
                    newInterfaceBuilder.excludeApplication(app)
                }
                originalInterface.listenPort.ifPresent { newInterfaceBuilder.setListenPort(it) }
                originalInterface.mtu.ifPresent { newInterfaceBuilder.setMtu(it) }
                val updatedInterface = newInterfaceBuilder.build()
                val configBuilder = Config.Builder()
                    .setInterface(updatedInterface)
                // Peers are copied unchanged; only the interface differs from the parsed text.
                parsedConfig.peers.forEach { peer ->
                    configBuilder.addPeer(peer)
                }
                val updatedConfig = configBuilder.build()
                wireGuardConfig = updatedConfig
                // Characters outside the allowed set become underscores and the result is cut to
                // 15 characters; for example, "My Server #1" becomes "My_Server__1".
                val sanitizedTunnelName = config.displayName.replace(Regex("[^a-zA-Z0-9_=+.-]"), "_").take(15)
                val backendTunnel = object : com.wireguard.android.backend.Tunnel {
                    override fun getName(): String = sanitizedTunnelName
                    override fun onStateChange(newState: com.wireguard.android.backend.Tunnel.State) {
                        when (newState) {
                            com.wireguard.android.backend.Tunnel.State.UP -> {
                                // Acts only while a pending config exists, so an UP arriving after
                                // the fields were cleared publishes nothing twice.
                                val cfg = pendingConfig
                                if (cfg != null) {
                                    // An absent id is reported as an empty string.
                                    val cfgId = pendingConfigId ?: ""
                                    val state = ActiveTunnelState(VpnType.WIREGUARD, cfgId, cfg.displayName, cfg.serverIp, cfg.vpnType)
                                    activeState = state
                                    callbacks.onActiveState(state)
                                    callbacks.onStateChanged(
                                        com.galvinix.android.vpn.VpnConnectionState.Connected(VpnType.WIREGUARD, cfg.displayName, cfg.serverIp, cfg.vpnType)
                                    )
                                    showNotification(cfg.displayName, cfg.serverIp, isConnected = true)
                                    pendingConfig = null
                                    pendingConfigId = null
                                }
                            }
                            // DOWN can also come from the backend without a call to disconnect, so
                            // it clears everything itself. A tunnel that a newer connect has
                            // replaced goes DOWN before the new one comes UP; its DOWN is ignored,
                            // so it cannot clear the new pending config.
                            com.wireguard.android.backend.Tunnel.State.DOWN -> if (wgBackendTunnel === this) {
                                callbacks.onStateChanged(com.galvinix.android.vpn.VpnConnectionState.Disconnected)
                                resetSpeed()
                                pendingConfig = null
                                pendingConfigId = null
                                activeState = null
                                cancelNotification()
                            }
                            else -> { }
                        }
                    }
                }
                // Assigned before setState so the DOWN callback's identity check recognises this
                // tunnel, and so the speed loop can find it.
                wgBackendTunnel = backendTunnel
                // If the VPN service cannot be started yet, wait briefly and try once more.
                val maxRetries = 1
                // At most two attempts. Only UNABLE_TO_START_VPN on the first attempt is retried
                // after 300 ms, and any other reason, or a second failure, is rethrown at once.
                for (attempt in 0..maxRetries) {
                    try {
                        backend!!.setState(backendTunnel, com.wireguard.android.backend.Tunnel.State.UP, updatedConfig)
                        break
                    } catch (e: BackendException) {
                        if (e.reason == BackendException.Reason.UNABLE_TO_START_VPN && attempt < maxRetries) {
                            delay(300)
                            continue
                        }
                        throw e
                    }
                }
                // Reached only when setState returned without throwing.
                startWireGuardSpeedUpdates()
            } catch (e: BadConfigException) {
                cancelNotification()
                throw Exception("Failed to parse WireGuard configuration: ${e.message}", e)
            } catch (e: BackendException) {
                cancelNotification()
                // Falls back to the reason when the backend exception has no message.
                throw Exception("Failed to start WireGuard: ${e.message ?: e.reason.toString()}", e)
            } catch (e: Exception) {
                cancelNotification()
                throw Exception("Failed to start WireGuard: ${e.message}", e)
            }
        }
    }

    private fun startWireGuardSpeedUpdates() {
        speedJob?.cancel()
        lastRx = null
        lastTx = null
        lastTs = null
        // Runs in its own scope, not the caller's, and keeps polling until either field becomes
        // null or the job is cancelled.
        speedJob = CoroutineScope(Dispatchers.IO).launch {
            while (wgBackendTunnel != null && backend != null) {
                try {
                    val currentStats = backend!!.getStatistics(wgBackendTunnel!!)
                    val now = System.currentTimeMillis()
                    val rx = currentStats.totalRx()
                    val tx = currentStats.totalTx()
                    val prevRx = lastRx
                    val prevTx = lastTx
                    val prevTs = lastTs
                    // The first pass only records a baseline. If rx grew from 1_000_000 to
                    // 1_500_000 over 1000 ms, the rate is 500_000 B/s.
                    if (prevRx != null && prevTx != null && prevTs != null && now > prevTs) {
                        val deltaMs = now - prevTs
                        if (deltaMs > 0) {
                            // Bytes per second since the previous sample.
                            val rxBps = ((rx - prevRx) * 1000 / deltaMs).coerceAtLeast(0L)
                            val txBps = ((tx - prevTx) * 1000 / deltaMs).coerceAtLeast(0L)
                            callbacks.onSpeed(rxBps, txBps)
                            // The notification is refreshed only after UP has set activeState;
                            // before that, only the callback receives speeds.
                            val state = activeState
                            if (state != null) {
                                showNotification(state.serverName, state.serverIp, rxBps, txBps, isConnected = true)
                            }
                        }
                    }
                    lastRx = rx
                    lastTx = tx
                    lastTs = now
                } catch (e: Exception) {
                    Log.w(logTag, "startWireGuardSpeedUpdates: speed loop failed", e)
                }
                // Outside the try, so cancellation thrown here ends the loop and skips the reset
                // below.
                delay(1000)
            }
            // Runs only when the loop condition fails because a field was cleared.
            callbacks.onResetSpeed()
        }
    }

    /**
     * The finally block clears all state even if lowering the tunnel throws. The DOWN callback may
     * clear the same fields as well, which only repeats the same resets.
     */
    private suspend fun disconnectWireGuard() {
        kotlinx.coroutines.withContext(Dispatchers.IO) {
            try {
                val bt = wgBackendTunnel
                val be = backend
                if (bt != null && be != null) {
                    be.setState(bt, com.wireguard.android.backend.Tunnel.State.DOWN, null)
                }
            } catch (e: Exception) {
                throw Exception("Failed to disconnect WireGuard: ${e.message}", e)
            } finally {
                resetSpeed()
                // Clearing this makes later callbacks from the old tunnel fail the identity check
                // and ends the speed loop's condition.
                wgBackendTunnel = null
                wireGuardConfig = null
                pendingConfig = null
                pendingConfigId = null
                activeState = null
                cancelNotification()
                // Dropped so the next connect creates a new GoBackend.
                backend = null
            }
        }
    }
}
