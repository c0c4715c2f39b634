package com.galvinix.android

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.galvinix.android.routes.AppRoutes
import org.junit.Test

/** A19: the personal server / personal IP screens, which no menu opens, opened on their routes. */
class AccountPersonalScreensTest : AppTestBase() {

    @Test
    fun a19_personalServerAndIpScreensShowTheirContent() {
        waitForText("Protect Your Identity")
        navigate(AppRoutes.PersonalServer.route)
        waitForText("Europe")
        compose.onNodeWithText("Europe").performScrollTo().performClick()
        compose.onNodeWithText("Germany").performScrollTo().performClick()
        compose.onAllNodesWithText("2 TB per Month")[0].performClick()
        waitForText("Credit Card")
        navigate(AppRoutes.PersonalIP.route)
        waitForText("Germany")
        compose.onAllNodesWithText("Germany")[0].performClick()
        waitForText("Yearly")
        compose.onAllNodesWithText("2 TB per Month")[0].performClick()
        waitForText("Cryptocurrency")
    }
}
