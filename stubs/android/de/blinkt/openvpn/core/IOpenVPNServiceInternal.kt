// Stand-in for the AIDL interface de.blinkt.openvpn.core.IOpenVPNServiceInternal of ics-openvpn (the
// OpenVPN engine; no Maven registry serves it): the binder OpenVPNService hands out for the action
// START_SERVICE. In-process only (the stand-in service runs in the app's process).
package de.blinkt.openvpn.core

import android.os.Binder
import android.os.IBinder
import android.os.IInterface

interface IOpenVPNServiceInternal : IInterface {

    /** Stops the running connection; false if there was none. */
    fun stopVPN(replaceConnection: Boolean): Boolean

    abstract class Stub : Binder(), IOpenVPNServiceInternal {
        init {
            attachInterface(this, DESCRIPTOR)
        }

        override fun asBinder(): IBinder = this

        companion object {
            const val DESCRIPTOR = "de.blinkt.openvpn.core.IOpenVPNServiceInternal"

            /**
             * A binder from another process gives null here; AIDL's generated asInterface wraps it
             * in a proxy.
             */
            @JvmStatic
            fun asInterface(binder: IBinder?): IOpenVPNServiceInternal? =
                binder?.queryLocalInterface(DESCRIPTOR) as? IOpenVPNServiceInternal
        }
    }
}
