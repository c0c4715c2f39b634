/*
 * Builds the app's navigation graph in Compose and picks which graph to show from a shared flag.
 * AppPages creates one NavController, colours the system bars, then observes VM.isDeviceExceed.
 * When the flag is true it shows a two-screen host that starts at DeviceExceed; otherwise it shows
 * the full host that starts at Splash. Every screen receives the same controller and navigates
 * through it by route. Screens tied to confirm codes and passwords get their email or token from
 * back-stack arguments, and a placeholder string stands in when none is present, so these views
 * always receive a non-null value.
 */
package com.galvinix.android.routes

import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.galvinix.android.appUser
import com.galvinix.android.modules.VM
import com.galvinix.android.modules.add_apps.AddAppsView
import com.galvinix.android.modules.add_trusted_networks.AddTrustedNetworksView
import com.galvinix.android.modules.additional_slots_packages.AdditionalSlotsPackagesView
import com.galvinix.android.modules.about_us.AboutUsView
import com.galvinix.android.modules.auto_connect.AutoConnectView
import com.galvinix.android.modules.confirm_otp_code.ConfirmOtpCodeView
import com.galvinix.android.modules.connect.ConnectView
import com.galvinix.android.modules.connected_devices.ConnectedDeviceView
import com.galvinix.android.modules.dashboard.DashboardView
import com.galvinix.android.modules.device_exceed.DeviceExceedView
import com.galvinix.android.modules.faq.FAQView
import com.galvinix.android.modules.go_premium.GoPremiumView
import com.galvinix.android.modules.menu.MenuView
import com.galvinix.android.modules.my_account.MyAccountView
import com.galvinix.android.modules.personal_ip.PersonalIPView
import com.galvinix.android.modules.personal_ip_packages.PersonalIPPackagesView
import com.galvinix.android.modules.personal_server.PersonalServerView
import com.galvinix.android.modules.personal_server_packages.PersonalServerPackagesView
import com.galvinix.android.modules.protect_identity.ProtectIdentityView
import com.galvinix.android.modules.reset_pass_confirm_code.ResetPassConfirmCodeView
import com.galvinix.android.modules.reset_password.ResetPasswordView
import com.galvinix.android.modules.select_payment_gateway.SelectPaymentGatewayView
import com.galvinix.android.modules.select_protocols.SelectProtocolsView
import com.galvinix.android.modules.select_server.SelectServer
import com.galvinix.android.modules.settings.SettingsView
import com.galvinix.android.modules.signin.SignInCodeView
import com.galvinix.android.modules.signin.SignInView
import com.galvinix.android.modules.signup.SignUpView
import com.galvinix.android.modules.splash.SplashView
import com.galvinix.android.modules.split_tunneling.SplitTunnelingView
import com.galvinix.android.modules.support.SupportView
import com.galvinix.android.modules.trusted_networks.TrustedNetworksView
import com.google.accompanist.systemuicontroller.rememberSystemUiController

