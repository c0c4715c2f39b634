/*
 * Starts the app through the test base, waits for any text on the first screen, prints every text
 * and saves a screenshot, asserting nothing. texts walks the unmerged semantics tree depth first,
 * so a node's own texts come before its children's. The screenshot draws the activity's root view
 * into a bitmap of its size.
 */
package com.galvinix.android

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.onRoot
import org.junit.Test
import java.io.File

/**
 * The start command (README): launches MainActivity in its host, Robolectric, against the stand-in
 * API server, waits until the app has left the splash for its first screen, prints the texts that
 * screen shows and saves a screenshot to target/screenshots/start.png.
 */
class StartApp : AppTestBase() {

    private fun texts(node: SemanticsNode = compose.onRoot(useUnmergedTree = true).fetchSemanticsNode()): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap { texts(it) }

    @Test
    fun start() {
        println("Stand-in API server: ${server.baseUrl}")
        // No text anywhere yet is taken to mean the splash is still up.
        waitUntil("the first screen") { texts().isNotEmpty() }
        println("First screen shows:")
        texts().forEach { println("  $it") }
        val root = compose.activity.window.decorView.rootView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // mkdirs creates target/screenshots when missing; the path is relative to the working
        // directory.
        val png = File("target/screenshots/start.png").apply { parentFile!!.mkdirs() }
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${png.absolutePath}")
    }
}
