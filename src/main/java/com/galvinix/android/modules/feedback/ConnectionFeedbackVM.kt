/*
 * Shows a connection-feedback dialog and submits the user's text and rating. The dialog flag, text
 * and rating live in companion-object flows, so every instance and any caller share one copy. init
 * reads a preference flag and opens the dialog, and closeDialog hides it. submitFeedback builds a
 * DTO from the current flow values on the IO dispatcher and logs the outcome.
 */
package com.galvinix.android.modules.feedback

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galvinix.android.dto.FeedbackDto
import com.galvinix.android.models.ApiData
import com.galvinix.android.services.FeedbackService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

class ConnectionFeedbackVM : ViewModel() {

    /**
     * Each call launches a new coroutine in viewModelScope and returns its Job, so the work is
     * cancelled when this ViewModel is cleared.
     */
    val submitFeedback: () -> Job = {
        Log.d(TAG, "feedback is not empty")
        viewModelScope.launch(Dispatchers.IO) {
            // Values are read when the coroutine runs, and the rating goes out as text: the
            // default 4f becomes "4.0".
            val feedbackDto = FeedbackDto(
                feedback = feedback.value,
                rating = rating.value.toString()
            )

            val res = feedbackService.submitConnectionFeedback(feedbackDto)

            if (res.success) {
                Log.d(TAG, "feedback submitted")
            } else {
                Log.e(TAG, "feedback submit failed")
                Log.e(
                    TAG,
                    "feedback submit error response\n" + Json.encodeToString(
                        ApiData.serializer(),
                        res
                    )
                )
            }
        }
    }

    companion object {
        private const val TAG = "ConnectionFeedbackVM"

        /**
         * One service instance is shared by all view models.
         */
        private val feedbackService = FeedbackService()

        val dialogVisible = MutableStateFlow(false)
        val feedback: MutableStateFlow<String> = MutableStateFlow("")
        var rating: MutableStateFlow<Float> = MutableStateFlow(4f)

        private val showDialog = {
            dialogVisible.value = true
        }

        val closeDialog = {
            dialogVisible.value = false
        }

        fun init(context: Context) {
            val sharedPreferences =
                context.getSharedPreferences("ConfigSharedPreference", Context.MODE_PRIVATE)

            // A missing key reads as false, so the dialog stays hidden.
            val isEnabled = sharedPreferences.getBoolean("CONNECTION_FEEDBACK_ENABLED", false)

            if (isEnabled) {
                Log.d(TAG, "connection feedback enabled")
                showDialog()
            } else {
                Log.d(TAG, "connection feedback disabled")
            }
        }
    }
}
