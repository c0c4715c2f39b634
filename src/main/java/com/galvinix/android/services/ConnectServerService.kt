/*
 * Sends a connect-to-server request: the DTO is serialized to JSON and sent to
 * user/connect-server, and the ApiData result is returned unchanged.
 */
package com.galvinix.android.services

import android.util.Log
import com.galvinix.android.data.CopApiClient
import com.galvinix.android.dto.ConnectServerDto
import com.galvinix.android.models.ApiData
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okhttp3.RequestBody.Companion.toRequestBody

class ConnectServerService {

    private val TAG = "ConnectServerService"

    private val apiClient = CopApiClient()

    /**
     * connect to server
     **/
    fun connectServer(dto: ConnectServerDto): ApiData {
        // The DTO's toString is logged in full.
        Log.d(TAG, dto.toString())

        return apiClient.request("user/connect-server", Json.encodeToString(dto).toRequestBody())
    }
}
