/*
 * Receives connection state changes, download and upload speeds, speed resets and active-tunnel
 * snapshots.
 */
package com.galvinix.android.vpn.tunnel

import com.galvinix.android.vpn.VpnConnectionState

interface TunnelCallbacks {
    fun onStateChanged(state: VpnConnectionState)
    fun onSpeed(downloadBps: Long, uploadBps: Long)
    fun onResetSpeed()
    fun onActiveState(state: ActiveTunnelState)
}
