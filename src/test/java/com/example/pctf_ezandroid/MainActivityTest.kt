/*
 * Robolectric Compose tests launch MainActivity, check the strings on its first screen, and drive
 * the input field and check button. The check helper is the single path for entering a code. It
 * types into the one node that accepts text, then clicks the button. Expected texts come from the
 * app's own string resources or from CryptoValidator.f, so these tests do not hard-code the
 * displayed wording.
 */
package com.example.pctf_ezandroid

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Resolves the string through the running activity, so it matches what the UI was built with.
     */
    private fun text(id: Int) = rule.activity.getString(id)

    private fun check(code: String) {
        // An empty code skips typing, so the button is pressed with the field left blank.
        if (code.isNotEmpty()) rule.onNode(hasSetTextAction()).performTextInput(code)
        rule.onNodeWithText(text(R.string.check_button)).performClick()
    }

    @Test
    fun startShowsCheckScreen() {
        // The rule has already launched the activity and brought it to the resumed state before
        // the test body runs.
        assertEquals(Lifecycle.State.RESUMED, rule.activity.lifecycle.currentState)
        for (id in listOf(R.string.welcome_message, R.string.input_hint, R.string.check_button, R.string.signature)) {
            rule.onNodeWithText(text(id)).assertIsDisplayed()
        }
    }

    @Test
    fun wrongOrEmptyCodeShowsFailMessage() {
        check("")
        rule.onNodeWithText(text(R.string.fail_message)).assertIsDisplayed()
        // The first call typed nothing, so the field is still empty and this typing yields exactly
        // "abcdefgh".
        check("abcdefgh")
        rule.onNodeWithText(text(R.string.fail_message)).assertIsDisplayed()
    }

    @Test
    fun decoyCodeShowsItsMessage() {
        check("2025PCTF")
        // Uses 36 because CryptoValidatorTest shows that validate("2025PCTF") returns 36.
        rule.onNodeWithText(CryptoValidator.f(36, "2025PCTF")).assertIsDisplayed()
    }
}
