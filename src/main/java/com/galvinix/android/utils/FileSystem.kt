/*
 * Handles folder creation, text writes, AES encryption through CipherAES, GZIP compression,
 * copying, reading and deletion, all addressed by path. The stream operations first create the
 * destination's folders, then move data in 32 KiB chunks with Thread.yield between them, and close
 * both streams in safeClose. Deletion runs through the private delete, whose FILTER_* bit mask
 * decides whether files, folders or both may go, and which recurses into folders through
 * deleteWithWildcard.
 */
package com.galvinix.android.utils

import android.content.Context
import android.os.Environment
import android.util.Log
import java.io.File
import java.io.FileFilter
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import javax.crypto.Cipher

object FileSystem {

    /**
     * The path is relative to the external storage root; the leading and trailing slashes let
     * getExterenalCachePath concatenate it directly and let callers append a file name.
     */
    private const val MDM_TEMP_CACHE_DIR = "/Android/data/com.galvinix.android/cache/"

    val FILTER_FILES = 1
    val FILTER_FOLDERS = 2

    /**
     * These are bit flags: 1 or 2 gives 3, so a test such as filter and FILTER_FILES ==
     * FILTER_FILES passes for 1 and 3 but not for 2.
     */
    val FILTER_ALL = FILTER_FILES or FILTER_FOLDERS

    private val TAG = Constants.TAG_PREFFIX + "FS"

    fun getExterenalCachePath(): String {
        val extPath = Environment.getExternalStorageDirectory().absolutePath
        return extPath + MDM_TEMP_CACHE_DIR
    }

    /**
     * Parent folders are made only when the file itself is absent, through createFolder.
     */
    @Throws(Exception::class)
    fun createFolderForFile(filename: String) {
        val fp = File(filename)
        if (!fp.exists()) {
            createFolder(fp.parent, false)
        }
    }

    @Throws(Exception::class)
    fun createTextFile(filename: String, data: String) {
        // FileOutputStream cannot create parent folders, so they are made first; an existing file
        // is overwritten.
        createFolderForFile(filename)

        var fos: FileOutputStream? = null
        var ow: OutputStreamWriter? = null

        try {
            fos = FileOutputStream(filename)
            ow = OutputStreamWriter(fos)
            ow.write(data)
            ow.flush()
            fos.close()
        } catch (e: Exception) {
            ow?.close()
            fos?.close()
            // The original exception survives only as its message.
            throw Exception("Failed to create file '" + filename + "' reason = " + e.message)
        }

    }

    fun fileExists(filename: String): Boolean {
        val f = File(filename)
        return f.exists()
    }

    /**
     * The path keeps its letter case and is given a trailing slash, then built prefix by prefix.
     * "/a/b" yields "/", "/a/" and "/a/b/", and mkdir runs on each one that is absent.
     */
    @Throws(Exception::class)
    fun createFolder(foldername: String, errorIfFileNotExist: Boolean) {
        var i: Int
        val length: Int
        val leftPart: StringBuilder
        var newpath: File

        var modified = foldername
        // The loop below calls mkdir only on reaching a '/', so without this slash the last folder
        // name would never be created.
        if (!modified.endsWith("/")) {
            modified = "$modified/"
        }


        try {
            // If the full path exists, nothing is done, even when it is a file rather than a
            // folder.
            val file = File(modified)
            if (!file.exists()) {                          // file not exists -> was never created before
                leftPart = StringBuilder()

                // create every missing folder along the path, one level at a time
                i = 0
                length = modified.length
                while (i < length) {
                    leftPart.append(modified[i])
                    // A relative name such as "a/b" yields "a/" then "a/b/", resolved against the
                    // working directory.
                    if (modified[i] == '/') {
                        newpath = File(leftPart.toString())
                        if (!newpath.exists()) {
                            // mkdir makes one level at a time; a false result aborts the whole
                            // call and leaves the folders made so far in place.
                            if (!newpath.mkdir()) {
                                throw Exception("Folder '" + newpath.absolutePath + "' wasn't created!")
                            }
                        }
                    }

                    i += 1
                }
            }
        } catch (e: Exception) {
            throw Exception("Failed to create folder = " + e.message)
        }

    }

