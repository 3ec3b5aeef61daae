/*
 * Picks a base folder for app data, preferring external storage.
 */
package com.fenmeto.util;

import android.content.Context;
import android.os.Environment;

public class Misc
{
	/**
	 * The external storage path while it is mounted, else the app's own files folder.
	 */
	public static String getStoragePath(Context context)
	{
		// A read-only mount reports a different state, so it also falls back to the files folder.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			return Environment.getExternalStorageDirectory().getPath();
		}
		return context.getFilesDir().getPath();
	}
}
