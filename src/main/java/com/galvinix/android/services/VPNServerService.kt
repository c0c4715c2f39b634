/*
 * Fetches the VPN server catalogue from the "client/servers" endpoint, turns it into selection
 * sections, and keeps shared state in the companion object: the latest sections, the default
 * server id and object, and the global VPN username and password. getServerSectionList and
 * getServerLocUserLocPair send the same GET request, and both refresh the credentials and the
 * stored sections. Only the first also tracks the default server, and only the second reads the
 * user location. prefetchSectionsIfStale wraps the first in a 12-hour SharedPreferences cache,
 * with an atomic flag that stops overlapping runs. Favorites are kept as a string set in a
 * separate preferences file, and the lookup helpers return server copies that carry their
 * country's name, code and flag.
 */
package com.galvinix.android.services

import android.content.Context
import android.util.Log
import com.galvinix.android.MainActivity
import com.galvinix.android.data.CopApiClient
import com.galvinix.android.enums.RequestType
import com.galvinix.android.models.GalviNixCountry
import com.galvinix.android.models.GalviNixServer
import com.galvinix.android.models.SelectServerSection
import com.galvinix.android.modules.connect.g_map.model.LocPoint
import com.galvinix.android.vpnPassword
import com.galvinix.android.vpnUsername
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject

