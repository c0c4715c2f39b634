/*
 * Drives an OpenVPN connection through the ics-openvpn library and reports its progress to
 * TunnelCallbacks. start() registers the library's status listeners once. connect() stores the
 * requested configuration and id, parses the config text into a VpnProfile, saves that profile
 * with ProfileManager and starts OpenVPNService. The state listener maps library levels to
 * Connecting, Connected or Disconnected, and clears the stored request once the connection is up
 * or down. disconnect() binds to the service to call stopVPN, also sends a disconnect intent, and
 * then clears the same three nullable fields that the listener and connect() share.
 */
package com.galvinix.android.vpn.tunnel

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.IBinder
import android.util.Log
import com.galvinix.android.R
import com.galvinix.android.vpn.VpnConfigurationData
import com.galvinix.android.vpn.VpnConnectionState
import com.galvinix.android.vpn.VpnType
import de.blinkt.openvpn.VpnProfile
import de.blinkt.openvpn.core.ConfigParser
import de.blinkt.openvpn.core.ConnectionStatus
import de.blinkt.openvpn.core.IOpenVPNServiceInternal
import de.blinkt.openvpn.core.OpenVPNService
import de.blinkt.openvpn.core.ProfileManager
import de.blinkt.openvpn.core.VpnStatus
import java.io.StringReader
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * [Tunnel] implementation backed by the ics-openvpn library.
 */
