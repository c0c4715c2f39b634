/*
 * Holds map screen state for Compose. On creation it collects the repository's paired server list
 * and user location on the IO dispatcher, copying each pair into state. The companion flows hold
 * the dialog visibility and the selected point, and are shared by every instance. drawPolyline
 * adds a fixed gradient line to whatever map it is given.
 */
package com.galvinix.android.modules.connect.g_map

import android.graphics.Color
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galvinix.android.modules.connect.g_map.model.LocPoint
import com.galvinix.android.modules.connect.g_map.repo.LocPointRepository
import com.galvinix.android.modules.connect.g_map.util.MapState
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.maps.model.StrokeStyle
import com.google.android.gms.maps.model.StyleSpan
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

@HiltViewModel
class MapsViewModel @Inject constructor(
    private val repository: LocPointRepository
) : ViewModel() {

    /**
     * Replaced as a whole through copy, so Compose observers see a new value.
     */
    var state by mutableStateOf(MapState())

    init {
        viewModelScope.launch(Dispatchers.IO) {
            repository
                .getServerLocUserLocPair()
                .collectLatest {
                    state = state.copy(
                        userLocPoint = it.second,
                        allServerList = it.first
                    )
                }
        }
    }

    companion object {
        var showCopDialog = MutableStateFlow(false)
        var selectedLocPoint = MutableStateFlow<LocPoint?>(null)
    }

    fun showPopUp() {
    }


    fun drawPolyline(map: GoogleMap) {
        map.addPolyline(
            PolylineOptions().apply {
                add(
                    LatLng(47.6677146, -122.3470447),
                    LatLng(47.6442757, -122.2814693)
                )
                // The single StyleSpan colors the one segment from red to yellow.
                addSpan(
                    StyleSpan(
                        StrokeStyle.gradientBuilder(
                            Color.RED,
                            Color.YELLOW
                        ).build()
                    )
                )
            }
        )
    }
}
