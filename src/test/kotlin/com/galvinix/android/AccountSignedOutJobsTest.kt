/*
 * Drives the app's signed-out account screens through Compose UI tests, checking what the screens
 * show and what the StubServer recorded in users, devices, codes and purchases. Most tests create
 * their user with server.createUser before touching the UI. Each then moves through the screens
 * with click, type and tap, which wait for their target before acting, and ends by waiting for the
 * dashboard and reading the saved session with stored(). Codes are read from server.lastCode, so
 * that call must come after the step that makes the server send a code. The Apple test steers its
 * sign-in through a system property that is cleared in finally so later tests in the JVM never see
 * it.
 */
package com.galvinix.android

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.percentOffset
import androidx.compose.ui.test.performTouchInput
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Scope
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.util.Base64

/** Account jobs that start signed out (protect_identity). */
class AccountSignedOutJobsTest : AppTestBase() {

    @Test
    fun a1_newUserReachesProtectIdentity() {
        // A launch with no saved session lands on the identity screen, and Sign In opens the form
        // that offers the emailed-code alternative.
        waitForText("Protect Your Identity"); waitForText("Sign Up")
        click("Sign In"); waitForText("Get sign in code")
        // Reaching the sign-in form writes no TOKEN; only a completed sign-in stores one.
        assertEquals(null, stored("TOKEN"))
    }

    @Test
    fun a2_signInWithPassword() {
        val email = newEmail("a2"); server.createUser(email, "password123")
        click("Sign In")
        // Continue with empty fields raises the missing-email dialog, and OK dismisses it so the
        // fields can take input again.
        click("Continue"); waitForText("Enter Your Email"); click("OK")
        // type addresses text fields by their order on screen: 0 is the email field and 1 the
        // password field. A wrong password must be refused before the right one is tried.
        type(0, email); type(1, "wrongpass"); click("Continue")
        waitForText("Invalid Credentials")
        type(1, "password123"); click("Continue")
        // The device registered on the server must be the one whose UUID the app saved, and it
        // must be the only device.
        dashboard()
        assertEquals(1, server.devicesOf(email).size)
        assertEquals(server.devicesOf(email)[0].uuid, stored("DEVICE_UUID"))
        assertNotNull(stored("TOKEN"))
    }

    @Test
    fun a2_signInWithoutRememberMeStoresNoSession() {
        val email = newEmail("a2"); server.createUser(email, "password123")
        // The a2 test stores a TOKEN without touching Remember me, so the option starts on and
        // this click turns it off.
        click("Sign In"); click("Remember me")
        type(0, email); type(1, "password123"); click("Continue")
        dashboard()
        assertEquals(null, stored("TOKEN"))
    }

    @Test
    fun a3_signInWithEmailedCode() {
        val email = newEmail("a3"); server.createUser(email, "password123")
        click("Sign In"); click("Get sign in code")
        // The trailing space is dropped: the next screen must show the address without it, because
        // waitForText matches the whole text.
        type(0, "$email "); click("Continue")
        waitForText("Enter the code we sent to $email")
        // A three-digit code is refused in the app with the Enter Full Code dialog.
        type(0, "123"); click("Continue"); waitForText("Enter Full Code"); click("OK")
        // The server keeps the last code it sent for this email. The !! fails the test if no code
        // was sent.
        type(0, server.lastCode(email)!!); click("Continue")
        dashboard()
        assertEquals(server.devicesOf(email)[0].uuid, stored("DEVICE_UUID"))
    }

    @Test
    fun a4_signUpInThreeSteps() {
        val email = newEmail("a4")
        click("Sign Up"); type(0, email); click("Send OTP")
        waitForText("Enter the code we sent to $email")
        // Two digits are refused with the six-digit prompt before any check against the server.
        type(0, "12"); click("Continue"); waitForText("Enter the 6-digit code"); click("OK")
        type(0, server.lastCode(email)!!); click("Continue"); waitForText("Confirm Password")
        // "short" has 5 characters, under the 8 that the error message requires.
        type(0, "short"); type(1, "short"); click("Create Account")
        waitForText("Password must be at least 8 characters long")
        type(0, "password123"); type(1, "password123"); click("Create Account")
        // Create Account is refused until the policy row is ticked.
        waitForText("Please Accept the Policies"); click("OK")
        compose.onNode(hasClickAction() and hasAnyDescendant(hasText("I have read", substring = true)))
            .performTouchInput { click(percentOffset(0.03f, 0.5f)) }
        click("Create Account")
        dashboard()
        assertTrue(server.users.any { it.email == email })
        assertNotNull(stored("TOKEN"))
    }

