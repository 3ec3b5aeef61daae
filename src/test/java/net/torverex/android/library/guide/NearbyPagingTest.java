/*
 * Fills the VSAPI_DATA folder with a 301-zone catalogue before the app starts, then opens the
 * nearby list in Discover. The test checks that coming to rest at the end of a full first page of
 * 300 loads the short second page. While more pages may follow, the list carries a footer that the
 * adapter counts as an item. Counts therefore subtract it until the second page comes back and the
 * footer goes.
 */
package net.torverex.android.library.guide;

import static org.junit.Assert.assertEquals;

import android.widget.AbsListView;
import android.widget.ListView;

import com.fenmeto.jni.vsapiZone;

import net.torverex.android.library.guide.activity.DiscoverActivity;
import net.torverex.android.library.guide.activity.NearbyGuiderActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs in a fork of its own whose VSAPI_DATA names a folder that the test fills, before the app
 * starts, with 301 nearby zones: one full page of 300 and one more.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyPagingTest {

	@Test
	public void scrollingToTheEndOfAFullPageLoadsTheNextOne() throws IOException {
		// new File throws NullPointerException when VSAPI_DATA is unset, so the test cannot run
		// outside its configured fork.
		File data = new File(System.getenv("VSAPI_DATA"));
		data.mkdirs();
		Files.write(new File(data, "columns.tsv").toPath(),
				Arrays.asList("id\tparent\tname\tabname\tpinyin\tacronym", "8528\t0\t附近景区\t附近\tfujin\tFJ"));
		// The header and every row have 16 tab-separated fields. In the loop, i=1 gives latitude
		// 39.901 and i=301 gives 40.201, and zone 301 is the one expected at index 300.
		List<String> zones = new ArrayList<String>();
		zones.add("id\tcontent\tcolumns\tname\tabname\tprovince\tcity\taddress\tlatitude\tlongitude\trank\trank_users\tclients\tapp_url\tapp_icon\tpackage");
		// Each zone lies a little further north of the default position than the one before.
		for (int i = 1; i <= 301; i++)
			zones.add(String.join("\t", "" + i, "" + (6000 + i), "8528", "景区" + i, "景区" + i, "北京", "北京", "",
					"" + (39.9 + i / 1000.0), "116.4", "0", "0", "0", "", "", ""));
		Files.write(new File(data, "zones.tsv").toPath(), zones);

		DiscoverActivity discover = DiscoverTest.discover();
		final ListView list = DiscoverTest.nearby(discover);
		NearbyGuiderActivity nearby = (NearbyGuiderActivity) discover.getLocalActivityManager().getActivity("guide");
		// Exactly 300 rows plus a footer are shown, so the first page is full.
		assertEquals(300, list.getAdapter().getCount() - list.getFooterViewsCount());

		// The user flings to the end of the list, and the list comes to rest there.
		list.setSelection(299);
		Host.idle();
		// setSelection fires no scroll-state change, so the idle state is handed to the activity's
		// listener directly, as the list would after a fling.
		nearby.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The next page loads asynchronously, so the test polls until the footer is removed before
		// counting rows.
		Host.waitUntil("the second, short page", () -> list.getFooterViewsCount() == 0);
		assertEquals(301, list.getAdapter().getCount());
		assertEquals("景区301", ((vsapiZone) list.getAdapter().getItem(300)).sName);
	}
}
