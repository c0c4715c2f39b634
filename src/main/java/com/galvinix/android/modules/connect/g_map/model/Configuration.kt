/*
 * Pairs a configuration string with its type string; LocServerPoint holds a list of these.
 */
package com.galvinix.android.modules.connect.g_map.model

data class Configuration(
    val configuration: String,
    val type: String
)
