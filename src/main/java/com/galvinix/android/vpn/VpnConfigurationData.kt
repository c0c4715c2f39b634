package com.galvinix.android.vpn

/**
 * Holds a processed VPN configuration
 */
data class VpnConfigurationData(
    val displayName: String,       // Display name
    val configuration: String,     // Configuration
    val serverIp: String,          // Server IP
    val vpnType: String,           // VPN type
    val username: String = "",     // Username
    val password: String = ""      // Password
)
