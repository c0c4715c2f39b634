/*
 * Serializable sign-in payload carrying email and password plus the device's brand, model, OS and
 * OS version, all defaulting to empty strings.
 */
package com.galvinix.android.dto

import kotlinx.serialization.Serializable

@Serializable
data class SignInDto(
    val email: String = "",
    val password: String = "",
    val device_brand: String = "",
    val device_os: String = "",
    val device_model: String = "",
    val device_os_version: String = "",
)
