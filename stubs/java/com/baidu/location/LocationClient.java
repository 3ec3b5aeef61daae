/*
 * Stand-in for the location SDK's client. A fix comes from Android's LocationManager: the last
 * known GPS location (type 61), else the last known network location (type 161), else type 62.
 * start() gives a fix now and then one every scan span while the span is non-zero.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started = false;

	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			if (!started)
				return;
			deliver(false);
			if (option.getScanSpan() > 0)
				handler.postDelayed(this, option.getScanSpan());
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started)
			return;
		started = true;
		// The first fix reaches listeners at once, inside start() on the caller's thread, where
		// the SDK delivers it later from its service.
		scan.run();
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(scan);
	}

	/**
	 * Always 0, and delivers even before start(), while the SDK returns a non-zero code when its
	 * service is not started.
	 */
	public int requestLocation() {
		deliver(false);
		return 0;
	}

	public int requestOfflineLocation() {
		deliver(false);
		return 0;
	}

	public int requestPoi() {
		deliver(true);
		return 0;
	}

	private void deliver(boolean poi) {
		BDLocation fix = fix();
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			if (poi)
				listener.onReceivePoi(fix);
			else
				listener.onReceiveLocation(fix);
		}
	}

	private BDLocation fix() {
		BDLocation fix = new BDLocation();
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location location = lastKnown(manager, LocationManager.GPS_PROVIDER);
		fix.locType = 61;
		if (location == null) {
			location = lastKnown(manager, LocationManager.NETWORK_PROVIDER);
			fix.locType = 161;
		}
		if (location == null) {
			fix.locType = 62;
			return fix;
		}
		fix.latitude = location.getLatitude();
		fix.longitude = location.getLongitude();
		fix.altitude = location.getAltitude();
		fix.radius = location.getAccuracy();
		fix.speed = location.getSpeed();
		fix.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(location.getTime()));
		return fix;
	}

	private static Location lastKnown(LocationManager manager, String provider) {
		try {
			return manager.getLastKnownLocation(provider);
		} catch (SecurityException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
