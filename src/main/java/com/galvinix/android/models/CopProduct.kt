/*
 * Holds subscription plans and slot subscriptions parsed from server JSON, and caches them as JSON
 * text in private shared preferences under COP_PRODUCT. The JsonElement constructor fills the
 * lists, saveToCache encodes the whole object with the generated serializer and getFromCache
 * decodes it, so both must share the file name and key. Errors are logged and swallowed, leaving
 * an empty or partly filled product.
 */
package com.galvinix.android.models

import android.content.Context
import android.util.Log
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

@Serializable
class CopProduct() {
    var plans: List<AppProduct> = listOf()
    var slots: List<AdditionalSlot> = listOf()

    companion object {
        private const val TAG = "CopProduct"
        fun saveToCache(context: Context, product: CopProduct) {
            Log.d(TAG,"saveToCache()")
            try {
                val jsonProduct = Json.encodeToString(serializer(), product)
                val sharedPref =
                    context.getSharedPreferences("OthersSharedPreferences", Context.MODE_PRIVATE)
                // Because apply updates the in-memory preferences at once, a getFromCache call
                // right after this sees the new text even before it reaches disk.
                with(sharedPref.edit()) {
                    putString("COP_PRODUCT", jsonProduct)
                    apply()
                }
                Log.d(TAG,"app product saved to cache -> $jsonProduct")
            } catch (ex: Exception) {
                Log.d(TAG,"saveToCache: $ex")
            }
        }

        fun getFromCache(context: Context): CopProduct {
            var product = CopProduct()
            try {
                val sharedPref =
                    context.getSharedPreferences("OthersSharedPreferences", Context.MODE_PRIVATE)
                // When nothing is cached, decoding the empty default throws, the exception is
                // caught, and the empty product created above is returned.
                val cachedText = sharedPref.getString("COP_PRODUCT", "")
                if (cachedText != null) {
                    product = Json.decodeFromString(serializer(), cachedText)
                }
            } catch (ex: Exception) {
                Log.d(TAG,"getFromCache: $ex")
            }
            return product
        }

    }

    /**
     * A failure midway keeps what was already assigned, for example parsed plans with the default
     * empty slots.
     */
    constructor(data: JsonElement) : this() {
        try {
            val jsonData = data.jsonObject
            val dPlans = jsonData["subscription_plans"]
            val dSlots = jsonData["slot_subscriptions"]
            if (dPlans is JsonArray && dPlans.isNotEmpty()) {
                plans = dPlans.map { t ->
                    AppProduct(t)
                }
                if (plans.isEmpty()) Log.d(TAG,"plans empty")
            }
            if (dSlots is JsonObject && dSlots.isNotEmpty()) {
                // Slots come from the object's values in order, and their keys are dropped.
                slots = dSlots.values.map { t ->
                    AdditionalSlot(t)
                }
                if (slots.isEmpty()) Log.d(TAG,"slots empty")
            }
        } catch (ex: Exception) {
            Log.d(TAG,"from json: $ex")
        }
    }

    override fun toString(): String {
        return Json.encodeToString(serializer(), this).toString()
    }
}
