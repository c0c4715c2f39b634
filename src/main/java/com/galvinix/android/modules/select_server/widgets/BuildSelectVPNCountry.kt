/*
 * Draws one collapsible country entry in a server picker, with a list of that country's servers
 * under it. Tapping the header flips a local expanded flag. When the entry is expanded,
 * BuildServers lists the servers, optionally keeping only favorites. Each server row either
 * reports a selection through onServerSelect or toggles that server's favorite mark. A favorite
 * toggle saves through VPNServerService and republishes the stored IDs into
 * ConnectVM.favoriteServerIDs. The search query narrows servers by name, and the full list is used
 * again whenever nothing matches.
 */
package com.galvinix.android.modules.select_server.widgets

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.compose.rememberAsyncImagePainter
import coil.decode.SvgDecoder
import coil.request.ImageRequest
import com.galvinix.android.R
import com.galvinix.android.flags.CountryFlag
import com.galvinix.android.models.GalviNixCountry
import com.galvinix.android.models.GalviNixServer
import com.galvinix.android.modules.connect.ConnectVM
import com.galvinix.android.services.AuthServices
import com.galvinix.android.services.VPNServerService
import com.galvinix.android.thirdparty.QonversionFacade
import com.galvinix.android.ui.theme.fontPoppins
import com.galvinix.android.ui.theme.textColor
import com.galvinix.android.utils.h
import com.galvinix.android.utils.w
import com.galvinix.android.widgets.CopToggleBulletMarker
import com.galvinix.android.widgets.CopDivider

@Composable
fun BuildSelectVPNCountry(country: GalviNixCountry, favoriteIds: Set<Int> = emptySet(), favoritesOnly: Boolean = false, selectedServer: GalviNixServer?, onServerSelect: (GalviNixServer) -> Unit, searchQuery: String) {
    // Held with remember, so the expanded state lasts across recompositions of this entry but
    // resets when it leaves composition; every entry starts collapsed.
    var showServers by remember { mutableStateOf(false) }
    // Surrounding whitespace and case are removed from the code before it is handed to
    // CountryFlag.
    val countryCode = country.country_code.trim().lowercase()
    // This is a case-insensitive substring match; an empty searchQuery keeps every server, because
    // every string contains the empty string.
    val filteredServers = country.vpn_servers.filter { it.name.contains(searchQuery, ignoreCase = true) }
    
    Column {
        // The whole header, including the flag, the text and the arrow, acts as the
        // expand/collapse toggle.
        Column(modifier = Modifier.clickable { showServers = !showServers }) {
            Spacer(modifier = Modifier.height(h(12)))
            Row(modifier = Modifier
                .fillMaxWidth()
                .padding(start = w(25), end = w(28)), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    CountryFlag(
                        countryCode,
                        Modifier
                            .background(Color.Transparent)
                            .size(42.dp)
                            .clip(CircleShape)
                    )
                    Spacer(modifier = Modifier.width(w(17.72)))
                    Column {
                        Text(text = country.name, color = textColor, fontSize = 16.sp, fontWeight = FontWeight.W500, fontFamily = fontPoppins)
                        // With matches, this counts only the matching servers; with none, it
                        // counts all of them using lowercase "available". For example, with 2 of 5
                        // servers matching it reads "2 Servers Available", and with 0 of 5 it
                        // reads "5 Servers available". "Server" is used only when the count is
                        // exactly 1.
                        Text(
                            text = if (filteredServers.isNotEmpty()) "${filteredServers.size} ${if (filteredServers.size == 1) "Server" else "Servers"} Available" else "${country.vpn_servers.size} ${if (country.vpn_servers.size == 1) "Server" else "Servers"} available", color = textColor.copy(alpha = 0.5f), fontSize = 13.sp, fontWeight = FontWeight.W400, fontFamily = fontPoppins
                        )
                    }
                }
                // The arrow is always turned 90 degrees and does not change with showServers.
                Image(painter = rememberAsyncImagePainter(R.drawable.ic_arrow_right), contentDescription = null, modifier = Modifier
                    .rotate(90f)
                    .size(w(15)))
            }
            Spacer(modifier = Modifier.height(w(15)))
        }

        // Servers
        AnimatedVisibility(visible = showServers) {
            // This uses the same fallback as the subtitle, so the count shown always matches the
            // list shown when expanded.
            BuildServers(
                servers = if (filteredServers.isEmpty()) country.vpn_servers else filteredServers,
                favoriteIds = favoriteIds,
                favoritesOnly = favoritesOnly,
                selectedServer = selectedServer,
                onServerSelect = onServerSelect
            )
        }

        // The divider is drawn whether the entry is expanded or not.
        CopDivider()
    }
}

@Composable
private fun BuildFlag(url: String) {
    // Loads the flag from a URL and crops it to a 40dp circle.
    Box(modifier = Modifier.clip(CircleShape)) {
        val context = LocalContext.current

        // SVG flags need the SVG decoder
        val request = ImageRequest.Builder(context)
            .data(url)
            .decoderFactory(SvgDecoder.Factory())
            .build()

        AsyncImage(
            model = request,
            contentDescription = null,
            modifier = Modifier
                .size(40.dp)
                .clip(CircleShape),
            contentScale = ContentScale.Crop
        )
    }
}

