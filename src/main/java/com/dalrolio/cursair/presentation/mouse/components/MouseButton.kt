package com.dalrolio.cursair.presentation.mouse.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Outlined mouse button: a tap calls onClick; a long press calls onPress, and its release
 * onRelease. While pressed is true it is filled with the primary colour.
 */
@Composable
fun MouseButton(
    text: String,
    modifier: Modifier = Modifier,
    pressed: Boolean = false,
    onClick: () -> Unit = {},
    onPress: () -> Unit = {},
    onRelease: () -> Unit = {},
) {
    // The gesture detector starts once, so it reads the newest callbacks through these.
    val currentOnClick by rememberUpdatedState(onClick)
    val currentOnPress by rememberUpdatedState(onPress)
    val currentOnRelease by rememberUpdatedState(onRelease)

    Surface(
        modifier = modifier
            .height(200.dp)
            .pointerInput(Unit) {
                var longPressed = false
                detectTapGestures(
                    onPress = {
                        longPressed = false
                        // Returns when the finger lifts, also after a long press.
                        tryAwaitRelease()
                        if (longPressed) currentOnRelease()
                    },
                    onLongPress = {
                        longPressed = true
                        currentOnPress()
                    },
                    onTap = { currentOnClick() },
                )
            },
        shape = RoundedCornerShape(16.dp),
        color = if (pressed) MaterialTheme.colorScheme.primary else Color.Transparent,
        contentColor = if (pressed) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface,
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
    ) {
        Box(contentAlignment = Alignment.Center) {
            Text(text, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Medium)
        }
    }
}
