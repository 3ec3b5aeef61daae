/*
 * Stand-in for the update SDK, whose server can't be had here. update() answers the listener
 * later on the main thread: status 1 (no update), unless setLatestVersion has been given a version
 * newer than the app's, then status 0 with that version. Only a test's own call sets it.
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static UmengUpdateListener listener = null;
	private static boolean autoPopup = true;
	private static boolean onlyWifi = true;
	private static String latestVersion = null;

	public static void setLatestVersion(String version) {
		latestVersion = version;
	}

	public static void setUpdateAutoPopup(boolean popup) {
		autoPopup = popup;
	}

	/**
	 * Kept but never read in this stub, so update() answers on any network; the SDK skips the
	 * check off Wi-Fi while this is true.
	 */
	public static void setUpdateOnlyWifi(boolean wifi) {
		onlyWifi = wifi;
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void update(final Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String offered = latestVersion;
				boolean newer = offered != null && compareVersions(offered, appVersion(context)) > 0;
				UpdateResponse response = newer ? new UpdateResponse(offered) : null;
				// Only 0 and 1 occur here; the SDK can also answer 2 (no Wi-Fi) or 3 (timeout).
				if (listener != null)
					listener.onUpdateReturned(newer ? 0 : 1, response);
				else if (newer && autoPopup)
					showUpdateDialog(context, response);
			}
		});
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
		if (response == null)
			return;
		new AlertDialog.Builder(context)
				.setTitle("发现新版本")
				.setMessage("最新版本：" + response.version)
				.setPositiveButton("确定", null)
				.show();
	}

	private static String appVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "0";
		}
	}

	/** Compares dotted versions number by number: 1.10 is newer than 1.9. */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = (b == null ? "0" : b).split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? parseNumber(x[i]) : 0;
			int q = i < y.length ? parseNumber(y[i]) : 0;
			if (p != q)
				return p < q ? -1 : 1;
		}
		return 0;
	}

	private static int parseNumber(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
