/*
 * Returns service.myLocation rather than bdLocation's snapshot; the static bdLocation field starts
 * null.
 */
package net.torverex.android.library.guide.util;

import net.torverex.android.library.guide.service.service;

public class LocationUtil {
	
	public static BaiDuLocation bdLocation = null;

	public static MyLocation getMyLocation() {
		return service.myLocation;
	}
	
}
