/*
 * Lays out one pager page per server section, and each page shows that section's countries or an
 * empty-state message. The caller's pagerState links the page index to the tab bar. Each section
 * name is used as its page key, so names must be unique across groups.
 */
package com.galvinix.android.modules.select_server.widgets

import androidx.compose.runtime.Composable
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.PagerState

import com.galvinix.android.models.GalviNixServer
import com.galvinix.android.models.SelectServerSection

@OptIn(ExperimentalPagerApi::class)
@Composable
fun SelectServerTabsBody(
    pagerState: PagerState,
    favoriteList: Set<Int> = emptySet(),
    groups: List<SelectServerSection> = emptyList(),
    selectedServer: GalviNixServer?,
    onServerSelect: (GalviNixServer) -> Unit,
    searchQuery: String
) {
    HorizontalPager(
        count = groups.size,
        state = pagerState,
        key = { groups[it].name }
    ) { index ->
        val group = groups[index]

        // An empty section falls back to SSNoCountryFound. The favorite check there is
        // case-insensitive, while the isFavoriteServerOnly flag above needs the exact name
        // "Favorite".
        if (group.countries.isNotEmpty()) {
            SSCountries(countries = group.countries,
                favoriteServers = favoriteList,
                isFavoriteServerOnly = group.name == "Favorite",
                selectedServer = selectedServer,
                onServerSelect = onServerSelect,
                searchQuery = searchQuery)
        } else {
            SSNoCountryFound(group.name.lowercase() == "favorite")
        }
    }
}
