/*
 * Forwards accelerometer readings to native code and adjusts the axes for screen orientation.
 * enable registers this listener at game rate, and disable unregisters it. Both do nothing while
 * the sensor manager is null.
 */
package com.lanveria.lordland.fb;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class AppAccelerometer implements SensorEventListener {
	private static final String TAG = "AppAccelerometer";

	private SensorManager mSensorManager;
	private Sensor mAccelerometer;
	private Context mContext;

	/**
	 * The sensor manager and sensor start as null, so enable and disable stay no-ops until they
	 * are assigned.
	 */
	public AppAccelerometer(Context ctx) {
		this.mContext = ctx;
		this.mSensorManager = null;
		this.mAccelerometer = null;
	}

	public void disable() {
		if (this.mSensorManager != null)
			this.mSensorManager.unregisterListener(this);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Ignores events from every sensor type except the accelerometer.
		if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER)
			return;
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// In landscape the device axes are rotated relative to the screen
		if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Swaps the axes for landscape. For example, device x=1, y=2 becomes x=-2, y=1.
			float tempX = x;
			x = -y;
			y = tempX;
		}
		onSensorChanged(x, y, z, event.timestamp);
	}

	/**
	 * Implemented in a native library, and receives the event timestamp in nanoseconds.
	 */
	private static native void onSensorChanged(float x, float y, float z, long time);

	/**
	 * SENSOR_DELAY_GAME sets the rate at which onSensorChanged fires while registered.
	 */
	public void enable() {
		if (this.mSensorManager != null)
			this.mSensorManager.registerListener(this, this.mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
	}
}
