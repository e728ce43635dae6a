/*
 * Turns the launch extras into a connection and a choice of screen. The connect call runs in
 * lifecycleScope, so the UI is set before the socket is open. The connection outlives a recreation
 * of the activity but not its finish.
 */
package com.dalrolio.cursair

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.lifecycleScope
import com.dalrolio.cursair.domain.ConnectionManager
import com.dalrolio.cursair.presentation.mouse.modes.AirMouseScreen
import com.dalrolio.cursair.presentation.mouse.modes.AirMouseVScreen
import com.dalrolio.cursair.ui.theme.CursairTheme
import kotlinx.coroutines.launch

/**
 * The start: connects to the desktop receiver named by the launch extras "host" and "port", then
 * shows AirMouseScreen for the extra "mode" = "air" and AirMouseVScreen otherwise.
 */
class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val host = intent.getStringExtra("host")
        val port = intent.getIntExtra("port", -1)
        // A missing host, or a port extra left at its default of -1, skips connecting, and the
        // screen is still shown.
        if (host != null && port > 0) {
            lifecycleScope.launch { ConnectionManager.connect(host, port) }
        }
        val airMode = intent.getStringExtra("mode") == "air"
        setContent {
            CursairTheme {
                if (airMode) {
                    AirMouseScreen(onDisconnect = { ConnectionManager.disconnect() })
                } else {
                    AirMouseVScreen()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // On a recreation such as a rotation, isFinishing is false, so the socket stays open until
        // the new instance's connect replaces it.
        if (isFinishing) ConnectionManager.disconnect()
    }
}
