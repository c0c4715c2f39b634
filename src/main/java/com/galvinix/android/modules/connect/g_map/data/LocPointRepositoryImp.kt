/*
 * Flattens the sectioned server list from VPNServerService into one list of servers, keeping
 * section, country and server order, and pairs it with the user location that comes back from the
 * same call.
 */
package com.galvinix.android.modules.connect.g_map.data

import com.galvinix.android.models.GalviNixServer
import com.galvinix.android.models.SelectServerSection
import com.galvinix.android.modules.connect.g_map.model.LocPoint
import com.galvinix.android.modules.connect.g_map.repo.LocPointRepository
import com.galvinix.android.services.VPNServerService
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOf

class LocPointRepositoryImp : LocPointRepository {

    private val sections = MutableStateFlow(emptyList<SelectServerSection>())
    override fun getServerLocUserLocPair(): Flow<Pair<List<GalviNixServer>, LocPoint?>> {
        val data = mutableListOf<GalviNixServer>()
        val serverLocUserLocPair = VPNServerService.getServerLocUserLocPair()
        val list = serverLocUserLocPair.first
        val userLoc = serverLocUserLocPair.second
        // Flatten every server of every country of every section
        for (section in list)
            for (country in section.countries)
                for (server in country.vpn_servers)
                    data.add(server)
        // flowOf emits this single pair once and then completes, so the data is read when the
        // method is called rather than when the flow is collected, and later server changes are
        // never re-emitted.
        return flowOf(
            Pair(
                data,
                userLoc
            )
        )
    }


}
