/*
 * Builds a device record from a JSON object by copying each key whose JSON type fits, then derives
 * osType from the OS text. The property names match the JSON keys, so toString writes the same
 * shape back with kotlinx serialization. The integer fields start at 1, 1 and 2 and keep those
 * values when their keys are absent. A present key that does not parse as an integer sets the
 * field to 0. An exception during mapping is logged, and the object keeps whatever it had filled
 * so far.
 */
package com.galvinix.android.models

import android.util.Log
import com.galvinix.android.enums.OSType
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject

@Serializable
class CopDevice {
    private val TAG:String = "CopDevice"
    var id = 1
    var user_id = 1
    var last_login_from = ""
    var last_login_at = ""
    var device_os=""
    var device_brand=""
    var device_model=""
    var device_icon = ""
    var device_os_version = ""
    var access_token_id = 2
     var device_uuid = ""
    var fcm_token = ""
    var osType: OSType = OSType.Android
    /**
     * Keeps every default, including osType Android.
     */
    constructor(){
    }
    constructor(data: JsonElement) {
        try {
            val dataGuard = data.jsonObject
            val idProp = dataGuard["id"]
            val userIDProp = dataGuard["user_id"]
            val lastLoginFromProp = dataGuard["last_login_from"]
            val lastLoginAtProp = dataGuard["last_login_at"]
            val deviceOSProp = dataGuard["device_os"]
            val deviceBrandProp = dataGuard["device_brand"]
            val deviceModeProp = dataGuard["device_model"]
            val deviceIconProp = dataGuard["device_icon"]
            val deviceOSVersionProp = dataGuard["device_os_version"]
            val accessTokenIDProp = dataGuard["access_token_id"]
            val deviceUUIDProp = dataGuard["device_uuid"]
            val fcmTokenProp = dataGuard["fcm_token"]

            // Unlike the string fields, a string-typed primitive is accepted: "7" parses to 7,
            // "abc" or JSON null gives 0, and an absent key keeps 1.
            if (idProp != null && idProp is JsonPrimitive) id = idProp.intOrNull?: 0
            if (userIDProp != null && userIDProp is JsonPrimitive) user_id = userIDProp.intOrNull?: 0
            if (lastLoginFromProp is JsonPrimitive && lastLoginFromProp.isString) last_login_from = lastLoginFromProp.content
            if (lastLoginAtProp is JsonPrimitive && lastLoginAtProp.isString) last_login_at = lastLoginAtProp.content
            if (deviceOSProp is JsonPrimitive && deviceOSProp.isString) device_os = deviceOSProp.content
            if (deviceBrandProp is JsonPrimitive && deviceBrandProp.isString) device_brand = deviceBrandProp.content
            if (deviceModeProp is JsonPrimitive && deviceModeProp.isString) device_model = deviceModeProp.content
            if (deviceIconProp is JsonPrimitive && deviceIconProp.isString) device_icon = deviceIconProp.content
            if (deviceOSVersionProp is JsonPrimitive && deviceOSVersionProp.isString) device_os_version = deviceOSVersionProp.content
            // Same rule as id: "12" gives 12, an unparsable value gives 0, and a missing key keeps
            // 2.
            if (accessTokenIDProp is JsonPrimitive) access_token_id = accessTokenIDProp.intOrNull?: 0
            if (deviceUUIDProp is JsonPrimitive && deviceUUIDProp.isString) device_uuid = deviceUUIDProp.content
            if (fcmTokenProp is JsonPrimitive && fcmTokenProp.isString) fcm_token = fcmTokenProp.content

            // The checks are case-insensitive and the first match wins. For example, device_os ""
            // with device_os_version "android 13" gives Android, "iOS 17" gives IOS, and "macOS
            // 14" already matches "Mac". Text that matches none of the checks ends in Android.
            osType = if (device_os.contains("Android", true) || device_os_version.contains("Android", true)) OSType.Android
            else if (device_os.contains("iPhone", true) || device_os.contains("iOS", true)) OSType.IOS
            else if (device_os.contains("Windows", true)) OSType.Windows
            else if (device_os.contains("Mac", true) || device_os.contains("macOS", true)) OSType.Mac
            else if (device_os.contains("Ubuntu", true) || device_os.contains("Linux", true)) OSType.Android
            else OSType.Android
        }
        catch (e:Exception){
            // osType is assigned last, so a failure before that leaves it at Android.
            Log.d(TAG,"from json: " + e.toString())
        }
    }
    override fun toString(): String {
        // Uses the default Json configuration, which omits properties still equal to their
        // defaults. A device whose id is still 1, for example, is written without an id key.
        return Json.encodeToString(this)
    }
}
