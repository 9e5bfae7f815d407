/*
 * Drives the home page's entries and its back key. One test clicks each entry and checks the
 * Intent or screen it leads to. The other test checks three things: back shows a single exit
 * dialog at a time, cancelling keeps the page, and confirming finishes both the page and a
 * MainActivity built earlier.
 */
package com.alvilix.manggdj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.alvilix.manggdj.AppTestCase;
import com.alvilix.manggdj.Constants;
import com.alvilix.manggdj.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class HuangjiHomePageTest extends AppTestCase {

	private static HuangjiHomePageActivity home() {
		return Robolectric.buildActivity(HuangjiHomePageActivity.class).setup().get();
	}

	@Test
	public void entriesOpenPageCallAndMainScreen() {
		HuangjiHomePageActivity home = home();
		home.findViewById(R.id.huangji_to_firsthtml).performClick();
		HtmlActivity html = startNext(home, HtmlActivity.class);
		// The page entry must open HtmlActivity with its WebView loading the
		// Constants.huangji168_first address.
		assertEquals(Constants.huangji168_first,
				shadowOf((WebView) html.findViewById(R.id.activity_html_webview)).getLastLoadedUrl());

		home.findViewById(R.id.huangji_phone).performClick();
		Intent call = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13000000000", call.getDataString());

		// Each of the two entries gets a fresh page with the first-use flag set back to true,
		// since the click clears it.
		for (int id : new int[] { R.id.huangji_taxi, R.id.huangji_alvilix }) {
			prefs().edit().putBoolean("is_frist_used", true).commit();
			home = home();
			home.findViewById(id).performClick();
			// The default is true, so this only passes if the click actually wrote false.
			assertFalse(prefs().getBoolean("is_frist_used", true));
			startNext(home, MainActivity.class);
			assertTrue(home.isFinishing());
		}
	}

	@Test
	public void backAsksOnceAndConfirmFinishesEveryActivity() {
		server.setNewestVersion(1);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		HuangjiHomePageActivity home = home();
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出芒果代驾吗?", shadowOf(first).getMessage().toString());
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// A second back press while the dialog is showing must leave the same dialog in place and
		// open no new one.
		assertEquals(first, ShadowAlertDialog.getLatestAlertDialog());

		first.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling lets the main looper run whatever the button click posted before the page's state
		// is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(home.isFinishing());
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(first, second);
		second.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.isFinishing());
		// Confirming also finishes MainActivity, which was built separately, so the exit reaches
		// activities other than the one that asked.
		assertTrue(main.isFinishing());
	}
}
