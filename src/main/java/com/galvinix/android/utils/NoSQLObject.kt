/*
 * Decrypts one database row into fields and offers AES helpers. The device key is made once per
 * process under a lock: it is read from GALVINIX.flag through FileTools, or generated and saved
 * there on first use. encrypt and decrypt use that key and exchange uppercase hex, the form the
 * row's key and value columns must hold. encryptWithKey and decryptWithKey derive a key from
 * caller text instead. toJSONCursor passes the decrypted value and the row metadata on.
 */
package com.galvinix.android.utils

import android.annotation.SuppressLint
import android.database.Cursor
import android.os.Build
import android.util.Log
import org.json.JSONException
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.SecretKeySpec

class NoSQLObject(c: Cursor) {

    val id: Long
    private val created_at: Long
    val updatedAt: Long
    private val status: Int
    private var key: String? = null
    var value: String? = null

    /**
     * Columns are read by position, so the query must select id, created_at, updated_at, status,
     * key and value in that order. If decrypting the key throws, key stays null as well. If only
     * the value fails, key is kept. Either way the object is still built.
     */
    init {
        this.id = c.getLong(0)
        this.created_at = c.getLong(1)
        this.updatedAt = c.getLong(2)
        this.status = c.getInt(3)
        try {
            this.key = decrypt(c.getString(4))
            this.value = decrypt(c.getString(5))
        } catch (e: Exception) {
            e.printStackTrace()
            this.value = null
        }

    }

    @Throws(JSONException::class)
    fun toJSONCursor(): JSONCursor {
        // value must be the text of a JSON object. A null value, including one left by a failed
        // decryption, becomes the text null and makes this throw JSONException.
        val result = JSONCursor(value)
        result._id = this.id
        result._updated_at = this.updatedAt
        result._created_at = this.created_at
        result._status = this.status
        result._key = this.key
        return result
    }

    override fun toString(): String {
        return "NoSQLObject(id=" + id +
                ";key=" + key +
                ";created_at=" + created_at +
                ";updated_at=" + updatedAt +
                ";status=" + status +
                ";value=" + value +
                ")"
    }

