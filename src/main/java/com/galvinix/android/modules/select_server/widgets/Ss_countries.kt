/*
 * Shows VPN countries as rows built by BuildSelectVPNCountry and handles a tap on a server. Every
 * row gets the same favorites, favorite-only flag, selected server, selection callback and search
 * query. handleServerSelect first leaves the current screen and records that the user chose a
 * server. For a missing or expired subscription with a locked server and no entitlement, it opens
 * the premium screen. Otherwise it writes the connection request into ConnectVM's shared state.
 */
package com.galvinix.android.modules.select_server.widgets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavController

import com.galvinix.android.models.GalviNixCountry
import com.galvinix.android.models.GalviNixServer
import com.galvinix.android.models.SubscriptionInfo
import com.galvinix.android.modules.connect.ConnectVM
import com.galvinix.android.routes.AppRoutes
import com.galvinix.android.thirdparty.QonversionFacade

@Composable
fun SSCountries(
    countries: List<GalviNixCountry>,
    favoriteServers: Set<Int> = emptySet(),
    isFavoriteServerOnly: Boolean = false,
    selectedServer: GalviNixServer?,
    onServerSelect: (GalviNixServer) -> Unit,
    searchQuery: String
) {
    // Without a search query the list is lazy; while searching every country is laid out in a plain column
    if (searchQuery.isEmpty()) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            reverseLayout = false,
            verticalArrangement = Arrangement.Top
        ) {
            // The key joins country_code and name, so two countries with the same code and name
            // would produce the same key, which LazyColumn does not accept.
            items(
                count = countries.size,
                key = { index ->
                    "${countries[index].country_code},${countries[index].name}"
                },
                itemContent = { index ->
                    BuildSelectVPNCountry(
                        countries[index],
                        favoriteServers,
                        isFavoriteServerOnly,
                        selectedServer,
                        onServerSelect,
                        searchQuery
                    )
                }
            )
        }
    } else {
        // This Column has no fillMaxSize, so it takes only the height its rows need.
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            countries.forEach { country ->
                BuildSelectVPNCountry(
                    country,
                    favoriteServers,
                    isFavoriteServerOnly,
                    selectedServer,
                    onServerSelect,
                    searchQuery
                )
            }
        }
    }
}

/**
 * The caller supplies the nav controller, the view model and the subscription state; the chosen
 * server is applied only after the access check passes.
 */
fun handleServerSelect(
    server: GalviNixServer,
    navController: NavController,
    vm: ConnectVM,
    subscriptionInfo: SubscriptionInfo
) {
    // The pop comes first, so the premium route is pushed onto the previous screen rather than on
    // top of the server list.
    navController.popBackStack()

    ConnectVM.setUserHasSelectedServer(true)

    // Check if we are allowed to use this server
    // Free version can use free servers
    // Pro version can use pro servers

    // Check if Pro version
    if (subscriptionInfo.subscription?.isSubscriptionExpired() != false) {
        // Free version
        // Check if server is free
        if (server.is_locked && !QonversionFacade.hasEntitlement()) {
            // Server is not free, show upgrade screen
            navController.navigate(AppRoutes.GoPremium.route)
            // This is reached when the subscription is null or expired (null != false is true),
            // the server is locked and there is no entitlement; the return skips the ConnectVM
            // writes below.
            return
        }
    }

    // These values change only for an allowed server; isReconnecting is set together with the new
    // server.
    ConnectVM.connectToVPN.value = true
    ConnectVM.selectedServer.value = server
    ConnectVM.isReconnecting.value = true
}
