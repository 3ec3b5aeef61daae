package net.torverex.android.library.guide.service;

import android.content.Context;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.util.Log;

public class Sensor implements SensorListener{
	
	public static String TAG = "Sensor";
	private SensorManager sm = null; 
	private Context mContext;
	/**该设备是否支持AR,true=支持*/
	public static Boolean arSupported = false; 

	/**
	 * The first orientation reading sets arSupported; registering here starts that check.
	 */
	public Sensor(Context context) {
		this.mContext = context;
		sm = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		sm.registerListener(this, SensorManager.SENSOR_ORIENTATION); 
	}
	
	public void onAccuracyChanged(int sensor, int accuracy) {
	}

	public void onSensorChanged(int sensor, float[] values) {
	
		if (sensor == SensorManager.SENSOR_ORIENTATION) {
	
			Log.i(TAG,"设备支持AR");
			arSupported = true;
	
		} 
		// Unregisters after the first callback of any sensor, so arSupported is set at most once
		// here and is never reset.
		sm.unregisterListener(this); };

	// 获得安卓版本
	public static int getAndroidSDKVersion() {
		// Stays 0 if the SDK string is not a number.
		int version = 0;
		try {
				version = Integer.valueOf(android.os.Build.VERSION.SDK);
		} catch (NumberFormatException e) {
				Log.e("e", e.toString());
			}
		return version;
	}
}
