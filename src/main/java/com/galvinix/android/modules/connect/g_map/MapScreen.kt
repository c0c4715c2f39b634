/*
 * Shows a full-screen Google Map with a marker for the user, a marker with a tappable info window
 * for each server, and, while the VPN is connected, a line from the user to the selected server.
 * VPN state and the selected server come from flows read through the ConnectVM type itself, and
 * the location, map properties and server list come from MapsViewModel's state. A LaunchedEffect
 * keyed on the VPN state and the user point rebuilds routePoints and animates the camera. The map
 * content then reads routePoints and picks marker icons, which getBitmapDescriptorFromVector
 * builds from vector drawables.
 */
package com.galvinix.android.modules.connect.g_map

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.viewmodel.compose.viewModel
import com.galvinix.android.R
import com.galvinix.android.enums.VPNState
import com.galvinix.android.models.GalviNixServer
import com.galvinix.android.modules.connect.ConnectVM
import com.galvinix.android.ui.theme.fontPoppins
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.maps.android.compose.CameraPositionState
import com.google.maps.android.compose.GoogleMap
import com.google.maps.android.compose.MapUiSettings
import com.google.maps.android.compose.Marker
import com.google.maps.android.compose.MarkerInfoWindow
import com.google.maps.android.compose.Polyline
import com.google.maps.android.compose.rememberCameraPositionState
import com.google.maps.android.compose.rememberMarkerState

const val TAG = "MapScreen"

@Composable
fun MapScreen(
    model: MapsViewModel = hiltViewModel<MapsViewModel>(),
    vm: ConnectVM = viewModel<ConnectVM>(),
    action: (GalviNixServer) -> Unit
) {
    val context = LocalContext.current
    val mapUiSettings = remember {
        MapUiSettings(
            zoomControlsEnabled = false, // disables the "+" and "-" buttons
            mapToolbarEnabled = false, // disables the default map toolbar
        )
    }

    // Both flows are read through the class, not the vm instance, and collectAsState recomposes
    // this screen on each new value.
    val state = ConnectVM.vpnState.collectAsState().value
    val selectedServer = ConnectVM.selectedServer.collectAsState().value


    // A missing location becomes 0.0, which the check inside GoogleMap reads as "no location". For
    // example, a null userLocPoint gives LatLng(0.0, 0.0), so no user marker is drawn and a
    // disconnect moves the camera to 0,0.
    val pointFromSrc = LatLng(
        model.state.userLocPoint?.lat ?: 0.0,
        model.state.userLocPoint?.long ?: 0.0
    )

    // The camera starts at 0,0 with zoom 0 (the whole world), and the effect below animates it
    // from there.
    val cameraPositionState = rememberCameraPositionState {
        position = CameraPosition.fromLatLngZoom(LatLng(0.0, 0.0), 0f)
    }

    // Compose only sees a change when a new list is assigned to value; clear() edits the current
    // list in place without notifying it.
    val routePoints = remember {
        mutableStateOf<MutableList<LatLng>>(mutableListOf())
    }

    // The effect restarts, cancelling any running camera animation, when state or pointFromSrc
    // changes. LatLng compares by coordinates, so an equal point does not restart it.
    // selectedServer is read but is not a key.
    LaunchedEffect(
        state, pointFromSrc
    ) {

        Log.d(TAG, "LaunchedEffect -----------------> vpnState = $state")

        when (state) {
            VPNState.CONNECTED -> {
                // While connected with no selected server, neither the route nor the camera
                // changes.
                selectedServer?.let { cserver ->
                    routePoints.value.clear()
                    // Assigning a new two-point list (user, then server) makes the state change
                    // visible to DrawRouteLine.
                    routePoints.value = mutableListOf(
                        pointFromSrc, LatLng(cserver.lat, cserver.long)
                    )
                    moveCamera(cameraPositionState, LatLng(cserver.lat, cserver.long))
                }
            }

            // Any other state leaves the route and camera as they are.
            VPNState.DISCONNECTED, VPNState.NOPROCESS -> {
                routePoints.value.clear()
                moveCamera(cameraPositionState, pointFromSrc)
            }

            else -> Unit
        }
    }

    GoogleMap(
        modifier = Modifier.fillMaxSize(),
        cameraPositionState = cameraPositionState,
        properties = model.state.properties,
        uiSettings = mapUiSettings
    ) {
        // The user marker is shown only when both coordinates are nonzero.
        if (pointFromSrc.latitude != 0.0 && pointFromSrc.longitude != 0.0) {

            // User location marker
            val sourceMarkerState = rememberMarkerState(position = pointFromSrc)
            // The remembered state keeps its first position, so a moved location is applied here.
            SideEffect { sourceMarkerState.position = pointFromSrc }
            // The end-cap icon is also what PutAllMarkers gives the connected server, so both ends
            // of the line match.
            val iconForUserLocPoint = when (state) {
                VPNState.CONNECTED -> getBitmapDescriptorFromVector(LocalContext.current, R.drawable.ic_marker_cap_end_24)
                else -> getBitmapDescriptorFromVector(LocalContext.current, R.drawable.ic_marker_cap_start_24)
            }

            Marker(
                state = sourceMarkerState,
                icon = iconForUserLocPoint
            )
        }

        PutAllMarkers(context, model, vm, action)

        // The line is drawn only while connected, so points left in routePoints in other states
        // stay hidden.
        if (state == VPNState.CONNECTED) {
            DrawRouteLine(routePoints.value)
        }
    }
}

