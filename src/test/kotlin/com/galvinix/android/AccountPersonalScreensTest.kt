package com.galvinix.android

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.galvinix.android.modules.personal_ip.PersonalIPView
import com.galvinix.android.modules.personal_ip_packages.PersonalIPPackagesView
import com.galvinix.android.modules.personal_server.PersonalServerView
import com.galvinix.android.modules.personal_server_packages.PersonalServerPackagesView
import com.galvinix.android.modules.select_payment_gateway.SelectPaymentGatewayView
import com.galvinix.android.routes.AppRoutes
import com.galvinix.android.ui.theme.GalviNixTheme
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** A19: the personal server / personal IP screens, which no menu opens, opened on their routes. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AccountPersonalScreensTest {

    companion object {
        @JvmStatic @BeforeClass fun startServer() = AppTestBase.startServer()
    }

    @get:Rule
    val compose = createComposeRule()

    @Test
    fun a19_personalServerAndIpScreensShowTheirContent() {
        lateinit var nav: NavHostController
        compose.setContent {
            GalviNixTheme {
                nav = rememberNavController()
                NavHost(nav, AppRoutes.PersonalServer.route) {
                    composable(AppRoutes.PersonalServer.route) { PersonalServerView(nav) }
                    composable(AppRoutes.PersonalServerPackages.route) { PersonalServerPackagesView(nav) }
                    composable(AppRoutes.PersonalIP.route) { PersonalIPView(nav) }
                    composable(AppRoutes.PersonalIPPackages.route) { PersonalIPPackagesView(nav) }
                    composable(AppRoutes.SelectPaymentGateway.route) { SelectPaymentGatewayView(nav) }
                }
            }
        }
        compose.onNodeWithText("Europe").performScrollTo().performClick()
        compose.onNodeWithText("Germany").performScrollTo().performClick()
        compose.onAllNodesWithText("2 TB per Month")[0].performClick()
        compose.onNodeWithText("Credit Card").assertExists()
        compose.runOnUiThread { nav.navigate(AppRoutes.PersonalIP.route) }
        compose.onAllNodesWithText("Germany")[0].performClick()
        compose.onNodeWithText("Yearly").assertExists()
        compose.onAllNodesWithText("2 TB per Month")[0].performClick()
        compose.onNodeWithText("Cryptocurrency").assertExists()
    }
}
