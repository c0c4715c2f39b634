/*
 * Maps each VpnConnectionState into the shared vpnState, the view model's state text and the
 * session start time. Connected stores a fresh start time and ends any reconnect, while
 * Disconnected and Error clear the start time. A Disconnected that arrives while isReconnecting is
 * still true switches both state values to GET_CONFIG instead of DISCONNECTED.
 */
package com.galvinix.android.modules.connect

import com.galvinix.android.enums.VPNState
import com.galvinix.android.modules.VM
import com.galvinix.android.vpn.VpnConnectionState
import kotlinx.coroutines.flow.FlowCollector

internal class ConnectionStateCollector(
    private val vm: ConnectVM
) : FlowCollector<VpnConnectionState> {
    override suspend fun emit(value: VpnConnectionState) {
        when (value) {
            is VpnConnectionState.Connected -> {
                ConnectVM.vpnState.value = VPNState.CONNECTED
                vm.state.value = "CONNECTED"
                vm.connectionStartTimeMs = vm.markConnectionStarted()
                if (ConnectVM.isReconnecting.value) {
                    ConnectVM.isReconnecting.value = false
                }
            }
            is VpnConnectionState.Connecting -> {
                ConnectVM.vpnState.value = VPNState.SHOW_LOADER
                // While connecting, the state text shows the server name rather than a status
                // word.
                vm.state.value = value.serverName
            }
            is VpnConnectionState.Disconnecting -> {
                // Disconnecting already reports DISCONNECTED to vpnState, before the tunnel
                // reaches Disconnected.
                ConnectVM.vpnState.value = VPNState.DISCONNECTED
                vm.state.value = "Disconnecting"
            }
            is VpnConnectionState.Disconnected -> {
                ConnectVM.vpnState.value = VPNState.DISCONNECTED
                vm.state.value = "DISCONNECTED"
                vm.clearConnectionStartTime()
                vm.duration.value = "00:00:00"
                // This runs after the DISCONNECTED assignments, so a pending reconnect overrides
                // them.
                if (ConnectVM.isReconnecting.value) {
                    vm.state.value = "GET_CONFIG"
                    ConnectVM.vpnState.value = VPNState.GET_CONFIG
                }
            }
            is VpnConnectionState.Error -> {
                ConnectVM.vpnState.value = VPNState.DISCONNECTED
                vm.state.value = "DISCONNECTED"
                vm.clearConnectionStartTime()
                // Unlike Disconnected, Error leaves the duration text unchanged.
                VM.openDialog(value.message)
            }
        }
    }
}
