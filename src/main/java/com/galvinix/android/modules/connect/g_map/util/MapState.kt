/*
 * Immutable map screen state: display settings plus the user point and the server list, which
 * start as null and empty and are replaced through copy.
 */
package com.galvinix.android.modules.connect.g_map.util

import com.galvinix.android.models.GalviNixServer
import com.galvinix.android.modules.connect.g_map.model.LocPoint
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.maps.android.compose.MapProperties

data class MapState(
    val properties: MapProperties = MapProperties(
        isIndoorEnabled = true,
        mapStyleOptions = MapStyleOptions(MapStyle.json),
        minZoomPreference = 1.0f
    ),
    val userLocPoint: LocPoint? = null,
    val allServerList:List<GalviNixServer> = emptyList()
)
