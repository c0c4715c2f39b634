/*
 * Maps a response JSON object onto fields, so a missing or wrongly typed key keeps its default
 * rather than failing.
 */
package com.galvinix.android.models

import android.util.Log
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonObject

@Serializable
class NewApiData {
    private val TAG = "NewApiData"

    var status: Boolean = false

    var message: String = "Succeed!"

    var data: JsonElement = JsonObject(emptyMap())


    var token: String = ""

    var error: ApiError? = null

    constructor()

    /**
     * A non-object json makes jsonObject throw; the catch logs it and all defaults stay, so status
     * remains false.
     */
    constructor(json: JsonElement) {
        try {
            val status = json.jsonObject["status"]
            val message = json.jsonObject["message"]
            val data = json.jsonObject["data"]
            val token = json.jsonObject["token"]
            // Uses "errors" only when the "error" key is absent; an "error" holding null or a
            // string still wins, leaving error unset.
            val error = json.jsonObject["error"] ?: json.jsonObject["errors"]

            if (status is JsonPrimitive) {
                // A non-boolean primitive such as 1 gives null here, hence false.
                this.status = status.booleanOrNull ?: false
            }
            if (message is JsonPrimitive) {
                this.message = message.content
            }
            if (data is JsonObject) {
                this.data = data
            } else if (data is JsonArray) {
                this.data = data
            }
            // A numeric token fails isString and is skipped.
            if (token is JsonPrimitive && token.isString) {
                this.token = token.content
            }
            if (error is JsonObject) {
                this.error = ApiError(error)
            }
        } catch (e: Exception) {
            Log.d(TAG, "json mapping failed: ${e.message}")
        }
    }
}
