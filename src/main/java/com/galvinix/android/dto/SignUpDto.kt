/*
 * Carries sign-up form fields for kotlinx serialization, all defaulting to empty except platform.
 */
package com.galvinix.android.dto

import kotlinx.serialization.Serializable

/**
 * Because every property has a default, decoding accepts input missing any key.
 */
@Serializable
data class SignUpDto(
    val email: String = "",
    val password: String = "",
    val password_confirmation: String = "",
    val platform: String = "Android",
)
