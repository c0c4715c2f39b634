// Stand-in for de.blinkt.openvpn.core.ConnectionStatus of ics-openvpn (the OpenVPN engine; no Maven
// registry serves it): the levels OpenVPNService reports through VpnStatus.
package de.blinkt.openvpn.core

/**
 * Lacks some of the library's levels, such as LEVEL_AUTH_FAILED and LEVEL_NONETWORK.
 */
enum class ConnectionStatus {
    LEVEL_CONNECTED,
    LEVEL_CONNECTING_SERVER_REPLIED,
    LEVEL_CONNECTING_NO_SERVER_REPLY_YET,
    LEVEL_NOTCONNECTED,
    LEVEL_START,
    LEVEL_WAITING_FOR_USER_INPUT
}
