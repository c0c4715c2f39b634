/*
 * Reversibly scrambles a string: each round XORs its bytes with a fixed key made from the two
 * constants and Base64-encodes the result without line wraps, and the public pair runs REPS rounds
 * forward or back.
 */
package com.galvinix.android.utils

import android.util.Base64

object SecurityHelper {
    private const val source = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
    private const val target = "Q9A8ZWS7XEDC6RFVT5GBY4HNU3J2MI1KO0LP"
    private const val REPS = 11

    /**
     * Encode a string using the specified key
     */
    private fun encode(s: String, key: String): String {
        return Base64.encodeToString(xorWithKey(s.toByteArray(), key.toByteArray()), Base64.NO_WRAP)
    }

    /**
     * Decode a string using the specified key
     */
    private fun decode(s: String, key: String): String {
        return String(xorWithKey(Base64.decode(s, Base64.NO_WRAP), key.toByteArray()))
    }

    private fun xorWithKey(a: ByteArray, key: ByteArray): ByteArray {
        val out = ByteArray(a.size)
        for (i in a.indices) {
            // The key repeats via i % key.size; XOR with the same byte restores the original, so
            // decode undoes encode.
            out[i] = (a[i].toInt() xor key[i % key.size].toInt()).toByte()
        }
        return out
    }

    private fun obfuscate(s: String): String = encode(s, "$target$source")
    private fun unobfuscate(s:String): String = decode(s, "$target$source")

    fun unobfuscateManyTimes(storedKey: String): String {
        return (0 until REPS).fold(storedKey) { kOld, _ -> unobfuscate(kOld) }
    }

    fun obfuscateManyTimes(storedkey: String): String {
        return (0 until REPS).fold(storedkey) { kOld, _ -> obfuscate(kOld) }
    }
}