/**
 * Collects the VPN state and selected server itself, so it recomposes on their changes just as
 * MapScreen does.
 */
@Composable
private fun PutAllMarkers(
    context: Context,
    model: MapsViewModel,
    vm: ConnectVM,
    action: (GalviNixServer) -> Unit
) {

    Log.d(TAG, "PutAllMarkers: ")

    val state = ConnectVM.vpnState.collectAsState().value
    val selectedServer = ConnectVM.selectedServer.collectAsState().value

    // Each server gets one marker. It gets the end-cap icon only when connected and its id equals
    // the selected server's id. For example, connected with selected id 5 gives server 5 the end
    // cap and every other server the point icon.
    model.state.allServerList.forEach { cop ->

        val markerIcon = if (state == VPNState.CONNECTED && selectedServer != null && cop.id == selectedServer.id) {
            getBitmapDescriptorFromVector(LocalContext.current, R.drawable.ic_marker_cap_end_24)
        } else {
            getBitmapDescriptorFromVector(LocalContext.current, R.drawable.ic_point_13)
        }

        val positionState = rememberMarkerState(
            position = LatLng(cop.lat, cop.long)
        )
        // States are remembered by slot: after the list is replaced or reordered, this moves
        // each one to its server's position.
        SideEffect { positionState.position = LatLng(cop.lat, cop.long) }

        // zIndex 1 puts server markers above the user marker, which uses the default.
        MarkerInfoWindow(
            state = positionState,
            icon = markerIcon,
            title = cop.name,
            zIndex = 1f,
            onInfoWindowClick = { marker: Marker ->
                // Handle the info window click here
                action(cop)
                if (marker.isInfoWindowShown) {
                    // The server is passed to action first, and then the window is closed if it is
                    // still open.
                    marker.hideInfoWindow()
                }
            }
        ) { marker ->
            BuildMarkerInfoWindow(marker)
        }
    }

}


/**
 * Lays out the info window: a teal rounded row with "Connect To", the marker title and a power
 * icon. A null marker shows the placeholder text.
 */
@Composable
fun BuildMarkerInfoWindow(marker: Marker? = null) {
    Box(
        modifier = Modifier.padding(vertical = 12.dp)
    ) {
        Row(
            modifier = Modifier
                .clip(shape = RoundedCornerShape(8.dp))
                .background(color = Color(0xFF2E96A8))
                .padding(start = 10.dp, top = 6.dp, end = 10.dp, bottom = 6.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The 160dp cap, together with the one-line ellipsized title below, keeps long server
            // names from widening the window.
            Column(
                modifier = Modifier.widthIn(max = 160.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.End
            ) {
                Text(
                    text = "Connect To",
                    fontSize = 11.sp,
                    fontWeight = FontWeight.W400,
                    fontFamily = fontPoppins,
                    color = Color.White
                )
                Text(
                    text = marker?.title ?: "Snippet Snippet Snippet Snippet Snippet ",
                    fontSize = 15.sp,
                    fontWeight = FontWeight.W500,
                    fontFamily = fontPoppins,
                    color = Color.White,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1
                )
            }
            Spacer(modifier = Modifier.width(12.dp))
            Image(
                painter = painterResource(id = R.drawable.ic_power_24),
                contentDescription = null,
            )
        }
    }

}

/**
 * Called with no marker, so the preview shows the placeholder title.
 */
@Preview
@Composable
fun PreviewMarkerInfoWindow() {
    BuildMarkerInfoWindow()
}

/**
 * Draws nothing for an empty list. A geodesic line follows the curve of the earth between points,
 * and zIndex 1000 draws it above the markers.
 */
@Composable
private fun DrawRouteLine(routePoints: MutableList<LatLng>) {


    Log.d(TAG, "DrawRouteLine: start ")

    if (routePoints.isNotEmpty()) {
        Polyline(
            points = routePoints,
            clickable = false,
            color = Color(0xFF00CC9B),
            geodesic = true,
            width = 9f,
            zIndex = 1000f
        )

        Log.d(TAG, "DrawRouteLine: Polyline drawn")
    }


}


/**
 * Both callers pass zoom 0, so only the center moves. animate suspends for about 1000 ms, and the
 * call is cancelled if the LaunchedEffect restarts.
 */
private suspend fun moveCamera(
    cameraPositionState: CameraPositionState,
    destination: LatLng,
) {
    Log.d(TAG, "moveCamera: destination -> $destination")
    val update = CameraUpdateFactory.newLatLngZoom(destination, 0f)
    cameraPositionState.animate(update = update, durationMs = 1000)
}

/**
 * Draws the drawable at its intrinsic size onto an ARGB_8888 bitmap and wraps it for the map, or
 * returns null if the resource gives no drawable.
 */
fun getBitmapDescriptorFromVector(
    context: Context,
    vectorDrawableResourceId: Int
): BitmapDescriptor? {
    val drawable = ContextCompat.getDrawable(context, vectorDrawableResourceId)
    return if (drawable != null) {
        val bitmap = Bitmap.createBitmap(
            drawable.intrinsicWidth,
            drawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        // Bounds must match the canvas before draw, or the drawable would not fill the bitmap.
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        BitmapDescriptorFactory.fromBitmap(bitmap)
    } else {
        null
    }
}
