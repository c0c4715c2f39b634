/*
 * Tests the account rules and error paths, each starting from a stored session that beforeLaunch
 * has already ended on the server. They cover the sign-in, sign-up and reset-password input checks
 * through the UI, the raw reply envelopes and the device limit through CopApiClient, and how
 * ApiData reads error details from validation replies.
 */
package com.galvinix.android

import com.galvinix.android.data.CopApiClient
import com.galvinix.android.dto.SignInDto
import com.galvinix.android.enums.RequestType
import com.galvinix.android.models.ApiData
import com.galvinix.android.modules.VM
import com.galvinix.android.services.AuthServices
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.jsonObject
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The rules and error paths the account jobs rest on, where no job test passes. Every test starts
 * with a stored session the server has since ended.
 */
class AccountRulesTest : AppTestBase() {

    lateinit var email: String

    override fun beforeLaunch() {
        email = newEmail("rules"); signInBeforeLaunch(email)
        // check fails the setup itself if logout is refused, so every test truly starts with an
        // ended session.
        check(AuthServices().logout().success)
    }

    @Test
    fun startUpWithAnEndedSessionLeadsToSignIn() {
        waitForText("Protect Your Identity")
        // A failing getMe confirms the stored token no longer works, which matches the app landing
        // on the start screen.
        assertFalse(AuthServices().getMe().success)
    }

    @Test
    fun signInAndSignUpRefuseIncompleteInput() {
        click("Sign In"); type(0, email); click("Continue"); waitForText("Enter Your Password"); click("OK")
        tap("Sign Up"); click("Send OTP"); waitForText("Enter Your Email"); click("OK")
        type(0, email); click("Send OTP"); waitForText("The email has already been taken.")
        val fresh = newEmail("rules"); type(0, fresh); click("Send OTP"); waitForText("Enter the code we sent to $fresh")
        val code = server.lastCode(fresh)!!
        // Picks a wrong code that is sure to differ from the real one: 111111 when the real code
        // is 000000, and 000000 otherwise.
        type(0, if (code == "000000") "111111" else "000000"); click("Continue")
        waitForText("The verification code is invalid or has expired.")
        type(0, code); click("Continue"); click("Create Account"); waitForText("Enter Your Password"); click("OK")
        type(0, "password123"); click("Create Account"); waitForText("Enter Confirm Password"); click("OK")
        type(1, "short"); click("Create Account"); waitForText("Passwords do not match")
        type(1, "password124"); click("Create Account"); waitForText("Password Not Matching"); click("OK")
        // No user may exist for the fresh email after all the refused attempts; the code step
        // alone never creates an account.
        assertFalse(server.users.any { it.email == fresh })
    }

    @Test
    fun resetPasswordRefusesIncompleteInput() {
        click("Sign In"); type(0, email); click("Forgot password?"); waitForText("Reset Password")
        type(0, server.lastCode(email)!!); click("Continue"); waitForText("Set a new password for your account")
        click("Continue"); waitForText("Enter new password"); click("OK")
        type(0, "newpassword1"); click("Continue"); waitForText("Enter confirm password"); click("OK")
        type(1, "newpassword2"); click("Continue"); waitForText("Password not matching"); click("OK")
        // The new password was never accepted, so signing in with it has to fail.
        assertFalse(AuthServices().signIn(SignInDto(email, "newpassword1", "b", "o", "m", "1")).success)
    }

    @Test
    fun envelopesFromTheServerAndDeviceLimitFromBothClients() {
        val client = CopApiClient()
        val refused = client.request("login", """{"email":"$email","password":"wrong"}""".toRequestBody())
        // A refused login gives success false, with code 401 and the message taken from the reply.
        assertEquals(listOf(false, 401, "Invalid credentials"), listOf(refused.success, refused.error?.code, refused.error?.message))
        assertTrue(client.request("faqs", requestType = RequestType.GET).let { it.success && it.data is JsonArray })
        // This path has to come back flagged as isNetworkError rather than as a server error.
        assertTrue(client.request("icons/android.svg", requestType = RequestType.GET).isNetworkError)
        // A request left at its defaults (POST, no body) still reaches the server.
        assertEquals(401, client.request("auth/logout").error?.code)
        val taken = AuthServices().signUpTemp(email)
        assertEquals(listOf(false, 422, "The email has already been taken."), listOf(taken.status, taken.error?.code, taken.error?.message))
        // With zero device slots, a login under another device id is refused with code 99999. That
        // refusal also sets VM.isDeviceExceed and brings up the limit dialog in the running app.
        server.setDeviceSlots(email, 0)
        val limited = client.newRequest("login", """{"email":"$email","password":"password123"}""".toRequestBody(), deviceId = "other")
        assertEquals(99999, limited.error?.code)
        assertTrue(VM.isDeviceExceed.value)
        waitForText("Device Limit Exceed")
    }

    @Test
    fun errorDetailsFromValidationReplies() {
        fun error(json: String) = ApiData(Json.parseToJsonElement(json)).error!!
        // A code given as the string "422" is read as the number 422. The message comes from the
        // first detail of the first field, not from the top-level message.
        val byField = error("""{"success":false,"error":{"code":"422","message":"Invalid","details":{"email":["The email is invalid.","x"]}}}""")
        assertEquals(listOf(422, "The email is invalid."), listOf(byField.code, byField.message))
        // A non-integer code such as 4.5 falls back to 500, and a details value given as plain
        // text replaces the message.
        val text = error("""{"error":{"code":4.5,"message":"Invalid","details":"Too many attempts"}}""")
        assertEquals(listOf(500, "Too many attempts"), listOf(text.code, text.message))
        // A success given as the string "true" still reads as true, and a data value that is not
        // an object becomes an empty JSON object.
        val reply = ApiData(Json.parseToJsonElement("""{"success":"true","message":"Done","data":"ignored"}"""))
        assertEquals(listOf(true, "Done", Json.parseToJsonElement("{}").jsonObject), listOf(reply.success, reply.message, reply.data))
    }
}