class VPNServerService {
	companion object {
		private const val TAG = "VPNServerService"

		private val apiClient = CopApiClient()
		/**
		 * Stays 0 until updateDefaultServer reads the stored value or getServerSectionList parses
		 * one from a response; defaultServer returns it as is.
		 */
		private var defaultID = 0
        /**
         * Assigned only in getServerSectionList, and only when a default id was parsed; it can
         * still end up null there.
         */
        var defaultServerObject: GalviNixServer? = null
            private set

		/**
		 * Replaced as a whole only when a response carries a vpn_servers array; otherwise the
		 * previous sections stay.
		 */
		private val sections = mutableListOf<SelectServerSection>()

		private val prefetchInFlight = AtomicBoolean(false)

		fun prefetchSectionsIfStale(context: Context) {
			// Only the caller that flips false to true goes on; the finally block clears the flag
			// again, including after the early cache-fresh return.
			if (!prefetchInFlight.compareAndSet(false, true)) {
				Log.d(TAG, "prefetchSectionsIfStale: already in flight, skipping")
				return
			}
			try {
				val prefs = context.getSharedPreferences("PrivateSharedPreference", Context.MODE_PRIVATE)
				val nowMs = System.currentTimeMillis()
				val cacheTime = prefs.getLong("sections_time", 0L)
				val cached = prefs.getString("sections", null)
				// The stored time is an expiry, not a fetch time. A fetch at T stores T +
				// 43,200,000 ms, so the cache counts as fresh until then. A missing key reads 0,
				// so a first run always fetches.
				if (nowMs < cacheTime && !cached.isNullOrEmpty()) {
					Log.d(TAG, "prefetchSectionsIfStale: cache fresh, skipping")
					return
				}
				Log.d(TAG, "prefetchSectionsIfStale: cache stale or missing, fetching")
				val sl = getServerSectionList()
				// An empty result keeps the previous JSON and expiry, so the next call tries
				// again.
				if (sl.isNotEmpty()) {
					val json = Json.encodeToString(ListSerializer(SelectServerSection.serializer()), sl)
					prefs.edit()
						.putString("sections", json)
						.putLong("sections_time", nowMs + 12 * 60 * 60 * 1000L)
						.apply()
					Log.d(TAG, "prefetchSectionsIfStale: cached ${sl.size} sections")
				}
			} catch (e: Exception) {
				Log.d(TAG, "prefetchSectionsIfStale: $e")
			} finally {
				prefetchInFlight.set(false)
			}
		}

		fun updateDefaultServer() {
			Log.d(TAG, "updateDefaultServer()")
			try {
				val pref = MainActivity.context?.getSharedPreferences("PrivateSharedPreference", Context.MODE_PRIVATE)
				// Falls back to 0 when there is no context or no stored key; failures only log.
				defaultID = pref?.getInt("defaultID", 0) ?: 0
			} catch (e: Exception) {
				Log.d(TAG, "updateDefaultServer: $e")
			}
		}

		fun defaultServer(): Int = defaultID

		fun getServerSectionList(): List<SelectServerSection> {
			Log.d(TAG, "getServerSectionList()")
			val sl = mutableListOf<SelectServerSection>()
			try {	val response = apiClient.request("client/servers", null, null, RequestType.GET)
					Log.d(TAG, "getServerSectionList response: ${response.data}")
				if (response.httpStatusCode == 429) {
					Log.d(TAG, "getServerSectionList: rate-limited (429), returning empty list so cached sections are preserved")
				}
				// On a failed request or non-object data, returns an empty list and changes no
				// state.
				if (!response.success || response.data !is JsonObject) return sl

					val dataObj = response.data.jsonObject

					val vpnCredentialsJson = dataObj["vpn_credentials"]
					val vpnServersJson = dataObj["vpn_servers"]

					// JSON null or any other non-object leaves the credentials as they are.
					if (vpnCredentialsJson is JsonObject) {
						updateCredentials(vpnCredentialsJson)
					}

					// Update default server id
					val defServerJson = dataObj["default_server"]
					// default_server can be an object with an "id" or a bare primitive:
					// {"id":"17"} and 17 both give 17. A non-numeric value leaves null, and the
					// current default stays.
					var defServerID: Int? = null
					if (defServerJson is JsonObject) {
						defServerID =
							(defServerJson["id"] as? JsonPrimitive)?.content?.toIntOrNull()
					} else if (defServerJson is JsonPrimitive) {
						defServerID = defServerJson.content.toIntOrNull()
					}
					if (defServerID != null) {
						defaultID = defServerID
						// Saves the id so that updateDefaultServer can restore it later; the save
						// is skipped when there is no context.
						MainActivity.context?.let {
							val pref = it.getSharedPreferences(
								"PrivateSharedPreference",
								Context.MODE_PRIVATE
							)
							pref.edit()?.putInt("defaultID", defaultID)?.apply()
						}
					}

					// Update sectionList
					if (vpnServersJson is JsonArray) {
						for (item in vpnServersJson) {
							sl.add(SelectServerSection(item))
						}
						// Clearing happens after the loop, so a failure while building sections
						// leaves the old ones in place.
						this.sections.clear()
						this.sections.addAll(sl)
					}

					// Fall back to the server object from the response if the id is not in the list
					if (defServerID != null) {
						// sl is empty when vpn_servers was missing. In that case, or when the id
						// is not listed, the default_server object itself is used with empty
						// country fields. A bare-number default leaves null here.
						defaultServerObject = findServerById(sl, defServerID)
						if (defaultServerObject == null && defServerJson is JsonObject) {
							defaultServerObject = GalviNixServer(defServerJson, "", "", "")
						}
					}
			} catch (e: Exception) {
				// Any exception returns sl as filled so far, which can be a partial list.
				Log.d(TAG, "getServerList: $e")
			}

			return sl
		}

		fun getServerLocUserLocPair(): Pair<List<SelectServerSection>, LocPoint?> {
			Log.d(TAG, "getServerList()")
			val sl = mutableListOf<SelectServerSection>()
			var locPoint: LocPoint? = null
			try {
				val response = apiClient.request("client/servers", null, null, RequestType.GET)
				// Unlike getServerSectionList, this path never touches the default server id or
				// object.
				if (!response.success || response.data !is JsonObject) return Pair(sl, locPoint)

				val dataObj = response.data.jsonObject

				val userLocationJson = dataObj["user_location"]
				val vpnCredentialsJson = dataObj["vpn_credentials"]
				val vpnServersJson = dataObj["vpn_servers"]

				if (userLocationJson is JsonObject) {
					// A string name is taken without its JSON quotes; JSON null counts as no name.
					val name = (userLocationJson["name"] as? JsonPrimitive)?.contentOrNull
					// A missing or unparseable coordinate becomes 0.0.
					val lat = userLocationJson["lat"]?.toString()?.toDoubleOrNull() ?: 0.0
					val long = userLocationJson["long"]?.toString()?.toDoubleOrNull() ?: 0.0
					// A location is reported only when it has a name; coordinates alone give a
					// null point.
					if (name != null) {
						locPoint = LocPoint(name, lat, long)
					}
				}

				if (vpnCredentialsJson is JsonObject) {
					updateCredentials(vpnCredentialsJson)
				}

				if (vpnServersJson is JsonArray) {
					for (item in vpnServersJson) {
						sl.add(SelectServerSection(item))
					}
					this.sections.clear()
					this.sections.addAll(sl)
				}
			} catch (e: Exception) {
				Log.d(TAG, "getServerList: $e")
			}

			return Pair(sl, locPoint)
		}

		private fun updateCredentials(credentials: JsonObject) {
			try {
				val usernameElem = credentials["vpn_username"]
				val passwordElem = credentials["vpn_password"]

				// Only JSON strings are accepted. Numbers, booleans, null or a missing key leave
				// that credential unchanged, and each field is updated on its own.
				val username = (usernameElem as? JsonPrimitive)?.let {
					if (it.isString) it.content else null
				}

				val password = (passwordElem as? JsonPrimitive)?.let {
					if (it.isString) it.content else null
				}

				if (username != null) vpnUsername = username
				if (password != null) vpnPassword = password

				Log.d(TAG, "credentials updated")
			} catch (e: Exception) {
				Log.d(TAG, "updateCredentials: $e")
			}
		}

		fun getFavoriteServerIDs(context: Context): MutableSet<Int> {
			val favoriteIds = mutableSetOf<Int>()
			try {
				val prefs =
					context.getSharedPreferences("FavoriteServersPreference", Context.MODE_PRIVATE)
				// Entries that don't parse as integers are dropped, so the set can be smaller than
				// what is stored.
				val idStrings = prefs.getStringSet("FAVORITE_SERVERS", emptySet())
				if (!idStrings.isNullOrEmpty()) {
					for (idStr in idStrings) {
						val id = idStr.toIntOrNull()
						if (id != null) favoriteIds.add(id)
					}
				}
			} catch (e: Exception) {
				Log.d(TAG, "getFavoriteServers: $e")
			}
			return favoriteIds
		}

		private fun saveFavoriteServers(context: Context, favoriteServers: Set<Int>) {
			try {
				val prefs =
					context.getSharedPreferences("FavoriteServersPreference", Context.MODE_PRIVATE)
				val editor = prefs.edit()
				val favoriteStringSet = favoriteServers.map { it.toString() }.toSet()
				editor.putStringSet("FAVORITE_SERVERS", favoriteStringSet)
				editor.apply()
			} catch (e: Exception) {
				Log.d(TAG, "saveFavoriteServers: $e")
			}
		}

		fun toggleFavorite(context: Context, id: Int) {
			try {
				// Read-modify-write: a present id is removed and an absent one is added, so two
				// calls with the same id cancel out.
				val favoriteServers = getFavoriteServerIDs(context).toMutableSet()
				if (favoriteServers.contains(id)) {
					favoriteServers.remove(id)
				} else {
					favoriteServers.add(id)
				}
				saveFavoriteServers(context, favoriteServers)
			} catch (e: Exception) {
				Log.d(TAG, "toggleFavorite: $e")
			}
		}

		fun getFavoriteServerSection(
			context: Context,
			sections: List<SelectServerSection>
		): SelectServerSection {
			var filtered: MutableList<GalviNixCountry> = mutableListOf()
			try {
				val favoriteIDs = getFavoriteServerIDs(context).toSet()
				val countries = sections.flatMap { it.countries }
				// Keeps countries that have at least one favorite, trimmed to their favorite
				// servers; distinct drops only copies that are equal as a whole.
				val filteredServers = countries.filter { country ->
					country.vpn_servers.any { it.id in favoriteIDs }
				}.map {country ->
					country.copy(
						vpnServers = country.vpn_servers.filter { it.id in favoriteIDs }
					)
				}.distinct()
					.toMutableList()

				// Merge countries with the same code, preferring unlocked servers
				for (country in filteredServers) {
					// The same country code can come from several sections. Servers are merged by
					// id, and a locked entry gives way to an unlocked one. Example: id 5 locked in
					// the first section and unlocked in the second ends up unlocked.
					val match = filtered.find { it.country_code == country.country_code }
					if (match == null) {
						filtered.add(country.copy(vpnServers = country.vpn_servers.toMutableList()))
					} else {
						val merged = match.vpn_servers.toMutableList()
						for (server in country.vpn_servers) {
							val index = merged.indexOfFirst { it.id == server.id }
							if (index == -1) {
								merged.add(server)
							} else if (merged[index].is_locked && !server.is_locked) {
								merged[index] = server
							}
						}
						match.vpn_servers = merged
					}
				}
			} catch (e: Exception) {
				Log.d(TAG, "getFavoriteServerSection: $e")
				// On any failure the section is returned empty, not partly filled.
				filtered = mutableListOf()
			}
			return SelectServerSection("Favorite", filtered)
		}

		/**
		 * Searches sections, countries and servers in list order and returns the first id match as
		 * a copy carrying its country's name, code and flag; returns null when no server matches.
		 */
		fun findServerById(sectionList: List<SelectServerSection>, serverId: Int): GalviNixServer? {
			for (section in sectionList) {
				for (country in section.countries) {
					for (server in country.vpn_servers) {
						if (server.id == serverId) {
							val copyServer = server.copy()
							copyServer.countryName = country.name
							copyServer.countryCode = country.country_code
							copyServer.flag_url = country.flag_url
							return copyServer
						}
					}
				}
			}
			return null
		}

		/**
		 * Tries three steps in order: an unlocked server in the first country per section whose
		 * code matches ignoring case, then the first unlocked server in the section named "free",
		 * then the first unlocked server anywhere.
		 */
		fun pickFreeFallbackServer(
			sectionList: List<SelectServerSection>,
			preferredCountryCode: String? = null
		): GalviNixServer? {
			if (!preferredCountryCode.isNullOrBlank()) {
				for (section in sectionList) {
					val match = section.countries.firstOrNull {
						it.country_code.equals(preferredCountryCode, ignoreCase = true)
					}
					if (match != null) {
						val pick = firstUnlockedAndEnrich(match)
						if (pick != null) return pick
					}
				}
			}

			// Picks the first section whose name is "free" in any letter case; later sections with
			// that name are ignored.
			val freeSection = sectionList.firstOrNull { it.name.equals("free", ignoreCase = true) }
			if (freeSection != null) {
				for (country in freeSection.countries) {
					val pick = firstUnlockedAndEnrich(country)
					if (pick != null) return pick
				}
			}

			for (section in sectionList) {
				for (country in section.countries) {
					val pick = firstUnlockedAndEnrich(country)
					if (pick != null) return pick
				}
			}

			// Returns null only when the list is empty or every server is locked.
			return null
		}

		private fun firstUnlockedAndEnrich(country: GalviNixCountry): GalviNixServer? {
			// Takes the first unlocked server in list order; returns null when the country has
			// none.
			val server = country.vpn_servers.firstOrNull { !it.is_locked } ?: return null
			val copy = server.copy()
			copy.countryName = country.name
			copy.countryCode = country.country_code
			copy.flag_url = country.flag_url
			return copy
		}
	}
}
