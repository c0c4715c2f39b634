// Stand-in for de.blinkt.openvpn.core.ProfileManager of ics-openvpn (the OpenVPN engine; no Maven
// registry serves it): keeps the profiles the app hands over, for OpenVPNService to start by UUID.
// The stand-in keeps them in memory for the life of the process.
package de.blinkt.openvpn.core

import android.content.Context
import de.blinkt.openvpn.VpnProfile

class ProfileManager private constructor() {

    private val profiles = LinkedHashMap<String, VpnProfile>()

    @Synchronized
    fun addProfile(profile: VpnProfile) {
        profiles[profile.getUUIDString()] = profile
    }

    @Synchronized
    fun getProfileByUUID(uuid: String): VpnProfile? = profiles[uuid]

    /** The profile list lives in memory here; there is nothing further to write. */
    fun saveProfileList(context: Context) {}

    companion object {
        private val instance = ProfileManager()
        /**
         * Memory only; ics-openvpn also stores the temporary and last connected profiles so they
         * outlive the process.
         */
        private var temporaryProfile: VpnProfile? = null
        private var connectedProfile: VpnProfile? = null

        /**
         * The context is unused; ics-openvpn's getInstance loads the saved profiles with it on
         * first call.
         */
        @JvmStatic
        fun getInstance(context: Context): ProfileManager = instance

        @JvmStatic
        fun setTemporaryProfile(context: Context, profile: VpnProfile) {
            temporaryProfile = profile
        }

        @JvmStatic
        fun saveProfile(context: Context, profile: VpnProfile) {
            instance.addProfile(profile)
        }

        /** The profile with this UUID: the temporary one or one of the list. */
        @JvmStatic
        fun get(context: Context, uuid: String): VpnProfile? =
            temporaryProfile?.takeIf { it.getUUIDString() == uuid } ?: instance.getProfileByUUID(uuid)

        @JvmStatic
        fun setConnectedVpnProfile(context: Context, profile: VpnProfile) {
            connectedProfile = profile
        }

        @JvmStatic
        fun setConntectedVpnProfileDisconnected(context: Context) {
            connectedProfile = null
        }
    }
}
