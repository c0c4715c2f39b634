/*
 * Turns an error JSON body into a code and a message for the user. It starts from the defaults 500
 * and a generic message, and overwrites only the fields whose JSON types match. A string in
 * "details", or the first value inside a "details" object, replaces the top-level message and is
 * also kept in details.
 */
package com.galvinix.android.models

import android.util.Log
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject

@Serializable
class ApiError(
    private val TAG:String="ApiError",
    var code:Int=500,
    var message:String="Something Went Wrong!",
    var details:JsonElement?=null
    ) {
    constructor(json: JsonElement): this() {
        try{
            val code=json.jsonObject["code"]
            val message=json.jsonObject["message"]
            val details=json.jsonObject["details"]
            if(code is JsonPrimitive)
                // Quoted numbers like "404" also parse, because intOrNull reads the primitive's
                // content; content that is not an integer falls back to 500.
                this.code=code.intOrNull?:500
            if(message is JsonPrimitive&&message.isString)
                this.message=message.content
            // "details" may be a plain string, or an object whose first entry holds the message
            if(details is JsonPrimitive&&details.isString){
                this.message=details.content
                this.details=details
            }else if(details is JsonObject&&details.isNotEmpty()){
                // Example: {"details":{"email":["invalid"]}} takes the first entry's array, so
                // message and details both become "invalid"; "first" follows the key order of the
                // parsed object.
                val detailsVal=details.entries.first().value
                if(detailsVal is JsonPrimitive){
                    this.message=detailsVal.content
                    this.details=detailsVal
                }else if(detailsVal is JsonArray&&detailsVal.isNotEmpty()){
                    val detailsValPrim=detailsVal.first()
                    if(detailsValPrim is JsonPrimitive){
                        this.message=detailsValPrim.content
                        this.details=detailsValPrim
                    }
                }
            }
        }catch (e:Exception){
            // A body that is not an object makes jsonObject throw; fields assigned before the
            // failure keep their new values.
            Log.d(TAG,"json mapping failed: ${e.message}")
        }

    }
}
