/*
 * UI test that opens the personal server and personal IP screens directly by route and walks the
 * region, country and plan choices through to the payment options. Along the way it checks that a
 * country row draws its own flag, by scanning a screenshot of the window for a known color inside
 * that row's bounds.
 */
package com.galvinix.android

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.galvinix.android.routes.AppRoutes
import org.junit.Assert.assertTrue
import org.junit.Test

/** A19: the personal server / personal IP screens, which no menu opens, opened on their routes. */
class AccountPersonalScreensTest : AppTestBase() {

    @Test
    fun a19_personalServerAndIpScreensShowTheirContent() {
        // Waiting for the start screen first makes sure the app has launched before the test
        // navigates by route.
        waitForText("Protect Your Identity")
        navigate(AppRoutes.PersonalServer.route)
        waitForText("Europe")
        compose.onNodeWithText("Europe").performScrollTo().performClick()
        compose.onNodeWithText("Germany").performScrollTo().performClick()
        compose.onAllNodesWithText("2 TB per Month")[0].performClick()
        waitForText("Credit Card")
        navigate(AppRoutes.PersonalIP.route)
        waitForText("Germany")
        // Each country row shows its own flag (the German placeholder is #FFCE00).
        compose.waitForIdle()
        val row = compose.onAllNodesWithText("Germany")[0].fetchSemanticsNode().boundsInWindow
        val window = compose.activity.window.decorView
        // Draws the decor view into a bitmap the size of the window, so bitmap pixels line up with
        // the node's window-relative bounds.
        val shot = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888).also { window.draw(Canvas(it)) }
        assertTrue((row.left.toInt() until row.right.toInt()).any { x ->
            (row.top.toInt() until row.bottom.toInt()).any { y -> shot.getPixel(x, y) == 0xFFFFCE00.toInt() } })
        compose.onAllNodesWithText("Germany")[0].performClick()
        waitForText("Yearly")
        compose.onAllNodesWithText("2 TB per Month")[0].performClick()
        waitForText("Cryptocurrency")
    }
}
