/*
 * Drives the More screen, reached from the guide list's more button, through feedback, the about
 * page and update checks. Each test checks dialogs, toasts, a saved file, labels and finishing
 * state. Every test builds a fresh MoreActivity through more(). find() walks dialog view trees to
 * reach widgets by type and text rather than by id. The update tests depend on UmengUpdateAgent's
 * latest version, which the @After method clears so a version set by one test does not carry into
 * the next.
 */
package net.torverex.android.library.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.update.UmengUpdateAgent;

import net.torverex.android.library.guide.activity.AboutActivity;
import net.torverex.android.library.guide.activity.MoreActivity;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** More, opened from my guide list. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	/**
	 * Clearing to null after each test undoes setLatestVersion("1.10") from the newer-version
	 * test.
	 */
	@After
	public void noNewerVersion() {
		UmengUpdateAgent.setLatestVersion(null);
	}

	private static MoreActivity more() {
		// Clicking more only records the start intent. The activity is then built from that
		// intent, and setup drives it through create, start and resume so its views exist.
		Host.embedded(Host.startToMenu(), "guide").findViewById(R.id.more_button).performClick();
		return Robolectric.buildActivity(MoreActivity.class, Host.nextStarted(MoreActivity.class)).setup().get();
	}

	@Test
	public void feedbackIsKeptOnTheDeviceAndBackCloses() throws IOException {
		MoreActivity more = more();
		more.findViewById(R.id.yijian).performClick();
		Dialog feedback = Host.latestDialog();
		ViewGroup screen = (ViewGroup) feedback.findViewById(android.R.id.content);
		// The feedback dialog's widgets are found by type, and the send button by its text, under
		// the content view.
		EditText box = find(screen, EditText.class, null);
		box.setText("景区介绍很有用");
		find(screen, Button.class, "发送").performClick();
		assertFalse(feedback.isShowing());
		File kept = new File(Host.app().getFilesDir(), "feedback.txt");
		// Sending dismisses the dialog, and feedback.txt in the app's files directory must then
		// hold exactly the typed text and a newline.
		assertEquals("景区介绍很有用\n", new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8));

		more.findViewById(R.id.fan_hui).performClick();
		assertTrue(more.isFinishing());
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(ViewGroup group, Class<T> cls, String text) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (cls.isInstance(child) && (text == null || text.equals(((TextView) child).getText().toString())))
				return (T) child;
			if (child instanceof ViewGroup) {
				T found = find((ViewGroup) child, cls, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	@Test
	public void aboutShowsTheTextAndClosesWithBack() {
		more().findViewById(R.id.about).performClick();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, Host.nextStarted(AboutActivity.class)).setup().get();
		assertTrue(Host.texts(about.getWindow().getDecorView()).contains(about.getString(R.string.about_me_text)));
		about.findViewById(R.id.fan_hui).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void updateCheckSaysTheAppIsLatest() {
		MoreActivity more = more();
		more.findViewById(R.id.update).performClick();
		assertEquals("正在检查更新...", ShadowToast.getTextOfLatestToast());
		// The checking toast appears at once on click. The result toast and the update_text_tishi
		// label appear only after pending work has run.
		Host.idle();
		assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());
		assertEquals("v1.0已是最新版本", ((TextView) more.findViewById(R.id.update_text_tishi)).getText().toString());
	}

	@Test
	public void newerVersionAsksAndShowsTheUpdateOrNot() {
		UmengUpdateAgent.setLatestVersion("1.10");
		MoreActivity more = more();
		more.findViewById(R.id.update).performClick();
		Host.idle();
		Dialog ask = Host.latestDialog();
		assertTrue(ask.isShowing());
		ask.findViewById(R.id.zanbu).performClick();
		assertFalse(ask.isShowing());

		// A second check is needed because the zanbu button dismissed the first prompt. This time
		// the mashang button opens an AlertDialog whose message names 1.10, and the label is left
		// empty.
		more.findViewById(R.id.update).performClick();
		Host.idle();
		Host.latestDialog().findViewById(R.id.mashang).performClick();
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(update.isShowing());
		assertTrue(shadowOf(update).getMessage().toString().contains("1.10"));
		assertEquals("", ((TextView) more.findViewById(R.id.update_text_tishi)).getText().toString());
	}
}
