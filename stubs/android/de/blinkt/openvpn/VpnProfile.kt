// Stand-in for de.blinkt.openvpn.VpnProfile of ics-openvpn (the OpenVPN engine; no Maven registry
// serves it). Only the members the app uses: the profile ConfigParser builds from a .ovpn text,
// its check, and the intent that starts it in OpenVPNService.
package de.blinkt.openvpn

import android.content.Context
import android.content.Intent
import de.blinkt.openvpn.core.OpenVPNService
import java.util.UUID

class VpnProfile(var mName: String) {
    val mUuid: UUID = UUID.randomUUID()

    // From the .ovpn text
    var mServerName: String = ""
    var mServerPort: String = "1194"
    var mUseUdp: Boolean = true
    var mUseUserPass: Boolean = false
    var mCaCert: String? = null
    var mCipher: String = ""

    // Set by the app
    var mProfileCreator: String? = null
    var mUsername: String = ""
    var mPassword: String = ""
    var mAllowedAppsVpn: HashSet<String> = HashSet()
    var mAllowedAppsVpnAreDisallowed: Boolean = true
    var mPersistTun: Boolean = false

    fun getUUIDString(): String = mUuid.toString()

    /** A string resource id: no_error_found when the profile can be started, else what is wrong. */
    fun checkProfile(context: Context): Int {
        // Two checks only; ics-openvpn's checkProfile checks many more settings.
        val problem = when {
            mServerName.isBlank() -> "no_remote_defined"
            mUseUserPass && mUsername.isEmpty() -> "error_empty_username"
            else -> "no_error_found"
        }
        // Looked up by name, so the result is 0 when the app lacks that string; ics-openvpn
        // returns its own R.string ids.
        return context.resources.getIdentifier(problem, "string", context.packageName)
    }

    /** Starts this profile in OpenVPNService (the profile must be known to ProfileManager). */
    fun getStartServiceIntent(context: Context, startReason: String?, replace_running_vpn: Boolean): Intent =
        Intent(context, OpenVPNService::class.java)
            .putExtra(EXTRA_PROFILE_UUID, getUUIDString())
            .putExtra(EXTRA_START_REASON, startReason)
            .putExtra(EXTRA_REPLACE_RUNNING, replace_running_vpn)

    companion object {
        const val EXTRA_PROFILE_UUID = "de.blinkt.openvpn.profileUUID"
        const val EXTRA_START_REASON = "de.blinkt.openvpn.startReason"
        const val EXTRA_REPLACE_RUNNING = "de.blinkt.openvpn.replaceRunning"
    }
}
