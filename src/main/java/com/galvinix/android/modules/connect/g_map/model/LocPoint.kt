/*
 * Named latitude/longitude point whose id is optional and defaults to null.
 */
package com.galvinix.android.modules.connect.g_map.model

data class LocPoint(val name: String, val lat: Double, val long: Double, val id: Int? = null)
