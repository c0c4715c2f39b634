/*
 * Tunnel contract: suspending connect with a configuration and its id, suspending disconnect, and
 * non-suspending start.
 */
package com.galvinix.android.vpn.tunnel

import com.galvinix.android.vpn.VpnConfigurationData

interface Tunnel {
    suspend fun connect(configuration: VpnConfigurationData, configId: String)
    suspend fun disconnect()
    fun start()
}