    companion object {
        /**
         * Uppercase digits, so toHex output is uppercase; toByte reads either case.
         */
        private const val HEX = "0123456789ABCDEF"
        private val TAG = Constants.TAG_PREFFIX + "NSO"
        /**
         * Raw AES key shared by every instance, guarded by lock. It is null until first use and is
         * reset to null if saving a new key fails.
         */
        private var globalKey: ByteArray? = null
        private val lock = Any()
        private val JELLY_BEAN_4_2 = 17

        // The key is cached in memory and persisted, obfuscated, in the flag file
        private val globalKeyLocal: ByteArray?
            @SuppressLint("HexStringToByte")
            get() {
                synchronized(lock) {
                    if (globalKey == null) {
                        // The flag argument only reaches the log. A missing file, an empty file
                        // and a read error all give null here, and each leads to a fresh key that
                        // overwrites the file.
                        var encodedCryptoKey: String? = FileTools.loadString(Constants.Flags.CreatedAt.toString())
                        if (encodedCryptoKey == null) {
                            // A fresh random key, not one derived from a value the app ships.
                            globalKey = KeyGenerator.getInstance("AES").apply { init(128) }.generateKey().encoded
                            try {
                                // The 16 key bytes become 32 hex characters, which pass through
                                // SecurityHelper before being saved as one line.
                                encodedCryptoKey = toHex(globalKey)
                                encodedCryptoKey = SecurityHelper.obfuscateManyTimes(encodedCryptoKey)
                                FileTools.saveString(Constants.Flags.CreatedAt.toString(), encodedCryptoKey)
                            } catch (t: Throwable) {
                                Log.w(TAG, "error:" + t.message)
                                // A key that was not stored is gone at the next start, and with it
                                // everything encrypted under it, so none is used.
                                globalKey = null
                                throw t
                            }

                            return globalKey
                        }
                        // The saved text goes through SecurityHelper, then toByte turns its hex
                        // into key bytes. Text that is not hex throws NumberFormatException out of
                        // this getter.
                        val hexCoded = SecurityHelper.unobfuscateManyTimes(encodedCryptoKey)
                        globalKey = toByte(hexCoded)
                    }
                    return globalKey
                }
            }

        @Throws(Exception::class)
        fun encrypt(cleartext: String): String {
            // Output is the uppercase hex of the cipher bytes, twice their length, which is what
            // decrypt and the row constructor expect.
            val rawKey = globalKeyLocal
            val result = encrypt(rawKey, cleartext.toByteArray())
            return toHex(result)
        }

        @Throws(Exception::class)
        fun decrypt(encrypted: String): String {
            // Anything the key getter throws surfaces here. In the constructor it is caught and
            // leaves value null.
            val rawKey = globalKeyLocal
            val enc = toByte(encrypted)
            val result = decrypt(rawKey, enc)
            // Kotlin's toByteArray and String(ByteArray) both default to UTF-8, so text
            // round-trips through encrypt and decrypt.
            return String(result)
        }

        /**
         * encryptWithKey and decryptWithKey derive the key anew on each call, so they only pair up
         * when the same key text yields the same 128-bit key. The seeded SHA1PRNG of getRawKey
         * does so only below API 28; from 28 the platform SecureRandom merely adds the seed to its
         * own entropy, so the key is the SHA-256 digest of the text, cut to 128 bits.
         */
        @Throws(Exception::class)
        private fun keyFromText(key: String): ByteArray =
            if (Build.VERSION.SDK_INT < 28) getRawKey(key.toByteArray())
            else MessageDigest.getInstance("SHA-256").digest(key.toByteArray()).copyOf(16)

        @Throws(Exception::class)
        private fun getRawKey(seed: ByteArray): ByteArray {
            val kgen = KeyGenerator.getInstance("AES")
            val sr = LegacyCompatible.getSecureRandom()
            sr.setSeed(seed)
            kgen.init(128, sr)
            val raw = kgen.generateKey().getEncoded()
            return raw
        }

        @Throws(Exception::class)
        private fun encrypt(raw: ByteArray?, clear: ByteArray): ByteArray {
            // AES needs a 16, 24 or 32 byte key, or cipher.init rejects it; the device key and
            // keyFromText both give 16.
            val skeySpec = SecretKeySpec(raw, "AES")
            // Both directions name only "AES", so they get the same provider default mode and
            // padding and match each other.
            val cipher = Cipher.getInstance("AES")
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec)
            val encrypted = cipher.doFinal(clear)
            return encrypted
        }

        @Throws(Exception::class)
        private fun decrypt(raw: ByteArray?, encrypted: ByteArray): ByteArray {
            val skeySpec = SecretKeySpec(raw, "AES")
            val cipher = Cipher.getInstance("AES")
            cipher.init(Cipher.DECRYPT_MODE, skeySpec)
            val decrypted = cipher.doFinal(encrypted)
            return decrypted
        }

        private fun toByte(hexString: String): ByteArray {
            // An odd length drops the last character: "0A1" gives the single byte 0x0A. Pairs
            // parse in either case, so "ff" gives 255, stored as the byte -1. A pair that is not
            // hex throws NumberFormatException.
            val len = hexString.length / 2
            val result = ByteArray(len)
            for (i in 0 until len)
                result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).toByte()
            return result
        }

        private fun toHex(buf: ByteArray?): String {
            // A null buffer gives an empty string.
            if (buf == null)
                return ""
            val result = StringBuffer(2 * buf.size)
            for (i in buf) {
                appendHex(result, i)
            }
            return result.toString()
        }

        private fun appendHex(sb: StringBuffer, b: Byte) {
            // Masking the shifted value with 0x0f strips the sign bits of negative bytes. For -1
            // (0xFF), shr 4 gives -1 and the mask gives 15, so "FF"; 0x1A gives "1A".
            sb.append(HEX[(b.toInt() shr 4) and 0x0f]).append(HEX[b.toInt() and 0x0f])
        }

        /**
         * Only the caller's key text is used; the stored device key is never loaded or created
         * here.
         */
        @Throws(Exception::class)
        fun encryptWithKey(key: String, cleartext: String): String {
            val rawKey = keyFromText(key)
            val result = encrypt(rawKey, cleartext.toByteArray())
            return toHex(result)
        }


        @Throws(Exception::class)
        fun decryptWithKey(key: String, encrypted: String): String {
            val rawKey = keyFromText(key)
            val enc = toByte(encrypted)
            val result = decrypt(rawKey, enc)
            return String(result)
        }
    }
}