@Composable
fun AppPages() {
    // rememberNavController keeps the same controller across recompositions, so the back stack
    // survives when AppPages redraws.
    val nav = rememberNavController()
    val configuration = LocalConfiguration.current
    // These bar colours are set again on every recomposition of AppPages. The status bar is
    // transparent and the navigation bar is black.
    val systemUiController = rememberSystemUiController()
    systemUiController.setStatusBarColor(
        color = Color.Transparent
    )
    systemUiController.setNavigationBarColor(
        color = Color.Black
    )

    // collectAsState subscribes to the flag and recomposes AppPages on each new value, so a change
    // swaps which NavHost is drawn.
    val isDeviceExceed by VM.isDeviceExceed.collectAsState()

    // Each host has its own start destination, so only routes registered in the shown host can be
    // reached. For example, navigating to Dashboard while the flag is true has no matching
    // destination.
    if (isDeviceExceed) {
        // The status-bar and navigation-bar padding keeps screen content clear of the transparent
        // status bar and the black navigation bar.
        NavHost(
            navController = nav,
            startDestination = AppRoutes.DeviceExceed.route,
            modifier = Modifier
                .statusBarsPadding()
                .navigationBarsPadding()
        ) {
            composable(AppRoutes.DeviceExceed.route) { DeviceExceedView(nav) }
            // AdditionalSlotsPackages is registered in both hosts, so it stays reachable from
            // DeviceExceedView while the flag is true.
            composable(AppRoutes.AdditionalSlotsPackages.route) { AdditionalSlotsPackagesView(nav) }
        }
    } else {
        NavHost(
            navController = nav,
            startDestination = AppRoutes.Splash.route,
            modifier = Modifier
                .statusBarsPadding()
                .navigationBarsPadding()
        ) {
            // Splash is the entry screen of the normal graph. Any route a screen navigates to must
            // be registered in this block.
            composable(AppRoutes.Splash.route) { SplashView(nav) }
            composable(AppRoutes.Dashboard.route) { DashboardView(nav) }
            composable(AppRoutes.Connect.route) { ConnectView(nav) }
            composable(AppRoutes.SelectServer.route) { SelectServer(nav) }
            composable(AppRoutes.Settings.route) { SettingsView(nav) }
            composable(AppRoutes.SplitTunneling.route) { SplitTunnelingView(nav) }
            composable(AppRoutes.STAddApps.route) { AddAppsView(nav) }
            composable(AppRoutes.TrustedNetworks.route) { TrustedNetworksView(nav) }
            composable(AppRoutes.AddTrustedNetworks.route) { AddTrustedNetworksView(nav) }
            composable(AppRoutes.Menu.route) { MenuView(nav) }
            composable(AppRoutes.ConnectedDevice.route) { ConnectedDeviceView(nav) }
            composable(AppRoutes.AutoConnect.route) { AutoConnectView(nav) }
            composable(AppRoutes.Support.route) { SupportView(nav) }
            composable(AppRoutes.MyAccount.route) { MyAccountView(nav) }
            composable(AppRoutes.GoPremium.route) { GoPremiumView(nav) }
            composable(AppRoutes.PersonalServer.route) { PersonalServerView(nav) }
            composable(AppRoutes.PersonalServerPackages.route) { PersonalServerPackagesView(nav) }
            composable(AppRoutes.SelectPaymentGateway.route) { SelectPaymentGatewayView(nav) }
            composable(AppRoutes.PersonalIP.route) { PersonalIPView(nav) }
            composable(AppRoutes.PersonalIPPackages.route) { PersonalIPPackagesView(nav) }
            composable(AppRoutes.AdditionalSlotsPackages.route) { AdditionalSlotsPackagesView(nav) }
            composable(AppRoutes.FAQ.route) { FAQView(nav) }
            composable(AppRoutes.SelectProtocols.route) { SelectProtocolsView(nav) }
            composable(AppRoutes.AboutUs.route) { AboutUsView(nav) }
            composable(AppRoutes.ProtectIdentity.route) { ProtectIdentityView(nav) }
            composable(AppRoutes.SignIn.route) { SignInView(nav) }
            composable(AppRoutes.SignInCode.route) { SignInCodeView(nav) }
            composable(AppRoutes.SignUp.route) { SignUpView(nav) }
            // The email argument is declared as a string. If the back-stack entry holds no email,
            // the view receives the text "no email found" rather than null.
            composable(
                AppRoutes.ConfirmOtpCode.route,
                arguments = listOf(navArgument("email") { type = NavType.StringType })
            ) { backStackEntry ->
                val email = backStackEntry.arguments?.getString("email") ?: "no email found"
                ConfirmOtpCodeView(nav, email)
            }
            // No argument list is declared here, so the email is read from whatever arguments the
            // route pattern in AppRoutes supplies. The same placeholder fallback applies.
            composable(
                AppRoutes.ResetPassConfirmCode.route
            ) { backStackEntry ->
                val email = backStackEntry.arguments?.getString("email") ?: "no email found"

                ResetPassConfirmCodeView(nav, email)
            }
            // Email and token are read separately, and each falls back to its own placeholder. For
            // example, a missing token yields "no token found" even when the email is present.
            composable(AppRoutes.ResetPassword.route) { backStackEntry ->
                val email = backStackEntry.arguments?.getString("email") ?: "no email found"
                val token = backStackEntry.arguments?.getString("token") ?: "no token found"

                ResetPasswordView(nav, email, token)
            }
            composable(
                AppRoutes.ChangePassConfirmCode.route
            ) {
                // The change-password flow reuses the reset-code screen with isChange = true. It
                // takes the email from appUser at composition time instead of from route
                // arguments.
                ResetPassConfirmCodeView(nav, appUser.email, isChange = true)
            }
            // This route mirrors ResetPassword, reading email and token from the arguments with
            // the same fallbacks.
            composable(AppRoutes.ChangePassword.route) { backStackEntry ->
                val email = backStackEntry.arguments?.getString("email") ?: "no email found"
                val token = backStackEntry.arguments?.getString("token") ?: "no token found"

                // Passing isChange = true lets ResetPasswordView tell this flow apart from a reset
                // that started from sign-in.
                ResetPasswordView(nav, email, token, isChange = true)
            }
        }
    }
}
