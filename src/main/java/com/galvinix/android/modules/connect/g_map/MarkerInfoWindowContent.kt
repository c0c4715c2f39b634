package com.galvinix.android.modules.connect.g_map

import androidx.compose.runtime.Composable
import com.google.android.gms.maps.model.Marker

/**
 * Content lambda for the map screen's marker info window.
 */
object MarkerInfoWindowContent {

    /**
     * Held in an object, so every access returns the same lambda instance.
     */
    val markerInfoWindowLambda: @Composable (Marker) -> Unit =
        @Composable { marker -> BuildMarkerInfoWindow(marker) }
}
