package com.galvinix.android

import com.galvinix.android.data.CopApiClient
import com.galvinix.android.dto.SignInDto
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okhttp3.RequestBody.Companion.toRequestBody
import android.content.ComponentName
import android.content.Intent
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.onLast
import de.blinkt.openvpn.core.OpenVPNService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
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

/** Account-job test helpers: typing into the n-th text field shown, the dashboard, the stored session. */
fun AppTestBase.type(index: Int, text: String) {
    waitUntil("text field $index") { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size > index }
    compose.onAllNodes(hasSetTextAction())[index].performTextReplacement(text)
}

/** Waits for the dashboard's bottom tabs; with [tab] also opens that tab (Home, Setting, Profile, Support). */
fun AppTestBase.dashboard(tab: String? = null) {
    waitUntil("dashboard") { compose.onAllNodesWithContentDescription("Home").fetchSemanticsNodes().isNotEmpty() }
    if (tab != null) compose.onAllNodesWithContentDescription(tab)[0].performClick()
}

/** A key of the stored session (PrivateSharedPreference). */
fun AppTestBase.stored(key: String): String? =
    context.getSharedPreferences("PrivateSharedPreference", 0).getString(key, null)

/** Like click, for a text further down a scrolling screen: scrolls it into view first. */
fun AppTestBase.tap(text: String) {
    waitForText(text)
    compose.onNodeWithText(text).apply { runCatching { performScrollTo() } }.performClick()
}

/** Clicks an icon button (a clickable node without text): the one in the row of [besideText], else the top-left one. */
fun AppTestBase.clickIcon(besideText: String? = null) {
    val icons = hasClickAction() and !hasText("", substring = true) and !hasAnyDescendant(hasText("", substring = true))
    if (besideText != null) waitForText(besideText) else compose.waitForIdle()
    val nodes = compose.onAllNodes(icons).fetchSemanticsNodes()
    val y = besideText?.let { compose.onNodeWithText(it).fetchSemanticsNode().boundsInRoot.center.y }
    val pick = if (y == null) nodes.minWith(compareBy({ it.boundsInRoot.top }, { it.boundsInRoot.left }))
        else nodes.first { y in it.boundsInRoot.top..it.boundsInRoot.bottom }
    compose.onAllNodes(icons)[nodes.indexOf(pick)].performClick()
}

/** Signs [email] in on another device (another x-device-id), as that device's app would. */
fun signInElsewhere(email: String, deviceId: String, brand: String = "Apple", model: String = "iPhone") {
    val dto = Json.encodeToString(SignInDto(email, "password123", brand, "iOS", model, "17"))
    check(CopApiClient().request("login", dto.toRequestBody(), deviceId = deviceId).success)
}

fun AppTestBase.waitForGone(text: String) =
    waitUntil("\"$text\" gone") { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

/** The Connect screen's power button, above its [caption] (it has no text of its own). */
fun AppTestBase.clickPower(caption: String) {
    waitForText(caption)
    compose.onAllNodes(hasClickAction() and hasAnySibling(hasText(caption))).onLast().performClick()
}

/** Runs the OpenVPN service the app started, as the system would, and lets the app bind to it. */
fun AppTestBase.runOpenVpnService() {
    var start: Intent? = null
    waitUntil("OpenVPN start") { start = shadowOf(context).nextStartedService; start?.component?.className == OpenVPNService::class.java.name }
    val service = Robolectric.buildService(OpenVPNService::class.java, start).create().startCommand(0, 1).get()
    val bind = Intent(context, OpenVPNService::class.java).setAction(OpenVPNService.START_SERVICE)
    shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(bind, ComponentName(context, OpenVPNService::class.java), service.onBind(bind))
}
