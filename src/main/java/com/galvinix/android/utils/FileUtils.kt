/*
 * Creates a file's missing parent directories; a null file, no parent or an existing parent does
 * nothing, and a failed mkdirs is silent.
 */
package com.galvinix.android.utils

import android.util.Log
import java.io.File

object FileUtils {
    private val TAG = Constants.TAG_PREFFIX + "FU"

    fun createParentDirectories(inFile: File?) {
        val directory = inFile?.parentFile
        if (directory != null && !directory.exists()) {
            if (directory.mkdirs()) {
                Log.w(TAG, "directory created successfully:" + directory.absolutePath)
            }
        }
    }
}
