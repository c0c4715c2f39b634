/*
 * Wraps the OneSignal SDK in two static calls: initialize binds the SDK to a context and the app
 * id, and subscribe logs the user in under an email and attaches that email to them.
 */
package com.galvinix.android.thirdparty

import android.content.Context
import com.onesignal.OneSignal

class OneSignalFacade {

    companion object {
        const val TAG = "OneSignalFacade"
        private const val ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID"

        fun initialize(context: Context) {
            // OneSignal Initialization
            OneSignal.initWithContext(context,ONESIGNAL_APP_ID)
        }

        @Throws(InterruptedException::class)
        fun subscribe(email: String) {
            OneSignal.login(email)
            OneSignal.User.addEmail(email)
        }
    }


}
