/*
 * Builds a user role from a JSON object, keeping id 0 and an empty name and slug for any field
 * that is absent or of the wrong kind. If the element is not an object, the failure is logged and
 * all defaults stay.
 */
package com.galvinix.android.models

import android.util.Log
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject

@Serializable
class UserRole {
    private val TAG = "UserRole"
    var id: Int = 0
    var name: String = ""
    var slug: String = ""

    constructor() {
    }

    constructor(data: JsonElement) {
        try {
            val id = data.jsonObject["id"]
            val name = data.jsonObject["name"]
            val slug = data.jsonObject["slug"]

            // A non-numeric value such as true, or a number that is not a whole Int such as 1.5,
            // also leaves id at 0.
            if (id is JsonPrimitive && !id.isString) {
                this.id = id.intOrNull ?: 0
            }
            if (name is JsonPrimitive && name.isString) {
                this.name = name.content
            }
            if (slug is JsonPrimitive && slug.isString) {
                this.slug = slug.content
            }
        } catch (e: Exception) {
            Log.d(TAG, "json mapping failed: ${e.message}")
        }
    }


}
