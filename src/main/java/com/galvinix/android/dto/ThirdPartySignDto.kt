package com.galvinix.android.dto

import kotlinx.serialization.Serializable

/**
 * Serialized keys match the snake_case property names, and every field defaults to "", so decoding
 * accepts missing keys.
 */
@Serializable
data class ThirdPartySignDto(
    val email: String = "",
    val firebase_id_token: String = "",
    val device_brand: String = "",
    val device_os: String = "",
    val device_model: String = "",
    val device_os_version: String = "",
    val auth_method: String = ""
)
