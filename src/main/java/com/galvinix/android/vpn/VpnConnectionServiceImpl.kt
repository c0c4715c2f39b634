/*
 * Runs an OpenVPN tunnel and a WireGuard tunnel behind one connect/disconnect API, and exposes
 * connection state and traffic speeds as StateFlows. Both tunnels are built with one shared
 * callbacks object and started at construction. Through it they push state changes, the active
 * tunnel's details and byte rates back, so the flows show whatever either tunnel last reported.
 * connect checks VPN consent, picks the tunnel from the configuration's type string, shuts down
 * any tunnel the current or remembered type points to, publishes Connecting and hands off to the
 * tunnel. disconnect finds the tunnel from the tracked type or the state and moves the state
 * through Disconnecting to Disconnected.
 */
package com.galvinix.android.vpn

import android.content.Context
import android.net.VpnService
import android.util.Log
import com.galvinix.android.vpn.tunnel.ActiveTunnelState
import com.galvinix.android.vpn.tunnel.OpenVpnTunnel
import com.galvinix.android.vpn.tunnel.Tunnel
import com.galvinix.android.vpn.tunnel.TunnelCallbacks
import com.galvinix.android.vpn.tunnel.WireGuardTunnel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class VpnConnectionServiceImpl(
    private val context: Context
) : VpnConnectionService {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val logTag = "VpnConnectionService"
    /**
     * Starts as Disconnected and is written by connect, disconnect and the tunnel callbacks, so it
     * holds whichever write came last.
     */
    private val _connectionState = MutableStateFlow<VpnConnectionState>(VpnConnectionState.Disconnected)
    override val connectionState: StateFlow<VpnConnectionState> = _connectionState.asStateFlow()

    /**
     * Holds values exactly as reported by onSpeed, and goes back to 0 on onResetSpeed.
     */
    private val _downloadSpeed = MutableStateFlow<Long>(0L)
    override val downloadSpeed: StateFlow<Long> = _downloadSpeed.asStateFlow()

    private val _uploadSpeed = MutableStateFlow<Long>(0L)
    override val uploadSpeed: StateFlow<Long> = _uploadSpeed.asStateFlow()

    private var activeTunnelState: ActiveTunnelState? = null
    /**
     * Set at the start of connect, and cleared by disconnect or by any Disconnected report.
     */
    private var currentVpnType: VpnType? = null
    /**
     * Set only by onActiveState and never cleared, so connect can still find the last tunnel after
     * Disconnected has wiped currentVpnType.
     */
    private var lastConnectedVpnType: VpnType? = null

    override val currentState: VpnConnectionState
        get() = _connectionState.value

    private val tunnelCallbacks = object : TunnelCallbacks {
        override fun onStateChanged(state: VpnConnectionState) {
            _connectionState.value = state
            // A Disconnected report from either tunnel drops the tracked details and type, but
            // lastConnectedVpnType is kept.
            if (state is VpnConnectionState.Disconnected) {
                activeTunnelState = null
                currentVpnType = null
            }
        }

        override fun onActiveState(state: ActiveTunnelState) {
            activeTunnelState = state
            currentVpnType = state.vpnType
            lastConnectedVpnType = state.vpnType
        }

        override fun onSpeed(downloadBps: Long, uploadBps: Long) {
            _downloadSpeed.value = downloadBps
            _uploadSpeed.value = uploadBps
        }

        override fun onResetSpeed() {
            _downloadSpeed.value = 0
            _uploadSpeed.value = 0
        }
    }

    private val openVpnTunnel: Tunnel = OpenVpnTunnel(
        context = context,
        callbacks = tunnelCallbacks
    )

    private val wireGuardTunnel: Tunnel = WireGuardTunnel(
        context = context,
        callbacks = tunnelCallbacks
    )

    /**
     * start is called here only, for both tunnels, whichever type is used later.
     */
    init {
        openVpnTunnel.start()
        wireGuardTunnel.start()
    }

    /**
     * Connects to VPN using the specified configuration.
     * @param configuration The VPN configuration to connect with
     * @param configId The configuration ID
     * @param skipDisconnect Set to true to skip disconnecting the previous tunnel
     */
    override suspend fun connect(
        configuration: VpnConfigurationData,
        configId: String,
        skipDisconnect: Boolean
    ): Result<Unit> {
        return try {
            // Missing consent fails without touching the state.
            if (!checkVpnPermission(context)) {
                return Result.failure(Exception("VPN permission not granted"))
            }

            // Matching ignores case, so "WireGuard" maps to WIREGUARD. Any other string fails
            // before any tunnel is touched.
            val targetType = when (configuration.vpnType.uppercase()) {
                "OPENVPN" -> VpnType.OPENVPN
                "WIREGUARD" -> VpnType.WIREGUARD
                else -> return Result.failure(Exception("Unsupported VPN type: ${configuration.vpnType}"))
            }

            val targetTunnel = if (targetType == VpnType.OPENVPN) openVpnTunnel else wireGuardTunnel
            val otherTunnel = if (targetType == VpnType.OPENVPN) wireGuardTunnel else openVpnTunnel

            // Disconnect from any existing tunnel unless told to skip it
            if (!skipDisconnect) {
                // The previous type comes from the state first, then currentVpnType, then
                // lastConnectedVpnType. After a Disconnected report only the last one is non-null.
                val current = _connectionState.value
                val previousType = when (current) {
                    is VpnConnectionState.Connected -> current.vpnType
                    is VpnConnectionState.Connecting -> current.vpnType
                    is VpnConnectionState.Disconnecting -> current.vpnType
                    is VpnConnectionState.Error -> current.vpnType
                    else -> null
                } ?: currentVpnType
                    ?: lastConnectedVpnType

                // The previous tunnel is disconnected exactly when this is false: the state is
                // connected, connecting or disconnecting, or the previous type differs from the
                // target.
                val shouldDisconnectPrev =
                    !(current.isConnected() || current.isConnecting() || current.isDisconnecting()) &&
                        (previousType == null || previousType == targetType)

                // Example: state Disconnected, last type WIREGUARD, target OPENVPN gives false, so
                // WireGuard is disconnected. The same state with target WIREGUARD gives true and
                // nothing is disconnected. Connected(OPENVPN) with target OPENVPN disconnects
                // OpenVPN before reconnecting it.
                if (previousType != null && !shouldDisconnectPrev) {
                    val previousTunnel = if (previousType == VpnType.OPENVPN) openVpnTunnel else wireGuardTunnel
                    try {
                        previousTunnel.disconnect()
                        // Waits 500 ms after the disconnect. A failure is only logged, and
                        // connecting goes on.
                        delay(500)
                    } catch (e: Exception) {
                        Log.w(logTag, "connect: failed to disconnect previous tunnel ($previousType)", e)
                    }
                }
            }

            // Best-effort stop the other tunnel if it is active
            if (currentVpnType != null && currentVpnType != targetType) {
                // This check also runs when skipDisconnect is true, and it has no delay.
                try {
                    otherTunnel.disconnect()
                } catch (e: Exception) {
                    Log.w(logTag, "connect: failed to disconnect other tunnel while switching to $targetType", e)
                }
            }

            // Set current tunnel type and update state immediately
            currentVpnType = targetType
            // Clears the old details so the new tunnel can report its own through onActiveState.
            activeTunnelState = null
            // Connecting is published before targetTunnel.connect, so observers see it even if
            // connect throws; the catch blocks then replace it.
            _connectionState.value = VpnConnectionState.Connecting(targetType, configuration.displayName)

            targetTunnel.connect(configuration, configId)
            Result.success(Unit)
        } catch (ce: CancellationException) {
            Log.w(logTag, "connect cancelled for ${configuration.vpnType} ($configId)", ce)
            // No tunnel came up: the state leaves Connecting and the caller sees the cancellation.
            tunnelCallbacks.onStateChanged(VpnConnectionState.Disconnected)
            // Rethrown so the cancellation propagates instead of becoming a failed Result.
            throw ce
        } catch (e: Exception) {
            Log.e(logTag, "connect failed for ${configuration.vpnType} ($configId)", e)
            // currentVpnType here is normally the target type, since the earlier steps catch their
            // own exceptions.
            _connectionState.value = VpnConnectionState.Error(e.message ?: "Failed to connect", currentVpnType)
            Result.failure(e)
        }
    }

    override suspend fun disconnect(): Result<Unit> {
        return try {
            // currentVpnType takes priority and the state is read only when it is null.
            // lastConnectedVpnType is not used, so after a Disconnected report this fails.
            val type = currentVpnType ?: when (val snapshot = _connectionState.value) {
                is VpnConnectionState.Connected -> snapshot.vpnType
                is VpnConnectionState.Connecting -> snapshot.vpnType
                is VpnConnectionState.Disconnecting -> snapshot.vpnType
                is VpnConnectionState.Error -> snapshot.vpnType
                else -> null
            }

            if (type == null) {
                return Result.failure(Exception("No active connection to disconnect"))
            }

            // If tunnel.disconnect throws, the state ends as Error and currentVpnType stays set.
            _connectionState.value = VpnConnectionState.Disconnecting(type)
            val tunnel = if (type == VpnType.OPENVPN) openVpnTunnel else wireGuardTunnel
            tunnel.disconnect()
            // Written after disconnect returns, whatever the tunnel reported through
            // onStateChanged meanwhile.
            _connectionState.value = VpnConnectionState.Disconnected
            currentVpnType = null
            activeTunnelState = null
            Result.success(Unit)
        } catch (ce: CancellationException) {
            currentVpnType = null
            activeTunnelState = null
            _connectionState.value = VpnConnectionState.Disconnected
            Result.success(Unit)
        } catch (e: Exception) {
            Log.e(logTag, "disconnect failed for $currentVpnType", e)
            _connectionState.value = VpnConnectionState.Error(e.message ?: "Failed to disconnect", currentVpnType)
            Result.failure(e)
        }
    }

    /**
     * Uses the context passed in; connect passes the class's own.
     */
    override suspend fun checkVpnPermission(context: Context): Boolean {
        return try {
            // prepare returns null when the app already holds VPN consent and an Intent to request
            // it otherwise. Any exception counts as not granted.
            VpnService.prepare(context) == null
        } catch (e: Exception) {
            Log.e(logTag, "checkVpnPermission failed", e)
            false
        }
    }
}
