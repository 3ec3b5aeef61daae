/*
 * Makes embedded activities and activity groups find the parent that LocalActivityManager
 * attached, by reading the framework's own field when Robolectric has none.
 */
package net.torverex.android.library.guide;

import android.app.Activity;
import android.app.ActivityGroup;

import java.lang.reflect.Field;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * Robolectric's Activity answers getParent() from a field of its own, which stays null for an
 * activity that a LocalActivityManager embeds: this answers with the parent that Android gave the
 * activity, as on a device.
 */
@Implements(Activity.class)
public class ShadowEmbeddedActivity extends ShadowActivity {
	@RealObject
	private Activity activity;

	@Implementation
	@Override
	protected Activity getParent() {
		// A parent known to Robolectric wins. The mParent field is read by reflection only when
		// that parent is null.
		Activity parent = super.getParent();
		if (parent != null)
			return parent;
		try {
			Field field = Activity.class.getDeclaredField("mParent");
			field.setAccessible(true);
			return (Activity) field.get(activity);
		} catch (ReflectiveOperationException e) {
			// A failure to read the field ends the test with an AssertionError rather than handing
			// back a null parent.
			throw new AssertionError(e);
		}
	}

	/** The same for activity groups, which Robolectric shadows apart. */
	@Implements(ActivityGroup.class)
	public static class Group extends ShadowEmbeddedActivity {
	}
}
