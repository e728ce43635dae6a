/*
 * Checks two drawn components under Robolectric's native graphics. TicketShape's outline becomes a
 * Region that is probed point by point. HorizontalDottedLoader is rendered into bitmaps at two
 * clock times to show that its pixels change.
 */
package com.dalrolio.cursair.presentation

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Region
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.asAndroidPath
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import com.dalrolio.cursair.MainActivity
import com.dalrolio.cursair.presentation.common.HorizontalDottedLoader
import com.dalrolio.cursair.presentation.onboarding.components.TicketShape
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ComponentsTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun ticketShapeHasAHalfCircleNotchOnEachSide() {
        // With density 1, px and dp are equal, so the probe points are in px.
        val outline = TicketShape().createOutline(Size(200f, 100f), LayoutDirection.Ltr, Density(1f))
        val region = Region().apply {
            setPath((outline as Outline.Generic).path.asAndroidPath(), Region(0, 0, 200, 100))
        }
        // The notches have a radius of 25 px, centred on each side edge at mid-height.
        assertFalse(region.contains(190, 50))
        // (190, 50) is 10 px in from the right edge, within the notch, and (170, 50) is 30 px in,
        // past it. (10, 50) and (30, 50) mirror this on the left.
        assertTrue(region.contains(170, 50))
        assertFalse(region.contains(10, 50))
        assertTrue(region.contains(30, 50))
        // (190, 20) is √(10² + 30²) ≈ 31.6 px from the right notch's centre, so it stays inside
        // the shape.
        assertTrue(region.contains(190, 20))
    }

    @Test
    fun dottedLoaderDotsMoveOverTime() {
        // With auto-advance off, frames run only when the test moves the clock, so both captures
        // are taken at known times.
        compose.mainClock.autoAdvance = false
        // MainActivity, shown without a receiver, is only the window here.
        compose.runOnUiThread {
            compose.activity.setContent {
                Box(Modifier.padding(top = 20.dp)) { HorizontalDottedLoader(color = Color.Black) }
            }
        }
        compose.waitForIdle()
        compose.mainClock.advanceTimeByFrame()
        val before = pixels()
        // After 250 ms more the dots have moved, so at least one pixel must differ from the first
        // capture.
        compose.mainClock.advanceTimeBy(250)
        assertFalse(before.contentEquals(pixels()))
    }

    private fun pixels(): IntArray {
        val view = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        compose.runOnUiThread { view.draw(Canvas(bitmap)) }
        // getPixels reads the bitmap row by row with the width as stride, one ARGB int per pixel,
        // so contentEquals compares whole frames.
        return IntArray(bitmap.width * bitmap.height).also {
            bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        }
    }
}
