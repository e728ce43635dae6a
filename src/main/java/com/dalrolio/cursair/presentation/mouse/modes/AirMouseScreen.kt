/*
 * Shows the air-mouse control screen: three full-width click buttons, plus a sensor streamer that
 * follows the connection state. ConnectionManager's connection flow is read as Compose state, and
 * each change starts or stops the streamer. Each button launches a coroutine on the screen's scope
 * and sends a fixed JSON event string through ConnectionManager. The streamer and the buttons
 * share that same composition-bound scope.
 */
package com.dalrolio.cursair.presentation.mouse.modes

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.dalrolio.cursair.domain.ConnectionManager
import com.dalrolio.cursair.domain.Sensor.PhysicsModelSensorManager
import com.dalrolio.cursair.ui.theme.CursairTheme
import kotlinx.coroutines.launch

@Composable
fun AirMouseScreen(onDisconnect: () -> Unit) {
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current
    // Collecting as state recomposes the screen on every connection change, and that new value is
    // what re-keys the effect below.
    val isConnected by ConnectionManager.isConnected().collectAsState()
    val isInspection = LocalInspectionMode.current
    // No sensor streaming while rendered in inspection/preview mode
    val streamer = remember {
        // remember has no keys, so one manager is built on first composition and kept for as long
        // as this screen stays composed.
        if(isInspection) null else PhysicsModelSensorManager(context, coroutineScope)
    }
    // The effect restarts whenever isConnected changes, so streaming follows the flag both ways.
    // On a first composition while disconnected, stopStreaming is called before any start. In
    // inspection mode streamer is null, so both calls are skipped.
    LaunchedEffect(isConnected) {
        if (isConnected) {
            streamer?.startStreaming()
        } else {
            streamer?.stopStreaming()
        }
    }
    CursairTheme {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp),
            verticalArrangement = Arrangement.Center
        ) {
            // The send runs in a launched coroutine, so the click handler returns at once. Because
            // the scope is tied to this composition, a send still pending when the screen leaves
            // composition is cancelled.
            MouseButton(
                text = "Left Click",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp),
                onClick = {
                    coroutineScope.launch {
                        ConnectionManager.sendMessage("""{"event":"lmb"}""")
                    }
                }
            )
            // The middle button gets 8.dp of vertical padding, twice the 4.dp used on the outer
            // two, which leaves wider gaps around it.
            MouseButton(
                text = "Middle Click",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 8.dp),
                onClick = {
                    coroutineScope.launch {
                        ConnectionManager.sendMessage("""{"event":"mmb"}""")
                    }
                }
            )
            MouseButton(
                text = "Right Click",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp),
                onClick = {
                    coroutineScope.launch {
                        ConnectionManager.sendMessage("""{"event":"rmb"}""")
                    }
                }
            )
        }
    }
}
@Composable
private fun MouseButton(
    text: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {}
) {
    // Filled-button colors with a transparent container are passed to the outlined button, so only
    // the outline and the text stay visible.
    OutlinedButton(
        modifier = modifier.height(200.dp),
        onClick = onClick,
        colors = ButtonDefaults.buttonColors(
            containerColor = Color.Transparent,
            contentColor = MaterialTheme.colorScheme.onSurface
        ),
        shape = RoundedCornerShape(16.dp),
    ) {
        Text(text, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Medium)
    }
}
@Preview(showBackground = true)
@Composable
fun AirMousePreview() {
    CursairTheme {
        // Previews run in inspection mode, so the screen builds no sensor manager here.
        AirMouseScreen(onDisconnect = {})
    }
}
