/*
 * Listens to the default accelerometer and calls onShake when the acceleration magnitude passes a
 * threshold, at most once per second. The constructor looks up the sensor manager and the
 * accelerometer. If either one is missing, register and unregister return without doing anything.
 */
package com.lornetra.ShakeDetector

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlin.math.sqrt

class ShakeSensor(
    context: Context,
    private val onShake: () -> Unit
) : SensorEventListener {

    private var sensorManager: SensorManager? = null
    private var accelerometer: Sensor? = null
    /**
     * Millisecond time of the last reported shake; it starts at zero, so the first shake passes
     * the one-second check.
     */
    private var lastShakeTime = 0L

    init {
        try {
            sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
            accelerometer = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        } catch (e: Exception) {
        }
    }

    fun register() {
        try {
            val sm = sensorManager ?: return
            val acc = accelerometer ?: return
            sm.registerListener(
                this,
                acc,
                SensorManager.SENSOR_DELAY_NORMAL
            )
        } catch (e: Exception) {
        }
    }

    fun unregister() {
        try {
            val sm = sensorManager ?: return
            val acc = accelerometer ?: return
            sm.unregisterListener(this)
        } catch (e: Exception) {
        }
    }

    override fun onSensorChanged(event: SensorEvent) {
        try {
            val gX = event.values[0] / SensorManager.GRAVITY_EARTH
            val gY = event.values[1] / SensorManager.GRAVITY_EARTH
            val gZ = event.values[2] / SensorManager.GRAVITY_EARTH

            // This is the magnitude in units of g, about 1 at rest. For example, axes of 2, 2 and
            // 1 g give sqrt(9) = 3, which passes the 2.7 threshold.
            val gForce = sqrt((gX * gX + gY * gY + gZ * gZ).toDouble())
            if (gForce > 2.7f) {
                val now = System.currentTimeMillis()
                // Readings within 1000 ms of the last reported shake are dropped, so one burst of
                // motion fires once.
                if (now - lastShakeTime < 1000) return
                lastShakeTime = now
                onShake()
            }
        } catch (e: Exception) {
        }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
}
