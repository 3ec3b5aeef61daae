/*
 * Drives the vsapi library through the app's own loaders, favourites manager and location service,
 * and the library is started before each test. Loaders run synchronously through Loaded.run, and
 * their results are reduced to names or ids to compare with the fixed catalogue. The favourites
 * and location tests stop the library or begin a new process to check what survives a restart.
 */
package net.torverex.android.library.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.fenmeto.jni.vsapi;

import net.torverex.android.library.guide.dao.FavoriteSManager;
import net.torverex.android.library.guide.dao.ZoneListInfoLoader;
import net.torverex.android.library.guide.dao.ZoneSearchLoader;
import net.torverex.android.library.guide.entity.Favorite;
import net.torverex.android.library.guide.service.service;
import net.torverex.android.library.guide.widget.zonelist.ChoicestZoneListItemInfo;
import net.torverex.android.library.guide.widget.zonelist.ProvinceListItemInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** The vsapijni stand-in through the app's own callers. */
@RunWith(RobolectricTestRunner.class)
public class VsapiTest {

	@Before
	public void startLibrary() {
		Host.startLibrary();
	}

	@Test
	public void zoneListHasChoicestZonesByUsersAndProvincesByAcronymWithCountedTotals() {
		// The loader reports status 0 and an array of two lists, with choicest zones first and
		// provinces second.
		Loaded loaded = Loaded.run(new ZoneListInfoLoader(Host.app()));
		assertEquals(0, loaded.status);
		List<?>[] lists = (List<?>[]) loaded.result;
		List<String> choicest = new ArrayList<String>();
		for (Object info : lists[0])
			choicest.add(((ChoicestZoneListItemInfo) info).zoneName);
		// 千岛湖风景区 and 颐和园 have the same users and keep the catalogue's order.
		assertEquals(Arrays.asList("杭州西湖风景名胜区", "故宫博物院", "九寨沟风景名胜区", "张家界国家森林公园",
				"千岛湖风景区", "颐和园", "黄山风景区"), choicest);
		List<String> provinces = new ArrayList<String>();
		for (Object info : lists[1]) {
			ProvinceListItemInfo p = (ProvinceListItemInfo) info;
			// Each entry is flattened to its head character, province and count. "Z浙江省3" is head
			// Z, province 浙江省 and three zones.
			provinces.add(p.headChar + p.province + p.count);
		}
		// 浙江 counts the zones of its city column too; 西藏 has none and is left out.
		assertEquals(Arrays.asList("A安徽省2", "B北京市3", "H湖南省2", "S四川省2", "Z浙江省3"), provinces);
	}

	@Test
	public void searchFindsZonesByKeywordAndPagesEnd() {
		int provinces = Host.app().getResources().getInteger(R.integer.zonelist_province_columnid);
		// A keyword is matched within the province column id read from resources. A keyword with
		// no match gives an empty list, not an error.
		assertEquals(Arrays.asList("杭州西湖风景名胜区", "灵隐寺", "千岛湖风景区"), search(new int[] { provinces }, "杭州", 0, 200));
		assertEquals(Arrays.asList(), search(new int[] { provinces }, "不存在的景区", 0, 200));
		// For column 1102, page 1 of size 2 holds only 颐和园 and page 2 is empty. With pages counted
		// from 0, as in the keyword searches, the column has three zones.
		assertEquals(Arrays.asList("颐和园"), search(new int[] { 1102 }, null, 1, 2));
		assertEquals(Arrays.asList(), search(new int[] { 1102 }, null, 2, 2));
	}

	/**
	 * All setters run before Loaded.run because the loader reads them when it runs. Any status
	 * other than 0 fails the calling test.
	 */
	private static List<String> search(int[] columns, String keyword, int page, int size) {
		ZoneSearchLoader loader = new ZoneSearchLoader(Host.app());
		loader.setColumnIds(columns);
		loader.setKeyword(keyword);
		loader.setStartPage(page);
		loader.setPageSize(size);
		Loaded loaded = Loaded.run(loader);
		assertEquals(0, loaded.status);
		List<String> names = new ArrayList<String>();
		for (Object info : (List<?>) loaded.result)
			names.add(((ChoicestZoneListItemInfo) info).zoneName);
		return names;
	}

	@Test
	public void favoritesAreReadNewestFirstMoveBetweenTagsAndSurviveARestart() {
		FavoriteSManager.newFavorite(1, 5101, 114);
		FavoriteSManager.newFavorite(1, 5103, 114);
		FavoriteSManager.newFavorite(1, 5101, 114);
		// Re-adding 5101 leaves a single entry in its original place, so newest first gives 5103
		// and then 5101.
		assertEquals(Arrays.asList(5103, 5101), contents(FavoriteSManager.getFavoriteS(null)));
		assertEquals(1, vsapi.isFavorite(1, 5101, 114));

		FavoriteSManager.deleteFavorite(1, 5101, 114);
		// Deleting from tag 1 and adding under tag 2 moves 5101 to getTopFavoriteS and leaves 5103
		// alone in getFavoriteS.
		FavoriteSManager.newFavorite(2, 5101, 114);
		assertEquals(Arrays.asList(5101), contents(FavoriteSManager.getTopFavoriteS(null)));
		assertEquals(Arrays.asList(5103), contents(FavoriteSManager.getFavoriteS(null)));
		FavoriteSManager.deleteFavorite(2, 5101, 114);
		assertEquals(0, vsapi.isFavorite(2, 5101, 114));

		// The stopped library answers with an empty list, and the restart brings back 5103, which
		// was kept before the stop.
		vsapi.stop();
		assertEquals(Arrays.asList(), contents(FavoriteSManager.getFavoriteS(null)));
		Host.startLibrary();
		assertEquals(Arrays.asList(5103), contents(FavoriteSManager.getFavoriteS(null)));
	}

	private static List<Integer> contents(List<Favorite> favorites) {
		List<Integer> ids = new ArrayList<Integer>();
		// Favourites are compared by aiContentID alone, and their other fields are ignored.
		for (Favorite f : favorites)
			ids.add(f.aiContentID);
		return ids;
	}

	@Test
	public void positionSavedByTheLastStopIsReadBackWhenNoFixHasCome() {
		LocationManager manager = (LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.25);
		fix.setLongitude(120.17);
		// The fix is simulated before the service starts, so mLocationClient.start() delivers it
		// at once and myLocation holds 30.25.
		shadowOf(manager).simulateLocation(fix);
		ServiceController<?> running = Host.startService(new Intent(Host.app(), service.class));
		service.mLocationClient.start();
		assertEquals(30.25, service.myLocation.getLatitude(), 1e-9);
		// Setting isstop makes this destroy the deliberate stop whose position the next process is
		// expected to read.
		service.isstop = true;
		running.destroy();

		Host.newProcess();
		// With no new fix, location() returns 1 and myLocation is set back to the saved 30.25,
		// 120.17.
		assertEquals(1, service.location());
		assertEquals(30.25, service.myLocation.getLatitude(), 1e-9);
		assertEquals(120.17, service.myLocation.getLongitude(), 1e-9);
	}

	@Test
	public void noFixAndNoSavedPositionGivesMinusOne() {
		Host.newProcess();
		// With neither a fix nor any earlier stop, location() gives -1 and no latitude is stored.
		assertEquals(-1, service.location());
		assertNull(vsapi.getString(null, "latitude", null));
	}
}