@Composable
private fun BuildCountryName(country: GalviNixCountry, count: Int? = null) {
    Column() {
        // Country name
        Text(
            text = country.name,
            color = textColor,
            fontSize = 16.sp,
            fontWeight = FontWeight.W500,
            fontFamily = fontPoppins
        )
        // Format server count text
        val serverText = when {
            // A non-zero count is shown as given, so a count of 1 gives "1 Server Available". A
            // count of 0 falls through to the country's full list size instead, so 0 with 3
            // servers gives "3 Servers available".
            count == null || count != 0 -> {
                val pluralS = if (count == null || count != 1) "Servers" else "Server"
                "$count $pluralS Available"
            }
            else -> {
                val pluralS = if (country.vpn_servers.size != 1) "Servers" else "Server"
                "${country.vpn_servers.size} $pluralS available"
            }
        }
        // Server count
        Text(
            text = serverText,
            color = textColor.copy(alpha = 0.5f),
            fontSize = 13.sp,
            fontWeight = FontWeight.W400,
            fontFamily = fontPoppins
        )
    }
}

/**
 * Renders a column of server rows followed by a 10-unit bottom spacer. When the list is empty, or
 * no favorites pass the filter, only the spacer is drawn.
 */
@Composable
fun BuildServers(
    servers: List<GalviNixServer>,
    favoriteIds: Set<Int> = emptySet(),
    favoritesOnly: Boolean = false,
    selectedServer: GalviNixServer?,
    onServerSelect: (GalviNixServer) -> Unit
) {
    Column {
        if (favoritesOnly) {
            // Favorites mode keeps only servers whose id appears in favoriteIds, in their original
            // order.
            servers.filter { favoriteIds.contains(it.id) }.forEach { server ->
                BuildServer(server, favoriteIds, selectedServer, onServerSelect)
            }
        } else {
            servers.forEach { server ->
                BuildServer(server, favoriteIds, selectedServer, onServerSelect)
            }
        }
        Spacer(modifier = Modifier.height(w(10)))
    }
}

@Composable
private fun BuildServer(
    server: GalviNixServer,
    favoriteIds: Set<Int> = emptySet(),
    selectedServer: GalviNixServer?,
    onServerSelect: (GalviNixServer) -> Unit,
) {
    // A new AuthServices is created and the subscription status is read each time a row
    // recomposes.
    val authServices = AuthServices()
    val context = LocalContext.current
    val subscriptionInfo = authServices.getSubscriptionStatus(context)
    
    // Make the Box occupy the full width of its parent
     Box(
         modifier = Modifier
             .clickable { onServerSelect(server) }
             .fillMaxWidth(),
         contentAlignment = Alignment.CenterEnd
     )
     {
        Row(
            modifier = Modifier.width(w(310)),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                // The star has its own clickable nested inside the row's, so a tap on the star
                // toggles the favorite and a tap elsewhere on the row selects the server.
                Box(
                    modifier = Modifier
                        .clickable {
                            VPNServerService.toggleFavorite(context, server.id)
                            // After the toggle, the whole favorite set is re-read from storage and
                            // published. The star below follows the favoriteIds parameter, so it
                            // changes only once the caller recomposes with the new set.
                            ConnectVM.favoriteServerIDs.value = VPNServerService.getFavoriteServerIDs(context)
                        }
                        .padding(horizontal = w(10), vertical = w(10)),
                    contentAlignment = Alignment.TopStart
                ) {
                    // A filled star means the id is in favoriteIds; otherwise the outline star is
                    // shown.
                    if (favoriteIds.contains(server.id)) {
                        Image(painter = painterResource(R.drawable.ic_star_marked), contentDescription = null, modifier = Modifier.size(w(16)))
                    } else {
                        Image(painter = painterResource(R.drawable.ic_star_not_marked), contentDescription = null, modifier = Modifier.size(w(16)))
                    }
                }
                Text(text = server.name, color = textColor, fontSize = 15.sp, fontWeight = FontWeight.W400, fontFamily = fontPoppins)
            }
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.End) {
                Image(painter = painterResource(R.drawable.ic_network_strength), contentDescription = null, modifier = Modifier.size(w(16)))
                Spacer(modifier = Modifier.width(w(10)))
                // Unlocked servers, or any server while the user holds the entitlement, show the
                // selection bullet. The bullet is filled only when the ids match and a server is
                // selected.
                if (!server.is_locked || QonversionFacade.hasEntitlement()) {
                    // Show selection marker for servers the user can use
                    CopToggleBulletMarker(selectedServer != null && server.id == selectedServer.id)
                } else {
                    // Show crown icon for locked servers only if user is not subscribed
                    if (subscriptionInfo.subscription == null || subscriptionInfo.subscription?.isSubscriptionExpired() != false) {
                        Image(painter = painterResource(R.drawable.crown_icon), contentDescription = null, modifier = Modifier.size(w(16)))
                    }
                }
                // Trailing right-hand margin for the status icons.
                Spacer(modifier = Modifier.width(w(25)))
            }
        }
    }
}
