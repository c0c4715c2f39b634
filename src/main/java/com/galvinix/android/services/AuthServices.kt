/*
 * Wraps the backend's account, password, session, server-configuration and subscription calls.
 * Each method builds a JSON body and hands it to the CopApiClient owned by the instance. A sign-in
 * response goes to updateAppUser, which fills the package-level appUser, token and deviceUuid
 * globals. saveCredentials then stores those globals in the PrivateSharedPreference file, and
 * deleteCredentials wipes that whole file. refreshSubscriptionStatus caches subscription data
 * under SUBSCRIPTION_STATUS in that same file, and getSubscriptionStatus reads it back without any
 * network call.
 */
package com.galvinix.android.services

import android.content.Context
import android.util.Log
import com.galvinix.android.appUser
import com.galvinix.android.data.CopApiClient
import com.galvinix.android.deviceUuid
import com.galvinix.android.dto.ChangePasswordDto
import com.galvinix.android.dto.CodeSignInDto
import com.galvinix.android.dto.ResetPasswordDto
import com.galvinix.android.dto.SignInDto
import com.galvinix.android.dto.SignUpCompleteDto
import com.galvinix.android.dto.ThirdPartySignDto
import com.galvinix.android.enums.RequestType
import com.galvinix.android.models.ApiData
import com.galvinix.android.models.AppUser
import com.galvinix.android.models.NewApiData
import com.galvinix.android.models.SubscriptionInfo
import com.galvinix.android.models.VpnServer
import com.galvinix.android.token
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.UUID

class AuthServices {

    private val TAG = "AuthServices"

    private val apiClient = CopApiClient()

    /**
     * sign up temp user
     *
     * params = { email: EMAIL, isCheckout?: Boolean, plan_id?: PLAN_ID }
     **/
    fun signUpTemp(email: String, isCheckout: Boolean = false, planId: String? = null): NewApiData {
        val params: JsonObject = JsonObject(buildMap<String, JsonElement> {
            put("email", JsonPrimitive(email))
            if (isCheckout) put("isCheckout", JsonPrimitive(true))
            if (!planId.isNullOrBlank()) put("plan_id", JsonPrimitive(planId))
        })
        Log.d(TAG, "Sign Up Temp: ${params}")
        // Temp sign-up, code verification and registration go through newRequest and return
        // NewApiData, while the login and password calls below use request and return ApiData.
        return apiClient.newRequest("user/temp-signup", params.toString().toRequestBody())
    }

    /**
     * sign up verify code
     *
     * params = { email: EMAIL, verification_code: CODE }
     **/
    fun signUpVerifyCode(email: String, verificationCode: String): NewApiData {
        val params: JsonObject = JsonObject(mutableMapOf(
            "email" to JsonPrimitive(email),
            "verification_code" to JsonPrimitive(verificationCode)
        ))
        // Only the email is logged; the verification code stays out of the log.
        Log.d(TAG, "signUpVerifyCode: ${email}")
        return apiClient.newRequest("user/verify-temp-code", params.toString().toRequestBody())
    }

    /**
     * sign up complete
     **/
    fun signUpComplete(dto: SignUpCompleteDto): NewApiData {
        Log.d(TAG, "signUpComplete()")

        // With the default Json instance, DTO properties still at their default value are left out
        // of the body.
        return apiClient.newRequest("user/register-user", Json.encodeToString(dto).toRequestBody())
    }

    /**
     * sign in
     **/
    fun signIn(dto: SignInDto): ApiData {
        Log.d(TAG, "signIn()")

        return apiClient.request("login", Json.encodeToString(dto).toRequestBody())
    }

    /**
     * third party sign in
     **/
    fun thirdPartySignIn(dto: ThirdPartySignDto): ApiData {
        Log.d(TAG, "thirdPartySignIn()")

        return apiClient.request("thirdparty_login", Json.encodeToString(dto).toRequestBody())
    }

    /**
     * third party sign up
     **/
    fun thirdPartySignUp(dto: ThirdPartySignDto): ApiData {
        Log.d(TAG, "thirdPartySignUp()")

        return apiClient.request("thirdparty_signup", Json.encodeToString(dto).toRequestBody())
    }

