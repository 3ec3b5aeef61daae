/*
 * Robolectric tests of the favorites list in the menu's "guide" tab. The setup stores three
 * favorites in the native library, one of them pinned. The tests then read the rows and use each
 * row's swipe buttons to pin, unpin and delete. Each change is checked against both the list and
 * vsapi.isFavorite, and the list is checked again after restarting the menu. The helpers list and
 * hearts are shared with DiscoverTest.
 */
package net.torverex.android.library.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmeto.jni.vsapi;

import net.torverex.android.library.guide.activity.GuideListActivity;
import net.torverex.android.library.guide.activity.MenuActivity;
import net.torverex.android.library.guide.activity.MoreActivity;
import net.torverex.android.library.guide.activity.ZoneListActivity;
import net.torverex.android.library.guide.dao.FavoriteSManager;
import net.torverex.android.library.guide.widget.CustomHorizontalScrollView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My guide list: the favorite zones, pinned ones first. */
@RunWith(RobolectricTestRunner.class)
public class GuideListTest {

	/** 长城 (17 of 4 users) and 张家界 (70 of 10) are favorites; 黄山 (no ratings) is pinned. */
	@Before
	public void favorites() {
		// The first argument of newFavorite is 1 for a favorite and 2 for a pinned one, as the
		// isFavorite checks below confirm.
		Host.startLibrary();
		FavoriteSManager.newFavorite(1, 5104, 114);
		FavoriteSManager.newFavorite(1, 5110, 114);
		FavoriteSManager.newFavorite(2, 5108, 114);
	}

	static ListView list(MenuActivity menu) {
		final GuideListActivity guides = (GuideListActivity) Host.embedded(menu, "guide");
		final ListView list = (ListView) guides.findViewById(R.id.guide_list_view);
		// Favorites load off the main thread, so the wait lasts until the adapter has items and
		// the rows are laid out.
		Host.waitUntil("the favorites to load", () -> list.getAdapter().getCount() > 0 && list.getChildCount() > 0);
		return list;
	}

	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		// Only laid-out children are read, so all rows must fit on the screen.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			rows.add(text(row, R.id.zone_name) + "|" + text(row, R.id.zone_add) + "|" + hearts(row) + "|" + text(row, R.id.zhiding_text));
		}
		return rows;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The number of earned hearts of a row. */
	static int hearts(View row) {
		ViewGroup pad = (ViewGroup) row.findViewById(R.id.zone_xin_pad);
		int earned = 0;
		for (int i = 0; i < pad.getChildCount(); i++)
			if (shadowOf(((ImageView) pad.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.xin1)
				earned++;
		return earned;
	}

	@Test
	public void listShowsPinnedZonesFirstWithRoundedCappedHeartsAndItsButtonsWork() {
		MenuActivity menu = Host.startToMenu();
		ListView list = list(menu);
		// Hearts come from the average score, rounded down and capped at five: 17/4 = 4.25 gives
		// 4, 70/10 = 7 gives 5, and no ratings give 0. Pinned rows come first and show the unpin
		// label.
		assertEquals(Arrays.asList("黄山|安徽 • 黄山|0|取消置顶", "张家界|湖南 • 张家界|5|置顶", "长城|北京 • 北京|4|置顶"), rows(list));

		Activity guides = Host.embedded(menu, "guide");
		guides.findViewById(R.id.more_button).performClick();
		Host.nextStarted(MoreActivity.class);
		guides.findViewById(R.id.add_button).performClick();
		Host.idle();
		assertTrue(Host.embedded(menu, "ZoneListActivity") instanceof ZoneListActivity);
	}

	@Test
	public void pinUnpinAndDeleteKeepTheListAndTheStoredFavoritesInStep() {
		MenuActivity menu = Host.startToMenu();
		ListView list = list(menu);
		// Pinning the last row moves 长城 to the top; storage then swaps its favorite record for a
		// pinned one, and the wait covers that background write.
		swipeOpen(list, 2).findViewById(R.id.zhiding_btn).performClick();
		Host.idle();
		assertEquals(Arrays.asList("长城|北京 • 北京|4|取消置顶", "黄山|安徽 • 黄山|0|取消置顶", "张家界|湖南 • 张家界|5|置顶"), rows(list));
		Host.waitUntil("长城 to be stored as pinned", () -> vsapi.isFavorite(2, 5104, 114) == 1 && vsapi.isFavorite(1, 5104, 114) == 0);

		// Unpinning 黄山 leaves it where it is and only flips its label.
		swipeOpen(list, 1).findViewById(R.id.zhiding_btn).performClick();
		Host.idle();
		assertEquals(Arrays.asList("长城|北京 • 北京|4|取消置顶", "黄山|安徽 • 黄山|0|置顶", "张家界|湖南 • 张家界|5|置顶"), rows(list));
		Host.waitUntil("黄山 to be stored as a favorite", () -> vsapi.isFavorite(1, 5108, 114) == 1 && vsapi.isFavorite(2, 5108, 114) == 0);

		swipeOpen(list, 2).findViewById(R.id.shanchu_btn).performClick();
		Host.idle();
		assertEquals(Arrays.asList("长城|北京 • 北京|4|取消置顶", "黄山|安徽 • 黄山|0|置顶"), rows(list));
		// Deletion reaches storage without a wait, so this check runs straight after idling.
		assertEquals(0, vsapi.isFavorite(1, 5110, 114));

		// A new menu reloads from storage, which confirms that the order and the labels were
		// saved.
		MenuActivity again = Host.startToMenu();
		assertEquals(Arrays.asList("长城|北京 • 北京|4|取消置顶", "黄山|安徽 • 黄山|0|置顶"), rows(list(again)));
	}

	@Test
	public void aPinnedFavoriteWhoseZoneIsGoneIsLeftOutAndTheRestStillShow() {
		// No zone 9999 exists, so this pinned record must be skipped without losing the other
		// rows.
		FavoriteSManager.newFavorite(2, 9999, 114);
		assertEquals(Arrays.asList("黄山|安徽 • 黄山|0|取消置顶", "张家界|湖南 • 张家界|5|置顶", "长城|北京 • 北京|4|置顶"),
				rows(list(Host.startToMenu())));
	}

	/** Swipes a row open, as a finger does, and returns it. */
	private static View swipeOpen(ListView list, int position) {
		View row = list.getChildAt(position);
		CustomHorizontalScrollView hsv = (CustomHorizontalScrollView) row.findViewById(R.id.guide_list_item_hsv);
		// Twice the button width scrolls past the buttons; scrollTo clamps to the scroll range, so
		// the assert only checks that some scrolling happened.
		hsv.scrollTo(row.findViewById(R.id.zhiding_btn).getWidth() * 2, 0);
		assertTrue(hsv.getScrollX() > 0);
		return row;
	}
}
