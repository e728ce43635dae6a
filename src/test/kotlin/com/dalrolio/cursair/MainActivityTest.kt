/*
 * Runs MainActivity end to end against a TestReceiver. Each test launches the activity toward the
 * receiver's port and waits for the shared connection. It then performs gestures through the
 * compose rule and compares the JSON lines that arrive. It covers the default screen and the one
 * chosen by mode "air".
 */
package com.dalrolio.cursair

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import com.dalrolio.cursair.domain.ConnectionManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val receiver = TestReceiver()
    private var scenario: ActivityScenario<MainActivity>? = null

    private fun start(mode: String? = null) {
        scenario = receiver.startMainActivity(mode)
        // connect runs in lifecycleScope after the launch, so without this wait the first
        // gesture's message could be dropped as not connected.
        compose.waitUntil(5000) { ConnectionManager.isConnected().value }
    }

    @After
    fun tearDown() {
        scenario?.close()
        // ConnectionManager is a process-wide object, so it is disconnected explicitly and no
        // connection carries into the next test.
        ConnectionManager.disconnect()
        receiver.close()
    }

    @Test
    fun startConnectsAndShowsTheButtons() {
        start()
        compose.onNodeWithText("Left").assertIsDisplayed()
        compose.onNodeWithText("Right").assertIsDisplayed()
    }

    @Test
    fun leftTapClicksAndLongPressHoldsUntilRelease() {
        start()
        val left = compose.onNodeWithText("Left")
        left.performClick()
        assertEquals("""{"event":"lmb"}""", receiver.next())

        left.performTouchInput { down(center) }
        // The test clock, not real time, drives the gesture detector. 1000 ms passes the
        // long-press timeout, so lmb_down arrives while the finger is still down.
        compose.mainClock.advanceTimeBy(1000)
        assertEquals("""{"event":"lmb_down"}""", receiver.next())
        left.performTouchInput { up() }
        assertEquals("""{"event":"lmb_up"}""", receiver.next())
    }

    @Test
    fun middleCircleTapClicksAndVerticalDragScrolls() {
        start()
        // The circle sits midway between the Left and Right buttons.
        val left = compose.onNodeWithText("Left").fetchSemanticsNode().boundsInRoot
        val right = compose.onNodeWithText("Right").fetchSemanticsNode().boundsInRoot
        val middle = Offset((left.right + right.left) / 2, left.center.y)
        // middle is in root coordinates, matching boundsInRoot, so the gestures are sent through
        // the root node.
        val root = compose.onRoot()

        root.performTouchInput { click(middle) }
        assertEquals("""{"event":"mmb"}""", receiver.next())

        root.performTouchInput {
            down(middle)
            moveBy(Offset(0f, 40f)) // passes the touch slop
            moveBy(Offset(0f, 30f))
            moveBy(Offset(0f, -25f))
            moveBy(Offset(0f, 2f)) // 3 px or less sends nothing
            up()
        }
        receiver.next() // the part of the first move beyond the touch slop
        // The downward move of 30 px gives dist -30 and the upward 25 px gives 25, so the sign is
        // the reverse of the drag's y.
        assertEquals("""{"event":"scroll", "dist":-30}""", receiver.next())
        assertEquals("""{"event":"scroll", "dist":25}""", receiver.next())
        // 500 ms with nothing arriving shows that neither the 2 px move nor the up sent a line.
        assertNull(receiver.next(500))
    }

    @Test
    fun airModeButtonsClick() {
        start("air")
        compose.onNodeWithText("Left Click").performClick()
        compose.onNodeWithText("Middle Click").performClick()
        compose.onNodeWithText("Right Click").performClick()
        assertEquals("""{"event":"lmb"}""", receiver.next())
        assertEquals("""{"event":"mmb"}""", receiver.next())
        assertEquals("""{"event":"rmb"}""", receiver.next())
    }
}
