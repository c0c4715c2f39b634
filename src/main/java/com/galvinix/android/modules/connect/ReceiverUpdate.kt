/*
 * Applies one status update, received as text, to the view model on the Default dispatcher. A
 * non-null state text is stored and, when it exactly matches a VPNState name, is also emitted as
 * that enum value. A null state text instead promotes NOPROCESS to CONNECTED once any traffic text
 * is non-empty. Reconnect bookkeeping follows, and then the traffic and duration texts are
 * published.
 */
package com.galvinix.android.modules.connect

import com.galvinix.android.enums.VPNState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ReceiverUpdate(
    private val vm: ConnectVM,
    private val stateText: String?,
    private val byteInText: String,
    private val byteOutText: String,
    private val durationText: String,
) {
    suspend fun run() {
        withContext(Dispatchers.Default) {
            if (stateText != null) {
                vm.state.value = stateText
                VPNState.entries.forEach {
                    // The match is case-sensitive, so "CONNECTED" matches but "connected" leaves
                    // vpnState unchanged.
                    if (it.name == vm.state.value) {
                        ConnectVM.vpnState.emit(it)
                    }
                }
            } else {
                if (ConnectVM.vpnState.value == VPNState.NOPROCESS &&
                    (byteInText.isNotEmpty() || byteOutText.isNotEmpty())
                ) {
                    vm.state.emit("CONNECTED")
                    ConnectVM.vpnState.emit(VPNState.CONNECTED)
                }
            }
            if (ConnectVM.vpnState.value == VPNState.CONNECTED) {
                ConnectVM.isReconnecting.value = false
            }
            if (ConnectVM.vpnState.value == VPNState.DISCONNECTED && ConnectVM.isReconnecting.value) {
                vm.state.emit("GET_CONFIG")
                ConnectVM.vpnState.emit(VPNState.GET_CONFIG)
            }
            vm.byteIn.emit(byteInText)
            vm.byteOut.emit(byteOutText)
            vm.duration.emit(durationText)
        }
    }
}
