package net.torverex.android.library.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import net.torverex.android.library.guide.dao.ZoneListInfoLoader;
import net.torverex.android.library.guide.dao.ZoneSearchLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Runs in a fork of its own whose VSAPI_DATA names a folder with no catalogue. */
@RunWith(RobolectricTestRunner.class)
public class NoCatalogueTest {

	@Test
	public void loadersFailWhenTheServerHasNoCatalogue() {
		Host.startLibrary();
		Loaded zoneList = Loaded.run(new ZoneListInfoLoader(Host.app()));
		assertEquals(1, zoneList.status);
		assertNull(zoneList.result);
		Loaded search = Loaded.run(new ZoneSearchLoader(Host.app()));
		assertEquals(1, search.status);
		assertNull(search.result);
	}
}
