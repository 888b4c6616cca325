/*
 * A manual runner that launches MainActivity, types the code taken from a system property and
 * presses check. It waits for the UI to settle, then dumps every text-bearing semantics node to
 * stdout. Last, it renders the window's decor view into a PNG on the UI thread.
 */
package com.example.pctf_ezandroid

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app (not run by plain `mvn test`): `mvn -q test -Dtest=StartApp -Dcode=abcdefgh` types the code,
 * presses the check button, prints the texts on the screen and writes target/screen.png.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    /**
     * Launches MainActivity before start runs, so rule.activity is ready.
     */
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        // A missing property becomes an empty string, so the button is then pressed with the field
        // blank.
        val code = System.getProperty("code").orEmpty()
        if (code.isNotEmpty()) rule.onNode(hasSetTextAction()).performTextInput(code)
        rule.onNodeWithText(rule.activity.getString(R.string.check_button)).performClick()
        // Lets recomposition after the click finish, so any result message is in the tree before
        // it is read.
        rule.waitForIdle()
        // Either key qualifies a node, so both plain labels and the input field are listed.
        val shown = SemanticsMatcher.keyIsDefined(SemanticsProperties.Text) or
            SemanticsMatcher.keyIsDefined(SemanticsProperties.EditableText)
        // The true flag asks for the unmerged tree, so texts inside merged parents appear as
        // separate nodes.
        for (node in rule.onAllNodes(shown, true).fetchSemanticsNodes()) {
            val field = node.config.getOrNull(SemanticsProperties.EditableText)
            // Field contents print in brackets to set them apart from labels. Any other node must
            // hold Text because of the matcher, so the plain get does not fail. Its Text is a
            // list, joined one entry per line.
            println(if (field != null) "[$field]" else node.config[SemanticsProperties.Text].joinToString("\n"))
        }
        val png = File("target/screen.png")
        // Views must be measured and drawn on the UI thread.
        rule.runOnUiThread {
            val view = rule.activity.window.decorView
            // The bitmap takes the decor view's current laid-out size.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            // Real pixels are produced only because the class uses GraphicsMode NATIVE.
            view.draw(Canvas(bitmap))
            // use closes the file stream even if compress throws. The quality of 100 has no effect
            // for lossless PNG.
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // The relative path resolves against the working directory, so this shows where the file
        // actually landed.
        println("Screen: ${png.absolutePath}")
    }
}
