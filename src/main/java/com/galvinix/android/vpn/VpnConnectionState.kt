package com.galvinix.android.vpn

/**
 * Stati della connessione VPN
 */
sealed class VpnConnectionState {
    /**
     * Nessuna connessione VPN attiva
     */
    object Disconnected : VpnConnectionState()
    
    /**
     * Connessione in corso di stabilimento
     */
    data class Connecting(
        val vpnType: VpnType,
        val serverName: String
    ) : VpnConnectionState()
    
    /**
     * Connessione VPN attiva
     */
    data class Connected(
        val vpnType: VpnType,
        val serverName: String,
        val serverIp: String,
        val protocol: String
    ) : VpnConnectionState()
    
    /**
     * Disconnessione in corso
     */
    data class Disconnecting(
        val vpnType: VpnType
    ) : VpnConnectionState()
    
    /**
     * Errore di connessione
     */
    data class Error(
        val message: String,
        val vpnType: VpnType? = null
    ) : VpnConnectionState()
}