class OpenVpnTunnel(
    private val context: Context,
    private val callbacks: TunnelCallbacks,
) : Tunnel {

    private val logTag = "OpenVpnTunnel"

    /**
     * currentProfile is the profile last handed to the service. pendingConfig and pendingConfigId
     * hold the latest connect() request until the library reports connected or not connected, or
     * until disconnect() runs.
     */
    private var currentProfile: VpnProfile? = null
    private var pendingConfig: VpnConfigurationData? = null
    private var pendingConfigId: String? = null

    /**
     * These fields also act as the guard in start(), so a second call returns early instead of
     * registering duplicate listeners with VpnStatus.
     */
    private var stateListener: VpnStatus.StateListener? = null
    private var byteCountListener: VpnStatus.ByteCountListener? = null

    /** Register OpenVPN status listeners. Does nothing if they are already registered. */
    override fun start() {
        if (stateListener != null) return

        val sl = object : VpnStatus.StateListener {
            override fun updateState(
                state: String?,
                logmessage: String?,
                localizedResId: Int,
                level: ConnectionStatus,
                intent: Intent?,
            ) {
                // Any level not listed falls to the else branch and sends no callback.
                when (level) {
                    ConnectionStatus.LEVEL_CONNECTED -> {
                        val cfg = pendingConfig
                        // The stored request takes priority. Once an earlier connected event has
                        // cleared it, the name and server come from currentProfile. With neither
                        // set, the state carries the name "OpenVPN", server IP "" and protocol
                        // "OpenVPN".
                        val activeState = if (cfg != null) {
                            ActiveTunnelState(
                                VpnType.OPENVPN,
                                pendingConfigId ?: "",
                                cfg.displayName,
                                cfg.serverIp,
                                cfg.vpnType,
                            )
                        } else {
                            val p = currentProfile
                            ActiveTunnelState(
                                VpnType.OPENVPN,
                                pendingConfigId ?: "",
                                p?.mName ?: "OpenVPN",
                                p?.mServerName ?: "",
                                "OpenVPN",
                            )
                        }
                        // onActiveState runs before onStateChanged, and the pending fields are
                        // cleared only after both calls.
                        callbacks.onActiveState(activeState)
                        callbacks.onStateChanged(
                            VpnConnectionState.Connected(
                                VpnType.OPENVPN,
                                activeState.serverName,
                                activeState.serverIp,
                                activeState.protocol,
                            )
                        )
                        pendingConfig = null
                        pendingConfigId = null
                    }
                    // This branch clears all three fields, so a later connected event with nothing
                    // stored reports the default names.
                    ConnectionStatus.LEVEL_NOTCONNECTED -> {
                        callbacks.onStateChanged(VpnConnectionState.Disconnected)
                        callbacks.onResetSpeed()
                        pendingConfig = null
                        pendingConfigId = null
                        currentProfile = null
                    }
                    ConnectionStatus.LEVEL_START,
                    ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET,
                    ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED,
                    ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT -> {
                        // Connecting carries the requested display name, or "OpenVPN" when no
                        // request is stored.
                        val cfg = pendingConfig
                        callbacks.onStateChanged(
                            VpnConnectionState.Connecting(
                                VpnType.OPENVPN,
                                cfg?.displayName ?: "OpenVPN",
                            )
                        )
                    }
                    else -> { /* other states are ignored */ }
                }
            }

            override fun setConnectedVPN(uuid: String) {}
        }

        // Only the two difference arguments reach onSpeed; the first two are ignored.
        val bcl = VpnStatus.ByteCountListener { _, _, diffIn, diffOut ->
            callbacks.onSpeed(diffIn, diffOut)
        }

        stateListener = sl
        byteCountListener = bcl

        VpnStatus.addStateListener(sl)
        VpnStatus.addByteCountListener(bcl)
    }

    // ── Tunnel interface ──────────────────────────────────────────────────────

    override suspend fun connect(configuration: VpnConfigurationData, configId: String) {
        // These are stored before the service starts so that the state listener can label
        // Connecting and Connected with the requested name and server.
        pendingConfig = configuration
        pendingConfigId = configId
        connectOpenVpn(configuration)
    }

    override suspend fun disconnect() {
        disconnectOpenVpn()
    }

    // ── OpenVPN implementation ────────────────────────────────────────────────

    private suspend fun connectOpenVpn(config: VpnConfigurationData) = withContext(Dispatchers.IO) {
        try {
            // The raw configuration text is parsed first, and convertProfile builds the VpnProfile
            // that the fields below then override.
            val cp = ConfigParser().also { it.parseConfig(StringReader(config.configuration)) }
            val vp = cp.convertProfile().also { p ->
                p.mName = config.displayName
                p.mProfileCreator = context.packageName
                p.mUsername = config.username
                p.mPassword = config.password

                // The split tunneling settings are read on every connect, so a change takes effect
                // at the next connection.
                val prefs = context.getSharedPreferences("ConfigSharedPreference", Context.MODE_PRIVATE)
                val isSplitTunnelingEnabled = prefs.getBoolean("SPLIT_TUNNELING_ENABLED", false)
                
                val allowedApps = if (isSplitTunnelingEnabled) {
                    prefs.getStringSet("SPLIT_TUNNELING_APPS", emptySet())?.toMutableSet() ?: mutableSetOf()
                } else {
                    mutableSetOf()
                }
                
                // This app's own package is always added. With split tunneling off, the set holds
                // just that one package. A null stored set is first replaced by an empty one.
                allowedApps.add(context.packageName)
                p.mAllowedAppsVpn = HashSet(allowedApps)
                p.mAllowedAppsVpnAreDisallowed = true
                p.mPersistTun = false
            }
            // checkProfile returns a string resource id. Any id other than no_error_found aborts
            // with that resource's text.
            val resId = vp.checkProfile(context)
            if (resId != R.string.no_error_found) {
                throw Exception("Invalid OpenVPN configuration: ${context.getString(resId)}")
            }
            // The profile is registered, set as the temporary profile and saved, and the profile
            // list is saved, all before currentProfile is assigned.
            ProfileManager.getInstance(context).addProfile(vp)
            ProfileManager.setTemporaryProfile(context, vp)
            ProfileManager.saveProfile(context, vp)
            ProfileManager.getInstance(context).saveProfileList(context)
            currentProfile = vp

            val intent = vp.getStartServiceIntent(
                context,
                "GalviNix",
                false,
            )
            // startForegroundService is used from API 26 (O) onward; older versions use
            // startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        } catch (e: ConfigParser.ConfigParseError) {
            throw Exception("Failed to parse OpenVPN configuration: ${e.message}", e)
        } catch (e: Exception) {
            // This catch also wraps the exception thrown after a failed checkProfile, so the
            // caller sees "Failed to start OpenVPN: Invalid OpenVPN configuration: …". Only
            // ConfigParseError gets the parse wording.
            throw Exception("Failed to start OpenVPN: ${e.message}", e)
        }
    }

    private suspend fun disconnectOpenVpn() = withContext(Dispatchers.IO) {
        // Remember the service connection so we can unbind in a finally block
        // and avoid leaking it.
        var sc: ServiceConnection? = null
        try {
            val intent = Intent(context, OpenVPNService::class.java).apply {
                action = "de.blinkt.openvpn.START_SERVICE"
                `package` = context.packageName
            }
            // The binding is awaited for up to 5000 ms. On a timeout or a failed bind the result
            // is null and stopVPN is skipped, but the disconnect intent below is still sent.
            val service = withTimeoutOrNull(5000) {
                suspendCancellableCoroutine<IOpenVPNServiceInternal?> { cont ->
                    val conn = object : ServiceConnection {
                        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                            try {
                                // If wrapping the binder throws, the continuation resumes with
                                // null so the wait still ends.
                                cont.resume(IOpenVPNServiceInternal.Stub.asInterface(service))
                            } catch (e: Exception) {
                                Log.w(logTag, "disconnectOpenVpn: resume binder failed", e)
                                if (cont.isActive) cont.resume(null)
                            }
                        }
                        override fun onServiceDisconnected(name: ComponentName?) {
                            // The isActive check is needed because the service can drop after the
                            // continuation has already resumed, and resuming twice throws.
                            if (cont.isActive) cont.resume(null)
                        }
                    }
                    // The connection is kept before bindService is called so that the finally
                    // block can unbind, even after a timeout.
                    sc = conn
                    try {
                        val bound = context.bindService(intent, conn, Context.BIND_AUTO_CREATE)
                        // When bindService returns false, no connection callback will come, so the
                        // wait ends at once with null.
                        if (!bound) {
                            cont.resume(null)
                        }
                    } catch (e: Exception) {
                        Log.w(logTag, "disconnectOpenVpn: bindService failed", e)
                        if (cont.isActive) cont.resume(null)
                    }
                }
            }

            service?.let {
                try { it.stopVPN(false) } catch (e: Exception) {
                    Log.w(logTag, "disconnectOpenVpn: stopVPN threw", e)
                }
            }

            // The disconnect intent is sent whether or not stopVPN ran. Its own try block lets the
            // later steps run if it fails.
            try {
                val disconnectIntent = Intent(context, OpenVPNService::class.java).apply {
                    action = "de.blinkt.openvpn.DISCONNECT_VPN"
                    `package` = context.packageName
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(disconnectIntent)
                } else {
                    context.startService(disconnectIntent)
                }
            } catch (e: Exception) {
                Log.w(logTag, "disconnectOpenVpn: startService DISCONNECT_VPN failed", e)
            }

            try {
                // This step has its own try block, so a failure here is logged and the delay still
                // runs.
                ProfileManager.setConntectedVpnProfileDisconnected(context)
            } catch (e: Exception) {
                Log.w(logTag, "disconnectOpenVpn: setConntectedVpnProfileDisconnected failed", e)
            }

            // The call is held for 500 ms after the stop requests, before the finally block clears
            // state.
            delay(500)
        } catch (e: Exception) {
            // Failures are logged and not rethrown, so disconnect() returns normally to its
            // caller.
            Log.w(logTag, "disconnectOpenVpn: outer disconnect failed", e)
        } finally {
            // The unbind is attempted whatever happened above; a failing unbind is only logged.
            sc?.let {
                try { context.unbindService(it) } catch (e: Exception) {
                    Log.w(logTag, "disconnectOpenVpn: unbindService failed", e)
                }
            }
            sc = null
            // These fields are cleared in every case, so the listener's fallback has no profile to
            // draw on until the next connect.
            pendingConfig = null
            pendingConfigId = null
            currentProfile = null
        }
    }
}
