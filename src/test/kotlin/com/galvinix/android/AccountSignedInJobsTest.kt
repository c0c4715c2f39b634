/*
 * UI tests of account jobs that start from a session stored by beforeLaunch, driving the dashboard
 * tabs, the menu and the dialogs and then checking the fake server's state. Some tests also reach
 * past the UI: Qonversion's purchase outcome, Robolectric shadows for the VPN service, started
 * activities and notifications, and an FCM service built directly.
 */
package com.galvinix.android

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.os.Bundle
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import com.galvinix.android.dto.SignInDto
import com.galvinix.android.modules.VM
import com.galvinix.android.services.AuthServices
import com.galvinix.android.services.DevicesService
import com.galvinix.android.services.FCMService
import com.google.firebase.messaging.RemoteMessage
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.dto.entitlements.QEntitlement
import com.qonversion.android.sdk.dto.entitlements.QEntitlementRenewState
import java.time.LocalDateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowVpnService

/** Account jobs that start signed in (the session stored before the app starts). */
class AccountSignedInJobsTest : AppTestBase() {

    lateinit var email: String

    override fun beforeLaunch() {
        // Each test gets a fresh email, so server-side state such as devices, codes and
        // subscriptions never carries over between tests.
        email = newEmail("in"); signInBeforeLaunch(email)
    }

    @Test
    fun a1_startUpSignedInGoesToDashboard() {
        dashboard()
        waitForText("Not Connected")
        // The subscription status arrives in the background after start-up, so the test polls the
        // stored value instead of reading it once.
        waitUntil("subscription status fetched") { stored("SUBSCRIPTION_STATUS") != null }
        // Start-up has registered exactly this device, and no other, for the account.
        assertEquals(listOf(deviceUuid), server.devicesOf(email).map { it.uuid })
    }

    @Test
    fun a7_changePasswordByCode() {
        dashboard("Profile"); tap("Change Password")
        waitForText("Enter the code we sent to $email")
        // A one-digit code is refused in the app with "Enter Full Code" before the real code is
        // typed.
        type(0, "1"); click("Continue"); waitForText("Enter Full Code"); click("OK")
        type(0, server.lastCode(email)!!); click("Continue")
        waitForText("Set a new password for your account")
        type(0, "changed123"); type(1, "changed123"); click("Continue")
        dashboard()
        // The changed password has to work against the server, which proves the change reached it.
        assertTrue(AuthServices().signIn(SignInDto(email, "changed123", "b", "o", "m", "1")).success)
    }

    @Test
    fun a8_signOut() {
        dashboard(); clickIcon()
        // Answering No first shows that cancelling keeps the user signed in; Yes then signs out.
        clickIcon(besideText = email); click("No")
        clickIcon(besideText = email); click("Yes")
        waitForText("Protect Your Identity")
        // Signing out removes this device on the server and clears the stored token.
        assertEquals(emptyList<Any>(), server.devicesOf(email))
        assertEquals(null, stored("TOKEN"))
    }

    @Test
    fun a9_dashboardTabs() {
        dashboard("Setting"); waitForText("Connected Devices")
        dashboard("Profile"); waitForText("Change Password")
        dashboard("Support"); waitForText("Customer Support")
        dashboard("Home"); waitForText("Not Connected")
    }

    @Test
    fun a10_accountStatusInMenu() {
        dashboard(); clickIcon(); waitForText(email); waitForText("FREE")
        server.grantSubscription(email, "premium-yearly", LocalDateTime.of(2031, 1, 2, 3, 4, 5))
        // The menu is closed and reopened by way of the dashboard, so that it shows the newly
        // granted subscription.
        clickIcon(); dashboard(); clickIcon()
        waitForText("active until 2031-01-02 03:04:05")
    }

    @Test
    fun a11_connectedDevicesRemoveOne() {
        // A second device on the account gives the list two rows. Afterwards only this device
        // remains, so Remove acts on the other one.
        signInElsewhere(email, "iphone-1")
        dashboard("Setting"); tap("Connected Devices")
        waitForText("Google Pixel"); waitForText("Apple iPhone"); click("Remove")
        // Cancel on the confirmation must not remove anything; the second Remove then confirms
        // with OK.
        waitForText("Are you sure you want to remove this device ?"); click("Cancel")
        click("Remove"); click("OK")
        waitForText("Device Removed")
        assertEquals(listOf(deviceUuid), server.devicesOf(email).map { it.uuid })
        assertTrue(DevicesService().getAllConnectedDevice().single().toString().contains("\"device_uuid\":\"$deviceUuid\""))
    }

