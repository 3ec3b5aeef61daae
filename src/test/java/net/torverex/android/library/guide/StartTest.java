package net.torverex.android.library.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.TextUtils;

import com.fenmeto.jni.vsapi;

import net.torverex.android.library.guide.activity.GuideListActivity;
import net.torverex.android.library.guide.activity.MenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashStartsTheLibraryAndFirstRunGuideLeadsToTheMenu() {
		MenuActivity menu = Host.startToMenu();
		assertFalse(TextUtils.isEmpty(vsapi.sSession));
		Activity guideList = Host.embedded(menu, "guide");
		assertTrue(guideList instanceof GuideListActivity);
		System.out.println(Host.texts(menu.getWindow().getDecorView()));
	}
}
