/*
 * Picks the random source for AES key generation: a SHA1PRNG SecureRandom from CryptoProvider
 * below API 28, and the platform default SecureRandom from 28 on.
 */
package com.galvinix.android.utils

import android.os.Build
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom

object LegacyCompatible {
    private val JELLY_BEAN_4_2 = 17

    @Throws(NoSuchAlgorithmException::class)
    fun getSecureRandom(): SecureRandom {
        if (Build.VERSION.SDK_INT < 28) {
            return SecureRandom.getInstance("SHA1PRNG", CryptoProvider())!!
        } else {
            return SecureRandom()
        }
    }
}
