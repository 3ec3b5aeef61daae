/*
 * Robolectric tests of the zone page, opened by tapping a row in my guide list: its texts and web
 * page, how opening it changes the favorites, back navigation, and the download button's states
 * (马上下载, 取消下载, 安装, or 打开 when the app is installed). favorites() sets up the lists each test
 * starts from. Downloads come either from a file: URL or from a loopback HTTP server that sends 8
 * KB and then either drops the connection or waits on the released latch for the rest. Storage is
 * mounted and sized through Robolectric's environment and StatFs shadows; stopServer() releases
 * and stops whatever server a test left.
 */
package net.torverex.android.library.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmeto.jni.vsapi;
import com.sun.net.httpserver.HttpServer;

import net.torverex.android.library.guide.activity.DownLoadActivity;
import net.torverex.android.library.guide.dao.FavoriteSManager;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The zone page, opened from my guide list, with the download of the zone's app. */
@RunWith(RobolectricTestRunner.class)
public class ZonePageTest {
	/**
	 * serveSlowly replaces this field, so a test that serves twice must stop the first server
	 * itself; stopServer() stops only the last one.
	 */
	private HttpServer server;
	/** Lets the slow server send the rest of the app. */
	private final CountDownLatch released = new CountDownLatch(1);

	/** 西湖 is a favorite, 黄山 is pinned, 宏村 has no app package. */
	@Before
	public void favorites() {
		Host.startLibrary();
		// The first argument picks the list: tests check list 1 with vsapi.isFavorite(1, …), and
		// 5108 goes only into list 2, the list this class calls pinned.
		FavoriteSManager.newFavorite(1, 5101, 114);
		FavoriteSManager.newFavorite(2, 5108, 114);
		FavoriteSManager.newFavorite(1, 5109, 114);
	}

	@After
	public void stopServer() {
		// Counting down before stopping lets a handler still blocked in await finish instead of
		// staying stuck on the server's thread.
		released.countDown();
		if (server != null)
			server.stop(0);
	}

