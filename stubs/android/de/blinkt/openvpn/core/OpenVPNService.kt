// Stand-in for de.blinkt.openvpn.core.OpenVPNService of ics-openvpn (the OpenVPN engine, a device
// part: no Maven registry serves it, and it is not rebuilt here). Started with a profile's start
// intent, it reports through VpnStatus the states an OpenVPN connection goes through, then the
// connection's byte counts every second. It runs no OpenVPN protocol and sets up no tun interface,
// so no traffic passes through it and the counts stay 0. The action DISCONNECT_VPN, and stopVPN on
// the binder it hands out for the action START_SERVICE, stop it (state NOPROCESS).
package de.blinkt.openvpn.core

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.net.VpnService
import android.os.IBinder
import de.blinkt.openvpn.VpnProfile
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

class OpenVPNService : VpnService() {

    companion object {
        const val START_SERVICE = "de.blinkt.openvpn.START_SERVICE"
        const val DISCONNECT_VPN = "de.blinkt.openvpn.DISCONNECT_VPN"
        private const val CHANNEL_ID = "openvpn_service"
        private const val NOTIFICATION_ID = 1194
        private const val STEP_MS = 200L
    }

    private val binder = object : IOpenVPNServiceInternal.Stub() {
        override fun stopVPN(replaceConnection: Boolean): Boolean = stopConnection()
    }

    private var running: VpnProfile? = null
    private var worker: ScheduledExecutorService? = null
    // Bytes that went through the tunnel: none, as the stand-in carries no traffic.
    private var bytesIn = 0L
    private var bytesOut = 0L

    override fun onBind(intent: Intent?): IBinder? =
        if (intent?.action == START_SERVICE) binder else super.onBind(intent)

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Started with startForegroundService, whatever the action: foreground at once.
        startForeground(NOTIFICATION_ID, notification())
        if (intent?.action == DISCONNECT_VPN) {
            stopConnection()
            stopForeground(STOP_FOREGROUND_REMOVE)
            stopSelf()
            return START_NOT_STICKY
        }
        val uuid = intent?.getStringExtra(VpnProfile.EXTRA_PROFILE_UUID)
        val profile = uuid?.let { ProfileManager.get(this, it) }
        if (profile == null) {
            VpnStatus.updateStateString("NOPROCESS", "No profile to start", 0, ConnectionStatus.LEVEL_NOTCONNECTED)
            stopForeground(STOP_FOREGROUND_REMOVE)
            stopSelf()
            return START_NOT_STICKY
        }
        startConnection(profile)
        return START_NOT_STICKY
    }

    override fun onRevoke() {
        stopConnection()
        super.onRevoke()
    }

    override fun onDestroy() {
        stopConnection()
        super.onDestroy()
    }

    @Synchronized
    private fun startConnection(profile: VpnProfile) {
        stopConnection()
        running = profile
        bytesIn = 0L
        bytesOut = 0L
        val executor = Executors.newSingleThreadScheduledExecutor()
        worker = executor
        val remote = "${profile.mServerName}:${profile.mServerPort} (${if (profile.mUseUdp) "udp" else "tcp"})"
        val steps = listOf(
            Triple("VPN_GENERATE_CONFIG", "", ConnectionStatus.LEVEL_START),
            Triple("WAIT", remote, ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET),
            Triple("AUTH", remote, ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED),
            Triple("GET_CONFIG", remote, ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED),
            Triple("ASSIGN_IP", remote, ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED),
            Triple("CONNECTED", remote, ConnectionStatus.LEVEL_CONNECTED),
        )
        // ics-openvpn reports these states as its OpenVPN process reaches them. Here they come at
        // fixed 200 ms steps, so CONNECTED arrives 1000 ms after start, whatever the server or the
        // profile holds.
        steps.forEachIndexed { index, (state, message, level) ->
            executor.schedule({ report(profile, state, message, level) }, index * STEP_MS, TimeUnit.MILLISECONDS)
        }
        // Counts go out every second from 1200 ms on. ics-openvpn sends them as the OpenVPN
        // management interface reports byte counts.
        executor.scheduleAtFixedRate({ reportBytes(profile) }, steps.size * STEP_MS, 1000, TimeUnit.MILLISECONDS)
    }

    @Synchronized
    private fun report(profile: VpnProfile, state: String, message: String, level: ConnectionStatus) {
        if (running !== profile) return
        if (level == ConnectionStatus.LEVEL_CONNECTED) {
            ProfileManager.setConnectedVpnProfile(this, profile)
            VpnStatus.setConnectedVPN(profile.getUUIDString())
        }
        VpnStatus.updateStateString(state, message, stateResId(state), level)
    }

    @Synchronized
    private fun reportBytes(profile: VpnProfile) {
        if (running !== profile) return
        VpnStatus.updateByteCount(bytesIn, bytesOut)
    }

    /** Ends the running connection; false if there was none. */
    @Synchronized
    private fun stopConnection(): Boolean {
        val wasRunning = running != null
        worker?.shutdownNow()
        worker = null
        running = null
        if (wasRunning) {
            VpnStatus.updateStateString("NOPROCESS", "", stateResId("NOPROCESS"), ConnectionStatus.LEVEL_NOTCONNECTED)
        }
        return wasRunning
    }

    /**
     * CONNECTED and NOPROCESS are the only states with their own outcome: CONNECTED gets
     * state_connected and NOPROCESS gets 0. Every other state gets state_connecting, looked up by
     * name (0 if the app lacks it). ics-openvpn gives each state its own string, such as
     * state_wait or state_auth.
     */
    private fun stateResId(state: String): Int = when (state) {
        "CONNECTED" -> resources.getIdentifier("state_connected", "string", packageName)
        "NOPROCESS" -> 0
        else -> resources.getIdentifier("state_connecting", "string", packageName)
    }

    private fun notification(): Notification {
        getSystemService(NotificationManager::class.java)?.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, "OpenVPN", NotificationManager.IMPORTANCE_LOW)
        )
        return Notification.Builder(this, CHANNEL_ID)
            .setSmallIcon(applicationInfo.icon)
            .setContentTitle(running?.mName ?: "OpenVPN")
            .setOngoing(true)
            .build()
    }
}
