/*
 * Checks where FileUtils places a cached image for a URL once the library is running and
 * vsapi.sHomeDir is set.
 */
package net.torverex.android.library.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fenmeto.jni.vsapi;

import net.torverex.android.library.guide.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

	@Test
	public void cachedFileLivesUnderTheThreePartsOfTheUrlsMd5WithItsSuffix() {
		Host.startLibrary();
		// This is the expected MD5 hex of the URL; its first three 8-digit groups become folders,
		// and the file keeps the URL's ".png" suffix.
		String hash = "dea233b63a1de20baa56e2f17cacf506";
		assertEquals(vsapi.sHomeDir + "/cache/images/" + hash.substring(0, 8) + "/" + hash.substring(8, 16) + "/"
				+ hash.substring(16, 24) + "/" + hash + ".png",
				FileUtils.getFilePath("http://wap.guideapp.example/icon/xihu.png", FileUtils.FileType.IMAGE));
		// An empty URL gives no path.
		assertNull(FileUtils.getFilePath("", FileUtils.FileType.IMAGE));
	}
}
