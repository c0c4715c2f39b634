/*
 * A JSONObject that also carries row metadata (id, key, timestamps, status) in plain fields, which
 * the caller fills in the way NoSQLObject.toJSONCursor does. Wrapped objects or arrays are stored
 * under the "value" key.
 */
package com.galvinix.android.utils

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class JSONCursor : JSONObject {
    var _id: Long = 0
    var _key: String? = null
    var _created_at: Long = 0
    var _status: Int = 0
    var _updated_at: Long = 0

    constructor() : super()

    /**
     * A null value becomes the text null, which is not a JSON object, so this throws
     * JSONException.
     */
    @Throws(JSONException::class)
    constructor(value: String?) : super(value.toString())

    /**
     * Nests the given object under "value" instead of taking its fields. Unlike fromArray, a
     * failed put still leaves an empty cursor.
     */
    constructor(jsonObject: JSONObject?) : super() {
        try {
            this.put("value", jsonObject)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * _updated_at is left out; the json part is this object's own JSON text.
     */
    fun toTrace(): String {
        return "JSONCursor(id=" + _id +
                ";key=" + _key +
                ";created_at=" + _created_at +
                ";status=" + _status +
                ";json= " + super.toString() +
                ")"
    }

    companion object {
        fun fromArray(jsonArray: JSONArray?): JSONCursor? {
            if (jsonArray == null) {
                return null
            }
            val jsonCursor = JSONCursor()
            try {
                jsonCursor.put("value", jsonArray)
            } catch (ignored: JSONException) {
                return null
            }

            return jsonCursor
        }
    }
}
