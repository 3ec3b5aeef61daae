/*
 * Robolectric tests of the zone list tab opened from the menu: its row contents, the letter index
 * beside the list, taps that open a zone page or a province's zone list, the keyword search
 * screen, and leaving while data still loads. zoneList() is the shared start: it clicks the menu
 * button, fetches the tab's activity and waits until the pinned-section list has rows. rows()
 * turns each adapter row into its texts joined with "|", so tests compare whole rows as strings.
 * Fixed adapter positions such as 12 for 四川 and 13 for 浙江 come from the data the app loads.
 */
package net.torverex.android.library.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmeto.jni.vsapi;

import net.torverex.android.library.guide.activity.DownLoadActivity;
import net.torverex.android.library.guide.activity.MenuActivity;
import net.torverex.android.library.guide.activity.ProvinceZoneListActivity;
import net.torverex.android.library.guide.activity.ZoneListActivity;
import net.torverex.android.library.guide.activity.ZoneListSearchResultActivity;
import net.torverex.android.library.guide.widget.PinnedSectionListView;
import net.torverex.android.library.guide.widget.WaitingDialog;
import net.torverex.android.library.guide.widget.zonelist.ProvinceListItemInfo;
import net.torverex.android.library.guide.widget.zonelist.ProvinceListItemView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The zone list tab, a province's zones and the zone search. */
@RunWith(RobolectricTestRunner.class)
public class ZoneListTest {

	/** Opens the zone list tab from the menu and waits for its rows. */
	static Activity zoneList() {
		MenuActivity menu = Host.startToMenu();
		menu.findViewById(R.id.btn_main_menu_zonelist).performClick();
		// The tab's activity is looked up only after the click, which is what opens the tab.
		final Activity zones = Host.embedded(menu, "ZoneListActivity");
		final ListView list = (ListView) zones.findViewById(R.id.pinnedSectionListView);
		// Both conditions are needed: an adapter can be set before any row is laid out, and
		// callers read children by position right after this returns.
		Host.waitUntil("the zone list to load", () -> list.getAdapter() != null && list.getChildCount() > 0);
		return zones;
	}

