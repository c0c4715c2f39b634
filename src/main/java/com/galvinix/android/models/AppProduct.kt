/*
 * Turns one JSON object describing a purchasable plan into an AppProduct, copying each known key
 * only when its value has the expected JSON kind. A key that is missing or has the wrong kind
 * leaves its field at the default of an empty string or 0, so callers never see null. While
 * parsing, the billing type is rewritten from the server's wording into "subs" or "inapp". Any
 * failure during parsing is logged and swallowed, so construction never throws.
 */
package com.galvinix.android.models

import android.util.Log
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject

@Serializable
class AppProduct() {
    private val TAG: String = "AppProduct"
    var plan_id: String = ""
    var title: String = ""
    var description: String = ""
    var google_playstore_product_id: String = ""
    var google_playstore_base_plan_id: String = ""
    var product_type: String = ""
    var regular_price: String = ""
    var discounted_price: String = ""
    var discount_tag_label: String = ""
    var billing_type: String = ""
    var billing_cycle: String = ""
    var expire_date: String = ""
    var qonversion_product_id: String = ""
    var device_count: Int = 0
    var is_recommended: Int = 0

    /**
     * Reads every key by name from the object; a JsonElement that is not an object makes
     * jsonObject throw, which the catch below turns into an all-default product.
     */
    constructor(data: JsonElement): this() {

        try {
            val obj = data.jsonObject
            val planIdValue = obj["plan_id"]
            val titleValue = obj["title"]
            val descriptionValue = obj["description"]
            val googlePlaystoreProductIdValue = obj["google_playstore_product_id"]
            val googlePlaystoreBasePlanIdValue = obj["google_playstore_base_plan_id"]
            val productTypeValue = obj["product_type"]
            val regularPriceValue = obj["regular_price"]
            val discountedPriceValue = obj["discounted_price"]
            val discountTagLabelValue = obj["discount_tag_label"]
            val billingTypeValue = obj["billing_type"]
            val billingCycleValue = obj["billing_cycle"]
            val expireDateValue = obj["expire_date"]
            val deviceCountValue = obj["device_count"]
            val isRecommendedValue = obj["is_recommended"]
            val qonversionProductIdValue = obj["qonversion_product_id"]


            // String fields are copied only from JSON strings: a number such as 5 or a JSON null
            // leaves the field at "".
            if(planIdValue  is JsonPrimitive && planIdValue.isString) {
                plan_id = planIdValue.content
            }

            if(titleValue  is JsonPrimitive && titleValue.isString) {
                title = titleValue.content
            }

            if(descriptionValue  is JsonPrimitive && descriptionValue.isString) {
                description = descriptionValue.content
            }

            if(googlePlaystoreProductIdValue  is JsonPrimitive && googlePlaystoreProductIdValue.isString) {
                google_playstore_product_id = googlePlaystoreProductIdValue.content
            }

            if(googlePlaystoreBasePlanIdValue  is JsonPrimitive && googlePlaystoreBasePlanIdValue.isString) {
                google_playstore_base_plan_id = googlePlaystoreBasePlanIdValue.content
            }

            if(productTypeValue  is JsonPrimitive && productTypeValue.isString) {
                product_type = productTypeValue.content
            }

            if(regularPriceValue  is JsonPrimitive && regularPriceValue.isString) {
                regular_price = regularPriceValue.content
            }

            if(discountedPriceValue  is JsonPrimitive && discountedPriceValue.isString) {
                discounted_price = discountedPriceValue.content
            }

            if(discountTagLabelValue  is JsonPrimitive && discountTagLabelValue.isString) {
                discount_tag_label = discountTagLabelValue.content
            }

            if(billingTypeValue  is JsonPrimitive && billingTypeValue.isString) {
                billing_type = billingTypeValue.content

                // "recurring" plans are subscriptions, anything else is a one-time purchase
                billing_type = if(billing_type == "recurring"){
                    "subs"
                }else{
                    "inapp"
                }
            }

            if(billingCycleValue  is JsonPrimitive && billingCycleValue.isString) {
                billing_cycle = billingCycleValue.content
            }

            if(expireDateValue  is JsonPrimitive && expireDateValue.isString) {
                expire_date = expireDateValue.content
            }

            if(qonversionProductIdValue  is JsonPrimitive && qonversionProductIdValue.isString) {
                qonversion_product_id = qonversionProductIdValue.content
            }

            // Any primitive is accepted, so a number or a quoted whole number counts, while a
            // fraction such as 2.5, other text or null falls back to 0.
            if(deviceCountValue  is JsonPrimitive) {
                device_count = deviceCountValue.intOrNull ?: 0
            }

            // Same fallback as device_count: anything that is not a whole number leaves
            // is_recommended at 0.
            if(isRecommendedValue  is JsonPrimitive) {
                is_recommended = isRecommendedValue.intOrNull ?: 0

            }

            if(qonversionProductIdValue  is JsonPrimitive && qonversionProductIdValue.isString) {
                qonversion_product_id = qonversionProductIdValue.content

            }



        } catch (e: Exception) {
            // Exceptions are only logged at debug level, so a bad payload yields an object that
            // still holds whatever was assigned before the failure.
            Log.d(TAG, "from json: $e")
        }
    }

}
