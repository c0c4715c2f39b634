/*
 * Keeps app log rows in one SQLite table and encrypts each value with AES-GCM under a per-install
 * key. push encrypts and inserts a row, and exportToFiles reads every row in insertion order,
 * decrypts it and writes one text file per table name into the cache directory. Both methods are
 * synchronized on the single store handed out by instance, so a push and an export never run at
 * the same time through it. The key is built lazily on the first encrypt or decrypt and then
 * reused.
 */
package com.galvinix.android.utils

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Base64
import com.galvinix.android.MainActivity
import java.io.File
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Local store of log rows (UserLog pushes them, AppLog exports them): one SQLite table of
 * (table name, value, status, created_at), each value AES-encrypted under a random key made once
 * per install and kept in app-private preferences.
 */
class ThreadSafeEncryptedNoSQLStorage private constructor(private val appContext: Context) :
    SQLiteOpenHelper(appContext, Constants.ENCRYPTED_DATABASE_NAME, null, 1) {

    companion object {
        private const val TABLE = "rows"
        /**
         * Created on the first access that finds a context and reused after that; it stays null
         * until MainActivity.context is set.
         */
        private var store: ThreadSafeEncryptedNoSQLStorage? = null

        /** The one store, opened on MainActivity.context; null while there is no context. */
        val instance: ThreadSafeEncryptedNoSQLStorage?
            @Synchronized get() {
                // Keeping only the application context means the helper never holds on to the
                // Activity.
                if (store == null) MainActivity.context?.let { store = ThreadSafeEncryptedNoSQLStorage(it.applicationContext) }
                return store
            }
    }

    private val key: SecretKeySpec by lazy {
        val prefs = appContext.getSharedPreferences("StorageKeyPreference", Context.MODE_PRIVATE)
        // Reuses the stored Base64 key when there is one. Only when none is stored are 32 random
        // bytes made and saved, which gives an AES-256 key.
        val bytes = prefs.getString("KEY", null)?.let { Base64.decode(it, Base64.NO_WRAP) }
            ?: ByteArray(32).also {
                SecureRandom().nextBytes(it)
                prefs.edit().putString("KEY", Base64.encodeToString(it, Base64.NO_WRAP)).apply()
            }
        SecretKeySpec(bytes, "AES")
    }

    override fun onCreate(db: SQLiteDatabase) {
        // Every logical table shares this one physical table and is told apart by table_name; the
        // autoincrement id keeps the insertion order that the export relies on.
        db.execSQL("CREATE TABLE $TABLE (id INTEGER PRIMARY KEY AUTOINCREMENT, table_name TEXT NOT NULL, value TEXT NOT NULL, status INTEGER NOT NULL, created_at INTEGER NOT NULL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    @Synchronized
    fun push(table: String, value: String, status: Int) {
        val row = ContentValues()
        row.put("table_name", table)
        row.put("value", encrypt(value))
        row.put("status", status)
        row.put("created_at", System.currentTimeMillis())
        writableDatabase.insert(TABLE, null, row)
    }

    /** Writes each table's rows, decrypted, to a text file in cacheDir and adds the files to [files]. */
    @Synchronized
    fun exportToFiles(files: ArrayList<File>) {
        val tables = LinkedHashMap<String, StringBuilder>()
        readableDatabase.rawQuery("SELECT table_name, value, status, created_at FROM $TABLE ORDER BY id", null).use { c ->
            while (c.moveToNext()) {
                // Rows are grouped by table name in the order each name first appears. Each line
                // reads "created_at [status] value", for example "<millis> [2] message".
                tables.getOrPut(c.getString(0)) { StringBuilder() }
                    .append(c.getLong(3)).append(" [").append(c.getInt(2)).append("] ")
                    .append(decrypt(c.getString(1))).append("\n")
            }
        }
        for ((table, text) in tables) {
            // Each export overwrites the db_<table>.txt left by any earlier export.
            val file = File(appContext.cacheDir, "db_$table.txt")
            file.writeText(text.toString())
            files.add(file)
        }
    }

    private fun encrypt(value: String): String {
        // A fresh 12-byte IV for every value. The stored form is Base64 of the IV followed by the
        // ciphertext, which carries its 16-byte GCM tag.
        val iv = ByteArray(12).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(128, iv))
        return Base64.encodeToString(iv + cipher.doFinal(value.toByteArray()), Base64.NO_WRAP)
    }

    private fun decrypt(value: String): String {
        val bytes = Base64.decode(value, Base64.NO_WRAP)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // The first 12 bytes are the IV that encrypt wrote. doFinal checks the tag and throws if
        // the value or key does not match, which ends the whole export.
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, bytes, 0, 12))
        return String(cipher.doFinal(bytes, 12, bytes.size - 12))
    }
}
