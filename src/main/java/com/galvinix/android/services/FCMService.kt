/*
 * Receives Firebase Cloud Messaging callbacks: token changes are posted as JSON to the backend
 * "update-fcm-token" endpoint, and incoming data messages are shown as local notifications. Token
 * posts are deduplicated against the last token successfully sent, kept in private shared
 * preferences. Only a successful response records the token, so a failed post is retried on the
 * next call. onNewToken forces a send, while generateNewToken sends only when the fetched token
 * differs from the stored one.
 */
package com.galvinix.android.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.galvinix.android.R
import com.galvinix.android.data.CopApiClient
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlin.concurrent.thread
import kotlin.random.Random
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okhttp3.RequestBody.Companion.toRequestBody

class FCMService : FirebaseMessagingService() {
    private val TAG = "FCMService"

    /**
     * One client per service instance, used from the background threads started by updateFcmToken.
     */
    private val apiClient = CopApiClient()

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // Firebase reports a rotated token here, so it is posted even if it matches the stored
        // value.
        updateFcmToken(applicationContext, token, true)
    }

    private fun updateFcmToken(context: Context?, fcmToken: String, forceSend: Boolean = false) {
        try {
            // With a null context, prefs and lastSentToken are null, so the non-null token never
            // matches; it is always posted and never recorded.
            val prefs = context?.getSharedPreferences("PrivateSharedPreference", Context.MODE_PRIVATE)
            val lastSentToken = prefs?.getString("LAST_SENT_FCM_TOKEN", null)

            // Only post the token again when it changed or the caller forces it
            if (!forceSend && fcmToken == lastSentToken) {
                Log.d(TAG, "updateFcmToken: token unchanged, skipping POST")
                return
            }

            val body = mapOf("fcm_token" to fcmToken)
            Log.e(TAG, Json.encodeToString(body))

            // apiClient.request returns its result directly, so the post runs on a new thread to
            // keep it off the caller's thread; the outer try only covers the code before the
            // thread starts.
            thread {
                val result = apiClient.request(
                    url = "update-fcm-token",
                    body = Json.encodeToString(body).toRequestBody(),
                )
                if (result.success) {
                    Log.d(TAG, "updateFcmToken succeed")
                    // Recording the token only after success means a failed post leaves the old
                    // value, and the next call with this token posts again.
                    prefs?.edit()?.putString("LAST_SENT_FCM_TOKEN", fcmToken)?.apply()
                } else {
                    Log.d(TAG, "updateFcmToken failed")
                    Log.e(TAG, Json.encodeToString(body))
                    Log.d(TAG, "response: ${Json.encodeToString(result)}")
                }
            }
        } catch (e: Exception) {
            Log.d(TAG, "updateFcmToken: $e")
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        Log.d(TAG, "notification received")
        // Title and text come from the data payload, not a notification payload; missing keys fall
        // back to fixed defaults.
        val title = remoteMessage.data["title"] ?: "GalviNix Notification"
        val message = remoteMessage.data["message"] ?: "New message"
        showNotification(title, message)
    }

    /**
     * The token is fetched asynchronously, and updateFcmToken runs later in the listener with
     * forceSend false, so an unchanged token is not re-sent.
     */
    fun generateNewToken(context: Context? = null) {
        try {
             FirebaseMessaging.getInstance().token
                .addOnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        Log.d(TAG, "Fetching FCM registration token failed", task.exception)
                        return@addOnCompleteListener
                    }
                    val token = task.result
                    updateFcmToken(context, token, false)
                }
        } catch (e: Exception) { Log.d(TAG, "init {}: $e") }
    }

    private fun showNotification(title: String, message: String) {
        try {
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Notification channels exist only on API 26 (O) and later; the channel is created on
            // every message with the same ID from resources.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channelID = getString(R.string.channel_id)
                val channelName = getString(R.string.channel_name)
                val channelDescription = getString(R.string.channel_description)
                val importance = NotificationManager.IMPORTANCE_HIGH
                val channel = NotificationChannel(channelID, channelName, importance).apply {
                    description = channelDescription
                }
                notificationManager.createNotificationChannel(channel)
            }

            // The channel ID must match the channel created above, or the notification has no
            // channel on O and later.
            val builder = NotificationCompat.Builder(this, getString(R.string.channel_id))
                .setSmallIcon(R.drawable.ic_cop_c_icon)
                .setContentTitle(title)
                .setContentText(message)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_SOUND or NotificationCompat.DEFAULT_VIBRATE)
                .setColor(getColor(R.color.primary))

            with(NotificationManagerCompat.from(this)) {
                try {
                    // Random.nextInt(999) yields an ID from 0 to 998, so successive notifications
                    // usually appear separately; two messages drawing the same ID replace each
                    // other.
                    notify(Random.nextInt(999), builder.build())
                } catch (e: Exception) { Log.d(TAG, "notify: $e") }
            }
        } catch (e: Exception) { Log.d(TAG, "showNotification: $e") }
    }

}
