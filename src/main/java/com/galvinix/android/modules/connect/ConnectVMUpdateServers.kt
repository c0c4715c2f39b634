/*
 * Refreshes the server list from the API, caches it locally and publishes it to
 * ConnectVM.sections, then picks a default server unless the current selection must be kept. An
 * empty response leaves the cached sections in place, and failures are only logged. serversLoading
 * is cleared in every case, including the early return.
 */
package com.galvinix.android.modules.connect

import android.util.Log
import com.galvinix.android.enums.VPNState
import com.galvinix.android.services.VPNServerService

suspend fun ConnectVM.updateServersFromApi() {
    try {
        val serverSections = VPNServerService.getServerSectionList()

        // The selection is kept while connected, while the loader shows, or after the user has
        // picked a server manually.
        val keepSelection = ConnectVM.vpnState.value == VPNState.CONNECTED ||
                ConnectVM.vpnState.value == VPNState.SHOW_LOADER ||
                ConnectVM.userHasSelectedServer

        if (serverSections.isEmpty()) {
            Log.d(TAG, "updateServers: API returned no servers, keeping cached data")
            // Favorites and selection are reapplied only when cached sections exist; finally still
            // clears serversLoading after this return.
            if (ConnectVM.sections.value.isNotEmpty()) applyFavoritesAndSelect(keepSelection)
            return
        }

        saveSectionsToLocalStorage(application.applicationContext, serverSections)

        ConnectVM.sections.value = serverSections

        // Only replace selectedServer with API default if the user hasn't picked one yet
        if (!keepSelection) {
            val apiDefault = VPNServerService.defaultServerObject
            if (apiDefault != null) {
                val serverFromRemote = VPNServerService.findServerById(serverSections, apiDefault.id)
                // Carry the API default's recommended protocol over to the fetched server
                if (serverFromRemote != null && apiDefault.recommended_protocol.isNotEmpty()) {
                    serverFromRemote.recommended_protocol = apiDefault.recommended_protocol
                }
                // Prefers the server object from the fresh sections over the standalone default
                // object.
                val fallback = serverFromRemote ?: apiDefault
                // Uses the fallback itself when resolveDefaultForUser returns null.
                val resolved = resolveDefaultForUser(fallback, serverSections) ?: fallback
                ConnectVM.selectedServer.value = resolved
                saveSelectedServer(resolved)
                Log.d(TAG, "updateServers: set API default '${resolved.name}'")
            }
        }

        applyFavoritesAndSelect(true)
    } catch (e: Exception) {
        Log.d(TAG, "updateServers API fetch: $e")
    } finally {
        ConnectVM.serversLoading.value = false
    }
}
