/*
 * Serves subscription plans and additional slots from a cached CopProduct, and refreshes that
 * cache from the "subscription-plans" GET endpoint. getPlans and getSlots only read the cache and
 * never call the network. refreshProducts runs on the caller's thread and overwrites the cache
 * only on success. A failed or throwing request leaves the previous cache in place.
 */
package com.galvinix.android.services

import android.content.Context
import android.util.Log
import com.galvinix.android.data.CopApiClient
import com.galvinix.android.enums.RequestType
import com.galvinix.android.models.AdditionalSlot
import com.galvinix.android.models.AppProduct
import com.galvinix.android.models.CopProduct
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class ProductService {

    companion object {
        private val TAG = "ProductService"

        private val apiClient = CopApiClient()

        fun getPlans(context: Context): List<AppProduct> {
            Log.d(TAG, "getPlans: From cache...")
            // Each call reads the cache again, so the result reflects the last successful
            // refreshProducts.
            val cop = CopProduct.getFromCache(context)
            return cop.plans
        }

        fun getSlots(context: Context): List<AdditionalSlot> {
            Log.d(TAG, "getSlots")
            return CopProduct.getFromCache(context).slots
        }

        fun refreshProducts(context: Context) {
            Log.d(TAG, "refreshProducts() calling...")
            try {
                // The request's result is used directly, so this call completes on the caller's
                // thread.
                val result = apiClient.request(
                    url = "subscription-plans",
                    requestType = RequestType.GET,
                )
                if (result.success) {
                    // The response data is wrapped in a new CopProduct and saved, replacing the
                    // previous cache.
                    CopProduct.saveToCache(context, CopProduct(result.data))
                    Log.d(TAG, "refreshProducts: success")
                } else {
                    Log.d(TAG, "refreshProducts failed.")
                    Log.d(TAG, Json.encodeToString(result))
                }
            } catch (e: Exception) { Log.d(TAG, "refreshProducts: $e") }
        }
    }

}