    @Test
    fun a13_goPremium() {
        dashboard("Profile"); tap("Unlock Premium"); waitForText("6 Months")
        compose.onAllNodesWithText("Select plan")[0].performClick()
        // With no purchase outcome set yet, selecting a plan marks no current plan.
        compose.waitForIdle(); assertTrue(compose.onAllNodesWithText("Current plan").fetchSemanticsNodes().isEmpty())
        // The purchase outcome and the server grant together let the second selection finish and
        // show "Current plan".
        Qonversion.shared.setPurchaseOutcome(mapOf("premium" to QEntitlement("premium", true, QEntitlementRenewState.WillRenew)))
        server.grantSubscription(email, "premium-monthly", LocalDateTime.now().plusDays(30))
        compose.onAllNodesWithText("Select plan")[0].performClick()
        waitForText("Current plan")
        waitUntil("subscription-info refreshed") { "active" in stored("SUBSCRIPTION_STATUS").orEmpty() }
    }

    @Test
    @Config(shadows = [UpdatePublished::class])
    fun a15_aboutUsAndNewsletter() {
        // With the UpdatePublished shadow, the dashboard opens with the update dialog, which
        // Cancel dismisses before the menu is used.
        dashboard(); waitForText("New Update Available"); click("Cancel")
        clickIcon(); click("About Us")
        waitForText("GalviNix keeps your connection private", substring = true)
        waitForText("Update")
        // Subscribing with the field empty is refused first with "Enter your email".
        tap("Subscribe"); waitForText("Enter your email"); click("OK")
        type(0, email); tap("Subscribe")
        waitForText("Subscribed Successful")
        assertEquals(listOf(email), server.newsletter.filter { it == email })
    }

    @Test
    fun a16_supportAndFaq() {
        dashboard("Support"); click("Customer Support")
        // Customer Support opens its link in an outside activity, which the test reads from the
        // shadow's next started intent.
        assertEquals("https://www.example.com/support/", shadowOf(context).nextStartedActivity.dataString)
        click("FAQ"); waitForText("What is a VPN?")
    }

    @Test
    fun a17_connectionFeedbackAfterDisconnect() {
        dashboard("Support"); tap("Connection Feedback")
        val config = context.getSharedPreferences("ConfigSharedPreference", 0)
        assertTrue(config.getBoolean("CONNECTION_FEEDBACK_ENABLED", false))
        // commit writes the protocol synchronously, before the dashboard reads it.
        config.edit().putString("SELECTED_PROTOCOL", "OpenVPN").commit()
        // A null prepare result stands for VPN consent already given, so no consent screen
        // interrupts the connect.
        ShadowVpnService.setPrepareResult(null)
        dashboard("Home"); waitForText("New York #1"); clickPower("Not Connected")
        // The second power press, made while Connected, disconnects, and after that the feedback
        // prompt appears.
        runOpenVpnService(); clickPower("Connected")
        assertEquals(1, server.connectCount(email))
        waitForText("Submit Feedback"); type(0, "Fast and steady"); click("Submit")
        waitUntil("feedback stored") { server.feedback.any { it.email == email } }
        // The exact body pins both field names and shows the rating sent as a string.
        assertEquals("""{"feedback":"Fast and steady","rating":"4.0"}""", server.feedback.single { it.email == email }.body.toString())
    }
    @Test
    fun a18_pushTokenAndNotification() {
        dashboard()
        // POST_NOTIFICATIONS is granted so that the service's notifications are posted and the
        // shadow NotificationManager can see them.
        shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val fcm = Robolectric.buildService(FCMService::class.java).create().get()
        fcm.onNewToken("fcm-token-$email")
        waitUntil("token posted") { server.fcmTokens[email] == "fcm-token-$email" }
        fcm.onMessageReceived(RemoteMessage(Bundle().apply { putString("title", "Plan renewed"); putString("message", "Thank you") }))
        // An empty message checks the fallback title and text used when the data carries neither.
        fcm.onMessageReceived(RemoteMessage(Bundle()))
        val shown = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications
            .map { it.extras.getString(Notification.EXTRA_TITLE) + "/" + it.extras.getString(Notification.EXTRA_TEXT) }
        assertEquals(setOf("Plan renewed/Thank you", "GalviNix Notification/New message"), shown.toSet())
    }

    @Test
    fun a20_redeemCode() {
        dashboard("Profile"); tap("Confirm"); waitForText("Enter your code"); click("OK")
        type(0, "NOT-A-CODE"); tap("Confirm")
        // An invalid code only shows as VM.failed, so the test polls that flag instead of waiting
        // for text.
        waitUntil("failed overlay") { VM.failed.value }
        server.addRedeemCode("GIFT-$email", "premium-monthly")
        type(0, "GIFT-$email"); tap("Confirm"); waitForText("Your#Code")
        // The redeemed plan has to reach the server-side user, not only the UI.
        waitUntil("code redeemed") { server.users.first { it.email == email }.subscription?.planId == "premium-monthly" }
    }
}
