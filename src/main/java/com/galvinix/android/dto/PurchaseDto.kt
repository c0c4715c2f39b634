/*
 * Maps purchase and subscription data to snake_case serialized keys, defaulting every field to an
 * empty string or false.
 */
package com.galvinix.android.dto

import kotlinx.serialization.Serializable

/**
 * Because every property has a default, decoding fills in any missing key with that value instead
 * of failing.
 */
@Serializable
data class PurchaseDto(
    val plan_id: String = "",
    val google_playstore_order_id: String = "",
    val google_play_store_id: String = "",
    val qonversion_data: String = "",
    val google_playstore_product_id: String = "",
    val is_active: Boolean = false,
    val starting_date: String = "",
    val expiration_date: String = "",
    val renewal_state_type: String = "",
    val subscription_type: String = "",
    val subscription_duration: String = "",
    val purchase_token: String = "",
)