    /**
     * get sign in code
     *
     * params = { email: EMAIL }
     **/
    fun getSignInCode(email: String): ApiData {
        val params = mapOf("email" to email)
        Log.d(TAG, Json.encodeToString(params))

        return apiClient.request("auth/get-login-code", Json.encodeToString(params).toRequestBody())
    }

    /**
     * sign in with code
     **/
    fun codeSignIn(dto: CodeSignInDto): ApiData {
        Log.d(TAG, "codeSignIn()")

        return apiClient.request("auth/code-login", Json.encodeToString(dto).toRequestBody())
    }

    /**
     * reset password start, or change password by otp (GET, no body)
     *
     * params = { email: EMAIL }
     **/
    fun forgotPassword(email: String, isChangePassword: Boolean = false): ApiData {
        val params = mapOf("email" to email)
        Log.d(TAG, Json.encodeToString(params))

        // One flag picks all three parts: true sends a GET to user/change-password-by-otp with a
        // null body, so the email is only logged and not sent; false POSTs {"email":...} to
        // auth/forgot-password.
        val requestType = if (isChangePassword) RequestType.GET else RequestType.POST
        val endpoint = if (isChangePassword) "user/change-password-by-otp" else "auth/forgot-password"

        val body = if (!isChangePassword) Json.encodeToString(params).toRequestBody() else null
        return apiClient.request(endpoint, body, requestType = requestType)
    }

    /**
     * get reset password token by code
     *
     * params = { email: EMAIL, code: CODE }
     **/
    fun getResetPasswordTokenByCode(email: String, code: String): ApiData {
        val params = mapOf("email" to email, "code" to code)
        // The log gets its own map holding just the email, so the code is never written to the
        // log.
        Log.d(TAG, Json.encodeToString(mapOf("email" to email)))

        return apiClient.request("auth/reset-password-by-code", Json.encodeToString(params).toRequestBody())
    }

    /**
     * reset password complete
     **/
    fun resetPassword(dto: ResetPasswordDto): ApiData {
        Log.d(TAG, "resetPassword()")

        return apiClient.request("auth/reset-password", Json.encodeToString(dto).toRequestBody())
    }

    /**
     * change password of the signed-in user with the current one
     **/
    fun changePassword(dto: ChangePasswordDto): ApiData {
        Log.d(TAG, "changePassword()")

        return apiClient.request("me/change-password", Json.encodeToString(dto).toRequestBody())
    }

    /**
     * save current logged in user credentials
     **/
    fun saveCredentials(context: Context) {
        try {
            val sharedPreference = context.getSharedPreferences("PrivateSharedPreference", Context.MODE_PRIVATE)
            val editor = sharedPreference.edit()

            // APP_USER: JSON
            editor.putString("APP_USER", Json.encodeToString(appUser))
            // TOKEN: String
            editor.putString("TOKEN", token)
            // DEVICE_UUID: String
            if (deviceUuid.isEmpty()) deviceUuid = UUID.randomUUID().toString()
            // An empty deviceUuid is generated here and written back to the global before it is
            // stored, so memory and the stored DEVICE_UUID agree.
            editor.putString("DEVICE_UUID", deviceUuid)

            // apply() updates the in-memory preferences at once and writes to disk in the
            // background; if encoding appUser throws earlier, nothing is applied and nothing is
            // saved.
            editor.apply()
        } catch (e: Exception) {
            Log.e(TAG, "saveCredentials failed. ${e.message}")
        }
    }

    /**
     * delete current logged in user credentials
     **/
    fun deleteCredentials(context: Context) {
        try {
            val sharedPreference = context.getSharedPreferences("PrivateSharedPreference", Context.MODE_PRIVATE)
            val editor = sharedPreference.edit()

            // clear() removes every key in PrivateSharedPreference, including the cached
            // SUBSCRIPTION_STATUS, but not the OthersSharedPreferences file used by FAQService;
            // the in-memory appUser, token and deviceUuid globals are left as they are.
            editor.clear()
            editor.apply()
            Log.d(TAG, "privateSharedPreference cleared")
        } catch (e: Exception) {
            Log.e(TAG, "deleteCredentials: $e")
        }
    }

