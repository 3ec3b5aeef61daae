/*
 * Static helpers for the native session check and for finding, launching and installing other apps
 * through the package manager.
 */
package net.torverex.android.library.guide.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.fenmeto.jni.vsapi;

import java.io.File;

public class AppUtils {

	/**
	 * True while the native library has no session; callers then load nothing. The activity may
	 * be null.
	 */
	public static boolean isAppDead(Activity activity) {
		// Reads only the static session string; null and empty both count as no session.
		return TextUtils.isEmpty(vsapi.sSession);
	}

	/**
	 * 判断应用是否已安装
	 */
	public static boolean isInstalledApp(Context context, String packageName) {
		if (TextUtils.isEmpty(packageName))
			return false;
		try {
			// Flag 0 asks for no extra details; the call throws NameNotFoundException when the
			// package is absent.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 启动已安装的应用
	 */
	public static void startApp(Context context, String packageName) {
		// The launch intent is null when the package is not installed or has no launcher activity,
		// and the call then does nothing.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			// NEW_TASK is required when the context is not an activity, such as a service or the
			// application.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * 安装apk文件
	 */
	public static void installApp(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The package-archive MIME type routes the file URI to the system installer.
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
