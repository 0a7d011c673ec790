package com.tortavik.lens.helpers

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlin.math.acos
import kotlin.math.sqrt

/**
 * Tilt of the device while a photo is taken, from the accelerometer: the angle in degrees between
 * the screen's normal and gravity (0 = lying flat facing up, 90 = upright). Stays 0 where there is
 * no accelerometer or no reading arrived yet.
 */
class DeviceAngleHelper(context: Context) : SensorEventListener {

    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager

    var angle: Float = 0f
        private set

    fun startListening() {
        sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)?.let {
            // Does nothing without an accelerometer, so angle stays 0.
            sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_UI)
        }
    }

    fun stopListening() {
        sensorManager?.unregisterListener(this)
    }

    override fun onSensorChanged(event: SensorEvent?) {
        val values = event?.values ?: return
        // About 9.81 at rest.
        val norm = sqrt(values[0] * values[0] + values[1] * values[1] + values[2] * values[2])
        if (norm > 0f) {
            // The clamp keeps rounding past ±1 from making acos return NaN. Readings (0, 0, 9.81)
            // give 0°, (0, 9.81, 0) give 90°, and face down gives 180°.
            angle = Math.toDegrees(acos((values[2] / norm).coerceIn(-1f, 1f).toDouble())).toFloat()
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }
}
