/*
 * Immutable value describing the live tunnel's VPN type, config id, server and protocol.
 */
package com.galvinix.android.vpn.tunnel

import com.galvinix.android.vpn.VpnType

data class ActiveTunnelState(
    val vpnType: VpnType,
    val configId: String,
    val serverName: String,
    val serverIp: String,
    val protocol: String,
)
