package com.galvinix.android.vpn

/**
 * VPN connection states
 */
sealed class VpnConnectionState {
    /**
     * No active VPN connection
     */
    object Disconnected : VpnConnectionState()
    
    /**
     * Connection being established
     */
    data class Connecting(
        val vpnType: VpnType,
        val serverName: String
    ) : VpnConnectionState()
    
    /**
     * Active VPN connection
     */
    data class Connected(
        val vpnType: VpnType,
        val serverName: String,
        val serverIp: String,
        val protocol: String
    ) : VpnConnectionState()
    
    /**
     * Disconnection in progress
     */
    data class Disconnecting(
        val vpnType: VpnType
    ) : VpnConnectionState()
    
    /**
     * Connection error
     */
    data class Error(
        val message: String,
        val vpnType: VpnType? = null
    ) : VpnConnectionState()
}
