/*
 * Describes a user's subscription as strings (status, plan, renewal and purchase dates, payment
 * flag) plus an optional purchased plan and nested Subscription. The JsonElement constructor
 * copies the string fields first, then builds AppProduct and Subscription from their nested
 * elements when those keys exist. Any exception while reading is logged and swallowed, so fields
 * already set keep their values and the rest stay at their defaults.
 */
package com.galvinix.android.models

import android.util.Log
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

@Serializable
class SubscriptionInfo {

    private val TAG:String = "SubscriptionInfo"
    var subscription_status: String = ""
    var subscribed_plan: String = ""
    var renewal_date:String = ""
    var purchases_date:String = ""
    var paid:String = ""
    var purchased_plan:AppProduct? = null
    var subscription:Subscription? = null

    constructor()

    constructor(data: JsonElement){

        try {


            val root = data.jsonObject

            val status = root["subscription_status"]
            val plan = root["subscribed_plan"]


            val renewal = root["renewal_date"]
            val purchase = root["purchases_date"]
            val paid1 = root["paid"]

            if (status is JsonPrimitive && status.isString) {
                status.content.let { this.subscription_status = it }
            }

            if (plan is JsonPrimitive && plan.isString) {
                plan.content.let {  this.subscribed_plan = it }
            }

            if (renewal is JsonPrimitive && renewal.isString) {
                renewal.content.let {  this.renewal_date = it }
            }

            if (purchase is JsonPrimitive && purchase.isString) {
                purchase.content.let {  this.purchases_date = it }
            }

            if (paid1 is JsonPrimitive && paid1.isString) {
                paid1.content.let {  this.paid = it }
            }

            // The string fields are assigned before the nested objects, so if a nested constructor
            // throws, the strings read so far are kept.
            val purchaseAppPlan = root["purchased_plan"]
            this.purchased_plan = if (purchaseAppPlan != null) AppProduct(purchaseAppPlan) else null

            val subscriptionPlan = root["subscription"]
            // A key whose value is JSON null still gives a non-null JsonElement. Subscription then
            // throws on jsonObject, the catch below handles it, and subscription stays null.
            this.subscription = if (subscriptionPlan != null) Subscription(subscriptionPlan) else null


        }
        catch (e:Exception){
            // The failure is only logged at debug level. The caller still gets a partly filled
            // object and no sign of the error.
            Log.d(TAG, "from json: ${e}")
        }

    }
}
