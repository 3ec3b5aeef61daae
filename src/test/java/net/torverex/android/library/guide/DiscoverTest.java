/*
 * Robolectric tests of the discover tab and of the location code behind it. Before each test, the
 * location service's static state is reset to that of a new process. deviceAt sets what the shadow
 * LocationManager reports as each provider's last position. Most tests walk from the launcher to
 * the menu, open the discover tab, and check the nearby list or the offers web pages. The
 * remaining tests drive the location service and BaiDuLocation directly.
 */
package net.torverex.android.library.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.baidu.location.LocationClient;
import com.fenmeto.jni.vsapiZone;

import net.torverex.android.library.guide.activity.DiscoverActivity;
import net.torverex.android.library.guide.activity.DownLoadActivity;
import net.torverex.android.library.guide.activity.FavorableActivity;
import net.torverex.android.library.guide.activity.MenuActivity;
import net.torverex.android.library.guide.activity.NearbyGuiderActivity;
import net.torverex.android.library.guide.activity.NewWebViewActivity;
import net.torverex.android.library.guide.service.service;
import net.torverex.android.library.guide.util.BaiDuLocation;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The discover tab, with the position that Android's location service gives. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {
	/**
	 * The device id that the offers URLs are expected to carry under mac=; the asserts compare
	 * whole URLs against it.
	 */
	private static final String MAC = "02:00:00:00:00:00";

	/**
	 * The location service keeps its state in static fields, which would otherwise carry over
	 * between tests in the same JVM.
	 */
	@Before
	public void newProcess() {
		Host.newProcess();
	}

	/**
	 * A null latitude makes the provider report no position; longitude is read only when latitude
	 * is non-null, so both may be null.
	 */
	private static void deviceAt(String provider, Double latitude, Double longitude) {
		LocationManager manager = (LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE);
		Location location = null;
		if (latitude != null) {
			location = new Location(provider);
			location.setLatitude(latitude);
			location.setLongitude(longitude);
		}
		shadowOf(manager).setLastKnownLocation(provider, location);
	}

	/**
	 * Taps the menu's search button, then idles so that the embedded DiscoverActivity gets created
	 * before it is looked up by its id.
	 */
	static DiscoverActivity discover() {
		MenuActivity menu = Host.startToMenu();
		menu.findViewById(R.id.btn_main_menu_search).performClick();
		Host.idle();
		return (DiscoverActivity) Host.embedded(menu, "DiscoverActivity");
	}

	static ListView nearby(DiscoverActivity discover) {
		// The discover tab embeds its current page under the id "guide"; the nearby page is the
		// default.
		Activity nearby = discover.getLocalActivityManager().getActivity("guide");
		assertTrue(nearby instanceof NearbyGuiderActivity);
		final ListView list = (ListView) nearby.findViewById(R.id.nearby_guider_listView);
		// The zones load off the main thread, so the wait lasts until the list has an adapter and
		// laid-out rows.
		Host.waitUntil("the nearby zones", () -> list.getAdapter() != null && list.getChildCount() > 0);
		return list;
	}

	private static List<String> firstRows(ListView list, int n) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < n; i++)
			rows.add(String.join("|", Host.texts(list.getAdapter().getView(i, null, list))));
		return rows;
	}

	@Test
	public void fixesUpdateThePositionAndFourFailuresRetryOnceWithNetworkPriority() {
		// The service starts its client, whose first fix fails: no position yet.
		Host.startService(new Intent(Host.app(), service.class));
		// This is the client the service created when it started; its failed first fix counts as
		// the first failure.
		LocationClient first = service.mLocationClient;
		first.requestLocation();
		first.requestLocation();
		Host.idle();
		assertSame(first, service.mLocationClient);
		// This third request is the fourth failure, counting the start-up one, and it makes the
		// service replace mLocationClient.
		first.requestLocation();
		Host.idle();
		LocationClient network = service.mLocationClient;
		assertNotSame(first, network);
		// Five more failures leave the replacement in place, so the service retries only once, and
		// bSuccess stays false.
		for (int i = 0; i < 5; i++)
			network.requestLocation();
		Host.idle();
		assertSame(network, service.mLocationClient);
		assertFalse(service.bSuccess);

		// The retried client is running too: its next scan, a second on, brings the fix.
		deviceAt(LocationManager.NETWORK_PROVIDER, 30.5, 114.3);
		// The replacement's scan is scheduled a second ahead, so the looper's clock must be
		// advanced; a plain idle would not run it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(service.bSuccess);
		assertEquals(30.5, service.myLocation.getLatitude(), 1e-9);
		assertEquals(114.3, service.realLocation.getLongitude(), 1e-9);
	}

	@Test
	public void baiDuLocationKeepsTheLastGpsOrNetworkFix() {
		BaiDuLocation location = new BaiDuLocation();
		location.init(Host.app());
		location.start();
		assertNull(location.getMyLocation());
		// The GPS position is read on requestLocation, not at start.
		deviceAt(LocationManager.GPS_PROVIDER, 31.2, 121.5);
		location.requestLocation();
		assertEquals(31.2, location.getMyLocation().getLatitude(), 1e-9);
		deviceAt(LocationManager.GPS_PROVIDER, null, null);
		// With GPS cleared, the network position is used.
		deviceAt(LocationManager.NETWORK_PROVIDER, 22.5, 114.1);
		location.requestLocation();
		assertEquals(114.1, location.getMyLocation().getLongitude(), 1e-9);
		deviceAt(LocationManager.NETWORK_PROVIDER, null, null);
		// With both providers empty, the last fix is kept instead of turning null.
		location.requestLocation();
		assertEquals(22.5, location.getMyLocation().getLatitude(), 1e-9);
		location.stop();
	}

	@Test
	public void nearbyListsZonesNearestFirstAndOpensTheirPages() {
		deviceAt(LocationManager.GPS_PROVIDER, 30.2450, 120.1550);
		DiscoverActivity discover = discover();
		// The selected tab, linear1, has the darker colour and the other tab the lighter one; the
		// offers test checks the swap.
		assertEquals(0xFF3D83C4, ((ColorDrawable) discover.findViewById(R.id.linear1).getBackground()).getColor());
		assertEquals(0xFF4694DD, ((ColorDrawable) discover.findViewById(R.id.linear2).getBackground()).getColor());
		ListView list = nearby(discover);
		// The footer row is not a zone, so it is subtracted from the count.
		assertEquals(12, list.getAdapter().getCount() - list.getFooterViewsCount());
		// Nearest first; under a kilometre the distance shows in metres (509.41m) and otherwise in
		// km with trailing zeros dropped (60km); large download counts show in 万 units (2.6万)
		// while 5100 stays as is.
		assertEquals(Arrays.asList("杭州西湖风景名胜区|509.41m|2.6万人下载", "灵隐寺|5.21km|5100人下载",
				"千岛湖风景区|128.86km|3200人下载"), firstRows(list, 3));
		assertEquals(1, list.getFooterViewsCount());
		// The load-more footer is attached but hidden.
		assertEquals(View.GONE, list.findViewById(R.id.load_more_container).getVisibility());

		// A row made for 西湖's five stars and reused for 黄山, which nobody rated, shows none.
		ListAdapter adapter = list.getAdapter();
		View row = adapter.getView(0, null, list);
		assertEquals(5, GuideListTest.hearts(row));
		int huangshan = 0;
		// The position of 黄山 depends on its distance, so it is searched for by name.
		while (!"黄山风景区".equals(((vsapiZone) adapter.getItem(huangshan)).sName))
			huangshan++;
		// Passing the five-heart row as convertView checks that a reused row loses its old hearts.
		assertEquals(0, GuideListTest.hearts(adapter.getView(huangshan, row, list)));

		// Row 1 is 灵隐寺 in the order above; tapping it opens DownLoadActivity with ZONEID 112.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(112, Host.nextStarted(DownLoadActivity.class).getIntExtra("ZONEID", 0));
	}

	@Test
	public void beforeAnyFixNearbyOrdersZonesFromTheDefaultPosition() {
		// No deviceAt call here, so distances come from MyLocation's defaults, which newProcess
		// restored.
		ListView list = nearby(discover());
		assertEquals(Arrays.asList("故宫博物院|1.93km|1.2万人下载", "颐和园|15.34km|3200人下载", "八达岭长城|60km|8800人下载"), firstRows(list, 3));
	}

	@Test
	public void withoutAPositionNearbySaysSo() {
		// A null position stops the nearby page from loading and shows the toast instead.
		service.myLocation = null;
		try {
			discover();
			Host.waitUntil("the toast", () -> "由于定位不到你的位置,无法获取数据".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Puts fresh location objects back even when the wait fails.
			Host.newProcess();
		}
	}

	@Test
	public void offersPageCarriesTheDeviceAndPositionAndItsLinksOpenTheWebPageScreen() {
		deviceAt(LocationManager.GPS_PROVIDER, 30.25, 120.15);
		DiscoverActivity discover = discover();
		// Tapping linear2 swaps the tab colours and embeds FavorableActivity under "guide".
		discover.findViewById(R.id.linear2).performClick();
		Host.idle();
		assertEquals(0xFF3D83C4, ((ColorDrawable) discover.findViewById(R.id.linear2).getBackground()).getColor());
		assertEquals(0xFF4694DD, ((ColorDrawable) discover.findViewById(R.id.linear1).getBackground()).getColor());
		Activity offers = discover.getLocalActivityManager().getActivity("guide");
		assertTrue(offers instanceof FavorableActivity);
		WebView web = (WebView) offers.findViewById(R.id.near_web_view);
		// The first page load gets the device and position appended, with lng before lat.
		assertEquals("http://wap.guideapp.example/index.php?mac=" + MAC + "&lng=120.15&lat=30.25", shadowOf(web).getLastLoadedUrl());

		// Returning true means the WebView does not load the link itself; the app instead starts
		// NewWebViewActivity.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://wap.guideapp.example/offer.php?id=7"));
		Intent page = Host.nextStarted(NewWebViewActivity.class);
		NewWebViewActivity screen = Robolectric.buildActivity(NewWebViewActivity.class, page).setup().get();
		WebView inPage = (WebView) screen.findViewById(R.id.near_web_view);
		// A link that already has a query gets the parameters after "&"; the map link below has
		// none and gets them after "?".
		assertEquals("http://wap.guideapp.example/offer.php?id=7&mac=" + MAC + "&lng=120.15&lat=30.25", shadowOf(inPage).getLastLoadedUrl());

		shadowOf(inPage).getWebViewClient().shouldOverrideUrlLoading(inPage, "http://wap.guideapp.example/map");
		assertEquals("http://wap.guideapp.example/map?mac=" + MAC + "&lng=120.15&lat=30.25", shadowOf(inPage).getLastLoadedUrl());
		// Another site's link gets neither the device nor the position.
		shadowOf(inPage).getWebViewClient().shouldOverrideUrlLoading(inPage, "http://www.example.org/ticket?id=3");
		assertEquals("http://www.example.org/ticket?id=3", shadowOf(inPage).getLastLoadedUrl());
		// When the page can go back, fan_hui steps back in web history instead of closing the
		// screen; home closes it.
		shadowOf(inPage).setCanGoBack(true);
		screen.findViewById(R.id.fan_hui).performClick();
		assertEquals(1, shadowOf(inPage).getGoBackInvocations());
		assertFalse(screen.isFinishing());
		screen.findViewById(R.id.home).performClick();
		assertTrue(screen.isFinishing());
	}
}
