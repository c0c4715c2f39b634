/*
 * Carries the fields needed to complete a sign-up as a serializable data class, with the platform
 * defaulting to Android.
 */
package com.galvinix.android.dto

import kotlinx.serialization.Serializable

/**
 * Because every property has a default, each key is optional when decoding.
 */
@Serializable
data class SignUpCompleteDto (
    val email: String = "",
    val verification_code: String = "",
    val password: String = "",
    val password_confirmation: String = "",
    val platform: String = "Android"
)
