/*
 * Extension helpers on AppTestBase that the account and connection tests share, plus a Robolectric
 * shadow. Each UI helper first waits, through waitUntil or waitForText, until its target node
 * exists, and then acts on it through Compose semantics, so a test can call them straight after
 * the step that leads to a new screen. signInElsewhere talks to the server directly through
 * CopApiClient with its own device id, to take up device slots without the UI. UpdatePublished
 * replaces AppUpdateManagerFactory.create in tests that register it as a shadow.
 */
package com.galvinix.android

import android.content.Context
import com.galvinix.android.data.CopApiClient
import com.galvinix.android.dto.SignInDto
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okhttp3.RequestBody.Companion.toRequestBody
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** Account-job test helpers: typing into the n-th text field shown, the dashboard, the stored session. */
fun AppTestBase.type(index: Int, text: String) {
    // Waits until at least index + 1 fields exist; for example, index 1 needs two.
    // performTextReplacement overwrites the whole content, so typing again after an error replaces
    // the old text.
    waitUntil("text field $index") { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size > index }
    compose.onAllNodes(hasSetTextAction())[index].performTextReplacement(text)
}

/** Waits for the dashboard's bottom tabs; with [tab] also opens that tab (Home, Setting, Profile, Support). */
fun AppTestBase.dashboard(tab: String? = null) {
    // The dashboard counts as shown once a node with the "Home" content description exists.
    waitUntil("dashboard") { compose.onAllNodesWithContentDescription("Home").fetchSemanticsNodes().isNotEmpty() }
    // Opens the first node that carries the tab's content description.
    if (tab != null) compose.onAllNodesWithContentDescription(tab)[0].performClick()
}

/** A key of the stored session (PrivateSharedPreference). */
fun AppTestBase.stored(key: String): String? =
    context.getSharedPreferences("PrivateSharedPreference", 0).getString(key, null)

/** Like click, for a text further down a scrolling screen: scrolls it into view first. */
fun AppTestBase.tap(text: String) {
    waitForText(text)
    // performScrollTo throws when the node has no scrollable ancestor. runCatching ignores that,
    // so text on screens that don't scroll is clicked directly.
    compose.onNodeWithText(text).apply { runCatching { performScrollTo() } }.performClick()
}

/** Clicks an icon button (a clickable node without text): the one in the row of [besideText], else the top-left one. */
fun AppTestBase.clickIcon(besideText: String? = null) {
    val icons = hasClickAction() and !hasText("", substring = true) and !hasAnyDescendant(hasText("", substring = true))
    if (besideText != null) waitForText(besideText) else compose.waitForIdle()
    val nodes = compose.onAllNodes(icons).fetchSemanticsNodes()
    // y is the vertical centre of the label, in root coordinates. It is null when no label is
    // given.
    val y = besideText?.let { compose.onNodeWithText(it).fetchSemanticsNode().boundsInRoot.center.y }
    // With no label, the icon that is top-most, then left-most, wins. With a label, the first icon
    // whose top-to-bottom span contains the label's centre wins, and first throws if the row has
    // none.
    val pick = if (y == null) nodes.minWith(compareBy({ it.boundsInRoot.top }, { it.boundsInRoot.left }))
        else nodes.first { y in it.boundsInRoot.top..it.boundsInRoot.bottom }
    // Picks the node again by its index in a new query with the same matcher, which relies on the
    // node order staying the same between the two fetches.
    compose.onAllNodes(icons)[nodes.indexOf(pick)].performClick()
}

/** Signs [email] in on another device (another x-device-id), as that device's app would. */
fun signInElsewhere(email: String, deviceId: String, brand: String = "Apple", model: String = "iPhone") {
    // The password is the fixed "password123" that the tests pass to createUser.
    val dto = Json.encodeToString(SignInDto(email, "password123", brand, "iOS", model, "17"))
    // check throws if the server refuses the login, which stops the test before any UI step.
    check(CopApiClient().request("login", dto.toRequestBody(), deviceId = deviceId).success)
}

/**
 * Returns at once if the text was never shown, and times out if it stays on screen.
 */
fun AppTestBase.waitForGone(text: String) =
    waitUntil("\"$text\" gone") { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

/** Play's app-update service as it answers once a newer version is published (Play's own test double). */
@Implements(AppUpdateManagerFactory::class)
class UpdatePublished {
    companion object {
        @JvmStatic
        @Implementation
        fun create(context: Context): AppUpdateManager = FakeAppUpdateManager(context).apply { setUpdateAvailable(2) }
    }
}
