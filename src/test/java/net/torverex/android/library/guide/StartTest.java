/*
 * Covers the app's lifecycle as a user meets it. The splash starts the library service and hands
 * off to the first-run guide, or straight to the menu once the guide has been seen. The menu
 * embeds one tab screen at a time and recolours its tabs. Back opens an exit dialog that can stop
 * everything, and a missing network shows a dialog that closes the app. The service restarts
 * itself unless it was told to stop. vsapi and service hold static state, so a test that changes
 * service.isstop sets it back before returning.
 */
package net.torverex.android.library.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmeto.jni.vsapi;

import net.torverex.android.library.guide.activity.DiscoverActivity;
import net.torverex.android.library.guide.activity.GuideActivity;
import net.torverex.android.library.guide.activity.GuideListActivity;
import net.torverex.android.library.guide.activity.GuideView;
import net.torverex.android.library.guide.activity.MenuActivity;
import net.torverex.android.library.guide.activity.ZoneListActivity;
import net.torverex.android.library.guide.service.service;
import net.torverex.android.library.guide.widget.ExitDialog;
import net.torverex.android.library.guide.widget.NoNetWorkDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashStartsTheLibraryThenTheGuideOnTheFirstRunAndTheMenuLater() {
		GuideView splash = Host.launch();
		assertEquals("©guideapp.example", ((TextView) splash.findViewById(R.id.logo_version)).getText().toString());
		// The first service the launch started must be the app's service class.
		assertEquals(service.class, Host.services.get(0).get().getClass());
		Host.waitUntil("the splash to hand on", splash::isFinishing);
		// A non-empty session shows that the library was running before the splash handed on.
		assertFalse(TextUtils.isEmpty(vsapi.sSession));

		GuideActivity guide = (GuideActivity) Host.launchNext();
		guide.findViewById(R.id.guide_end).performClick();
		assertTrue(guide.isFinishing());
		Host.nextStarted(MenuActivity.class);
		// Ending the guide stores isFirstIn false in first_pref, and that sends the second launch
		// straight to the menu.
		assertFalse(Host.app().getSharedPreferences("first_pref", Context.MODE_PRIVATE).getBoolean("isFirstIn", true));

		GuideView again = Host.launch();
		Host.waitUntil("the splash to hand on", again::isFinishing);
		Host.nextStarted(MenuActivity.class);
	}

	@Test
	public void tabsEmbedTheirScreensAndShowTheChosenOneSelected() {
		MenuActivity menu = Host.startToMenu();
		assertTrue(Host.embedded(menu, "guide") instanceof GuideListActivity);
		View guideTab = menu.findViewById(R.id.btn_main_menu_guide);
		View zoneTab = menu.findViewById(R.id.btn_main_menu_zonelist);
		// At start the guide tab shows the selected colours and the daoyou_icon2 drawable.
		assertTabLook(guideTab, R.color.color_mainmenu_bg_sel, R.color.color_mainmenu_text_sel, R.drawable.daoyou_icon2);

		zoneTab.performClick();
		Host.idle();
		assertTrue(Host.embedded(menu, "ZoneListActivity") instanceof ZoneListActivity);
		// Switching tabs replaces the single child of mainWorkView with the zone list's decor
		// view.
		assertShown(menu, Host.embedded(menu, "ZoneListActivity").getWindow().getDecorView());
		assertTabLook(zoneTab, R.color.color_mainmenu_bg_sel, R.color.color_mainmenu_text_sel, R.drawable.jingquqingdan_icon2);
		assertTabLook(guideTab, R.color.color_mainmenu_bg_unsel, R.color.color_mainmenu_text_unsel, R.drawable.daoyou_icon1);

		View discoverTab = menu.findViewById(R.id.btn_main_menu_search);
		discoverTab.performClick();
		Host.idle();
		assertTrue(Host.embedded(menu, "DiscoverActivity") instanceof DiscoverActivity);
		assertTabLook(discoverTab, R.color.color_mainmenu_bg_sel, R.color.color_mainmenu_text_sel, R.drawable.faxian_icon2);
		assertTabLook(zoneTab, R.color.color_mainmenu_bg_unsel, R.color.color_mainmenu_text_unsel, R.drawable.jingquqingdan_icon1);
	}

	/**
	 * Exactly one child must be attached, and it must be the same instance as the screen, not an
	 * equal copy.
	 */
	private static void assertShown(MenuActivity menu, View screen) {
		FrameLayout work = (FrameLayout) menu.findViewById(R.id.mainWorkView);
		assertEquals(1, work.getChildCount());
		assertSame(screen, work.getChildAt(0));
	}

	/**
	 * The background is cast to ColorDrawable, so a tab drawn with another drawable type fails
	 * with ClassCastException. The icon is compared by the resource id it was created from, not by
	 * its pixels.
	 */
	private static void assertTabLook(View tab, int background, int text, int icon) {
		int expectedBackground = Host.app().getResources().getColor(background);
		assertEquals(expectedBackground, ((ColorDrawable) tab.getBackground()).getColor());
		assertEquals(Host.app().getResources().getColor(text), ((TextView) tab.findViewById(R.id.textView1)).getCurrentTextColor());
		assertEquals(icon, shadowOf(((ImageView) tab.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void backOpensTheExitDialogWhoseCancelKeepsTheAppAndConfirmStopsIt() {
		MenuActivity menu = Host.startToMenu();
		// The running service is kept so the test can destroy it itself after the stop.
		ServiceController<?> running = Host.services.get(0);
		pressBack(menu);
		Dialog exit = Host.shownDialog(ExitDialog.class);
		exit.findViewById(R.id.btn_cancel).performClick();
		assertFalse(exit.isShowing());
		assertFalse(menu.isFinishing());

		// Cancel only dismissed the dialog, so a second back press must show the exit dialog
		// again.
		pressBack(menu);
		Dialog again = Host.shownDialog(ExitDialog.class);
		assertTrue(again.isShowing());
		again.findViewById(R.id.btn_confirm).performClick();
		assertTrue(menu.isFinishing());
		// The library stops asynchronously after confirm, so the test waits for the session to
		// clear.
		Host.waitUntil("the library to stop", () -> vsapi.sSession == null);
		Intent stopped = shadowOf(Host.app()).getNextStoppedService();
		assertEquals(service.class.getName(), stopped.getComponent().getClassName());
		assertTrue(service.isstop);
		// With isstop true, destroying the service must not start it again, unlike the restart
		// test below.
		running.destroy();
		assertFalse(Host.startedServices().contains(service.class.getName()));
		// A latitude stays stored after the library has stopped.
		assertNotNull(vsapi.getString(null, "latitude", null));
		// isstop is static, so it is reset for the tests that follow.
		service.isstop = false;
	}

	private static void pressBack(MenuActivity menu) {
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.idle();
	}

	@Test
	public void withoutANetworkTheMenuShowsTheDialogAndEitherButtonClosesTheApp() {
		ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the menu show NoNetWorkDialog instead of loading.
		shadowOf(cm).setActiveNetworkInfo(null);
		MenuActivity menu = Host.startToMenu();
		Dialog dialog = Host.shownDialog(NoNetWorkDialog.class);
		dialog.findViewById(R.id.btn_confirm).performClick();
		assertTrue(menu.isFinishing());

		// A second menu, built with no launch intent, shows that the cancel button also closes the
		// app.
		MenuActivity second = Robolectric.buildActivity(MenuActivity.class).setup().get();
		Host.shownDialog(NoNetWorkDialog.class).findViewById(R.id.btn_cancel).performClick();
		assertTrue(second.isFinishing());
	}

	@Test
	public void serviceDestroyedWithoutStopRestartsAndLibServiceAloneStartsTheLibrary() {
		Intent intent = new Intent(Host.app(), service.class);
		ServiceController<?> running = Host.startService(intent);
		Host.startedServices();
		running.destroy();
		// With isstop left false, destroying the service starts it again.
		assertTrue(Host.startedServices().contains(service.class.getName()));

		// After an explicit stop, startLibrary alone brings back a session, with no splash or
		// service involved.
		vsapi.stop();
		assertNull(vsapi.sSession);
		Host.startLibrary();
		assertFalse(TextUtils.isEmpty(vsapi.sSession));
	}
}
