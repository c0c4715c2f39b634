/*
 * Keeps a local copy of app content that comes from the server's "content" endpoint.
 * refreshAppContent requests the content through CopApiClient, builds a CopAppContent from the
 * response data, and hands it to saveAppContent. saveAppContent stores it as JSON in the
 * "OthersSharedPreferences" file under the COP_APP_CONTENT key. getCopAppContent reads the same
 * key back and decodes it, so until a refresh has succeeded it returns a default-constructed
 * CopAppContent. The companion object adds separate helpers for opening a URL and the app's store
 * page.
 */
package com.galvinix.android.services

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.compose.ui.platform.UriHandler
import com.galvinix.android.data.CopApiClient
import com.galvinix.android.enums.RequestType
import com.galvinix.android.models.ApiData
import com.galvinix.android.models.CopAppContent
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class AppContentService {
    private val TAG = "AppContentService"

    private val apiClient = CopApiClient()

    companion object {
        // Any exception from openUri is logged and swallowed, so the caller gets no signal that
        // the URL did not open.
        fun openUrl(uriHandler: UriHandler, url: String) {
            try {
                uriHandler.openUri(url)
            } catch (e: Exception) {
                Log.d("Url Service", "openUrl: $e")
            }
        }

        // The store link is built from the running app's own package name. The market scheme is
        // tried first.
        fun openAppOnPlayStore(context: Context) {
            val packageName = context.packageName
            try {
                val intent = Intent(
                    Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)
                )
                context.startActivity(intent)
            } catch (exc: Exception) {
                // No app handles market:// links, fall back to the web store page
                val playStoreIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName))
                context.startActivity(playStoreIntent)
            }
        }
    }

    /**
     * Returns the default CopAppContent when nothing is cached, when the cached text is blank, or
     * when decoding throws.
     */
    fun getCopAppContent(context: Context) : CopAppContent {
        Log.d(TAG, "getCopAppContent()")
        var copAppContent = CopAppContent()
        try {
            val sp = context.getSharedPreferences("OthersSharedPreferences", Context.MODE_PRIVATE)
            val copAppContentString = sp.getString("COP_APP_CONTENT", "")
            // isNullOrEmpty covers a null from getString, and isBlank also rejects text that is
            // only whitespace.
            if (!copAppContentString.isNullOrEmpty() && !copAppContentString.isBlank()) {
                copAppContent = Json.decodeFromString<CopAppContent>(copAppContentString)
            }
        } catch (e : Exception){
            Log.d(TAG, "getCopAppContent: $e")
        }

        return copAppContent
    }

    /**
     * Errors never reach the caller. When the response reports no success, or an exception is
     * thrown, the cached content is left unchanged.
     */
    fun refreshAppContent(context: Context) {
        Log.d(TAG, "refreshAppContent()")
        try {
            val apiResponse = apiClient.request("content", requestType = RequestType.GET)
            if (apiResponse.success) {
                val jsonContent = apiResponse.data
                Log.d(TAG, "refreshAppContent: $jsonContent")
                val copAppContent = CopAppContent(jsonContent)
                saveAppContent(context, copAppContent)
            } else {
                Log.d(TAG, "refreshAppContent failed")
                // The whole response object is encoded to JSON only for logging.
                Log.d(TAG, Json.encodeToString(apiResponse))
            }
        } catch (e : Exception) {
            Log.d(TAG, "refreshAppContent: $e")
        }
    }

    /**
     * The preferences file name and key must match those in getCopAppContent, or cached content
     * will never be read back.
     */
    private fun saveAppContent(context : Context, copAppContent: CopAppContent) {
        Log.d(TAG, "saveAppContent()")
        try {
            val sp = context.getSharedPreferences("OthersSharedPreferences", Context.MODE_PRIVATE)
            val editor = sp.edit()
            val copContentString = Json.encodeToString(copAppContent)
            editor.putString("COP_APP_CONTENT", copContentString)
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so the read just below already sees the new value.
            editor.apply()
            Log.d(TAG, "app content saved to cache")
            val v = sp.getString("COP_APP_CONTENT", "")
            Log.d(TAG, "app content: $v")

        } catch (e: Exception) {
            Log.d(TAG, "saveAppContent: $e")
        }
    }
}
