/*
 * Serializable email-and-code payload with device details; each omitted field deserializes as an
 * empty string.
 */
package com.galvinix.android.dto

import kotlinx.serialization.Serializable

@Serializable data class CodeSignInDto(
    val email: String = "",
    val code: String = "",
    val device_brand: String = "",
    val device_os: String = "",
    val device_model: String = "",
    val device_os_version: String = ""
)