	/** Each row's texts joined, the way the list makes them. */
	static List<String> rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Only header and footer positions are skipped, so section titles such as 精选景区 stay in
			// the result, and its indexes match adapter positions.
			if (adapter.getItemViewType(i) == ListView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER)
				continue;
			// getView with no convertView builds a fresh row for each position, so rows scrolled
			// off screen are read too, not only the visible children.
			rows.add(String.join("|", Host.texts(adapter.getView(i, null, list))));
		}
		return rows;
	}

	@Test
	public void zoneListHasTheChoicestSectionThenTheProvinces() {
		// Marking 九寨沟's app package as installed makes its row read 已下载 instead of a download
		// count; the other rows keep their counts.
		PackageInfo installed = new PackageInfo();
		installed.packageName = "net.guideapp.zone.jiuzhaigou";
		shadowOf(Host.app().getPackageManager()).installPackage(installed);
		ListView list = (ListView) zoneList().findViewById(R.id.pinnedSectionListView);
		// Expected order: the section title at 0, seven choicest zones at 1 to 7, the 按省份查找 title
		// at 8, then one row per province, with its index letter and zone count, at 9 to 13.
		assertEquals(Arrays.asList("精选景区",
				"杭州西湖风景名胜区|浙江 • 杭州|2.6万人下载",
				"故宫博物院|北京 • 北京|1.2万人下载",
				"九寨沟风景名胜区|四川 • 阿坝|已下载",
				"张家界国家森林公园|湖南 • 张家界|5600人下载",
				"千岛湖风景区|浙江 • 杭州|3200人下载",
				"颐和园|北京 • 北京|3200人下载",
				"黄山风景区|安徽 • 黄山|700人下载",
				"按省份查找",
				"A|安徽省|2个", "B|北京市|3个", "H|湖南省|2个", "S|四川省|2个", "Z|浙江省|3个"), rows(list));
	}

	@Test
	public void indexJumpsBelowThePinnedHeaderToTheLetterOrTheChoicestSection() {
		Activity zones = zoneList();
		PinnedSectionListView list = (PinnedSectionListView) zones.findViewById(R.id.pinnedSectionListView);
		ViewGroup index = (ViewGroup) zones.findViewById(R.id.zonelist_index);
		// zonelist_index_sel is the large letter that shows while a finger is down on the index.
		TextView big = (TextView) zones.findViewById(R.id.zonelist_index_sel);

		// Entry 0 of the index is the choicest section and the letters follow from 1, so 17 is Q
		// and 19 is S; the big letter shows on ACTION_DOWN and must hide again on ACTION_UP.
		touch(index, 19, MotionEvent.ACTION_DOWN);
		assertEquals("S", big.getText().toString());
		assertEquals(View.VISIBLE, big.getVisibility());
		touch(index, 19, MotionEvent.ACTION_UP);
		assertEquals(View.GONE, big.getVisibility());
		// Idling runs whatever scroll and layout are queued on the main looper, so the checks
		// below see the list after the jump.
		Host.idle();
		// The list ends before 四川 reaches the top: it shows it below the pinned header.
		View sichuan = list.getChildAt(12 - list.getFirstVisiblePosition());
		assertEquals("四川省", ((TextView) sichuan.findViewById(R.id.area_province)).getText().toString());
		// A zero header height would let the next check pass with any scroll, so it is asserted
		// first.
		assertTrue(list.getHeaderViewHeight() > 0);
		assertTrue(sichuan.getTop() >= list.getHeaderViewHeight());

		touch(index, 0, MotionEvent.ACTION_UP);
		Host.idle();
		// Entry 0 puts position 1, the first choicest zone, exactly at the bottom edge of the
		// pinned header, not under it.
		assertEquals(list.getHeaderViewHeight(), list.getChildAt(1 - list.getFirstVisiblePosition()).getTop());

		// No province starts with Q: the list stays.
		touch(index, 17, MotionEvent.ACTION_UP);
		Host.idle();
		// Same top as after entry 0: touching a letter no province starts with leaves the scroll
		// where it was.
		assertEquals(list.getHeaderViewHeight(), list.getChildAt(1 - list.getFirstVisiblePosition()).getTop());
	}

	/**
	 * Presses the centre of one index entry. A child's left and top are relative to the index, as
	 * are the coordinates the index receives, so the event lands inside that entry; recycle hands
	 * the event obtained from the pool back.
	 */
	private static void touch(ViewGroup index, int entry, int action) {
		View letter = index.getChildAt(entry);
		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
				letter.getLeft() + letter.getWidth() / 2f, letter.getTop() + letter.getHeight() / 2f, 0);
		index.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void tappingAChoicestZoneOpensItsPageWhichAddsItToMyList() {
		ListView list = (ListView) zoneList().findViewById(R.id.pinnedSectionListView);
		// On a list fresh from zoneList() child 2 is adapter position 2, 故宫博物院, whose page is
		// expected with zone id 103.
		list.getChildAt(2).performClick();
		Intent page = Host.nextStarted(DownLoadActivity.class);
		assertEquals(103, page.getIntExtra("ZONEID", 0));
		// Robolectric only records the started intent, so the page is built from it here; its
		// setup is what must add the favorite checked next.
		Robolectric.buildActivity(DownLoadActivity.class, page).setup();
		assertEquals(1, vsapi.isFavorite(1, 5103, 114));
	}

	@Test
	public void provinceListLoadsPagesUntilAShortOne() {
		Activity zones = zoneList();
		ListView list = (ListView) zones.findViewById(R.id.pinnedSectionListView);
		// setSelection brings position 13, 浙江, into the laid-out rows; idling lets that layout run
		// before the child is read.
		list.setSelection(13);
		Host.idle();
		list.getChildAt(13 - list.getFirstVisiblePosition()).performClick();
		Intent intent = Host.nextStarted(ProvinceZoneListActivity.class);
		assertEquals("浙江省(3个景点)", intent.getStringExtra("TITLE"));

		ProvinceZoneListActivity province = Robolectric.buildActivity(ProvinceZoneListActivity.class, intent).setup().get();
		assertEquals("浙江省(3个景点)", ((TextView) province.findViewById(R.id.title)).getText().toString());
		final ListView zoneRows = (ListView) province.findViewById(R.id.searchResultView);
		// Waiting on the footer count rather than the adapter alone gives the list time to load
		// past its first page; with no footer left, all three zones of 浙江 should be in.
		Host.waitUntil("the second page", () -> zoneRows.getAdapter() != null && zoneRows.getFooterViewsCount() == 0);
		assertEquals(Arrays.asList("杭州西湖风景名胜区|浙江 • 杭州|2.6万人下载", "灵隐寺|浙江 • 杭州|5100人下载",
				"千岛湖风景区|浙江 • 杭州|3200人下载"), rows(zoneRows));

		province.findViewById(R.id.btn_back).performClick();
		// The back button must finish the province screen.
		assertTrue(province.isFinishing());
	}

	@Test
	public void searchFromTheZoneListShowsMatchesAndSearchesAgainFromItsPage() {
		Activity zones = zoneList();
		((EditText) zones.findViewById(R.id.search_content)).setText("杭州");
		zones.findViewById(R.id.btn_search).performClick();
		Intent intent = Host.nextStarted(ZoneListSearchResultActivity.class);
		final ZoneListSearchResultActivity result = Robolectric.buildActivity(ZoneListSearchResultActivity.class, intent).setup().get();
		EditText box = (EditText) result.findViewById(R.id.search_content);
		assertEquals("杭州", box.getText().toString());
		final ListView list = (ListView) result.findViewById(R.id.searchResultView);
		Host.waitUntil("the results", () -> list.getAdapter() != null);
		assertEquals(Arrays.asList("杭州西湖风景名胜区|浙江 • 杭州|2.6万人下载", "灵隐寺|浙江 • 杭州|5100人下载",
				"千岛湖风景区|浙江 • 杭州|3200人下载"), rows(list));

		box.setText("长城");
		// Two clicks in a row: the second comes while the first search still loads and must be
		// refused with the repeat-submit toast instead of starting another search.
		result.findViewById(R.id.btn_search).performClick();
		result.findViewById(R.id.btn_search).performClick();
		assertEquals(" 正在下载数据，请不要重复提交！", ShadowToast.getTextOfLatestToast());
		// The count is waited on, not a non-null adapter, because the adapter from the 杭州 search
		// is still set.
		Host.waitUntil("the new results", () -> list.getAdapter().getCount() == 1);
		assertEquals(Arrays.asList("八达岭长城|北京 • 北京|8800人下载"), rows(list));

		box.setText("没有这个景区");
		result.findViewById(R.id.btn_search).performClick();
		// A search with no match must clear the old row rather than keep 八达岭长城.
		Host.waitUntil("no results", () -> list.getAdapter().getCount() == 0);

		result.findViewById(R.id.btn_search_back).performClick();
		assertTrue(result.isFinishing());
	}

	@Test
	public void leavingTheZoneListOrASearchWhileItLoadsClosesItsDialogAndTheLateResultIsHarmless() {
		Host.startLibrary();
		// Built directly rather than through the menu, and without visible(), so the first load is
		// still pending when the waiting dialog is looked for.
		ActivityController<ZoneListActivity> zones = Robolectric.buildActivity(ZoneListActivity.class).create().start().resume();
		WaitingDialog waiting = Host.shownDialog(WaitingDialog.class);
		assertTrue(waiting.isShowing());
		zones.pause().stop().destroy();
		// Destroying while loading must dismiss the dialog; a dialog left showing after its
		// activity is gone would leak its window.
		assertFalse(waiting.isShowing());

		Intent intent = new Intent(Host.app(), ZoneListSearchResultActivity.class).putExtra("KEYWORD", "杭州");
		ActivityController<ZoneListSearchResultActivity> search = Robolectric.buildActivity(ZoneListSearchResultActivity.class, intent).create().start().resume();
		search.pause().stop().destroy();
		final ListView list = (ListView) search.get().findViewById(R.id.searchResultView);
		// The search was destroyed before its results came; the test passes as long as the late
		// result reaches the destroyed activity's list without throwing.
		Host.waitUntil("the late results", () -> list.getAdapter() != null);
	}

	@Test
	public void provinceRowBlankedOnceShowsItsNameAndCountWhenBoundAgain() {
		ProvinceListItemView row = (ProvinceListItemView) LayoutInflater.from(Host.app()).inflate(R.layout.province_zonelist_view_item, null);
		// Binding null first blanks the row; the next setInfo must fill every field again, with
		// the count shown with the 个 suffix.
		row.setInfo(null);
		ProvinceListItemInfo info = new ProvinceListItemInfo();
		info.headChar = "Z";
		info.province = "浙江省";
		info.count = 3;
		row.setInfo(info);
		assertEquals(Arrays.asList("Z", "浙江省", "3个"), Host.texts(row));
	}
}
