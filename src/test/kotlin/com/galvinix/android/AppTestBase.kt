/*
 * Base of the app tests. It launches MainActivity through the Compose rule under Robolectric,
 * against a StubServer whose URL is given to the app through the "galvinix.api.base" system
 * property. The outer rule runs before the Compose rule starts the activity. It resets static
 * view-model state, the AndroidViewModelFactory singleton and the network capabilities, and then
 * calls beforeLaunch, so subclasses can save a session before onCreate. All helpers poll with
 * waitUntil, which lets Compose settle, moves the main looper's clock forward and sleeps in real
 * time, so UI work, timers and background threads all make progress. runOpenVpnService runs
 * OpenVPNService by hand when the app asks for it, and @After destroys every instance it built.
 */
package com.galvinix.android

import android.content.ComponentName
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.activity.OnBackPressedDispatcher
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.Navigator
import androidx.navigation.compose.ComposeNavigator
import androidx.test.core.app.ApplicationProvider
import com.galvinix.android.dto.SignInDto
import com.galvinix.android.models.AppUser
import com.galvinix.android.enums.VPNState
import com.galvinix.android.modules.VM
import com.galvinix.android.modules.connect.ConnectVM
import com.galvinix.android.services.AuthServices
import com.galvinix.stub.StubServer
import de.blinkt.openvpn.VpnProfile
import de.blinkt.openvpn.core.OpenVPNService
import de.blinkt.openvpn.core.ProfileManager
import org.junit.After
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ServiceController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import java.time.Duration