    /**
     * convert api response to models
     * set globals
     **/
    fun updateAppUser(json: JsonElement) {
        try {
            // jsonObject throws if the response is not a JSON object, and the catch then leaves
            // every global unchanged.
            val user = json.jsonObject["user"]
            val token = json.jsonObject["token"]
            val uuid = json.jsonObject["device_uuid"]

            if (user != null) {
                appUser = AppUser(user)
            }
            // Only string primitives overwrite token and deviceUuid; a missing key, JSON null or a
            // number keeps the previous value.
            if (token is JsonPrimitive && token.isString) {
                // The local val token shadows the package-level token, hence the fully qualified
                // name for this assignment.
                com.galvinix.android.token = token.content
            }
            if (uuid is JsonPrimitive && uuid.isString) {
                deviceUuid = uuid.content
            }
            // Whatever the response held, an empty deviceUuid is replaced by a random UUID at this
            // point.
            if (deviceUuid.isEmpty()) deviceUuid = UUID.randomUUID().toString()
        } catch (e: Exception) {
            Log.e(TAG, "updateAppUser failed. ${e.message}")
        }
    }

    /**
     * logout current logged in user
     **/
    fun logout(): ApiData {
        // Only the server call is made; stored credentials and the globals are cleared by
        // deleteCredentials, not here.
        return apiClient.request("auth/logout", "".toRequestBody())
    }

    /**
     * get current logged in user
     **/
    fun getMe(): ApiData {
        return apiClient.request("me", requestType = RequestType.GET)
    }

    /**
     * get vpn server configuration by config id and protocol
     **/
    fun getServerConfiguration(configID: String, proto: String): VpnServer? {
        // configID and proto are placed into the path and query string as given.
        return apiClient.requestCustom("client/configuration/${configID}?vpn_type=${proto}", null, null, RequestType.GET, true)
    }

    /**
     * get subscription status from saved cache
     **/
    fun getSubscriptionStatus(context: Context): SubscriptionInfo {
        // Starts from a default SubscriptionInfo, which is returned when nothing is cached, the
        // cached string is empty, or decoding fails.
        var subscriptionInfo = SubscriptionInfo()
        try {
            val sharedPref = context.getSharedPreferences("PrivateSharedPreference", Context.MODE_PRIVATE)
            val cachedSubStatus = sharedPref.getString("SUBSCRIPTION_STATUS", "")
            if (!cachedSubStatus.isNullOrEmpty()) {
                subscriptionInfo = Json.decodeFromString<SubscriptionInfo>(cachedSubStatus)
            }
        } catch (e: Exception) {
            Log.e(TAG, "getSubscriptionStatus: $e")
        }

        return subscriptionInfo
    }

    /**
     * get subscription status from online
     * save to cache
     **/
    fun refreshSubscriptionStatus(context: Context) {
        Log.d(TAG, "refreshSubscriptionStatus()")

        try {
            val response = apiClient.request("subscription-info", requestType = RequestType.GET)
            // On failure the previously cached SUBSCRIPTION_STATUS stays, so getSubscriptionStatus
            // keeps returning the older value.
            if (response.success) {
                val sharedPref = context.getSharedPreferences("PrivateSharedPreference", Context.MODE_PRIVATE)
                val editor = sharedPref.edit()

                val subscriptionInfo = SubscriptionInfo(response.data)
                editor.putString("SUBSCRIPTION_STATUS", Json.encodeToString(subscriptionInfo))

                editor.apply()
                Log.d(TAG, "subscription info saved to cache")

                // apply() has already updated memory, so this read-back shows the new value even
                // before the disk write finishes.
                Log.d(TAG, sharedPref.getString("SUBSCRIPTION_STATUS", "").toString())
            } else {
                Log.d(TAG, "refreshSubscriptionStatus failed")
                Log.d(TAG, "refreshSubscriptionStatus: ${Json.encodeToString(response)}")
            }
        } catch (e: Exception) {
            Log.e(TAG, "refreshSubscriptionStatus: $e")
        }
    }
}
