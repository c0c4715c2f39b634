/*
 * Collects device logs in two ways. sendLogToEmail dumps logcat into log.txt in the external cache
 * and opens an email chooser that attaches the file through the FileProvider. sendDeviceLogs reads
 * a given file on a background thread, posts its contents to "send-device-logs", and then deletes
 * the file. Both are companion functions that share one API client.
 */
package com.galvinix.android.services

import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.galvinix.android.data.CopApiClient
import java.io.File
import kotlin.concurrent.thread
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okhttp3.RequestBody.Companion.toRequestBody

class LogService {

    companion object {
        private val TAG: String = "LogService"

        private val apiClient = CopApiClient()

        /**
         * Writes a logcat dump to the external cache and opens an email chooser that attaches it
         * through the app's FileProvider.
         */
        fun sendLogToEmail(context: Context) {
            // If externalCacheDir is null, File builds the path from the child name alone.
            val logFile = File(context.externalCacheDir, "log.txt")
            val builder = ProcessBuilder("logcat", "-d")

            // The comparison is strictly greater than O, so on API 26 no dump is written, and the
            // attachment is whatever log.txt already holds.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                builder.redirectOutput(ProcessBuilder.Redirect.to(logFile))
                // The dump is complete before the chooser opens; destroy closes the process's streams.
                builder.start().run { waitFor(); destroy() }
            }

            val emailIntent = Intent(Intent.ACTION_SEND).apply {
                type = "vnd.android.cursor.dir/email"
                val to = arrayOf("support@example.com")
                putExtra(Intent.EXTRA_EMAIL, to)
                putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.galvinix.android.provider", logFile))
                // The read grant lets the chosen email app open the content URI for the
                // attachment.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                putExtra(Intent.EXTRA_SUBJECT, "Subject")
            }
            ContextCompat.startActivity(context, Intent.createChooser(emailIntent, "Send email..."), null)
        }

        fun sendDeviceLogs(file: File) {
            Log.d(TAG, "sendDeviceLogs()")
            try {
                thread {
                    // Each line is appended after a newline, so lines "a" and "b" become "\na\nb".
                    var logs = ""
                    file.bufferedReader().forEachLine {
                        logs += "\n$it"
                    }

                    val body = mapOf<String, String>("logs" to logs)
                    val result = apiClient.request(
                        url = "send-device-logs", body = Json.encodeToString(body).toRequestBody(),
                    )
                    if (result.success) {
                        Log.d(TAG, "sendDeviceLogs succeed")
                    } else {
                        Log.d(TAG, "sendDeviceLogs failed.")
                        Log.e(TAG, Json.encodeToString(result))
                    }

                    // The file is deleted whether the post succeeded or failed, so a failed upload
                    // cannot be retried from this file.
                    if (file.delete()) {
                        Log.d(TAG, "log file deleted")
                    } else {
                        Log.d(TAG, "log file deleting failed")
                    }
                }
            } catch (e: Exception) { Log.d(TAG, "sendDeviceLogs: $e") }
        }
    }
}
