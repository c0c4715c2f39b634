/*
 * Defines every navigation destination as a singleton that carries a fixed route string. Routes
 * with segments in braces, such as {email} or {token}, are templates, and a caller must substitute
 * real values into those segments before using them. Routes without braces are plain names and can
 * be used as they are.
 */
package com.galvinix.android.routes

/**
 * The class is sealed, so every subtype is declared here, and a `when` over AppRoutes can be
 * exhaustive without an else branch. Each route string should stay unique so that no two
 * destinations resolve to the same path.
 */
sealed class AppRoutes (val route : String) {
    object Splash : AppRoutes("splash")
    object SignIn : AppRoutes("sign_in")
    object SignUp : AppRoutes("sign_up")
    object SignInCode : AppRoutes("sign_in_code")
    object Dashboard : AppRoutes("dashboard")
    object Connect : AppRoutes("connect")
    object AboutUs : AppRoutes("about_us")
    object AddTrustedNetworks : AppRoutes("add_trusted_networks")
    object AutoConnect : AppRoutes("auto_connect")
    object ConnectedDevice : AppRoutes("connected_device")
    object FAQ : AppRoutes("faq")
    object GoPremium : AppRoutes("go_premium")
    object Menu : AppRoutes("menu")
    object MyAccount : AppRoutes("my_account")
    object ProtectIdentity : AppRoutes("protect_identity")
    object Settings : AppRoutes("settings")
    object SplitTunneling : AppRoutes("split_tunneling")
    object SelectServer : AppRoutes("select_server")
    object PersonalServer : AppRoutes("personal_server")
    object Support : AppRoutes("support")
    object TrustedNetworks : AppRoutes("trusted_networks")
    object PersonalServerPackages : AppRoutes("personal_server_packages")
    /**
     * The email and token come in as path segments, so both values must be usable inside a path.
     */
    object ResetPassword : AppRoutes("reset_password/{email}/{token}")
    object ResetPassConfirmCode : AppRoutes("reset_pass_confirm_code/{email}")
    /**
     * The third placeholder is text in the path, so the receiving side gets the flag as a string
     * unless the argument is declared with another type.
     */
    object ChangePassword : AppRoutes("change_password/{email}/{token}/{isChangePassword}")
    object ConfirmOtpCode : AppRoutes("confirm_otp_code/{email}")
    object ChangePassConfirmCode : AppRoutes("change_pass_confirm_code/{email}/{isChangePassword}")
    object DeviceExceed : AppRoutes("device_exceed")
    object AdditionalSlotsPackages : AppRoutes("additional_slots_packages")
    object PersonalIP : AppRoutes("personal_ip")
    object PersonalIPPackages : AppRoutes("personal_ip_packages")
    object STAddApps : AppRoutes("st_add_apps")
    object SelectProtocols : AppRoutes("select_protocols")
    object SelectPaymentGateway : AppRoutes("select_payment_gateway")

}
