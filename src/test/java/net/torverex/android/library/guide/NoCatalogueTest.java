/*
 * Checks that an empty data folder makes both the zone list and the search screen opened from it
 * show the download-failure toast. Each screen must also leave its list without an adapter.
 */
package net.torverex.android.library.guide;

import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import net.torverex.android.library.guide.activity.MenuActivity;
import net.torverex.android.library.guide.activity.ZoneListSearchResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Runs in a fork of its own whose VSAPI_DATA names a folder with no catalogue. */
@RunWith(RobolectricTestRunner.class)
public class NoCatalogueTest {

	@Test
	public void zoneListAndSearchShowTheirFailureWhenTheServerHasNoCatalogue() {
		MenuActivity menu = Host.startToMenu();
		menu.findViewById(R.id.btn_main_menu_zonelist).performClick();
		Activity zones = Host.embedded(menu, "ZoneListActivity");
		// Loading ends asynchronously, so the toast is polled for rather than read at once.
		Host.waitUntil("the failure toast", () -> "数据下载失败，网络不给力！".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(((ListView) zones.findViewById(R.id.pinnedSectionListView)).getAdapter());

		// Clearing the toast record makes the second wait match a toast from the search screen,
		// not the one the zone list already showed.
		ShadowToast.reset();
		((EditText) zones.findViewById(R.id.search_content)).setText("杭州");
		zones.findViewById(R.id.btn_search).performClick();
		// The search button only records an intent, and the result activity is built from it by
		// hand.
		Intent search = Host.nextStarted(ZoneListSearchResultActivity.class);
		Activity result = Robolectric.buildActivity(ZoneListSearchResultActivity.class, search).setup().get();
		Host.waitUntil("the failure toast", () -> "数据下载失败，网络不给力！".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(((ListView) result.findViewById(R.id.searchResultView)).getAdapter());
	}
}
