package com.galvinix.android.vpn

/**
 * Tipi di protocollo VPN supportati
 */
enum class VpnType {
    /**
     * OpenVPN - Protocollo SSL/TLS VPN open source
     */
    OPENVPN,
    
    /**
     * WireGuard - Moderno protocollo VPN veloce e sicuro
     */
    WIREGUARD
}
