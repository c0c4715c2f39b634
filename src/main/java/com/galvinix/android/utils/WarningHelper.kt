/*
 * Logs throwables under one tag: forTheRecord at debug level every time, doNotDisplay at error
 * level at most once per ten seconds.
 */
package com.galvinix.android.utils

import android.util.Log

object WarningHelper {
    private const val TAG = "WH"
    private var lastTime: Long = 0

    fun forTheRecord(e: Throwable) {
        Log.d(TAG, e.message ?: "", e)
    }

    fun doNotDisplay(e: Throwable) {
        val now = System.currentTimeMillis()
        if (now - lastTime > 10000)  {
            lastTime = now
            Log.e(TAG, "generic error:${e.message}", e)
        }
    }
}