	/** Taps the row of that short name in my guide list and returns the zone page's intent. */
	private static Intent tapZone(String name) {
		// Only rows on screen are searched, since getChildAt covers laid-out children only; a zone
		// further down would end in the AssertionError below.
		ListView list = GuideListTest.list(Host.startToMenu());
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (name.equals(((TextView) row.findViewById(R.id.zone_name)).getText().toString())) {
				// The click goes to the row's guide_list_item_data view, not to the row itself.
				row.findViewById(R.id.guide_list_item_data).performClick();
				return Host.nextStarted(DownLoadActivity.class);
			}
		}
		throw new AssertionError(name + " is not in the list");
	}

	private static DownLoadActivity open(Intent intent) {
		// setup() runs the whole create-to-visible sequence, so texts and the WebView's last
		// loaded URL can be read as soon as it returns.
		return Robolectric.buildActivity(DownLoadActivity.class, intent).setup().get();
	}

	private static String text(DownLoadActivity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void zonePageShowsThePinnedZoneWithoutAddingItAndBackLeavesThePageFirst() {
		DownLoadActivity page = open(tapZone("黄山"));
		assertEquals("黄山风景区", text(page, R.id.title));
		assertEquals("黄山", text(page, R.id.zone_name));
		assertEquals("安徽 • 黄山", text(page, R.id.zone_add));
		WebView web = (WebView) page.findViewById(R.id.zone_info_webview);
		assertEquals("http://wap.guideapp.example/zonepage.php?zone_id=108&skip=1", shadowOf(web).getLastLoadedUrl());
		// 黄山 is pinned: it is not added again as a favorite.
		assertEquals(0, vsapi.isFavorite(1, 5108, 114));

		// With history the back button must go back once in the WebView and keep the page open;
		// only with no history does it finish the activity.
		shadowOf(web).setCanGoBack(true);
		page.findViewById(R.id.fanhui_button).performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(page.isFinishing());
		shadowOf(web).setCanGoBack(false);
		page.findViewById(R.id.fanhui_button).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void openingAFavoriteAgainKeepsOneEntry() {
		open(tapZone("西湖"));
		// Opening 西湖 again must leave list 1 as 5101 then 5109, with nothing more at index 2,
		// where a duplicate would otherwise show.
		assertEquals(Arrays.asList("5101", "5109", ""), Arrays.asList(vsapi.getFavoriteS(1, 0), vsapi.getFavoriteS(1, 1), vsapi.getFavoriteS(1, 2)));
	}

	@Test
	public void zoneWithoutAPackageHidesTheDownloadBar() {
		DownLoadActivity page = open(tapZone("宏村"));
		// The whole download bar is hidden, not only its button.
		assertEquals(View.GONE, page.findViewById(R.id.down_load_layout_all).getVisibility());
	}

	@Test
	public void downloadNeedsAnSdCardWithTwentyMegabytes() {
		DownLoadActivity page = open(tapZone("西湖"));
		assertEquals("马上下载", text(page, R.id.work_text));
		page.findViewById(R.id.down_load_button).performClick();
		// With no storage state set, the first tap must stop at the mount check.
		assertEquals("未安装sdcard", ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// ShadowStatFs counts blocks of 4096 bytes: 4000 available blocks are 16,384,000 bytes,
		// under 20 MB (20,971,520 bytes), so the tap must report the card full and leave the
		// button text as it was.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 4000, 4000);
		page.findViewById(R.id.down_load_button).performClick();
		assertEquals("sdcard已满", ShadowToast.getTextOfLatestToast());
		assertEquals("马上下载", text(page, R.id.work_text));
	}

	@Test
	public void completeDownloadReadsInstallAndAsksAndroidToInstallIt() throws IOException {
		// 100 KB of one repeated byte, so the saved copy can be compared byte for byte.
		byte[] apk = new byte[100 * 1024];
		Arrays.fill(apk, (byte) 7);
		File source = new File(Host.app().getCacheDir(), "xihu.apk");
		Files.write(source.toPath(), apk);
		Intent intent = tapZone("西湖");
		// A file: URL in APPURL replaces the zone's own download address, so no network is needed.
		intent.putExtra("APPURL", source.toURI().toString());
		final DownLoadActivity page = open(intent);
		// Mounting after the page opens is enough, because the space check is made on the tap.
		mountSdCard();

		page.findViewById(R.id.down_load_button).performClick();
		// While the transfer runs, the button offers cancel and the progress layout is shown.
		assertEquals("取消下载", text(page, R.id.work_text));
		assertEquals(View.VISIBLE, page.findViewById(R.id.down_load_layout).getVisibility());
		Host.waitUntil("the download to finish", () -> "安装".equals(text(page, R.id.work_text)));
		File saved = new File(vsapi.sHomeDir + "/cache/apps/xihu.apk");
		// The saved app must equal the source exactly, so a truncated or padded copy fails.
		assertTrue(Arrays.equals(apk, Files.readAllBytes(saved.toPath())));
		assertEquals(View.VISIBLE, page.findViewById(R.id.zone_name_layout).getVisibility());

		page.findViewById(R.id.down_load_button).performClick();
		// Once downloaded, the same button hands the file to Android's package installer through
		// an ACTION_VIEW intent with the APK MIME type.
		Intent install = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(saved), install.getData());
	}

	/**
	 * Serves 西湖's app of 64 KB on the loopback address: the first 8 KB at once, then the
	 * connection drops, or the rest comes once released. Returns its URL.
	 */
	private String serveSlowly(final boolean drop) throws IOException {
		// Port 0 asks the system for a free port; the real one is read back from getAddress() when
		// the URL is built.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/apps/xihu.apk", exchange -> {
			// The declared length is the full 64 KB, so the first 8 KB is one eighth of what the
			// client expects, and a drop leaves the body short.
			exchange.sendResponseHeaders(200, 64 * 1024);
			OutputStream body = exchange.getResponseBody();
			body.write(new byte[8 * 1024]);
			body.flush();
			try {
				// With drop set the exchange closes right after 8 KB, short of the declared
				// length; otherwise the handler blocks until released and then sends the other 56
				// KB.
				if (!drop) {
					released.await();
					body.write(new byte[56 * 1024]);
				}
			} catch (InterruptedException | IOException e) {
				// the app closed the connection
			}
			// If the client has already given up, the writes above fail, the catch swallows the
			// error and the exchange still closes here.
			exchange.close();
		});
		server.start();
		return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/apps/xihu.apk";
	}

	/** Opens the page and taps download. */
	private static ActivityController<DownLoadActivity> download(Intent intent) {
		ActivityController<DownLoadActivity> page = Robolectric.buildActivity(DownLoadActivity.class, intent).setup();
		// Storage is mounted after setup and before the tap, the same order as in the
		// complete-download test.
		mountSdCard();
		page.get().findViewById(R.id.down_load_button).performClick();
		return page;
	}

	private static void firstChunk(final DownLoadActivity page) {
		// A progress text with a percentage means at least the first chunk was counted; the cancel
		// and leave tests act only after it.
		Host.waitUntil("the first chunk", () -> text(page, R.id.down_load_progress).matches("已下载\\d+%"));
	}

	@Test
	public void cancelStopsTheDownloadAndRemovesTheFile() throws IOException {
		final DownLoadActivity page = download(tapZone("西湖").putExtra("APPURL", serveSlowly(false))).get();
		firstChunk(page);
		// The button reads 取消下载 during the transfer, so this tap cancels, and its text must go
		// back before the server is even released.
		page.findViewById(R.id.down_load_button).performClick();
		assertEquals("马上下载", text(page, R.id.work_text));
		// Releasing sends the rest to a connection the page is expected to have stopped reading;
		// the handler's failed write is swallowed.
		released.countDown();
		final File apps = new File(vsapi.sHomeDir + "/cache/apps");
		// 已下载 with no percentage is what the page shows once the transfer has stopped.
		Host.waitUntil("the transfer to stop", () -> "已下载".equals(text(page, R.id.down_load_progress)));
		// Any name starting with xihu.apk counts, so a partial or temporary file left beside the
		// app also keeps this wait from ending.
		Host.waitUntil("the partial file to go", () -> apps.list((dir, name) -> name.startsWith("xihu.apk")).length == 0);
		assertEquals("马上下载", text(page, R.id.work_text));
	}

	@Test
	public void aDownloadLeftUnfinishedOrDroppedIsOfferedAgainNotInstalled() throws IOException {
		Intent intent = tapZone("西湖").putExtra("APPURL", serveSlowly(false));
		ActivityController<DownLoadActivity> left = download(intent);
		firstChunk(left.get());
		left.pause().stop().destroy();
		// A fresh page for the same zone must offer the download again: a part file must not pass
		// for a finished app and show 安装.
		assertEquals("马上下载", text(open(intent), R.id.work_text));
		released.countDown();
		// The first server is stopped here because serveSlowly is about to replace the field
		// stopServer uses.
		server.stop(0);

		// putExtra changes the same intent, swapping APPURL for a server that drops the connection
		// after 8 KB.
		final DownLoadActivity page = download(intent.putExtra("APPURL", serveSlowly(true))).get();
		Host.waitUntil("the transfer to end", () -> "已下载".equals(text(page, R.id.down_load_progress)));
		// A dropped transfer must end where a cancel does: progress without a percentage and the
		// button back on 马上下载.
		assertEquals("马上下载", text(page, R.id.work_text));
	}

	@Test
	public void installedAppReadsOpenAndStartsIt() {
		String pkg = "net.guideapp.zone.xihu";
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		// An installed package under the zone's package name makes the page offer 打开 instead of a
		// download.
		shadowOf(Host.app().getPackageManager()).installPackage(info);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
		ResolveInfo resolve = new ResolveInfo();
		resolve.activityInfo = new ActivityInfo();
		resolve.activityInfo.packageName = pkg;
		resolve.activityInfo.name = pkg + ".Main";
		// The launcher query for the package must resolve to an activity, or there would be
		// nothing to start.
		shadowOf(Host.app().getPackageManager()).addResolveInfoForIntent(launcher, resolve);

		DownLoadActivity page = open(tapZone("西湖"));
		assertEquals("打开", text(page, R.id.work_text));
		page.findViewById(R.id.down_load_button).performClick();
		Intent started = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(pkg, started.getComponent().getPackageName());
		// The other app must open in a new task, so the intent has to carry
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	private static void mountSdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 50000 available blocks of 4096 bytes are about 195 MB, well over the 20 MB the download
		// checks for.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
	}
}
