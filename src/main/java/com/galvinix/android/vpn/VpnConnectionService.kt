/*
 * Contract for a VPN backend: callers observe connectionState and the two speed flows, read
 * currentState as a snapshot, and drive connect and disconnect, which report their outcome as a
 * Result.
 */
package com.galvinix.android.vpn

import android.content.Context
import kotlinx.coroutines.flow.StateFlow

interface VpnConnectionService {
    val connectionState: StateFlow<VpnConnectionState>
    val currentState: VpnConnectionState
    
    suspend fun connect(
        configuration: VpnConfigurationData,
        configId: String,
        skipDisconnect: Boolean = false
    ): Result<Unit>
    
    suspend fun disconnect(): Result<Unit>
    
    suspend fun checkVpnPermission(context: Context): Boolean
    
    val downloadSpeed: StateFlow<Long>
    val uploadSpeed: StateFlow<Long>
}