    @Throws(Exception::class)
    fun encryptFile(source: String, dest: String, key: ByteArray) {
        val inFile = File(source)
        val outFile = File(dest)

        // This check comes before createFolderForFile, so a missing source creates no folders.
        if (!inFile.exists()) {
            throw FileNotFoundException(source)
        }

        createFolderForFile(outFile.absolutePath)

        // fis is opened before the try; if the output cannot be opened, finally still closes fis
        // through safeClose with fos null.
        val fis = FileInputStream(inFile.absolutePath)
        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(outFile.absolutePath)

            val buffer = ByteArray(32 * 1024)

            var totalRead: Long = 0
            var bytesRead: Int
            var out: ByteArray
            // The key fills both CipherAES arguments, as it does in decryptFile.
            val ca = CipherAES(key, key, Cipher.ENCRYPT_MODE)
            while (true) {
                bytesRead = fis.read(buffer, 0, buffer.size)
                if (bytesRead < 0) {
                    break
                }

                // Passing bytesRead limits the cipher to the filled part of the buffer, which
                // matters for the last, partial chunk.
                out = ca.update(buffer, bytesRead)

                fos.write(out, 0, out.size)

                Thread.yield()

                totalRead += bytesRead
            }

            // pad the input with spaces up to a whole 16-byte block
            if (totalRead % 16 != 0L) {
                // For example, 20 bytes read gives 20 % 16 = 4, so 12 spaces are fed; 32 bytes
                // needs none; an empty source also gets none and goes straight to updateFinish.
                val blanks = (16 - (totalRead % 16)).toInt()
                val lastBuffer = ByteArray(blanks) { ' '.toByte() }
                out = ca.update(lastBuffer, blanks)
                if (out != null && out.size > 0) {
                    fos.write(out, 0, out.size)
                }
            }

            // updateFinish is called last, after any padding, and the bytes it returns end the
            // output.
            out = ca.updateFinish()
            if (out != null && out.size > 0) {
                fos.write(out, 0, out.size)
            }

        } finally {
            safeClose(fis, fos)
        }
    }

    @Throws(Exception::class)
    fun decryptFile(source: String, dest: String, key: ByteArray) {
        val inFile = File(source)
        val outFile = File(dest)

        if (!inFile.exists()) {
            throw FileNotFoundException(source)
        }

        createFolderForFile(outFile.absolutePath)

        val fis = FileInputStream(inFile.absolutePath)
        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(outFile.absolutePath)

            val buffer = ByteArray(32 * 1024)

            var bytesRead: Int
            var out: ByteArray?
            val ca = CipherAES(key, key, Cipher.DECRYPT_MODE)

            var totalRead: Long = 0
            var totalWrite: Long = 0
            // Unlike encryptFile, there is no padding step: the input goes through as read, and
            // trailing spaces are not removed here.
            while (true) {
                bytesRead = fis.read(buffer, 0, buffer.size)
                if (bytesRead < 0) {
                    break
                }

                totalRead += bytesRead.toLong()
                out = ca.update(buffer, bytesRead)

                fos.write(out!!, 0, out.size)

                totalWrite += out.size.toLong()

                Thread.yield()
            }


            out = ca.updateFinish()
            if (out != null && out.size > 0) {
                totalWrite += out.size.toLong()
                fos.write(out, 0, out.size)
            }

            Log.i(TAG, "decrypt input:$totalRead output:$totalWrite")
        } finally {
            safeClose(fis, fos)
        }
    }

    @Throws(Exception::class)
    fun zipFile(source: String, dest: String) {
        val inFile = File(source)
        val outFile = File(dest)

        if (!inFile.exists()) {
            throw FileNotFoundException(source)
        }

        createFolderForFile(outFile.absolutePath)

        val fis = FileInputStream(inFile.absolutePath)
        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(outFile.absolutePath)

            val buffer = ByteArray(32 * 1024)

            var bytesRead: Int
            val gs = GZIPOutputStream(fos)
            while (true) {
                bytesRead = fis.read(buffer, 0, buffer.size)
                if (bytesRead < 0) {
                    break
                }
                gs.write(buffer, 0, bytesRead)

                Thread.yield()
            }

            gs.flush()
            // Closing gs writes the GZIP trailer and also closes fos, so it must run before the
            // output file is complete.
            gs.close()
            fos.close()
        } finally {
            safeClose(fis, fos)
        }
    }

    /**
     * Closes the input and then the output, swallowing close failures so that an exception from
     * the caller's try is the one that propagates.
     */
    private fun safeClose(fis: FileInputStream?, fos: FileOutputStream?) {
        if (fis != null) {
            try {
                fis.close()
            } catch (e: Exception) {
            }

        }

        if (fos != null) {
            try {
                fos.close()
            } catch (e: Exception) {
            }

        }
    }

    @Throws(Exception::class)
    fun unzipFile(source: String, dest: String) {
        val inFile = File(source)
        val outFile = File(dest)

        if (!inFile.exists()) {
            throw FileNotFoundException(source)
        }

        createFolderForFile(outFile.absolutePath)

        val fis = FileInputStream(inFile.absolutePath)
        var fos: FileOutputStream? = null
        var gs: GZIPInputStream? = null
        try {
            fos = FileOutputStream(outFile.absolutePath)

            val buffer = ByteArray(32 * 1024)

            var bytesRead: Int
            // The GZIPInputStream constructor reads the header, so a non-GZIP source fails here,
            // after dest has already been created empty.
            gs = GZIPInputStream(fis)
            while (true) {
                bytesRead = gs.read(buffer, 0, buffer.size)
                if (bytesRead < 0) {
                    break
                }
                fos.write(buffer, 0, bytesRead)

                Thread.yield()
            }

            gs.close()
        } finally {
            safeClose(fis, fos)
            gs?.close()
        }
    }


    @Throws(Exception::class)
    fun getFileSize(filename: String): Long {
        try {
            val file = File(filename)
            // File.length returns 0 for a missing path, so that case never reaches the catch.
            return file.length()
        } catch (e: Exception) {
            throw Exception("Failed to read file size '" + filename + "' reason = " + e.message)
        }

    }

    @Throws(Exception::class)
    fun getFileContents(filename: String, bytesToRetrieve: Int): ByteArray? {
        var is_: FileInputStream? = null
        val buffer = ByteArray(bytesToRetrieve)
        var res: ByteArray? = null
        try {
            is_ = FileInputStream(filename)
            // A single read returns at most bytesToRetrieve bytes and may return fewer; the result
            // is trimmed to the count actually read.
            val bytesReadCount = is_.read(buffer, 0, bytesToRetrieve)
            // A value of -1 means the stream ended at once, as for an empty file with a count
            // above 0; res then stays null.
            if (bytesReadCount >= 0) {
                res = ByteArray(bytesReadCount)
                System.arraycopy(buffer, 0, res, 0, bytesReadCount)
            }
        } catch (e: Exception) {
            is_?.close()
            throw Exception("Failed to retrieve file contents '" + filename + "' reason = " + e.message, e)
        }

        is_?.close()

        return res
    }

    @Throws(Exception::class)
    fun deleteFile(context: Context, filename: String, errorIfFileNotExist: Boolean) {
        // With filter 1, a folder at this path is left alone without error.
        delete(context, filename, FILTER_FILES, errorIfFileNotExist)
    }

    @Throws(Exception::class)
    fun deleteFolder(context: Context, filename: String, errorIfFoNotExist: Boolean) {
        // With filter 2, a plain file at this path is left alone, and a folder is emptied
        // recursively before it is removed.
        delete(context, filename, FILTER_FOLDERS, errorIfFoNotExist)
    }

    @Throws(Exception::class)
    private fun delete(context: Context, filename: String, filter: Int, errorIfFoNotExist: Boolean) {
        try {
            val fo = File(filename)
            if (!fo.exists()) {
                if (errorIfFoNotExist) {
                    throw FileNotFoundException(filename)
                }
            } else {
                if (fo.isFile) {
                    if (filter and FILTER_FILES == FILTER_FILES) {
                        if (!fo.delete()) {
                            throw Exception("Failed!")
                        }
                    }
                } else if (fo.isDirectory) {
                    if (filter and FILTER_FOLDERS == FILTER_FOLDERS) {
                        val folder = fo.absolutePath
                        // FILTER_ALL sends files and subfolders alike back through delete, which
                        // recurses until each level is empty and fo.delete can succeed.
                        deleteWithWildcard(context, folder, WildcardFileFilter.WILDCARD_ALL, FILTER_ALL)

                        if (!fo.delete()) {
                            throw Exception("Failed!")
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Every failure, files included, gets this prefix; nested folders add one prefix per
            // level as inner errors are rewrapped.
            throw Exception("Failed to delete folder '" + filename + "' reason = " + e.message)
        }

    }

    @Throws(Exception::class)
    private fun deleteWithWildcard(context: Context, folderName: String, wildCard: String, filter: Int) {
        var folderName = folderName
        if (!folderName.endsWith("/")) {
            folderName += "/"
        }

        // Each entry that WildcardFileFilter accepts is deleted, with missing entries ignored; the
        // same filter limits what delete may remove.
        val fs = getFiles(folderName, WildcardFileFilter(wildCard, filter))
        for (file in fs) {
            delete(context, file.absolutePath, filter, false)
        }
    }

    @Throws(Exception::class)
    fun deleteWithWildcard(context: Context, fileMatch: String, filter: Int) {
        if (fileMatch.indexOf('*') >= 0) {
            val p = fileMatch.lastIndexOf('/')
            if (p < 0) {
                throw Exception("Wildcard end char not found!")
            }

            val wc = fileMatch.substring(p + 1, fileMatch.length)
            val folder = fileMatch.substring(0, p)

            deleteWithWildcard(context, folder, wc, filter)
        } else {
            // Without '*', the path is deleted as a single file; a missing file is not an error,
            // and filter goes unused.
            deleteFile(context, fileMatch, false)
        }
    }

    @Throws(Exception::class)
    fun getFiles(dir: String, filter: FileFilter): Array<File> {
        try {
            val pathFolder = File(dir)
            // listFiles gives null when dir is not a readable folder; returning that as a non-null
            // array fails into the catch.
            return pathFolder.listFiles(filter)
        } catch (e: Exception) {
            throw Exception("Failed to list files !" + e.message)
        }

    }

    /**
     * Missing destination folders are created through createFolder. A destination with no parent
     * throws at the !!.
     */
    @Throws(Exception::class)
    fun copy(sourceFilename: String, destinationFilename: String, deleteAfter: Boolean) {
        var bytesRead: Int

        val fpSource = File(sourceFilename)
        val fpDestination = File(destinationFilename)

        // Folders are made before the source is opened, so a missing source still leaves them
        // created.
        createFolder(fpDestination.parent!!, false)

        val fis = FileInputStream(fpSource.absolutePath)
        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(fpDestination.absolutePath)
            val buffer = ByteArray(32 * 1024)
            while (true) {
                bytesRead = fis.read(buffer, 0, buffer.size)
                if (bytesRead < 0) {
                    break
                }
                fos.write(buffer, 0, bytesRead)

                Thread.yield()
            }

            if (deleteAfter) {
                // The source is closed before it is deleted; FileHelper.delete only logs a failed
                // delete, so copy returns normally even if the source remains.
                fis.close()
                FileHelper.delete(fpSource)
            }
        } finally {
            safeClose(fis, fos)
        }
    }
}
