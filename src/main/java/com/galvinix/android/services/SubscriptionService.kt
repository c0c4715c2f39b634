/*
 * Sends two requests to the backend. Each method wraps its single argument in a one-key JSON
 * object and sends it through CopApiClient under a fixed endpoint name, returning the client's
 * ApiData unchanged.
 */
package com.galvinix.android.services

import android.util.Log
import com.galvinix.android.data.CopApiClient
import com.galvinix.android.models.ApiData
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okhttp3.RequestBody.Companion.toRequestBody

class SubscriptionService {
    private val TAG = "SubscriptionService"
    private val apiClient = CopApiClient()

    fun subscribeToNewsletter(email: String): ApiData {
        Log.d(TAG, "subscribeToNewsletter()")

        val dto: Map<String, String> = mapOf(
            "email" to email
        )

        return apiClient.request(
            "subscribe-newsletter",
            Json.encodeToString(dto).toRequestBody(),
        )
    }

    fun applyRedeemCode(code: String): ApiData {
        Log.d(TAG, "applyRedeemCode()")

        // Same shape as the newsletter body, with the key "code".
        val dto: Map<String, String> = mapOf(
            "code" to code
        )

        return apiClient.request(
            "redeem",
            Json.encodeToString(dto).toRequestBody(),
        )
    }
}
