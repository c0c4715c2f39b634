/*
 * Data for one server point, carrying its list of Configuration entries alongside country,
 * address, flag and speed fields.
 */
package com.galvinix.android.modules.connect.g_map.model

data class LocServerPoint(
    val configurations: List<Configuration>,
    val countryName: String,
    val flag_url: String,
    val id: Int,
    val ip_address: String,
    val name: String,
    val speed_score: Int
)
