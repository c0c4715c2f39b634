package com.galvinix.android

import android.app.Application
import com.galvinix.android.vpn.VpnConnectionService
import com.galvinix.android.vpn.VpnConnectionServiceImpl

class GalviNixApp : Application() {

    companion object {
        /** The one VPN connection service of the app (menu sign-out, Wi-Fi receiver, connect screen). */
        lateinit var vpnConnectionService: VpnConnectionService
    }

    override fun onCreate() {
        super.onCreate()
        vpnConnectionService = VpnConnectionServiceImpl(this)
    }
}
