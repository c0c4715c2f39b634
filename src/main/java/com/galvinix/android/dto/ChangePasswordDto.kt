/*
 * A serializable password-change body whose snake_case property names are sent unchanged as JSON
 * keys.
 */
package com.galvinix.android.dto

import kotlinx.serialization.Serializable

@Serializable
data class ChangePasswordDto(
    val current_password: String = "",
    val new_password: String = "",
    val new_password_confirmation: String = "",
)
