/*
 * Holds one FAQ entry, filled from a JSON object in which each field is copied only if its JSON
 * type fits and is otherwise left at 0 or empty; toString gives the entry back as JSON.
 */
package com.galvinix.android.models

import android.util.Log
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject

@Serializable
class AppFAQ(
    private val TAG:String="AppFAQ",
    var order:Int=0,
    var id:Int=0,
    var question:String="",
    var answer:String=""
){
    constructor(data:JsonElement):this(){
        try{
            val orderVal=data.jsonObject["order"]
            val idVal=data.jsonObject["id"]
            val questionVal=data.jsonObject["question"]
            val answerVal = data.jsonObject["answer"]
            if(orderVal is JsonPrimitive)
                // Order or id values that are not integers, such as "1.5", fall back to 0.
                this.order=orderVal.intOrNull?:0
            if (idVal is JsonPrimitive)
                this.id=idVal.intOrNull?:0
            if(questionVal is JsonPrimitive&&questionVal.isString)
                this.question=questionVal.content
            if(answerVal is JsonPrimitive&&answerVal.isString)
                this.answer=answerVal.content
        }catch (e:Exception){
            Log.d(TAG,"from json: ${e}")
        }
    }

    override fun toString(): String {
        // With the default Json settings, properties still equal to their defaults, TAG included,
        // are left out of the output.
        return Json.encodeToString(serializer(), this)
    }

}
