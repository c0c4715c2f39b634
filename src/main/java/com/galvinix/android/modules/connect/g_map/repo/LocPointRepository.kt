/*
 * Contract that supplies, as a Flow, the flat server list paired with the user's location, which
 * may be null.
 */
package com.galvinix.android.modules.connect.g_map.repo

import com.galvinix.android.models.GalviNixServer
import com.galvinix.android.modules.connect.g_map.model.LocPoint
import kotlinx.coroutines.flow.Flow

interface LocPointRepository {
   fun getServerLocUserLocPair(): Flow<Pair<List<GalviNixServer>, LocPoint?>>
}
