/*
 * Serializable server, platform and app-version payload; absent fields decode as empty strings.
 */
package com.galvinix.android.dto

import kotlinx.serialization.Serializable

@Serializable data class ConnectServerDto(
    val server_name: String = "",
    val platform: String = "",
    val app_version: String = ""
)