/**
 * Runs the app from MainActivity under Robolectric against the stand-in API server (stubs/server),
 * which each sandbox starts once. [beforeLaunch] runs before the activity starts (e.g. to sign in).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class AppTestBase {

    /**
     * Companion state lives once per loaded class, so counters and the server are shared by every
     * test that runs in the same sandbox.
     */
    companion object {
        @JvmField
        val server: StubServer = StubServer.start(outboxFile = File("target/stub-outbox.txt")).also {
            // The property is set as the server starts, so even the first launch reads the right
            // base URL.
            System.setProperty("galvinix.api.base", it.baseUrl)
        }
        private var count = 0
        /** Starts the server before the first app of a class starts (its onCreate already calls the API). */
        @JvmStatic @BeforeClass fun startServer() { server }
        /**
         * The name, then a running count, then nanoTime modulo 100000 as a Long. For example, "a2"
         * with count 3 and a remainder of 04217 gives "a23.4217" before the domain, so addresses
         * differ across tests and runs.
         */
        fun newEmail(name: String) = "$name${++count}.${System.nanoTime() % 100000}@example.com"
    }

    val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            // appUser, token and deviceUuid are cleared so no session carries over from an earlier
            // test.
            appUser = AppUser(); token = ""; deviceUuid = ""
            // Each Robolectric sandbox (one per test configuration) starts its own server: the app calls this test's
            System.setProperty("galvinix.api.base", server.baseUrl)
            // lifecycle keeps one AndroidViewModelFactory per JVM, holding the first test's Application
            ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
                .apply { isAccessible = true }.set(null, null)
            // These values are held statically in VM and ConnectVM and outlive a test. They are
            // put back to their start values before each launch.
            VM.isDeviceExceed.value = false; VM.dialogOpen.value = false
            ConnectVM.vpnState.value = VPNState.NOPROCESS; ConnectVM.selectedServer.value = null
            ConnectVM.sections.value = emptyList(); ConnectVM.connectToVPN.value = false
            ConnectVM.isReconnecting.value = false; ConnectVM.setUserHasSelectedServer(false)
            // The host's active network reaches the internet, as a connected device reports it
            val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
            // The shadow gives the active network the INTERNET capability, so the app sees a
            // working connection from the start.
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance()
                .also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
            // Runs last, once state is reset and the URL is set, and still before the activity
            // starts.
            beforeLaunch()
        }
    }).around(compose)

    open fun beforeLaunch() {}

    val context get() = ApplicationProvider.getApplicationContext<android.app.Application>()

    /** Signs [email] in through the app's own AuthServices and stores the session as the app does. */
    fun signInBeforeLaunch(email: String, password: String = "password123") {
        // The user is created only if it is missing, so a test can call this for a user it already
        // made without getting a duplicate.
        if (server.users.none { it.email == email }) server.createUser(email, password)
        val auth = AuthServices()
        // The device details are fixed. The reply must succeed, or the message is reported.
        val reply = auth.signIn(SignInDto(email, password, "Google", "Android", "Pixel", "15"))
        check(reply.success) { "sign-in failed: ${reply.message}" }
        // The reply's data becomes the app user before the credentials are saved, in the same
        // order the app uses.
        auth.updateAppUser(reply.data)
        auth.saveCredentials(context)
    }

    /** Lets the UI, the main looper's timers and background threads run until [text] shows. */
    fun waitForText(text: String, timeoutMs: Long = 20_000, substring: Boolean = false) =
        waitUntil("\"$text\" shown", timeoutMs) {
            // Any match counts. With substring the text may be part of a longer one.
            compose.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
        }

    fun waitUntil(what: String, timeoutMs: Long = 20_000, condition: () -> Boolean) {
        // The deadline uses wall-clock time, not the looper's clock.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // The UI settles first, so the condition sees the state after pending recompositions.
            compose.waitForIdle()
            if (condition()) return
            // On timeout the error lists every text on screen, which shows where the flow stopped.
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what; shown: " +
                compose.onAllNodes(hasText("", substring = true)).fetchSemanticsNodes()
                    .flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } })
            // Each round moves the main looper 100 ms forward so delayed posts fire, then sleeps
            // 20 ms of real time for background threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    private val openVpnServices = mutableListOf<ServiceController<OpenVPNService>>()

    /** The OpenVPN engine last run by [runOpenVpnService]. */
    val engine: OpenVPNService? get() = openVpnServices.lastOrNull()?.get()

    /**
     * Starts the OpenVPN service the app asked for, as the system would, and lets the app bind to
     * it to stop it. Returns the profile the app handed to the engine.
     */
    fun runOpenVpnService(): VpnProfile {
        var start: Intent? = null
        // Looks for the last started-service intent to OpenVPNService with no action, which sets
        // apart the app's start request from the START_SERVICE bind intent built below.
        waitUntil("OpenVPN start intent") {
            start = shadowOf(context).allStartedServices.lastOrNull {
                it.component?.className == OpenVPNService::class.java.name && it.action == null
            }
            start != null
        }
        // Clearing the list makes the next call wait for a new start request, not reuse this one.
        shadowOf(context).clearStartedServices()
        // Creates the service, then delivers the app's intent to onStartCommand with flags 0 and
        // start id 1.
        val controller = Robolectric.buildService(OpenVPNService::class.java, start).create().startCommand(0, 1)
        openVpnServices += controller
        val bind = Intent(context, OpenVPNService::class.java).setAction(OpenVPNService.START_SERVICE).setPackage(context.packageName)
        // Registers the service's binder for the START_SERVICE intent, so the app's bindService
        // reaches this instance when it wants to stop the tunnel.
        shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(
            bind, ComponentName(context, OpenVPNService::class.java), controller.get().onBind(bind)
        )
        // The profile is looked up by the UUID extra in the start intent. The !! fails if the
        // extra or the profile is missing.
        return ProfileManager.get(context, start!!.getStringExtra(VpnProfile.EXTRA_PROFILE_UUID)!!)!!
    }

    /**
     * Destroys every service built by runOpenVpnService, once the test has finished.
     */
    @After
    fun stopOpenVpnServices() = openVpnServices.forEach { it.destroy() }

    /** The power button of the Connect screen, above its [caption] (it has no text of its own). */
    fun clickPower(caption: String) {
        waitForText(caption)
        // The power button is the clickable node that has the caption as a sibling. If several
        // match, the last one in tree order is pressed.
        compose.onAllNodes(hasClickAction() and hasAnySibling(hasText(caption))).onLast().performClick()
    }

    fun click(text: String) {
        waitForText(text)
        // onNodeWithText needs exactly one match, so the click fails if the text appears twice.
        compose.onNodeWithText(text).performClick()
    }

    /**
     * Opens [route] with the app's own NavController, for screens nothing navigates to: the
     * NavHost's back handler holds its navigator, whose state belongs to the controller.
     */
    fun navigate(route: String) {
        // The dispatcher's private callback list is read by reflection. The NavHost's back
        // callback is among them.
        val callbacks = OnBackPressedDispatcher::class.java.getDeclaredField("onBackPressedCallbacks")
            .apply { isAccessible = true }.get(compose.activity.onBackPressedDispatcher) as Iterable<*>
        // Lists the values of all declared fields of an object, made accessible first, with nulls
        // dropped.
        fun fieldsOf(o: Any) = o.javaClass.declaredFields.mapNotNull { it.isAccessible = true; it.get(o) }
        val getState = Navigator::class.java.getDeclaredMethod("getState").apply { isAccessible = true }
        // Searches two levels of fields under each callback for a ComposeNavigator, then the
        // fields of its state for a NavController. first throws if no controller's graph holds the
        // route.
        val nav = callbacks.flatMap { fieldsOf(it!!).flatMap(::fieldsOf) }.filterIsInstance<ComposeNavigator>()
            .flatMap { fieldsOf(getState.invoke(it)!!) }.filterIsInstance<NavController>().first { it.graph.findNode(route) != null }
        // Navigation runs on the UI thread, as NavController requires.
        compose.runOnUiThread { nav.navigate(route) }
    }
}
