/*
 * Loads the selected server's configuration for a protocol from authServices; selectedServer must
 * be non-null or the call throws.
 */
package com.galvinix.android.modules.connect

import com.galvinix.android.models.VpnServer

internal suspend fun ConnectVM.fetchApiData(selectedProtocol: String): VpnServer? {
    return authServices.getServerConfiguration(ConnectVM.selectedServer.value!!.config_id, selectedProtocol)
}
