/*
 * Reads the manufacturer and model from Build and builds the OS strings, logging all four values
 * once when the object is first used.
 */
package com.galvinix.android.utils

import android.os.Build
import android.util.Log

object DeviceUtils {

    private val TAG = "DeviceUtils"

    init {
        Log.d(TAG,"device_brand " + brand())
        Log.d(TAG,"device_os " + os())
        Log.d(TAG,"device_model " + model())
        Log.d(TAG,"device_os_version " + osVersion())
    }

    fun brand(): String {
        return Build.MANUFACTURER
    }

    fun os(): String {
        return "Android"
    }

    fun model(): String {
        return Build.MODEL
    }

    fun osVersion(): String {
        // For example, a release of "14" yields "Android 14".
        return "Android " + Build.VERSION.RELEASE
    }
}
