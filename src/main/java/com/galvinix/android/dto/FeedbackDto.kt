/*
 * Carries a feedback text and a rating, both as strings, for serialization.
 */
package com.galvinix.android.dto

import kotlinx.serialization.Serializable

/**
 * Both fields default to empty strings, so decoding accepts input missing either key.
 */
@Serializable
data class FeedbackDto(
    val feedback: String = "",
    val rating: String = ""
)
