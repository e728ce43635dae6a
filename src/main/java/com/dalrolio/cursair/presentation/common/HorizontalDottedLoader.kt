/*
 * Draws a loading indicator of three filled circles in a row that hop upward one after another.
 * HorizontalDottedLoader creates one infinite transition and gets three offset states from
 * animateDot on it, each delayed 160 ms more than the last. Each frame it reads the values and
 * passes them to Dot, which shifts a round box vertically.
 */
package com.dalrolio.cursair.presentation.common

import androidx.compose.animation.core.InfiniteTransition
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.StartOffset
import androidx.compose.animation.core.StartOffsetType
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.animateValue
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun HorizontalDottedLoader(
    modifier: Modifier = Modifier,
    color: Color = MaterialTheme.colorScheme.primary,
    dotSize: Dp = 12.dp,
    spacing: Dp = 8.dp,
    jumpHeight: Dp = 16.dp
) {
    val infiniteTransition = rememberInfiniteTransition(label = "DottedLoaderTransition")

    // StartOffset applies only before the first cycle, and every cycle lasts 1000 ms. So the dots
    // peak at 250, 410 and 570 ms of each cycle, and the wave order holds forever.
    val yOffsets = listOf(
        animateDot(infiniteTransition, 0, jumpHeight),
        animateDot(infiniteTransition, 160, jumpHeight),
        animateDot(infiniteTransition, 320, jumpHeight)
    )

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(spacing),
        verticalAlignment = Alignment.Top
    ) {
        // Reading yOffset.value here subscribes this composition to the animated state, so each
        // animation frame recomposes the row with fresh offsets.
        yOffsets.forEach { yOffset ->
            Dot(
                offset = yOffset.value,
                size = dotSize,
                color = color,
                jumpHeight = jumpHeight
            )
        }
    }
}


// Each dot jumps up and back down in the first half of a 1s cycle, starting after delayMillis.
@Composable
private fun animateDot(transition: InfiniteTransition, delayMillis: Int, jumpHeight: Dp): State<Dp> {
    return transition.animateValue(
        initialValue = 0.dp,
        targetValue = 0.dp,
        typeConverter = Dp.VectorConverter,
        animationSpec = infiniteRepeatable(
            animation = keyframes {
                // With no keyframe after 500 ms, the value runs from 0.dp to the 0.dp target, so
                // each dot rests for half of every cycle.
                durationMillis = 1000
                0.dp at 0
                -jumpHeight at 250
                0.dp at 500
            },
            repeatMode = RepeatMode.Restart,
            initialStartOffset = StartOffset(delayMillis, StartOffsetType.Delay)
        ),
        label = "DotAnimation"
    )
}

@Composable
private fun Dot(
    offset: Dp,
    size: Dp,
    color: Color,
    jumpHeight: Dp
) {
    Box(
        modifier = Modifier
            .offset(y = offset)
            .size(size)
            .clip(CircleShape)
            .background(color)
    )
}
