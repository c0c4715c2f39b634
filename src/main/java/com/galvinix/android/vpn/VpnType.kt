package com.galvinix.android.vpn

/**
 * Supported VPN protocol types
 */
enum class VpnType {
    /**
     * OpenVPN - open-source SSL/TLS VPN protocol
     */
    OPENVPN,
    
    /**
     * WireGuard - modern, fast and secure VPN protocol
     */
    WIREGUARD
}
