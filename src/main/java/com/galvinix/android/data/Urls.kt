package com.galvinix.android.data

/**
 * Paths below are relative to this base with no leading slash, because CopApiClient inserts the
 * "/" itself. The system property galvinix.api.base points the app at another server (e.g. the
 * stand-in in stubs/server).
 */
val base: String get() = System.getProperty("galvinix.api.base") ?: "https://api.copaccount.com/api"

//Auth ######################
const val auth = "auth"
const val changePassword = "me/change-password"
const val forgotPassword = "auth/forgot-password"
const val getSignInCode = "auth/get-login-code"
const val resetPassword = "auth/reset-password"
const val resetPasswordByCode = "auth/reset-password-by-code"
const val thirdPartySignIn = "thirdparty_login"
const val thirdPartySignUp = "thirdparty_signup"
const val signIn = "login"
const val codeSignIn = "auth/code-login"
const val me = "me"
const val logout = "auth/logout"

//MANAGE DEVICES ######################
const val connectedDevices = "connected-device"
const val deleteDevice = "remove-device"

//client ######################
const val servers = "client/servers"
/**
 * This path ends with a slash, so callers append the next segment directly without adding one.
 */
const val serverConfiguration = "client/configuration/"

//common ######################
const val updateFcmToken = "update-fcm-token"
const val sendDeviceLog = "send-device-logs"
const val appContent = "content"
const val faqs = "faqs"
const val feedback = "submit-feedback"
const val subscribeToNewsletter = "subscribe-newsletter"

//purchase ######################
const val purchase = "purchase"
const val redeemCode = "redeem"
const val subscriptionPlans = "subscription-plans"
const val subscriptionInfo = "subscription-info"

//signup ######################
const val signupComplete = "user/register-user"
const val signupTemp = "user/temp-signup"
const val verifyTempCode = "user/verify-temp-code"

const val connectServer = "user/connect-server"
const val changePasswordByCode = "user/change-password-by-otp"
