/*
 * Checks the sensor stream end to end. It injects shadow gyroscope and linear accelerometer events
 * into the running activity. It then parses the "stream" packets that reach TestReceiver as JSON
 * and checks dx and dy. Helpers set one axis per event, and nextPacket skips packets already
 * underway.
 */
package com.dalrolio.cursair.domain.Sensor

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.dalrolio.cursair.MainActivity
import com.dalrolio.cursair.TestReceiver
import com.dalrolio.cursair.domain.ConnectionManager
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

/** PhysicsModelSensorManager as AirMouseVScreen runs it in MainActivity, read at the receiver. */
@RunWith(RobolectricTestRunner::class)
class StreamingTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val receiver = TestReceiver()
    private val sensors = ApplicationProvider.getApplicationContext<Context>()
        .getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private var scenario: ActivityScenario<MainActivity>? = null

    private fun start(withSensors: Boolean = true) {
        if (withSensors) {
            // The sensors are added before the launch, so the shadow SensorManager already lists
            // both when MainActivity starts; withSensors = false leaves the device without them.
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE))
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION))
        }
        scenario = receiver.startMainActivity()
        compose.waitUntil(5000) { ConnectionManager.isConnected().value }
    }

    private fun sense(type: Int, value: Float, index: Int) {
        // Every other axis stays 0, so each event changes one reading only.
        // getDefaultSensor(type)!! throws if start ran without sensors.
        val values = FloatArray(3).also { it[index] = value }
        shadowOf(sensors).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(sensors.getDefaultSensor(type)!!)
                .setValues(values).setTimestamp(System.nanoTime()).build()
        )
    }

    /**
     * Yaw is the rate about the z axis, at index 2. Acceleration is along y, at index 1.
     */
    private fun yaw(rate: Float) = sense(Sensor.TYPE_GYROSCOPE, rate, 2)
    private fun accelerate(y: Float) = sense(Sensor.TYPE_LINEAR_ACCELERATION, y, 1)

    /** The packet of a tick that ran after this call: one sent before it may still be on its way. */
    private fun nextPacket(): JSONObject {
        // next(0) returns at once, so this empties the queue without waiting.
        while (receiver.next(0) != null) Unit
        val packets = mutableListOf<String>()
        compose.waitUntil(5000) {
            receiver.next(0)?.let(packets::add)
            // Two packets are collected and the last is returned, so at least one whole tick ran
            // after the drain.
            packets.size >= 2
        }
        return JSONObject(packets.last())
    }

    @After
    fun tearDown() {
        scenario?.close()
        ConnectionManager.disconnect()
        receiver.close()
    }

    @Test
    fun yawGivesDxAndAccelerationGivesDy() {
        start()
        // smoothYaw = 0.2 × 2.5 = 0.5, and dx = -(0.5^1.7 × 900) truncated
        yaw(2.5f)
        val packet = nextPacket()
        assertEquals("stream", packet.getString("event"))
        assertEquals(-277, packet.getInt("dx"))
        accelerate(1f)
        // Only the sign is checked here: a positive y acceleration gives a negative dy.
        assertTrue(nextPacket().getInt("dy") < 0)
    }

    @Test
    fun withoutSensorsNothingStreams() {
        start(withSensors = false)
        // The compose clock moves 500 ms, and then 300 ms pass at the receiver with no line
        // arriving.
        compose.mainClock.advanceTimeBy(500)
        assertNull(receiver.next(300))
    }

    @Test
    fun deadZoneCalibrationAndDisconnect() {
        start()
        accelerate(0.04f)
        // 0.04 falls within the dead zone, so this acceleration yields dy 0.
        assertEquals(0, nextPacket().getInt("dy"))

        // A still device's steady rate becomes the drift once 100 samples are in, so dx returns to 0.
        repeat(130) { yaw(0.1f) }
        assertEquals(0, nextPacket().getInt("dx"))

        // Closing from the receiver's side lets the connection's watcher end it. The test expects
        // every sensor listener to be unregistered in response.
        receiver.dropClient()
        // The screen sees the new state on a later frame than the flag changes, so wait for that.
        compose.waitUntil(5000) { shadowOf(sensors).listeners.isEmpty() }
        assertFalse(ConnectionManager.isConnected().value)
    }
}
