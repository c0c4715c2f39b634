/*
 * Holds the support screen's connection-feedback setting and opens its external links. The setting
 * lives in a state flow and is mirrored in private shared preferences under one key. The VM reads
 * the key once in init. Each toggle flips the flow, then writes the new value back. The two click
 * handlers open URLs taken from the app content, which is loaded once when the VM is built.
 */
package com.galvinix.android.modules.support

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.compose.ui.platform.UriHandler
import androidx.lifecycle.AndroidViewModel
import com.galvinix.android.services.AppContentService
import kotlinx.coroutines.flow.MutableStateFlow

class SupportVM(application: Application) : AndroidViewModel(application) {
    private val TAG = "Support VM"

    private val sharedPref = application.getSharedPreferences(
        "ConfigSharedPreference", Context.MODE_PRIVATE
    )

    /**
     * Starts false, and init replaces it with the stored value. It stays false if nothing was ever
     * saved.
     */
    val connectionFeedbackEnabled = MutableStateFlow(false)

    private val appContent = AppContentService().getCopAppContent(application.applicationContext)

    val toggleConnectionFeedbackEnabled: () -> Int = {
        try {
            // The flow is flipped before the edit, so the preference receives the new value.
            // apply() updates the in-memory preferences at once, so the log read below already
            // sees it.
            connectionFeedbackEnabled.value = !connectionFeedbackEnabled.value

            val editor = sharedPref.edit()
            editor.putBoolean("CONNECTION_FEEDBACK_ENABLED", connectionFeedbackEnabled.value)
            editor.apply()

            Log.d(
                TAG,
                "Connection Feedback Enabled Updated: ${
                    sharedPref.getBoolean("CONNECTION_FEEDBACK_ENABLED", false)
                }"
            )
        } catch (e: Exception) {
            Log.d(TAG, e.toString())
        }
    }

    private val loadConnectionFeedbackEnabled: () -> Any = {
        try {
            connectionFeedbackEnabled.value = sharedPref.getBoolean("CONNECTION_FEEDBACK_ENABLED", false)
        } catch (e: Exception) {
            Log.d(TAG, e.toString())
        }
    }

    init {
        Log.d(TAG, "init {}")
        try {
            // The lambda catches its own exceptions, so this outer catch only adds a second guard.
            loadConnectionFeedbackEnabled()
        } catch (e: Exception) {
            Log.d(TAG, e.toString())
        }
    }

    fun onCustomerSupportClick(uriHandler: UriHandler) {
        // The UriHandler is passed in by the composable because the VM cannot read composition
        // locals.
        uriHandler.openUri(appContent.customerSupportUrl)
    }

    fun onHomePageClick(uriHandler: UriHandler) {
        uriHandler.openUri(appContent.homePageUrl)
    }
}
