/*
 * Sends blocking OkHttp calls to paths under the shared base URL and turns each reply into
 * ApiData, NewApiData or VpnServer. The three request methods build the same headers: a bearer
 * token, a device id that falls back to deviceUuid, and JSON content types. A POST with no body
 * gets an empty one. Each reply is read fully as text, the response is closed, and only then is
 * the text parsed. Exceptions are logged and swallowed, except in requestCustom with throwError
 * set.
 */
package com.galvinix.android.data

import android.util.Log
import com.galvinix.android.deviceUuid
import com.galvinix.android.enums.RequestType
import com.galvinix.android.models.ApiData
import com.galvinix.android.models.NewApiData
import com.galvinix.android.models.VpnServer
import com.galvinix.android.modules.VM
import com.galvinix.android.token
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class CopApiClient {
    private val TAG = "CopApiClient"
    /**
     * One client per instance is shared by every call, so all of them reuse its connection pool.
     */
    private val httpClient = OkHttpClient()


    fun request(url: String, body: RequestBody? = null, deviceId: String? = null, requestType: RequestType = RequestType.POST): ApiData {
        // Starts as a default ApiData, so the exception path still returns an object, marked only
        // by isNetworkError.
        var data = ApiData()
        val request: Request = Request.Builder()
            .url("$base/$url")
            .method(requestType.name, body ?: emptyPostBody(requestType))
            .header("User-Agent", "OkHttp Kotlin")
            .addHeader("Content-Type", "application/json")
            .addHeader("Accept", "application/json")
            .addHeader("Accept", "*/*")
            .addHeader("Authorization", "Bearer $token")
            .addHeader("x-device-id", deviceId ?: deviceUuid)
            .build()
        try {
            val response: okhttp3.Response = httpClient.newCall(request).execute()
            // A missing body is read as an empty string.
            val responseBody: String = response.body?.string() ?: ""
            // The status is captured before close; reading the code afterwards in showInfo is
            // still fine, since it is not part of the body stream.
            val responseCode: Int = response.code
            response.close()
            showInfo(url, response, responseBody)
            // A body that is not JSON throws here, so the caller gets a default ApiData flagged as
            // a network error even though the server answered.
            data = Json.decodeFromString<JsonElement>(responseBody).let { ApiData(it) }
            // Set after construction because ApiData is built from the JSON alone; on the
            // exception path it is never set.
            data.httpStatusCode = responseCode
            data.error?.let {
                // Error code 99999 hands the whole result to VM.deviceExceed, and the same object
                // is still returned to the caller.
                if (it.code == 99999) VM.deviceExceed(data)
            }

            if (!data.success) {
                Log.e(TAG, "================ERROR====================")
                Log.e(TAG, "url -> $base/$url")
                Log.e(TAG, body?.toString() ?: "empty request body")
                Log.e(TAG, Json.encodeToString(data))
                Log.e(TAG, "================/ERROR====================")
            }
        } catch (e: Exception) {
            Log.e(TAG, "===== /$url -> Catch Exception =====\n$e")
            data.isNetworkError = true
        }
        return data
    }


    /** OkHttp refuses a POST without a body, so a call left at its defaults sends an empty one. */
    private fun emptyPostBody(requestType: RequestType): RequestBody? =
        if (requestType == RequestType.POST) "".toRequestBody() else null

    /**
     * Logs the body length only, never its content.
     */
    private fun showInfo(url: String, response: okhttp3.Response, responseBody: String) {
        Log.d(TAG, "========== /$url -> ${response.code} ==========")
        Log.d(TAG, "ResponseBody: ${responseBody.length}")
    }

    /**
     * Decodes the body directly into VpnServer, with no envelope. Any failure returns null unless
     * throwError is set; then it is rethrown wrapped in Error, which handlers that catch only
     * Exception will not stop.
     */
    fun requestCustom(url: String, body: RequestBody? = null, deviceId: String? = null, requestType: RequestType = RequestType.POST, throwError: Boolean = false): VpnServer? {
        val request: Request = Request.Builder()
            .url("$base/$url")
            .method(requestType.name, body ?: emptyPostBody(requestType))
            .header("User-Agent", "OkHttp Kotlin")
            .addHeader("Content-Type", "application/json")
            .addHeader("Accept", "application/json")
            .addHeader("Authorization", "Bearer $token")
            .addHeader("x-device-id", deviceId ?: deviceUuid)
            .build()
        try {
            val response: okhttp3.Response = httpClient.newCall(request).execute()
            val responseBody: String = response.body?.string() ?: ""
            response.close()
            showInfo(url, response, responseBody)
            return Json.decodeFromString<VpnServer>(responseBody)
        } catch (e: Exception) {
            Log.e(TAG, "===== /$url -> Catch Exception =====\n$e")
            if (throwError) throw Error(e)
        }
        return null
    }

    /**
     * Same flow as request, but it checks status instead of success and never records the HTTP
     * code.
     */
    fun newRequest(url: String, body: RequestBody? = null, deviceId: String? = null, requestType: RequestType = RequestType.POST): NewApiData {
        var data = NewApiData()
        val request: Request = Request.Builder()
            .url("$base/$url")
            .method(requestType.name, body ?: emptyPostBody(requestType))
            .header("User-Agent", "OkHttp Kotlin")
            .addHeader("Content-Type", "application/json")
            .addHeader("Accept", "application/json")
            .addHeader("Accept", "*/*")
            .addHeader("Authorization", "Bearer $token")
            .addHeader("x-device-id", deviceId ?: deviceUuid)
            .build()
        try {
            val response: okhttp3.Response = httpClient.newCall(request).execute()
            val responseBody: String = response.body?.string() ?: ""
            response.close()
            showInfo(url, response, responseBody)
            data = Json.decodeFromString<JsonElement>(responseBody).let { NewApiData(it) }
            data.error?.let {
                if (it.code == 99999) VM.deviceExceed(data)
            }
            if (!data.status) {
                Log.e(TAG, "================ERROR====================")
                Log.e(TAG, "url -> $base/$url")
                Log.e(TAG, body?.toString() ?: "empty request body")
                Log.e(TAG, Json.encodeToString(data))
                Log.e(TAG, "================/ERROR====================")
            }
        } catch (e: Exception) {
            // Unlike request, no network-error flag is set, so callers get a default NewApiData
            // that cannot be told apart by a flag.
            Log.e(TAG, "===== /$url -> Catch Exception =====\n$e")
        }
        return data
    }

}
