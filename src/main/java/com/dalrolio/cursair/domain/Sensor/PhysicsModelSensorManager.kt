/*
 * Turns gyroscope yaw rate and linear acceleration into cursor offsets and sends them as JSON
 * through ConnectionManager. Sensor callbacks update currentDx directly from smoothed,
 * drift-corrected rotation, and store filtered acceleration in latestAccY. A coroutine loop
 * integrates latestAccY into a velocity with friction, derives currentDy, and sends both offsets
 * about every 16 ms. Each sensor's drift is recalibrated from buffered samples whose variance is
 * low enough. startStreaming resets all state and registers the listeners, and stopStreaming
 * cancels the loop and unregisters them.
 */
package com.dalrolio.cursair.domain.Sensor

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.util.Log

import com.dalrolio.cursair.domain.ConnectionManager

import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.sign

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import org.json.JSONObject

class PhysicsModelSensorManager(
    context: Context,
    private val coroutineScope: CoroutineScope,
) : SensorEventListener {

    // ── Sensors ───────────────────────────────────────────────────────────────
    private val sensorMgr   = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    /**
     * getDefaultSensor returns null on devices without the sensor, and startStreaming refuses to
     * start in that case.
     */
    private val gyroSensor  = sensorMgr.getDefaultSensor(Sensor.TYPE_GYROSCOPE)
    private val linAccSensor = sensorMgr.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION)

    /**
     * Guards against registering the same listener twice.
     */
    private var sensorsRegistered = false

    // ── Coroutine-owned state ─────────────────────────────────────────────────
    private var streamJob: Job? = null

    /**
     * Starts streaming movement packets over the connection.
     */
    fun startStreaming() {
        // A running loop is left alone, so repeated calls neither reset state mid-stream nor
        // launch a second loop.
        if (streamJob?.isActive == true) return

        if (gyroSensor == null || linAccSensor == null) {
            Log.e("CursAir", "Required sensors unavailable.")
            return
        }

        // Clears drift, velocity and buffers so that a restart does not carry stale motion over.
        resetState()

        if (!sensorsRegistered) {
            sensorMgr.registerListener(this, gyroSensor, SensorManager.SENSOR_DELAY_GAME)
            sensorMgr.registerListener(this, linAccSensor, SensorManager.SENSOR_DELAY_GAME)
            sensorsRegistered = true
        }

        // Each iteration runs one physics step, reads both offsets, sends them and then waits;
        // only cancelling the job ends the loop.
        streamJob = coroutineScope.launch {
            while (isActive) {
                physicsTick()
                val (dx, dy) = currentDx to currentDy

                try {
                    ConnectionManager.sendMessage(movementToJson(dx, dy))
                } catch (e: Exception) {
                    Log.e("CursAir", "Socket error", e)
                }

                delay(PACKET_INTERVAL_MS)
            }
        }
    }

    /**
     * Cleans up active sensor listeners and cancels the background loop.
     */
    fun stopStreaming() {
        streamJob?.cancel()
        streamJob = null

        if (sensorsRegistered) {
            sensorMgr.unregisterListener(this)
            sensorsRegistered = false
        }
    }

    override fun onSensorChanged(event: SensorEvent) {
        when (event.sensor.type) {
            // values[2] is the rotation rate about the z axis in rad/s, and values[1] is the
            // acceleration along the y axis in m/s².
            Sensor.TYPE_GYROSCOPE            -> handleGyro(event.values[2])
            Sensor.TYPE_LINEAR_ACCELERATION  -> handleLinAcc(event.values[1])
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    // ── Physics Processing ───────────────────────────────────────────────────

    private fun physicsTick() {
        // Reads the volatile field once, so every decision in this tick uses the same sample.
        val accel = latestAccY
        velY += accel * DT

        // handleLinAcc zeroes values inside the deadzone, so any nonzero value counts as real
        // acceleration.
        val isAccelerating = abs(accel) > 0f
        // Strong friction only applies while coasting without acceleration
        val wrongWay   = velY != 0f && sign(accel) != sign(velY) && !isAccelerating
        val friction   = when {
            wrongWay  -> BRAKE_FRICTION
            !isAccelerating -> PASSIVE_FRICTION
            else       -> 1.0f
        }
        velY *= friction
        // For example, 0.0011 × 0.9 = 0.00099 is below V_SNAP, so it becomes 0 instead of decaying
        // forever.
        if (!isAccelerating && abs(velY) < V_SNAP) velY = 0f

        // toInt truncates toward zero. A velY of 0.016 gives -19, and any |velY| below 1/1200
        // gives 0.
        currentDy = (-velY * ACC_SENSITIVITY).toInt()
    }

    private fun handleGyro(raw: Float) {
        yawBuf.add(raw)

        // Every 100 samples, a batch that is still enough sets the drift to the batch mean. The
        // buffer is cleared either way.
        if (yawBuf.size >= GYRO_CAL_SAMPLES) {
            if (variance(yawBuf) < GYRO_CAL_MAX_VAR) {
                yawDrift = yawBuf.average().toFloat()
            }
            yawBuf.clear()
        }

        val corrected = raw - yawDrift
        // Exponential smoothing, so each new reading contributes 20%.
        smoothYaw = GYRO_ALPHA * corrected + (1f - GYRO_ALPHA) * smoothYaw

        // For example, smoothYaw 0.1 gives 0.1^1.7 ≈ 0.02, then × 900 ≈ 17.96, which truncates to
        // -17.
        currentDx = (-signPow(smoothYaw, GYRO_RESPONSE_POW) * GYRO_SENSITIVITY).toInt()
    }

    private fun handleLinAcc(raw: Float) {
        accBuf.add(raw)

        if (accBuf.size >= ACC_CAL_SAMPLES) {
            // Recalibration also requires near-zero velocity, so acceleration during motion is not
            // absorbed as drift.
            if (variance(accBuf) < ACC_CAL_MAX_VAR && abs(velY) < V_SNAP) {
                accDriftY = accBuf.average().toFloat()
            }
            accBuf.clear()
        }

        val corrected = raw - accDriftY
        // For example, a corrected value of 0.04 is treated as 0.
        latestAccY = if (abs(corrected) > DEADZONE) corrected else 0f
    }

    private fun resetState() {
        smoothYaw = 0f; yawDrift = 0f; yawBuf.clear()
        velY = 0f; currentDy = 0; accDriftY = 0f; accBuf.clear()
        currentDx = 0; latestAccY = 0f
    }

    // ── Networking ───────────────────────────────────────────────────────────

    private fun movementToJson(dx: Int, dy: Int): String =
        JSONObject().apply {
            // Produces {"event":"stream","dx":…,"dy":…}.
            put("event", "stream")
            put("dx",    dx)
            put("dy",    dy)
        }.toString()

    // ── Math utilities ────────────────────────────────────────────────────────

    private fun signPow(x: Float, p: Float): Float =
        sign(x) * abs(x).pow(p)

    private fun variance(buf: List<Float>): Float {
        // Population variance, dividing by n; fewer than two samples gives 0.
        if (buf.size < 2) return 0f
        val mean = buf.average().toFloat()
        return buf.map { (it - mean).pow(2) }.average().toFloat()
    }

    // ── Private state ─────────────────────────────────────────────────────────

    private var smoothYaw   = 0f
    private var yawDrift    = 0f
    private val yawBuf      = mutableListOf<Float>()

    private var velY        = 0f
    private var accDriftY   = 0f
    private val accBuf      = mutableListOf<Float>()
    /**
     * Written on the sensor callback thread and read by the coroutine loop.
     */
    @Volatile private var latestAccY  = 0f

    @Volatile private var currentDx = 0
    @Volatile private var currentDy = 0

    companion object {
        // ── Timing ───────────────────────────────────────────────────────────────
        private const val DT = 0.016f // 16ms in seconds (~60Hz)
        private const val PACKET_INTERVAL_MS = 16L // matches DT

        // ── Gyro / yaw ───────────────────────────────────────────────────────────
        private const val GYRO_ALPHA = 0.2f
        /**
         * An exponent above 1 damps small rotations more than large ones.
         */
        private const val GYRO_RESPONSE_POW = 1.7f
        private const val GYRO_SENSITIVITY = 900f
        private const val GYRO_CAL_SAMPLES = 100
        /**
         * Calibration accepts only near-motionless batches.
         */
        private const val GYRO_CAL_MAX_VAR = 0.000010f

        // ── Accelerometer / vertical ──────────────────────────────────────────────
        private const val ACC_SENSITIVITY = 1200f
        private const val DEADZONE = 0.05f
        /**
         * Applied each tick while coasting with nonzero velocity.
         */
        private const val BRAKE_FRICTION = 0.90f
        private const val PASSIVE_FRICTION = 0.99f
        private const val V_SNAP = 0.001f
        private const val ACC_CAL_SAMPLES = 150
        /**
         * Calibration accepts only batches with little spread.
         */
        private const val ACC_CAL_MAX_VAR = 0.001f
    }
}
