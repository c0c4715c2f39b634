/*
 * Serializable record for one VPN server entry; the snake_case property names are used as-is as
 * serialized keys.
 */
package com.galvinix.android.models

import kotlinx.serialization.Serializable

@Serializable
data class VpnServer(
    val name: String,
    val server_ip: String,
    val protocol: String,
    val vpn_type: String,
    val speed_score: Int,
    val configuration: String
)
