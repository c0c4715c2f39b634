/*
 * Removes files either by File handle or by name in app-private storage through
 * MainActivity.context, and skips bytes in a stream; failed deletes and short skips are only
 * logged.
 */
package com.galvinix.android.utils

import android.content.Context
import android.util.Log
import com.galvinix.android.MainActivity
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.Objects

object FileHelper {
    private val TAG = Constants.TAG_PREFFIX + "FH"

    fun delete(fp: File?) {
        if (fp != null) {
            if (!fp.delete()) {
                Log.d(TAG, "File was not deleted (1): " + fp.absolutePath)
            }
        }
    }

    fun delete(filename: String?) {
        try {
            if (filename != null) {
                // A null context makes requireNonNull throw, and the catch below turns that into a
                // log line.
                if (!Objects.requireNonNull<Context>(MainActivity.context).deleteFile(filename)) {
                    Log.d(TAG, "File was not deleted (2): $filename")
                }
            }
        } catch (e: Exception) {
            Log.i(TAG, "delete: $e")
        }

    }

    @Throws(IOException::class)
    fun skip(input: FileInputStream, toSkip: Long) {
        val res = input.skip(toSkip)
        // skip may move fewer bytes than asked for.
        if (res != toSkip) {
            Log.d(TAG, "skip failed")
        }
    }
}
