/*
 * Drives a real connection from a simulated device. Two shadow sensors are registered, then
 * MainActivity is launched toward the host and port given as system properties. A loop feeds
 * sensor events and advances the main looper tick by tick, then checks that the connection
 * survived.
 */
package com.dalrolio.cursair

import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.dalrolio.cursair.domain.ConnectionManager
import java.time.Duration
import kotlin.math.PI
import kotlin.math.sin
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

/**
 * The start under Robolectric, not a test (surefire's default run leaves it out): MainActivity
 * launched with the receiver's -Dhost and -Dport, on a device whose gyroscope and linear
 * accelerometer report a swaying hand for a few seconds. Run as the README says.
 */
@RunWith(RobolectricTestRunner::class)
class DeviceRun {
    @Test
    fun run() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val sensors = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE)
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION)
        shadowOf(sensors).addSensor(gyroscope)
        shadowOf(sensors).addSensor(accelerometer)

        val intent = Intent(context, MainActivity::class.java)
            .putExtra("host", System.getProperty("host"))
            .putExtra("port", System.getProperty("port").toInt())
        ActivityScenario.launch<MainActivity>(intent).use {
            val mainLooper = shadowOf(Looper.getMainLooper())
            for (tick in 0 until 250) {
                // Each tick stands for 16 ms, so 250 ticks cover 4 s, about 2.7 periods of the 1.5
                // s sway. At tick 23, t = 0.368 and sway ≈ 1, which gives a z rate of 0.4 and a y
                // acceleration of 0.2.
                val t = tick * 0.016f
                val sway = sin(2 * PI.toFloat() * t / 1.5f)
                for ((sensor, values) in listOf(gyroscope to floatArrayOf(0f, 0f, 0.4f * sway),
                        accelerometer to floatArrayOf(0f, 0.2f * sway, 0f))) {
                    shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                        .setSensor(sensor).setValues(values).setTimestamp(System.nanoTime()).build())
                }
                // idleFor moves Robolectric's main-looper clock so queued UI work and frames run.
                // The sleep lets the same time pass in real time for the socket and I/O threads.
                mainLooper.idleFor(Duration.ofMillis(16))
                Thread.sleep(16)
            }
            assertTrue("not connected to the receiver", ConnectionManager.isConnected().value)
        }
    }
}
