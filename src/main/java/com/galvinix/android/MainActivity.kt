/*
 * Holds the session globals that the rest of the app reads and writes directly. It also holds the
 * single activity, which draws the whole Compose UI through AppPages inside the app theme. The
 * activity stores itself in a static field each time it is created, so code without a Context can
 * reach one.
 */
package com.galvinix.android

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.galvinix.android.models.AppUser
import com.galvinix.android.routes.AppPages
import com.galvinix.android.ui.theme.GalviNixTheme

/** The signed-in session, filled at start-up from the stored credentials or by a sign-in. */
var appUser: AppUser = AppUser()
var token: String = ""
var deviceUuid: String = ""

/** VPN credentials from the server list (client/servers -> vpn_credentials). */
var vpnUsername: String = ""
var vpnPassword: String = ""

/** Set once by the splash screen from the screen size. */
var isTablet: Boolean = false

class MainActivity : ComponentActivity() {

    companion object {
        const val TAG = "MainActivity"

        @SuppressLint("StaticFieldLeak")
        var context: Context? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        setContent {
            GalviNixTheme {
                AppPages()
            }
        }
    }
}
