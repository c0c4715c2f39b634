package com.galvinix.android.vpn

/**
 * Classe per contenere la configurazione VPN processata
 */
data class VpnConfigurationData(
    val displayName: String,       // Nome visualizzato
    val configuration: String,     // Configurazione
    val serverIp: String,          // IP del server
    val vpnType: String,           // Tipo VPN
    val username: String = "",     // Username
    val password: String = ""      // Password
)
