package com.galvinix.android

import android.app.Application
import com.galvinix.android.services.AppContentService
import com.galvinix.android.services.FAQService
import com.galvinix.android.services.ProductService
import com.galvinix.android.thirdparty.OneSignalFacade
import com.galvinix.android.thirdparty.QonversionFacade
import com.galvinix.android.vpn.VpnConnectionService
import com.galvinix.android.vpn.VpnConnectionServiceImpl
import kotlin.concurrent.thread

class GalviNixApp : Application() {

    companion object {
        /** The one VPN connection service of the app (menu sign-out, Wi-Fi receiver, connect screen). */
        lateinit var vpnConnectionService: VpnConnectionService
    }

    override fun onCreate() {
        super.onCreate()
        vpnConnectionService = VpnConnectionServiceImpl(this)
        QonversionFacade.initialize(this)
        OneSignalFacade.initialize(this)
        // Content that needs no sign-in (FAQs, app texts, plans) is refreshed into its cache once
        // per start, off the main thread.
        thread {
            FAQService().refreshFAQs(this)
            AppContentService().refreshAppContent(this)
            ProductService.refreshProducts(this)
        }
    }
}
