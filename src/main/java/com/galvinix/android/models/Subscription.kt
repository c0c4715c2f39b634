/*
 * Holds a subscription's start and expiration date strings, filled either by kotlinx serialization
 * or by the JsonElement constructor, which copies only string-valued fields. isSubscriptionExpired
 * parses the expiration string and compares it with the start of the current local day, so an
 * empty or unparseable date counts as expired.
 */
package com.galvinix.android.models

import android.util.Log
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

@Serializable
class Subscription {

    var sub_start_date:String = ""
    var sub_exp_date:String = ""



    constructor()

    /**
     * The input must be a JSON object, or jsonObject throws; any field that is missing or not a
     * JSON string keeps its empty default.
     */
    constructor(data: JsonElement) {

        val root = data.jsonObject

        val start_date = root["sub_start_date"]
        val exp_date = root["sub_exp_date"]


        if (start_date is JsonPrimitive && start_date.isString) {
            start_date.content.let { this.sub_start_date = it }

        }

        if (exp_date is JsonPrimitive && exp_date.isString) {
            exp_date.content.let  { this.sub_exp_date = it }

        }

    }


    // Expired when the expiration date lies before the start of today.
    fun isSubscriptionExpired(): Boolean {


        if(sub_exp_date.count() == 0){
            Log.d("isSubscriptionExpired", "sub_exp_date is empty")
            return true
        }


        // The pattern needs a date, a space and a time. A date-only string fails to parse and
        // lands in the catch, so it counts as expired.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        try {

            val expirationDate: Date? = dateFormat.parse(sub_exp_date)
            // Because the time is cut back to midnight, an expiration earlier today still counts
            // as not expired. Only dates before today are expired.
            val currentDate = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }.time

            // A null parse result is treated as expired.
            val isExpired = expirationDate?.before(currentDate) ?: true

            Log.d("isSubscriptionExpired", "isSubscriptionExpired -> $isExpired")

            return isExpired
        } catch (e: ParseException) {
            Log.e("isSubscriptionExpired", "Error parsing expiration date: ${e.message}")
            return true
        }
    }



}
