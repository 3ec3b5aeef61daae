/*
 * Answers every intent as not an SDK sandbox activity intent, so LocalActivityManager goes ahead
 * and starts embedded activities.
 */
package net.torverex.android.library.guide;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric's package manager does not answer getSdkSandboxPackageName, which
 * LocalActivityManager asks through this class on SDK 35: no intent of this app is for the SDK
 * sandbox, so embedded activities start.
 */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	/**
	 * The context and intent are never examined, so every caller gets false.
	 */
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
