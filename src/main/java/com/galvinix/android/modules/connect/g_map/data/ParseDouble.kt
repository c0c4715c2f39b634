/*
 * Converts text to a Double without throwing: null or empty gives 0.0, and unparseable text such
 * as "abc" gives -1.0.
 */
package com.galvinix.android.modules.connect.g_map.data

fun parseDouble(strNumber: String?): Double {
    return if (strNumber != null && strNumber.isNotEmpty()) {
        try {
            strNumber.toDouble()
        } catch (e: Exception) {
            -1.0
        }
    } else
        0.0
}
