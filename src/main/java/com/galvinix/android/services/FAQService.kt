/*
 * Keeps the app FAQs in a local cache under APP_FAQ in OthersSharedPreferences, a file that
 * deleteCredentials in AuthServices does not clear. refreshFAQs fetches the list, maps each item
 * to AppFAQ and hands the list to saveFAQs, which stores one JSON string per FAQ. getFAQs decodes
 * that set back without any network call and returns an empty list when nothing is cached.
 */
package com.galvinix.android.services

import android.content.Context
import android.util.Log
import com.galvinix.android.data.CopApiClient
import com.galvinix.android.enums.RequestType
import com.galvinix.android.models.AppFAQ
import com.galvinix.android.models.ApiData
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray

class FAQService {

    private val TAG = "FAQService"

    private val apiClient = CopApiClient()

    /**
     * get app FAQs from saved cache
     **/
    fun getFAQs(context: Context): MutableList<AppFAQ> {
        Log.d(TAG, "getFAQs()")

        val faqs = mutableListOf<AppFAQ>()

        try {
            val sharedPref = context.getSharedPreferences("OthersSharedPreferences", Context.MODE_PRIVATE)
            val cachedFAQs = sharedPref.getStringSet("APP_FAQ", setOf())
            if (!cachedFAQs.isNullOrEmpty()) {
                // One string that fails to decode stops the loop, and the catch then returns only
                // the FAQs decoded before it.
                cachedFAQs.forEach {
                    faqs.add(Json.decodeFromString<AppFAQ>(it))
                }
            }
        } catch (e: Exception) {
            Log.d(TAG, "getFAQs: $e")
        }

        return faqs
    }

    /**
     * get app FAQs from online
     * convert api response to models
     * save to cache
     **/
    fun refreshFAQs(context: Context) {
        Log.d(TAG, "refreshFAQs()")

        try {
            val response: ApiData = apiClient.request("faqs", requestType = RequestType.GET)
            if (response.success) {
                val rawFAQs = response.data
                // A successful response whose data is not an array leaves the cache unchanged; an
                // empty array saves an empty set.
                if (rawFAQs is JsonArray) {
                    val FAQs = mutableListOf<AppFAQ>()
                    rawFAQs.forEach {
                        FAQs.add(AppFAQ(it))
                    }
                    saveFAQs(context, FAQs)
                }
            } else {
                Log.d(TAG, "refreshFAQs failed")
                Log.d(TAG, Json.encodeToString(response))
            }
        } catch (e: Exception) {
            Log.d(TAG, "refreshFAQs: $e")
        }
    }

    /**
     * save app FAQs to cache
     **/
    private fun saveFAQs(context: Context, faqs: MutableList<AppFAQ>) {
        Log.d(TAG, "saveFAQs()")

        try {
            // Because this is a set, FAQs that encode to identical JSON are stored once.
            val faqsSet = mutableSetOf<String>()
            faqs.forEach {
                faqsSet.add(Json.encodeToString(it))
            }

            val sharedPref = context.getSharedPreferences("OthersSharedPreferences", Context.MODE_PRIVATE)
            val editor = sharedPref.edit()

            // putStringSet replaces the whole previous set, so FAQs the API no longer returns drop
            // out of the cache.
            editor.putStringSet("APP_FAQ", faqsSet)
            editor.apply()
            Log.d(TAG, "app faqs saved to cache")
            Log.d(TAG, "FAQS: ${sharedPref.getStringSet("APP_FAQ", setOf())?.size}")
        } catch (e: Exception) {
            Log.d(TAG, "saveFAQs: $e")
        }
    }
}
