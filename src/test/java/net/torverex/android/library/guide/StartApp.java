/*
 * Walks the launch path end to end. It launches the splash and waits for it to finish, opens the
 * first-run guide, ends it to reach the menu, and then switches to the zone list and Discover
 * tabs. Each step waits on a visible condition because loading runs off the main thread. show()
 * then prints the screen's texts, and draw() renders the decor view to a PNG under target.
 */
package net.torverex.android.library.guide;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import net.torverex.android.library.guide.activity.GuideView;
import net.torverex.android.library.guide.activity.MenuActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (mvn test -Dtest=StartApp): starts the app from the launcher's intent with the
 * catalogue of stubs/vsapi and goes as a new user would, from the splash through the first-run
 * guide to the menu and its tabs. It prints each screen's visible texts and draws the menu to
 * target/menu.png. It draws for real, in a sandbox of its own, so it runs alone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws IOException {
		GuideView splash = Host.launch();
		show("splash", splash);
		// The guide is launched only after the splash finishes, because launchNext takes the
		// intent the splash started.
		Host.waitUntil("the library to start", splash::isFinishing);
		Activity guide = Host.launchNext();
		show("first-run guide", guide);
		guide.findViewById(R.id.guide_end).performClick();
		MenuActivity menu = (MenuActivity) Host.launchNext();
		Host.idle();
		show("menu: my guide list", menu);
		draw(menu, "target/menu.png");

		menu.findViewById(R.id.btn_main_menu_zonelist).performClick();
		final ListView zones = (ListView) Host.embedded(menu, "ZoneListActivity").findViewById(R.id.pinnedSectionListView);
		Host.waitUntil("the zone list", () -> zones.getAdapter() != null);
		show("menu: zone list", menu);
		draw(menu, "target/zonelist.png");

		menu.findViewById(R.id.btn_main_menu_search).performClick();
		// Discover is itself an ActivityGroup, so the nearby list sits one level deeper, inside
		// its "guide" activity.
		final ListView nearby = (ListView) ((android.app.ActivityGroup) Host.embedded(menu, "DiscoverActivity"))
				.getLocalActivityManager().getActivity("guide").findViewById(R.id.nearby_guider_listView);
		Host.waitUntil("the nearby zones", () -> nearby.getAdapter() != null);
		show("menu: discover", menu);
		draw(menu, "target/discover.png");
	}

	/**
	 * Idling first applies pending posts and layout, so the printed texts match what is on screen.
	 */
	private static void show(String screen, Activity activity) {
		Host.idle();
		System.out.println("== " + screen + " ==");
		System.out.println(String.join(" | ", Host.texts(activity.getWindow().getDecorView())));
	}

	private static void draw(Activity activity, String path) throws IOException {
		Host.idle();
		View screen = activity.getWindow().getDecorView();
		// The decor view has to be laid out first, since a zero width or height makes createBitmap
		// throw IllegalArgumentException. The fixed 360x640dp xhdpi configuration gives a 720x1280
		// bitmap.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(path)) {
			// PNG is lossless, so the quality value of 100 has no effect. try-with-resources
			// closes the file even if compress throws.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("drew " + path);
	}
}
