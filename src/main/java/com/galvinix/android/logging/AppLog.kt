/*
 * Sends tagged log calls at five levels to Android's logcat, and exports the app's trace files as
 * one zip archive that can be handed to a share chooser. The short methods d, i, w, e and v all go
 * through append, which fits the tag to eight characters before picking the matching Log call.
 * exportLogs uses shareOption to decide whether a storage permission is needed.
 * exportWithProgressBar then lists the internal files folder and runs CopyFiles on a background
 * thread. CopyFiles merges trace files and temporary extra files into one zip entry, deletes the
 * temporary files, and on the main thread opens a chooser when the archive sits in the cache
 * folder. shareOption is shared mutable state, read both when an export starts and inside the
 * task.
 */
package com.galvinix.android.logging

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Environment
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.galvinix.android.MainActivity
import com.galvinix.android.services.LogService
import com.galvinix.android.utils.FileSystem
import com.galvinix.android.utils.FileUtils
import com.galvinix.android.utils.ThreadSafeEncryptedNoSQLStorage
import com.galvinix.android.utils.WarningHelper
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object AppLog {

    /**
     * Each level maps one to one onto Log.d, Log.v, Log.i, Log.w or Log.e in append.
     */
    enum class Type { DEBG, VERB, INFO, WARN, ERRR }

    private val TAG = "APPLOG"
    /**
     * A name counts as a trace file only with both this prefix and FILE_EXTENSION, in findLogFiles
     * and deletingOldFiles alike: "trace_1.log" matches, while "trace_1.txt" and "x_trace_1.log"
     * do not.
     */
    private const val FILE_PREFIX = "trace_"
    private const val FILE_EXTENSION = ".log"
    private const val MDM_CLIENT_LOG = "cop_vpn.log"
    /**
     * The archive name is used both when writing and when onPostExecute rebuilds the path, so the
     * two paths agree only while both use this constant and the same folder.
     */
    private const val MDM_CLIENT_ZIP = "cop_vpn_log.zip"
    /**
     * Request code given to requestPermissions; the user's answer reaches the activity's
     * permission callback tagged with this code.
     */
    const val REQUEST_WRITE_STORAGE = 1004
    private var currentDay: Long = 0
    /**
     * 0 exports to the cache folder and shares without any permission; any other value asks for
     * WRITE_EXTERNAL_STORAGE and writes to the app's external files folder.
     */
    var shareOption = 0
    const val DEBUG_FLAG = "server_asks_debug"
    /**
     * Platform line separator, used to frame each file's block inside the merged log entry.
     */
    private val CRLF = System.getProperty("line.separator")
    /**
     * Held while each input file is read in copyFilesToDestination.
     */
    private val lock = Any()

    /**
     * Only asks the system; nothing here starts the export after the user answers.
     */
    private fun makeRequest(activity: Activity) {
        Log.i(TAG, "making request")
        ActivityCompat.requestPermissions(activity,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            REQUEST_WRITE_STORAGE)
    }

    /**
     * Exports at once with shareOption 0 or an existing grant. Otherwise it shows a rationale
     * dialog whose OK button requests the permission, or requests it directly. Any exception is
     * logged and swallowed, so the caller gets no failure signal.
     */
    fun exportLogs(activity: Activity) {
        try {
            if (shareOption == 0) {
                Log.i(TAG, "no need permission")
                exportWithProgressBar(activity)
            } else {
                Log.i(TAG, "should request permission")
                val permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)

                if (permission != PackageManager.PERMISSION_GRANTED) {
                    Log.i(TAG, "Permission to record denied")
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Log.i(TAG, "should request permission")
                        // The dialog has only a positive button, so closing it any other way makes
                        // no request.
                        val builder = AlertDialog.Builder(activity)
                        builder.setMessage("Permission to access the SD-CARD is required for this app to export logs.")
                            .setTitle("Permission required")
                        builder.setPositiveButton(
                            "OK"
                        ) { _, _ ->
                            Log.i(TAG, "Clicked")
                            makeRequest(activity)
                        }
                        val dialog = builder.create()
                        dialog.show()
                    } else {
                        makeRequest(activity)
                    }
                } else {
                    Log.i(TAG, "permission is granted already:$permission")
                    exportWithProgressBar(activity)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "exportLogs: $e")
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun exportWithProgressBar(activity: Activity) {
        try {
            // If listFiles yields null, findLogFiles later treats it as no files, so the archive
            // holds only the temporary files.
            val files = activity.applicationContext.filesDir.listFiles()
            // A new task each time, since an AsyncTask instance runs only once; activity is set
            // before execute so onPostExecute can use it.
            val copyFiles = CopyFiles()
            copyFiles.activity = activity
            copyFiles.execute(files)
        } catch (e: Exception) {
            Log.e(TAG, "exportWithProgressBar: $e")
        }
    }

    @SuppressLint("LogNotTimber")
    private fun append(type: Type, iTag: String, msg: String, th: Throwable?) {
        try {
            if ("[]" == msg) {
                Log.e(iTag, "===>", Exception())
            }
            var tag = iTag

            while (tag.length < 8) {
                tag += " "
            }
            if (tag.length > 8) {
                tag = tag.substring(0, 8)
            }

            val now = Date()
            val today = System.currentTimeMillis() / 1000 / 86400
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
            sdf.format(now)
            // Each branch uses the two-argument Log call when th is null and the three-argument
            // one otherwise.
            when (type) {
                Type.VERB -> if (th == null) {
                    Log.v(tag, msg)
                } else {
                    Log.v(tag, msg, th)
                }

                Type.DEBG -> if (th == null) {
                    Log.d(tag, msg)
                } else {
                    Log.d(tag, msg, th)
                }

                Type.INFO -> if (th == null) {
                    Log.i(tag, msg)
                } else {
                    Log.i(tag, msg, th)
                }

                Type.WARN -> if (th == null) {
                    Log.w(tag, msg)
                } else {
                    Log.w(tag, msg, th)
                }

                Type.ERRR -> if (th == null) {
                    Log.e(tag, msg)
                } else {
                    Log.e(tag, msg, th)
                }


            }
        } catch (e: Exception) {
            // Errors here are only logged, never passed to the caller.
            Log.e(TAG, "append: $e")
        }
    }

    /**
     * Sends each trace file larger than 4000 bytes to LogService.sendDeviceLogs and just logs
     * smaller ones; a 5000-byte trace_a.log is sent, a 3000-byte one is kept. With no context,
     * files is null and nothing happens.
     */
    private fun deletingOldFiles() {
        try {
            val store_in = MainActivity.context?.filesDir
            val files = store_in?.listFiles()
            if (files != null) {
                for (file in files) {
                    if (file.name.startsWith(FILE_PREFIX) && file.name.endsWith(FILE_EXTENSION)) {
                        val fileLength = file.length()
                        Log.d(TAG, "log file size: $fileLength" )
                        if (fileLength > 4000L) {
                            try {
                                Log.d(TAG, "sending log data")
                                LogService.sendDeviceLogs(file)
                            } catch (e: Throwable) {
                                Log.w(TAG, "error deleting old file:" + e.message)
                            }
                        } else{ Log.i(TAG, "Keeping log file:" + file.absolutePath)}
                    }
                }
            }

        } catch (e: Throwable) {
            Log.w(TAG, "error deleting old files:" + e.message, e)
        }
    }

    fun d(tag: String, string: String) {
        append(Type.DEBG, tag, string, null)
    }

    fun i(tag: String, string: String) {
        append(Type.INFO, tag, string, null)
    }

    fun w(tag: String, string: String) {
        append(Type.WARN, tag, string, null)
    }

    fun w(tag: String, string: String, th: Throwable?) {
        append(Type.WARN, tag, string, th)
    }

    /**
     * append already catches Exception, so this outer catch only matters for Throwables that are
     * not Exceptions.
     */
    fun e(tag: String, string: String, th: Throwable) {
        try {
            append(Type.ERRR, tag, string, th)
        } catch (e2: Throwable) {
            Log.e(TAG, "Exception on exception:" + tag + "," + string, th)
            Log.e(TAG, e2.message, e2)
        }
    }

    fun e(tag: String, string: String) {
        // A new Exception gives the log a stack trace of this call site.
        e(tag, string, Exception())
    }

    fun v(tag: String, string: String) {
        append(Type.VERB, tag, string, null)
    }

    /**
     * Logs to logcat first, then adds an ERROR entry to UserLog; if UserLog throws, that throwable
     * is logged through e instead of reaching the caller.
     */
    fun showUIException(tag: String, message: String, ex: Throwable, act: Context?) {
        e(tag, message, ex)
        try {
            UserLog.append(UserLog.Type.ERROR, message)
        } catch (e2: Throwable) {
            e(tag, message, e2)
        }
    }

    /**
     * True only while a file with this exact name exists at the external storage root.
     */
    fun isExtendedLog(): Boolean {
        val file = File(Environment.getExternalStorageDirectory(),"get_device_configuration.txt")
        return file.exists()
    }

    @Suppress("DEPRECATION")
    private class CopyFiles: AsyncTask<Array<File>, String, String>() {

        var activity: Activity? = null

        @Deprecated("Deprecated in Java", ReplaceWith("null"))
        override fun doInBackground(vararg params: Array<File>): String? {

            //It's not good practice to read all files in memory :-)

            val result: String?
            val allFiles = findLogFiles(params[0])
            // Holds files made only for this export; they are merged and then deleted at the end.
            val tempFiles = ArrayList<File>()
            var totalBytes: Long = 0
            // Sorting before the temporary files are added keeps the traces oldest first, with the
            // generated files after them in the archive.
            sortBasedOnCreation(allFiles, totalBytes)
            try {
                buildFileData(tempFiles)
            } catch (e: Exception) {
                Log.e(TAG, e.message, e)
            }

            publishProgress("@Building device configuration...")

            buildPostData(tempFiles)

            publishProgress("@Exporting database contents...")

            try {
                val threadSafeEncryptedNoSQLStorage = ThreadSafeEncryptedNoSQLStorage.instance
                threadSafeEncryptedNoSQLStorage?.exportToFiles(tempFiles)
            } catch (e: Exception) {
                Log.e(TAG, e.message, e)
            }

            // totalBytes is summed only after the temporary files join the list, so the percent
            // covers every byte that will be copied.
            allFiles.addAll(tempFiles)
            for (file in allFiles) {
                totalBytes += file.length()
            }

            publishProgress("@Merging files...")

            result = copyFilesToDestination(allFiles, totalBytes)
            publishProgress("@Deleting files...")
            // Runs whatever copyFilesToDestination returned, so temporary files are removed after
            // failed merges too.
            for (file in tempFiles) {
                if (!file.delete()) {
                    Log.e(TAG, "Can't delete file:" + file.absolutePath)
                }
            }
            return result
        }

        @Throws(Exception::class)
        private fun buildFileData(tmp: ArrayList<File>) {
            try{
                val fileData = StringBuilder()
                val filesFileName = MainActivity.context!!.filesDir.absolutePath + "/" + "file_data.txt"

                val allFiles = MainActivity.context!!.filesDir.listFiles()!!
                for (file in allFiles) {
                    fileData.append(" - name:").append(file.name)
                        .append(" path:").append(file.absolutePath)
                        .append(" length:").append(file.length())
                        .append(" lastModified:").append(file.lastModified())
                        .append("\n")
                }
                FileSystem.createTextFile(filesFileName, fileData.toString())
                tmp.add(File(filesFileName))
            }catch (e: Exception){ Log.e(TAG, "buildFileData: $e")}
        }

        /**
         * Logs every child path but keeps only trace files; a null array yields an empty list.
         */
        private fun findLogFiles(param: Array<out File>?): ArrayList<File> {
            val allFiles = ArrayList<File>()
            if (param != null) {
                for (child in param) {
                    if (child != null) {
                        Log.i(TAG, "file:" + child.absolutePath)
                    }
                    if (child != null && child.name.startsWith(FILE_PREFIX) && child.name.endsWith(FILE_EXTENSION)) {
                        allFiles.add(child)
                    }
                }
            }
            return allFiles
        }

        /**
         * Sorts in place, ascending by lastModified; on failure the list keeps its current order.
         */
        private fun sortBasedOnCreation(tmp: ArrayList<File>, totalBytes: Long) {
            Log.i(TAG, "total bytes:$totalBytes")
            try {
                Collections.sort(tmp) { fileA, fileB ->
                    // Compare the lastModified values of the files: the older comes first, and
                    // equal times compare as equal.
                    fileA.lastModified().compareTo(fileB.lastModified())
                }
            } catch (e: Throwable) {
                Log.w(TAG, "error while sorting")
            }
        }

        /**
         * Only publishes a stage label and logs a stop marker through i.
         */
        private fun buildPostData(tmp: ArrayList<File>) {
            publishProgress("@Building post data...")
            i(TAG, "Data gathering [STOP]")
        }

        /**
         * Writes every file into the single MDM_CLIENT_LOG entry. Each file gets a header line of
         * its path between rows of "=" and is followed by three line separators. Returns null on
         * success, the exception message when a file fails, or "Invalid output file" when the
         * archive cannot be opened.
         */
        private fun copyFilesToDestination(tmp: ArrayList<File>, totalBytes: Long): String? {
            // With shareOption 0 the zip goes to cache "documents/", which needs no storage
            // permission and must match the path rebuilt in onPostExecute. Any other value writes
            // to this app's own folder on external storage, which other apps cannot read.
            val exportFileName = if(shareOption==0){// share file
                 File(MainActivity.context?.cacheDir, "documents/" + MDM_CLIENT_ZIP)
            } else { File(MainActivity.context?.getExternalFilesDir(null), MDM_CLIENT_ZIP)}

            // The parent must exist, such as cache "documents/" on a first export, or
            // FileOutputStream fails.
            FileUtils.createParentDirectories(exportFileName)
            var out: ZipOutputStream? = null
            val buffer = ByteArray(8192)
            try {
                out = ZipOutputStream(BufferedOutputStream(FileOutputStream(exportFileName)))
                out.putNextEntry(ZipEntry(MDM_CLIENT_LOG))
                var len: Int
                var countAll: Long = 0
                var now: Long
                var lastShown: Long = 0
                val size = tmp.size
                for (i in 0 until size) {
                    try {
                        out.write(("================" + tmp[i].absolutePath + "===============" + CRLF).toByteArray(Charsets.UTF_8))
                        synchronized(lock) {
                            val `in` = FileInputStream(tmp[i])
                            try {
                                // read returns -1 at end of file, which ends the loop; 8192 bytes
                                // at most per pass.
                                while (`in`.read(buffer).also { len = it } > 0) {
                                    out.write(buffer, 0, len)
                                    countAll += len
                                    now = System.currentTimeMillis()
                                    // Throttles progress to one update per 250 ms: 10000 of 40000
                                    // bytes gives 25.0, published as "25".
                                    if (now - lastShown > 250L) {
                                        lastShown = now
                                        val percent = countAll * 100.0 / totalBytes
                                        publishProgress(percent.toInt().toString())
                                    }
                                }
                            } finally {
                                try {
                                    `in`.close()
                                } catch (e: IOException) {
                                    WarningHelper.doNotDisplay(e)
                                }
                            }
                        }
                        // Published after every file regardless of the timer, so the last file
                        // reports 100.
                        val percent = countAll * 100.0 / totalBytes
                        publishProgress(percent.toInt().toString())

                        out.write((CRLF + CRLF + CRLF).toByteArray(Charsets.UTF_8))
                    } catch (e: Throwable) {
                        WarningHelper.doNotDisplay(e)
                        try {
                            out.close()
                        } catch (e2: IOException) {
                            WarningHelper.doNotDisplay(e2)
                        }
                        return e.message
                    }
                }
                // Pause before closing the archive
                try {
                    Thread.sleep(1000)
                } catch (ignored: InterruptedException) {
                    // Restores the interrupt flag that catching InterruptedException cleared.
                    Thread.currentThread().interrupt()
                }
                try {
                    // Closing writes the end of the zip entry and the archive's central directory;
                    // without it the zip cannot be read.
                    out.close()
                } catch (e: IOException) {
                    try {
                        out.close()
                    } catch (e2: IOException) {
                        WarningHelper.doNotDisplay(e2)
                    }
                    return e.message
                }
            } catch (e: Throwable) {
                try {
                    out?.close()
                } catch (e2: IOException) {
                    WarningHelper.doNotDisplay(e2)
                }
                return "Invalid output file"
            }
            if(shareOption==0){// share file
                return null
            } else{
                return null
            }
        }

        @Deprecated("Deprecated in Java")
        override fun onPostExecute(result: String?) {
            try {
                if (result == null && shareOption == 0) {// share file
                    val exportFileName = File(activity!!.cacheDir, "documents/" + MDM_CLIENT_ZIP)

                    // The authority must match a FileProvider declared in the manifest whose paths
                    // include cache "documents/", or getUriForFile throws.
                    val contentUri = FileProvider.getUriForFile(activity!!, "com.galvinix.android.provider", exportFileName)
                    val shareAllIntent = Intent(Intent.ACTION_SEND)
                    shareAllIntent.type = "*/*"
                    // ClipData is set next to EXTRA_STREAM so the read grant from
                    // FLAG_GRANT_READ_URI_PERMISSION applies to this URI.
                    shareAllIntent.clipData = ClipData.newRawUri("", contentUri)
                    shareAllIntent.putExtra(Intent.EXTRA_STREAM, contentUri)
                    shareAllIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    shareAllIntent.putExtra(Intent.EXTRA_SUBJECT, "cop_vpn_log")
                    activity!!.startActivity(Intent.createChooser(shareAllIntent, "Send logs to..."))
                }
                // A failed archive returns its message, which is logged instead of dropped.
                if (result != null) e(TAG, "export failed: $result")

            } catch (e: Exception) {
                Log.e(TAG, "onPostExecute: $e")

            }

        }
    }

}
