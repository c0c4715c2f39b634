/*
 * Serializes a FeedbackDto to JSON and posts it to the "submit-feedback" endpoint, returning the
 * client's ApiData result to the caller.
 */
package com.galvinix.android.services

import android.util.Log
import com.galvinix.android.data.CopApiClient
import com.galvinix.android.dto.FeedbackDto
import com.galvinix.android.models.ApiData
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okhttp3.RequestBody.Companion.toRequestBody

class FeedbackService {

    private val TAG: String = "FeedbackService"

    private val apiClient = CopApiClient()

    fun submitConnectionFeedback(dto: FeedbackDto): ApiData {
        Log.d(TAG, "submitConnectionFeedback()")

        val payload = Json.encodeToString(dto).toRequestBody()
        // The result is returned directly from the request, so the call completes on the caller's
        // thread.
        return apiClient.request(
            url = "submit-feedback",
            body = payload,
        )
    }

}
