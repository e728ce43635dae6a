/*
 * Builds the air-mouse control screen and turns touches into JSON event strings sent through
 * ConnectionManager.sendMessage. It collects the connection state and uses it to start or stop
 * streaming on a remembered PhysicsModelSensorManager. Two buttons send separate click, down and
 * up events for the left and right mouse buttons. A round middle area sends a middle-click on tap
 * and scroll distances on vertical drags. Each send runs in its own coroutine from one
 * composition-scoped scope, so the handlers never block input.
 */
package com.dalrolio.cursair.presentation.mouse.modes

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.dalrolio.cursair.domain.ConnectionManager
import com.dalrolio.cursair.domain.Sensor.PhysicsModelSensorManager
import com.dalrolio.cursair.presentation.mouse.components.MouseButton
import com.dalrolio.cursair.ui.theme.CursairTheme
import kotlinx.coroutines.launch
import kotlin.math.abs

@Composable
fun AirMouseVScreen() {
    // This scope belongs to the composition, so sends still in flight are cancelled when the
    // screen leaves it. The sensor manager receives the same scope.
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current
    val isConnected by ConnectionManager.isConnected().collectAsState()

    // These flags only drive the buttons' pressed look. onPress and onRelease change them, and
    // onClick leaves them alone.
    var leftPressed by remember { mutableStateOf(false) }
    var rightPressed by remember { mutableStateOf(false) }

    // No sensor streaming inside the layout preview
    val isInspection = LocalInspectionMode.current
    // remember keeps one manager across recompositions. In preview mode it is null, so the ?.
    // calls below do nothing.
    val rotationStreamer = remember {
        if (isInspection) null else PhysicsModelSensorManager(context, coroutineScope)
    }

    // Keying on isConnected cancels and reruns the effect on each change. The first composition
    // also runs it, so with no connection stopStreaming is called before anything has started.
    LaunchedEffect(isConnected) {
        if (isConnected) {
            rotationStreamer?.startStreaming()
        } else {
            rotationStreamer?.stopStreaming()
        }
    }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(modifier = Modifier.height(32.dp))

        // This empty transparent surface and the matching one below each have weight 1f. Together
        // they split the height left over after the spacers and the button row equally.
        Surface(
            color = Color.Transparent,
            shape = RoundedCornerShape(24.dp),
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .padding(horizontal = 16.dp)
        ) {}

        Spacer(modifier = Modifier.height(24.dp))

        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceEvenly,
            modifier = Modifier.fillMaxWidth()
        ) {
            // The click, down and up events are separate messages. Which of the three callbacks
            // fire for a touch is decided inside MouseButton.
            MouseButton(
                text = "Left",
                modifier = Modifier.width(120.dp),
                pressed = leftPressed,
                onClick = {
                    coroutineScope.launch {
                        ConnectionManager.sendMessage("""{"event":"lmb"}""")
                    }
                },
                onPress = {
                    leftPressed = true
                    coroutineScope.launch {
                        ConnectionManager.sendMessage("""{"event":"lmb_down"}""")
                    }
                },
                onRelease = {
                    leftPressed = false
                    coroutineScope.launch {
                        ConnectionManager.sendMessage("""{"event":"lmb_up"}""")
                    }
                }
            )

            // Tap and drag detection are installed as two pointerInput blocks with different keys,
            // so each detector runs its own handler on the same circle.
            Surface(
                color = Color.Transparent,
                shape = CircleShape,
                modifier = Modifier
                    .size(80.dp)
                    .pointerInput("tap") {
                        detectTapGestures(
                            onTap = {
                                coroutineScope.launch {
                                    ConnectionManager.sendMessage("""{"event":"mmb"}""")
                                    println("MMB clicked")
                                }
                            }
                        )
                    }
                    .pointerInput("drag") {
                        detectDragGestures(
                            onDrag = { _, dragAmount ->
                                val scrollAmount = dragAmount.y.toInt()
                                if (abs(scrollAmount) > 3) {
                                    coroutineScope.launch {
                                        // The sign is flipped, so dragging upward (negative y)
                                        // sends a positive dist.
                                        ConnectionManager.sendMessage("""{"event":"scroll", "dist":${-scrollAmount}}""")
                                        println("Scroll: ${-scrollAmount}")
                                    }
                                }
                            }
                        )
                    }
            ) {}

            MouseButton(
                text = "Right",
                modifier = Modifier.width(120.dp),
                pressed = rightPressed,
                onClick = {
                    coroutineScope.launch {
                        ConnectionManager.sendMessage("""{"event":"rmb"}""")
                    }
                },
                onPress = {
                    rightPressed = true
                    coroutineScope.launch {
                        ConnectionManager.sendMessage("""{"event":"rmb_down"}""")
                    }
                },
                onRelease = {
                    rightPressed = false
                    coroutineScope.launch {
                        ConnectionManager.sendMessage("""{"event":"rmb_up"}""")
                    }
                }
            )
        }

        Spacer(modifier = Modifier.height(24.dp))

        Surface(
            color = Color.Transparent,
            shape = RoundedCornerShape(24.dp),
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .padding(horizontal = 16.dp)
        ) {}

        // This fixed 200dp gap at the bottom keeps the button row and the lower surface clear of
        // the screen's lower edge.
        Spacer(modifier = Modifier.height(200.dp))
    }
}

/**
 * The preview runs in inspection mode, so no sensor manager is created.
 * ConnectionManager.isConnected is still collected.
 */
@Preview(showBackground = true)
@Composable
fun AirMouseVPreview() {
    CursairTheme {
        AirMouseVScreen()
    }
}