    @Test
    fun a5_continueWithApple() {
        val email = newEmail("a5apple")
        // The property gives the email that the Apple sign-in reports. It is set before the button
        // is pressed and cleared in finally, even when an assertion fails.
        System.setProperty(FirebaseAuth.APPLE_EMAIL_PROPERTY, email)
        try {
            click("Sign In"); tap("Continue With Apple")
            // Signing in with an unknown Apple account is refused. The app returns to the sign-in
            // form and creates no user on the server.
            waitForText("No account found for this email. Please sign up first.")
            waitForText("Get sign in code")
            assertTrue(server.users.none { it.email == email })
            // tap is used because the Apple button may lie below the visible part of the screen,
            // and tap scrolls it into view first.
            tap("Sign Up"); tap("Continue With Apple")
            dashboard()
            // single also fails if the Apple flow created more than one user for this email.
            assertEquals("APPLE", server.users.single { it.email == email }.ssoType)
        } finally {
            System.clearProperty(FirebaseAuth.APPLE_EMAIL_PROPERTY)
        }
    }

    @Test
    fun a5_continueWithGoogle() {
        val email = newEmail("a5google"); server.createUser(email, "password123")
        click("Sign In"); tap("Continue With Google")
        // The Google button starts the Play services sign-in hub for a result. The test takes that
        // intent so it can answer it itself.
        compose.waitForIdle()
        val picker = shadowOf(compose.activity).nextStartedActivityForResult
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", picker.intent.component?.className)
        // The picker's answer as Play services gives it: the account, with a Google ID token (a JWT)
        val claims = Base64.getUrlEncoder().withoutPadding().encodeToString("""{"email":"$email","name":"A Five"}""".toByteArray())
        // The middle segment of the token is the claims JSON in URL-safe Base64 without padding,
        // so anything that decodes the payload finds this email and name.
        val account = GoogleSignInAccount.zaa("105", "eyJhbGciOiJSUzI1NiJ9.$claims.c2ln", email, "A Five", "A", "Five",
            null, Long.MAX_VALUE / 2000, "105", emptySet<Scope>())
        // Returning RESULT_OK with the account under "googleSignInAccount" finishes the flow as if
        // the picker had answered.
        shadowOf(compose.activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account))
        dashboard()
        // An existing user signing in with Google registers this device like a password sign-in
        // does.
        assertEquals(server.devicesOf(email)[0].uuid, stored("DEVICE_UUID"))
    }

    @Test
    fun a6_resetForgottenPassword() {
        val email = newEmail("a6"); server.createUser(email, "password123")
        // Forgot password with an empty email field only shows the email prompt.
        click("Sign In"); click("Forgot password?"); waitForText("Enter Your Email"); click("OK")
        // With an email entered, the same link sends a reset code, which the server exposes
        // through lastCode.
        type(0, email); click("Forgot password?")
        waitForText("Reset Password"); type(0, server.lastCode(email)!!); click("Continue")
        waitForText("Set a new password for your account")
        // "newpass" has 7 characters and is refused as too short.
        type(0, "newpass"); type(1, "newpass"); click("Continue"); waitForText("Too short password"); click("OK")
        type(0, "newpassword1"); type(1, "newpassword1"); click("Continue")
        // A finished reset returns to the sign-in form, where the link shows again, and the new
        // password then works.
        waitForText("Forgot password?")
        type(0, email); type(1, "newpassword1"); click("Continue")
        dashboard()
    }

    @Test
    fun a12_deviceLimitRemoveADevice() {
        // With one slot, signInElsewhere fills it from another device id, so this app's login goes
        // over the limit.
        val email = newEmail("a12"); server.createUser(email, "password123"); server.setDeviceSlots(email, 1)
        signInElsewhere(email, "iphone-1")
        click("Sign In"); type(0, email); type(1, "password123"); click("Continue")
        // The limit dialog must appear without the credentials error. The first Remove is
        // cancelled, and the second is confirmed.
        waitForText("Device Limit Exceed"); waitForGone("Invalid Credentials"); click("Remove"); click("Cancel")
        click("Remove"); waitForText("Do you want to remove this device and login again?"); click("OK")
        waitForText("Device Removed"); click("Sign In")
        type(0, email); type(1, "password123"); click("Continue")
        dashboard()
        // Only this app's device (deviceUuid) stays after the removal and the new sign-in.
        assertEquals(listOf(deviceUuid), server.devicesOf(email).map { it.uuid })
    }

    @Test
    fun a14_additionalSlots() {
        val email = newEmail("a14"); server.createUser(email, "password123"); server.setDeviceSlots(email, 1)
        signInElsewhere(email, "iphone-1")
        click("Sign In"); type(0, email); type(1, "password123"); click("Continue")
        // Buy Slot opens the plans on the yearly option. The test switches to monthly and then to
        // the 3-device bundle, which shows its lifetime price.
        click("Buy Slot"); waitForText("1 Device / Year"); click("1 Device / Month")
        click("3 Additional Devices"); waitForText("3 Devices / Lifetime")
        // Browsing plans records no purchase on the server.
        assertEquals(emptyList<Any>(), server.purchases)
        click("Login"); waitForText("Protect Your Identity")
    }
}
