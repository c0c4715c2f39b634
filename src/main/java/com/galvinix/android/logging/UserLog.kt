/*
 * Records a user-facing activity entry: each append writes an info line to logcat, then stores a
 * JSON record holding the message and the enum name of its type in the activity table of the
 * shared storage instance.
 */
package com.galvinix.android.logging

import android.util.Log
import com.galvinix.android.utils.Constants
import com.galvinix.android.utils.JSONCursor
import com.galvinix.android.utils.ThreadSafeEncryptedNoSQLStorage
import org.json.JSONException

object UserLog {
    enum class Type {
        WARNING,
        ERROR,
        INFO,
        NOTICE
    }

    private val TAG = "USLG"

    fun append(type: Type, message: String) {
        Log.i(TAG, "Pushing new user log of type [$type] with message [$message]")
        try {
            val json = JSONCursor()

            val storage = ThreadSafeEncryptedNoSQLStorage.instance

            json.put("message", message)
            json.put("type", type.toString())

            // Because of the safe call, nothing is stored and no error is raised when the storage
            // instance is null.
            storage?.push(Constants.ACTIVITY_TABLE_NAME, json.toString(), 0)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
