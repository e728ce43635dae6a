package com.dalrolio.cursair.domain

import android.util.Log

import java.io.IOException
import java.io.Writer
import java.net.InetSocketAddress
import java.net.Socket

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * The one TCP connection to the desktop receiver. Each message goes out as one line of UTF-8 text.
 */
object ConnectionManager {

    private const val TAG = "CursAir"
    private const val CONNECT_TIMEOUT_MS = 5000

    private val connected = MutableStateFlow(false)
    // Held for each whole write, so two messages never interleave on the wire.
    private val writeLock = Mutex()

    @Volatile private var socket: Socket? = null
    @Volatile private var writer: Writer? = null

    fun isConnected(): StateFlow<Boolean> = connected.asStateFlow()

    /**
     * Connects to the receiver at host:port, replacing any earlier connection. A failure is logged
     * and leaves the state not connected.
     */
    suspend fun connect(host: String, port: Int) {
        withContext(Dispatchers.IO) {
            disconnect()
            try {
                val newSocket = Socket()
                newSocket.connect(InetSocketAddress(host, port), CONNECT_TIMEOUT_MS)
                socket = newSocket
                writer = newSocket.getOutputStream().bufferedWriter(Charsets.UTF_8)
                connected.value = true
                watch(newSocket)
            } catch (e: IOException) {
                Log.e(TAG, "Could not connect to $host:$port", e)
            }
        }
    }

    /**
     * Sends one message. While not connected it is logged and dropped; a failed write closes the
     * connection. Neither throws.
     */
    suspend fun sendMessage(message: String) {
        // Locked before the switch to the I/O thread, so messages go out in the order of the calls.
        writeLock.withLock {
            withContext(Dispatchers.IO) {
                val out = writer
                if (out == null) {
                    Log.w(TAG, "Not connected, message dropped: $message")
                    return@withContext
                }
                try {
                    out.write(message + "\n")
                    out.flush()
                } catch (e: IOException) {
                    Log.e(TAG, "Connection lost while sending", e)
                    disconnect()
                }
            }
        }
    }

    fun disconnect() {
        val old = socket
        socket = null
        writer = null
        connected.value = false
        try {
            old?.close()
        } catch (e: IOException) {
            Log.w(TAG, "Error while closing the connection", e)
        }
    }

    // The receiver never writes, so the end of its stream means it closed the connection.
    private fun watch(watched: Socket) = Thread {
        try {
            while (watched.getInputStream().read() != -1) Unit
        } catch (e: IOException) {
            // Closed on this side, or reset by the receiver.
        }
        if (socket === watched) {
            Log.e(TAG, "Connection closed by the receiver")
            disconnect()
        }
    }.apply { isDaemon = true }.start()
}
