/*
 * Groups file helpers: building paths under external storage, logging a file line by line, reading
 * the first line of an external file, deleting one, and a one-slot private store. saveString and
 * loadString share the app-private file GALVINIX.flag and need MainActivity.context. Every save
 * replaces that file, and loading gives back only its first line, trimmed. Most helpers log or
 * swallow errors and return null or nothing; saveString alone rethrows.
 */
package com.galvinix.android.utils

import android.content.Context
import android.os.Environment
import android.util.Log
import com.galvinix.android.MainActivity
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileReader
import java.io.IOException
import java.io.InputStreamReader

object FileTools {
    private val TAG = Constants.TAG_PREFFIX + "FT"

    /**
     * Tries getExternalStoragePublicDirectory first and falls back to getExternalStorageDirectory
     * if that threw or gave null. It returns null only when the fallback throws. The result is
     * just a path: nothing is checked or created.
     */
    fun getFile(filename: String): File? {
        var path: File? = null
        try {
            path = Environment.getExternalStoragePublicDirectory("")
        } catch (t: Throwable) {
            // Ignore
        }

        if (path == null) {
            try {
                val externalStorageDirectory = Environment.getExternalStorageDirectory()
                path = File("" + externalStorageDirectory.absolutePath)
            } catch (t: Throwable) {
                return null
            }
        }

        return File(path, filename)
    }


    /**
     * Logs each line at debug level with a zero-based index, so a two-line file gives "0 => first"
     * and "1 => second". Every exception is swallowed, so a missing file logs nothing and a read
     * error stops the output part way.
     */
    fun traceFile(outputFilename: String) {
        var fis: FileInputStream? = null
        try {
            fis = FileInputStream(outputFilename)
            val isr = InputStreamReader(fis)
            val bufferedReader = BufferedReader(isr)
            var inputLine: String?
            var p = 0
            do {
                inputLine = bufferedReader.readLine()
                if (inputLine != null) {
                    Log.d(TAG, p.toString() + " => " + inputLine)
                    p++
                }
            } while (inputLine != null)
            bufferedReader.close()
        } catch (ignored: Exception) {
        } finally {
            try {
                // Closes the stream even when reading failed before bufferedReader.close was
                // reached.
                fis?.close()
            } catch (ignored: Throwable) {
            }
        }
    }

    /**
     * The flag argument only appears in the log; the value always comes from GALVINIX.flag in
     * app-private storage, first line only, trimmed.
     */
    fun loadString(flag: String): String? {
        var fis: FileInputStream? = null
        try {
            // With no MainActivity.context this is null, and building the reader on it throws. The
            // catch then returns null.
            fis = MainActivity.context?.openFileInput("GALVINIX.flag")
            val input = BufferedReader(InputStreamReader(fis), 8192)
            val line = input.readLine()
            fis?.close()
            // An empty file gives a null line, so !! throws and the catch returns null. trim drops
            // every leading and trailing character at or below a space, control characters
            // included.
            val data = line!!.trim { it <= ' ' }
            Log.d(TAG, "loadString [$flag]")
            return data
        } catch (e: Exception) {
            Log.w(TAG, "loadString:" + e.message)
            return null
        } finally {
            try {
                fis?.close()
            } catch (ignored: IOException) {
            }
        }
    }

    /**
     * Returns only the first line of the named file under the external storage root. It returns
     * null if the file is missing or empty, or if any error occurs, which is logged with its stack
     * trace.
     */
    fun readFileContents(filename: String): String? {
        var result: String? = null
        var br: BufferedReader? = null
        try {
            val file = File(Environment.getExternalStorageDirectory(), filename)
            Log.e(TAG, "reading file:" + file.absolutePath)
            if (file.exists()) {
                br = BufferedReader(FileReader(file))
                result = br.readLine()
            }
        } catch (throwable: Throwable) {
            Log.e(TAG, "read file contents:" + throwable.message, throwable)
        } finally {
            if (br != null) {
                try {
                    br.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
        return result
    }

    /**
     * Overwrites GALVINIX.flag on every call, so only one value is stored whatever flag is passed.
     * A failed write is logged and rethrown, so the caller knows the value was not stored.
     */
    @Throws(Exception::class)
    fun saveString(flag: String, value: String) {
        try {
            // MODE_PRIVATE replaces the old contents and no newline is added. Because loadString
            // keeps only the first line, trimmed, a value with a line break or edge whitespace
            // does not come back as written. A null context throws here and is rethrown.
            val fos = MainActivity.context!!.openFileOutput("GALVINIX.flag", Context.MODE_PRIVATE)
            fos.write(value.toByteArray())
            fos.close()
            Log.d(TAG, "saveString [$flag]")
        } catch (e: Exception) {
            Log.w(TAG, "saveString:" + e.message)
            throw e
        }

    }

    /**
     * FileHelper is called only when the file exists. Any throw is logged and not passed on, so
     * callers cannot tell whether the file was removed.
     */
    fun safeDelete(filename: String) {
        try {
            val file = File(Environment.getExternalStorageDirectory(), filename)
            if (file.exists()) {
                FileHelper.delete(file)
            }
        } catch (t: Throwable) {
            Log.w(TAG, "safeDelete:" + t.message)
        }
    }
}
