/*
 * Describes a ticket-style outline: a rectangle with rounded corners and a half-circle notch cut
 * into the middle of each side edge. createOutline converts both Dp radii to pixels, then traces
 * one closed path clockwise from the top-left corner, alternating straight lines with arcs.
 */
package com.dalrolio.cursair.presentation.onboarding.components

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

class TicketShape(
    private val cornerRadius: Dp = 16.dp,
    private val cutoutRadius: Dp = 25.dp
) : Shape {
    override fun createOutline(
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density
    ): Outline {
        // Pixels are computed here because density is only known when the outline is requested; at
        // density 2 the default 16dp becomes 32px.
        val roundedRadiusPx = with(density) { cornerRadius.toPx() }
        val cutoutRadiusPx = with(density) { cutoutRadius.toPx() }

        val path = Path().apply {
            reset()

            // Top edge and top-right corner
            moveTo(roundedRadiusPx, 0f)
            lineTo(size.width - roundedRadiusPx, 0f)
            // Each corner arc sits in a square twice the corner radius wide. Here it starts at
            // -90° and sweeps 90°, ending at (width, radius), where the next line starts. With
            // forceMoveTo false, each arc stays joined to the line before it.
            arcTo(
                rect = Rect(
                    left = size.width - 2 * roundedRadiusPx,
                    top = 0f,
                    right = size.width,
                    bottom = 2 * roundedRadiusPx
                ),
                startAngleDegrees = -90f,
                sweepAngleDegrees = 90f,
                forceMoveTo = false
            )

            // Right edge with the half-circle cutout
            lineTo(size.width, size.height / 2 - cutoutRadiusPx)
            // The circle is centred on the right edge at mid-height. Sweeping -180° from its top
            // point runs through its left side, so the notch bites inward. With a 50px radius and
            // 400px height, the notch spans y 150 to 250 and reaches 50px in.
            arcTo(
                rect = Rect(
                    left = size.width - cutoutRadiusPx,
                    top = size.height / 2 - cutoutRadiusPx,
                    right = size.width + cutoutRadiusPx,
                    bottom = size.height / 2 + cutoutRadiusPx
                ),
                startAngleDegrees = -90f,
                sweepAngleDegrees = -180f,
                forceMoveTo = false
            )

            // Bottom-right corner
            lineTo(size.width, size.height - roundedRadiusPx)
            // The straight segments only run forward when the height is at least twice the sum of
            // both radii and the width is at least twice the corner radius; smaller sizes make the
            // path double back.
            arcTo(
                rect = Rect(
                    left = size.width - 2 * roundedRadiusPx,
                    top = size.height - 2 * roundedRadiusPx,
                    right = size.width,
                    bottom = size.height
                ),
                startAngleDegrees = 0f,
                sweepAngleDegrees = 90f,
                forceMoveTo = false
            )

            // Bottom edge and bottom-left corner
            lineTo(roundedRadiusPx, size.height)
            arcTo(
                rect = Rect(
                    left = 0f,
                    top = size.height - 2 * roundedRadiusPx,
                    right = 2 * roundedRadiusPx,
                    bottom = size.height
                ),
                startAngleDegrees = 90f,
                sweepAngleDegrees = 90f,
                forceMoveTo = false
            )

            // Left edge with the half-circle cutout
            lineTo(0f, size.height / 2 + cutoutRadiusPx)
            // This mirrors the right notch: going from the bottom point (90°) back to -90° passes
            // through (radius, height/2), inside the card.
            arcTo(
                rect = Rect(
                    left = -cutoutRadiusPx,
                    top = size.height / 2 - cutoutRadiusPx,
                    right = cutoutRadiusPx,
                    bottom = size.height / 2 + cutoutRadiusPx
                ),
                startAngleDegrees = 90f,
                sweepAngleDegrees = -180f,
                forceMoveTo = false
            )

            // Top-left corner
            lineTo(0f, roundedRadiusPx)
            arcTo(
                rect = Rect(
                    left = 0f,
                    top = 0f,
                    right = 2 * roundedRadiusPx,
                    bottom = 2 * roundedRadiusPx
                ),
                startAngleDegrees = 180f,
                sweepAngleDegrees = 90f,
                forceMoveTo = false
            )

            close()
        }

        // A generic outline is used because the notches fit neither the rectangle nor the
        // rounded-rectangle outline types.
        return Outline.Generic(path)
    }
}
