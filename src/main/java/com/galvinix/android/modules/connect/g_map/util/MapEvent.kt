/*
 * Sealed set of map events; its one case carries the LocPoint whose info window was long-clicked.
 */
package com.galvinix.android.modules.connect.g_map.util

import com.galvinix.android.modules.connect.g_map.model.LocPoint

sealed class MapEvent {
    data class OnInfoWindowLongClick(val spot: LocPoint) : MapEvent()
}
