package com.dalrolio.cursair

import android.content.Intent
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.Closeable
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/** The receiver's side for tests: a ServerSocket on 127.0.0.1 that collects the lines of one client. */
class TestReceiver : Closeable {
    private val server = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))
    private val lines = LinkedBlockingQueue<String>()
    @Volatile private var client: Socket? = null

    val port get() = server.localPort

    init {
        thread(isDaemon = true) {
            runCatching {
                val socket = server.accept().also { client = it }
                socket.getInputStream().bufferedReader().forEachLine { lines.add(it) }
            }
        }
    }

    /** The next line; null when none came within the timeout. */
    fun next(timeoutMs: Long = 5000): String? = lines.poll(timeoutMs, TimeUnit.MILLISECONDS)

    /** Starts MainActivity with this receiver's host and port as its launch extras. */
    fun startMainActivity(mode: String? = null): ActivityScenario<MainActivity> {
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
            .putExtra("host", "127.0.0.1")
            .putExtra("port", port)
        if (mode != null) intent.putExtra("mode", mode)
        return ActivityScenario.launch(intent)
    }

    /** Closes the connection from the receiver's side. */
    fun dropClient() = client?.close()

    override fun close() {
        client?.close()
        server.close()
    }
}
