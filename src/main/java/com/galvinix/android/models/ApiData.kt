/*
 * Models an API response envelope with a success flag, a message, a data payload and an optional
 * error. A second constructor maps a parsed JSON element field by field and falls back to the
 * defaults for anything absent or of the wrong kind.
 */
package com.galvinix.android.models

import android.util.Log
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonObject

@Serializable
class ApiData(
    private val TAG: String = "ApiData",
    var success: Boolean = false,
    var message: String = "Succeed!",
    var data: JsonElement = JsonObject(emptyMap()),
    var error: ApiError? = null,
) {
    /**
     * Transient keeps this and httpStatusCode out of the serialized form, and the JSON constructor
     * never sets either of them.
     */
    @Transient
    var isNetworkError = false

    @Transient
    var httpStatusCode: Int = 0

    constructor(json: JsonElement): this() {
        try {
            val obj = json.jsonObject
            val successObj = obj["success"]
            val messageObj = obj["message"]
            val dataObj = obj["data"]
            val errorObj = obj["error"]

            when (successObj) {
                is JsonPrimitive -> {
                    // A non-boolean primitive, such as the string "yes", gives null here, so
                    // success becomes false.
                    val value = successObj.booleanOrNull
                    this.success = if (value != null) value else false
                }
                else -> {}
            }

            when (messageObj) {
                is JsonPrimitive -> {
                    // content accepts any primitive, so 5 becomes "5" and a JSON null becomes
                    // "null".
                    this.message = messageObj.content
                }
                else -> {}
            }

            // Only an object or an array replaces data; primitives leave the default empty object.
            when (dataObj) {
                is JsonObject -> {
                    this.data = dataObj
                }
                is JsonArray -> {
                    this.data = dataObj
                }
                else -> {}
            }

            when (errorObj) {
                is JsonObject -> {
                    this.error = ApiError(errorObj)
                }
                else -> {}
            }
        } catch (e: Exception) {
            // If the root is not an object, every field keeps its default, so success is false and
            // the message stays "Succeed!".
            Log.d(TAG, "json mapping failed: ${e.message}")
        }
    }
}
