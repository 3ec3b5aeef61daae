/*
 * Static helpers that play Android's part for the Robolectric tests. They build the launcher
 * activity and then drain the activity and service starts that the shadow application recorded.
 * They run due main-thread work and poll, with a timeout, for results from the app's background
 * threads. They also reset the location service's static state. startToMenu chains launch,
 * waitUntil and launchNext into a user's path to the menu.
 */
package net.torverex.android.library.guide;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenmeto.jni.vsapi;

import net.torverex.android.library.guide.activity.GuideActivity;
import net.torverex.android.library.guide.activity.GuideView;
import net.torverex.android.library.guide.activity.LibService;
import net.torverex.android.library.guide.activity.MenuActivity;
import net.torverex.android.library.guide.service.service;
import net.torverex.android.library.guide.util.MyLocation;

import java.lang.reflect.Field;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Does Android's part for the tests: Robolectric records the activities and services that the app
 * starts, and this class launches them, lets the main thread run and waits for the app's threads.
 */
public final class Host {
	/**
	 * Upper bound for each waitUntil, in real milliseconds, since the app's threads run on the
	 * real clock.
	 */
	private static final long TIMEOUT_MS = 20000;

	private Host() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs what is due on the main thread. */
	public static void idle() {
		// Runs only tasks that are due now; delayed ones need the looper's clock advanced, as
		// DiscoverTest does with idleFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main thread run until the condition holds, while the app's threads work. */
	public static void waitUntil(String what, BooleanSupplier condition) {
		// Idles before the first check, then sleeps 20 ms between checks, idling each time so that
		// results posted from background threads reach the main thread.
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		idle();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			idle();
		}
	}

	/** Starts the app as the launcher does: its splash, and the services that it starts. */
	public static GuideView launch() {
		Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		assertNotNull("the manifest has a launcher activity", launcher);
		// setup runs create, start and resume, so the splash starts whatever it starts on launch.
		ActivityController<? extends Activity> splash = Robolectric.buildActivity(activityClass(launcher), launcher).setup();
		// Cleared first, so the list holds only the services of this launch.
		services.clear();
		runStartedServices();
		return (GuideView) splash.get();
	}

	/** The services that runStartedServices started, in order. */
	public static final List<ServiceController<? extends Service>> services = new ArrayList<ServiceController<? extends Service>>();

	/** Starts each service that the app asked for, as Android would. */
	public static void runStartedServices() {
		Intent intent;
		// Each call takes one recorded start; a service that starts another during create adds to
		// the queue, and this loop picks that one up too.
		while ((intent = shadowOf(app()).getNextStartedService()) != null)
			services.add(startService(intent));
	}

	@SuppressWarnings("unchecked")
	public static ServiceController<? extends Service> startService(Intent intent) {
		try {
			// Needs an explicit intent, since the class is taken from its component name.
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			// Calls onCreate, then onStartCommand with flags 0 and start id 1.
			return Robolectric.buildService(cls, intent).create().startCommand(0, 1);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Launches the activity that the app started last, and returns it shown. */
	public static Activity launchNext() {
		// Takes the recorded intent off the queue, so a second call sees the next one or fails.
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertNotNull("an activity was started", intent);
		return Robolectric.buildActivity(activityClass(intent), intent).setup().get();
	}

	/** The next activity that the app asked for, if it is of that class, else a failure. */
	public static Intent nextStarted(Class<?> cls) {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertNotNull("an activity was started", intent);
		// The intent is consumed even when the class does not match.
		if (!cls.getName().equals(intent.getComponent().getClassName()))
			fail("started " + intent.getComponent().getClassName() + ", not " + cls.getName());
		return intent;
	}

	/**
	 * Starts the library the way LibService does, and waits for its new session. Returns the
	 * service.
	 */
	public static Service startLibrary() {
		// The old session is remembered so that one left by an earlier test cannot satisfy the
		// wait.
		final String before = vsapi.sSession;
		Service service = Robolectric.buildService(LibService.class).create().get();
		waitUntil("a new vsapi session", () -> !TextUtils.isEmpty(vsapi.sSession) && !vsapi.sSession.equals(before));
		return service;
	}

	/**
	 * The tests share one process: this gives the location service the state of a new process,
	 * where no fix has come yet.
	 */
	public static void newProcess() {
		try {
			// loc is a private static field, so it is reset through reflection.
			Field loc = service.class.getDeclaredField("loc");
			loc.setAccessible(true);
			loc.setInt(null, 0);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		// Fresh objects hold MyLocation's default coordinates.
		service.myLocation = new MyLocation();
		service.realLocation = new MyLocation();
		service.isstop = false;
	}

	/** A user's way to the menu: splash, the guide on the first run, then the menu. */
	public static MenuActivity startToMenu() {
		final GuideView splash = launch();
		// The splash finishes itself when it hands on; launchNext then builds the activity it
		// started.
		waitUntil("the splash to hand on", splash::isFinishing);
		Activity next = launchNext();
		// On a first run the guide comes between the splash and the menu; its guide_end button
		// stores the flag and starts the menu.
		if (next instanceof GuideActivity) {
			next.findViewById(R.id.guide_end).performClick();
			next = launchNext();
		}
		idle();
		return (MenuActivity) next;
	}

	/** The activity embedded in the menu under that id. */
	public static Activity embedded(MenuActivity menu, String id) {
		return menu.getLocalActivityManager().getActivity(id);
	}

	public static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The last shown dialog of that class. */
	@SuppressWarnings("unchecked")
	public static <T extends Dialog> T shownDialog(Class<T> cls) {
		T found = null;
		// Keeps the last match, so the newest dialog of that class wins.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (cls.isInstance(dialog))
				found = (T) dialog;
		assertNotNull("a " + cls.getSimpleName() + " was shown", found);
		return found;
	}

	/** The class names of the services that the app asked to start since the last call. */
	public static List<String> startedServices() {
		List<String> names = new ArrayList<String>();
		Intent intent;
		// Takes the intents off the queue, so a later runStartedServices will not start these
		// services.
		while ((intent = shadowOf(app()).getNextStartedService()) != null)
			names.add(intent.getComponent().getClassName());
		return names;
	}

	/** The visible texts under a view, in order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collectTexts(view, texts);
		return texts;
	}

	private static void collectTexts(View view, List<String> texts) {
		// A hidden or gone view is skipped with all its children; empty TextViews add nothing, and
		// buttons count, because they are TextViews.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				collectTexts(group.getChildAt(i), texts);
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
