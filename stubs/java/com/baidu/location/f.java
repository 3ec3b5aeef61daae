/*
 * Stand-in for the location SDK's background service, which the app binds. It holds nothing:
 * fixes come from LocationClient.
 */
package com.baidu.location;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class f extends Service {
	private final IBinder binder = new Binder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
