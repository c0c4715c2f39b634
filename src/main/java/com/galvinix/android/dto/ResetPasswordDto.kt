/*
 * Serializable payload pairing an email and token with a new password and its confirmation, each
 * defaulting to empty.
 */
package com.galvinix.android.dto

import kotlinx.serialization.Serializable

@Serializable
data class ResetPasswordDto(
    val email: String = "",
    val token: String = "",
    val password: String = "",
    val password_confirmation: String = "",
)
