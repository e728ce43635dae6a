/*
 * Tests the connection object on its own against a local TestReceiver. It checks ordering under
 * concurrent sends and dropping while not connected. It also checks the state after a refused
 * connect and after the receiver closes the connection.
 */
package com.dalrolio.cursair.domain

import com.dalrolio.cursair.TestReceiver
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConnectionManagerTest {
    private val receiver = TestReceiver()

    @After
    fun tearDown() {
        ConnectionManager.disconnect()
        receiver.close()
    }

    @Test
    fun messagesArriveAsLinesInOrder() = runBlocking {
        ConnectionManager.connect("127.0.0.1", receiver.port)
        assertTrue(ConnectionManager.isConnected().value)
        // Each in its own coroutine, as the screens send them.
        val sent = List(50) { """{"event":"scroll", "dist":$it}""" }
        // runBlocking starts the launched coroutines one at a time in launch order, and each
        // queues on the write lock in that order, so the lines must arrive exactly as listed.
        sent.map { launch { ConnectionManager.sendMessage(it) } }.joinAll()
        assertEquals(sent, List(sent.size) { receiver.next() })
    }

    @Test
    fun sendWhileNotConnectedIsDropped() = runBlocking {
        ConnectionManager.sendMessage("""{"event":"lmb"}""")
        ConnectionManager.connect("127.0.0.1", receiver.port)
        assertNull(receiver.next(300))
    }

    @Test
    fun failedConnectAndDroppedConnectionLeaveNotConnected() = runBlocking {
        // Opening a receiver and closing it at once yields a port with no listener, so this
        // connect fails.
        val closedPort = TestReceiver().use { it.port }
        ConnectionManager.connect("127.0.0.1", closedPort)
        assertFalse(ConnectionManager.isConnected().value)

        ConnectionManager.connect("127.0.0.1", receiver.port)
        ConnectionManager.sendMessage("""{"event":"lmb"}""")
        // Waiting for the first line ensures the receiver has accepted the client, so dropClient
        // has a socket to close.
        receiver.next()
        receiver.dropClient()
        val end = System.currentTimeMillis() + 5000
        // The flag drops either when the watcher thread sees the stream end or when a send fails,
        // and the loop allows up to 5 s for either.
        while (ConnectionManager.isConnected().value && System.currentTimeMillis() < end) {
            ConnectionManager.sendMessage("""{"event":"rmb"}""")
            Thread.sleep(20)
        }
        assertFalse(ConnectionManager.isConnected().value)
    }
}
