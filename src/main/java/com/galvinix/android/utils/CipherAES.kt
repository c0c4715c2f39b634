/*
 * Wraps an AES/CBC cipher without padding for chunked encryption or decryption. The constructor
 * checks the mode and binds key and IV, then callers feed chunks through update and end with
 * updateFinish.
 */
package com.galvinix.android.utils

import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.InvalidParameterException
import java.security.NoSuchAlgorithmException
import java.security.spec.AlgorithmParameterSpec

import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

// AES/CBC without padding; the cipher is only created when an IV is supplied.
class CipherAES @Throws(
    InvalidAlgorithmParameterException::class,
    InvalidKeyException::class,
    NoSuchAlgorithmException::class,
    NoSuchPaddingException::class
) constructor(key: ByteArray, vector: ByteArray?, mode: Int) {
    /**
     * Stays null without an IV, so update and updateFinish then throw a NullPointerException.
     */
    private var cipher: Cipher? = null

    init {
        if (mode != Cipher.ENCRYPT_MODE && mode != Cipher.DECRYPT_MODE) {
            throw InvalidParameterException("Invalid mode type = $mode")
        }
        val spec = SecretKeySpec(key, "AES")
        if (vector != null) {
            cipher = Cipher.getInstance("AES/CBC/NoPadding")
            val ivSpec: AlgorithmParameterSpec = IvParameterSpec(vector)
            cipher?.init(mode, spec, ivSpec)
        }
    }

    fun update(source: ByteArray, length: Int): ByteArray {
        // Returns only whole 16-byte blocks, so 20 bytes in gives 16 out and buffers 4.
        return cipher!!.update(source, 0, length)
    }

    @Throws(IllegalBlockSizeException::class, BadPaddingException::class)
    fun updateFinish(): ByteArray {
        // With no padding, any buffered partial block, such as those 4 bytes, makes this throw
        // IllegalBlockSizeException.
        return cipher!!.doFinal()
    }
}
