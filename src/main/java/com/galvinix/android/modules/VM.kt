package com.galvinix.android.modules

import android.util.Log

import androidx.lifecycle.ViewModel

import com.galvinix.android.models.ApiData
import com.galvinix.android.models.NewApiData

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.json.Json

class VM : ViewModel() {

    /**
     * All state lives in the companion object, so every screen and ViewModel reads and writes one
     * shared set of flows.
     */
    companion object {
        private const val TAG = "VM"


        var isDeviceExceed =
            MutableStateFlow(
                false
            )

        var loading = MutableStateFlow(false)
        var succeed = MutableStateFlow(false)
        var failed = MutableStateFlow(false)

        var dialogOpen = MutableStateFlow(false)

        val  alertMessage = MutableStateFlow("")
        val  message = MutableStateFlow("")

        fun openDialog(message: String){
            // The text is set before the dialog opens, so observers never see it open with the
            // previous message.
            alertMessage.value = message
            dialogOpen.value = true
        }

        val closeDialog = {
            dialogOpen.value = false
        }

        // Shows the success state for two seconds, then clears it
         suspend fun showSucceed(message: String = "") {
            // The caller stays suspended for the full 2000 ms before the flag drops back to false;
            // it drops too when the caller's scope ends first (e.g. its screen was left).
            succeed.value = true
            this.message.value = message
            try { delay(2000) } finally { succeed.value = false }
        }

        // Shows the failure state for two seconds, then clears it
        suspend fun showFailed(message: String = "") {
            failed.value = true
            this.message.value = message
            try { delay(2000) } finally { failed.value = false }
        }

        fun deviceExceed(apiData: ApiData) {

            Log.d(TAG, "Device Exceed")
            Log.e(
                TAG,
                Json.encodeToString(
                    ApiData.serializer(),
                    apiData
                )
            )
            Log.d(TAG, "going to exceed device view")
            // This object never resets the flag to false.
            isDeviceExceed.value = true
        }

        fun deviceExceed(apiData: NewApiData) {

            Log.d(TAG, "Device Exceed")
            Log.e(
                TAG,
                Json.encodeToString(
                    NewApiData.serializer(),
                    apiData
                )
            )
            Log.d(TAG, "going to exceed device view")
            isDeviceExceed.value = true
        }
    }
}
