/*
 * Runs one connect attempt for a chosen server: clears the connection start time, reports the
 * attempt through incrementConnectionCount, builds a VpnConfigurationData and passes it to
 * vpnConnectionService.connect. A failed Result and a thrown exception are handled the same way:
 * the shared vpnState is set to DISCONNECTED and an error dialog opens. On success this class
 * changes no state.
 */
package com.galvinix.android.modules.connect

import android.content.Context
import android.util.Log
import com.galvinix.android.dto.ConnectServerDto
import com.galvinix.android.enums.VPNState
import com.galvinix.android.models.GalviNixServer
import com.galvinix.android.modules.VM
import com.galvinix.android.vpn.VpnConfigurationData
import com.galvinix.android.vpnPassword
import com.galvinix.android.vpnUsername

internal class ConnectClickJob(
    private val vm: ConnectVM,
    private val context: Context,
    private val server: GalviNixServer,
    private val appVersion: String,
    private val vpnConfig: String,
    private val selectedProtocol: String,
) {
    suspend fun run() {
        try {
            vm.clearConnectionStartTime()
            // The attempt is reported before connecting, so it is counted even when the connect
            // later fails.
            vm.incrementConnectionCount(
                context,
                ConnectServerDto(
                    server.name,
                    "Android",
                    appVersion
                )
            )
            // For example, countryName "Germany" and name "DE-1" give "Germany - DE-1".
            val displayName = "${server.countryName} - ${server.name}"
            val config = VpnConfigurationData(
                displayName,
                vpnConfig,
                server.ip_address,
                selectedProtocol,
                vpnUsername,
                vpnPassword
            )
            Log.d("CONNECTION", "Connecting via tunnel: ${selectedProtocol.lowercase()}")
            val connectResult = vm.vpnConnectionService.connect(
                config,
                server.config_id
            )
            // A failure whose cause has no message shows "null" in the dialog text.
            if (connectResult.isFailure) {
                ConnectVM.vpnState.value = VPNState.DISCONNECTED
                VM.openDialog("Can't connect to VPN\nError: ${connectResult.exceptionOrNull()?.message}")
            }
        } catch (exception: Exception) {
            Log.e(vm.TAG, "onConnectClick: ", exception)
            ConnectVM.vpnState.value = VPNState.DISCONNECTED
            VM.openDialog("Can't connect to VPN\nError: ${exception.message}")
        }
    }
}
