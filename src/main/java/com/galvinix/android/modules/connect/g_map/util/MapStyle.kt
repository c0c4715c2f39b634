/*
 * A single constant; style rules go as objects inside the array.
 */
package com.galvinix.android.modules.connect.g_map.util

/**
 * The map's style (Google Maps styling JSON, an array of style rules). Empty: the standard style.
 */
object MapStyle {
    const val json = "[]"
}
