/*
 * Checks MainActivity's four tabs. Clicks switch tabs and colour the selected label. The two order
 * tabs send a logged-out user to login with result 4 and stay on tab_1. The result extra picks the
 * starting tab. A running notification is posted on start and removed when back is confirmed.
 */
package com.alvilix.manggdj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.alvilix.manggdj.AppTestCase;
import com.alvilix.manggdj.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends AppTestCase {

	private static MainActivity start(int result) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("result", result);
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	@Test
	public void tabsSwitchAndHighlight() {
		login("13800000000");
		MainActivity main = start(0);
		// Started with result 0, the screen opens on tab_1.
		assertEquals("tab_1", main.getTabHost().getCurrentTabTag());
		main.findViewById(R.id.rlay_more).performClick();
		assertEquals("tab_4", main.getTabHost().getCurrentTabTag());
		// The selected tab's label takes the theme colour.
		assertEquals(main.getResources().getColor(R.color.theme), ((TextView) main.findViewById(R.id.tv_more)).getCurrentTextColor());
		main.findViewById(R.id.rlay_single).performClick();
		assertEquals("tab_2", main.getTabHost().getCurrentTabTag());
		main.findViewById(R.id.rlay_manager).performClick();
		assertEquals("tab_3", main.getTabHost().getCurrentTabTag());
	}

	@Test
	public void orderTabsSendLoggedOutUserToLogin() {
		MainActivity main = start(0);
		main.findViewById(R.id.rlay_single).performClick();
		// Both order tabs pass result 4 to login.
		assertEquals(4, startNext(main, LoginActivity.class).getIntent().getIntExtra("result", 0));
		main.findViewById(R.id.rlay_manager).performClick();
		assertEquals(4, startNext(main, LoginActivity.class).getIntent().getIntExtra("result", 0));
		// Since both switches were refused, the current tab is still the first one.
		assertEquals("tab_1", main.getTabHost().getCurrentTabTag());
	}

	@Test
	public void resultExtraSelectsTab() {
		// As traced here, result 3 gives tab_3, 4 gives tab_2, 9 falls back to tab_1, and 11 gives
		// tab_3.
		assertEquals("tab_3", start(3).getTabHost().getCurrentTabTag());
		assertEquals("tab_2", start(4).getTabHost().getCurrentTabTag());
		assertEquals("tab_1", start(9).getTabHost().getCurrentTabTag());
		assertEquals("tab_3", start(11).getTabHost().getCurrentTabTag());
	}

	@Test
	public void runningNotificationIsPostedAndBackAsksBeforeExit() {
		server.setNewestVersion(1);
		MainActivity main = start(0);
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up by the id R.string.app_name.
		assertNotNull(shadowOf(nm).getNotification(R.string.app_name));

		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("确定要退出"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming exit cancels that notification as well as finishing the screen.
		assertNull(shadowOf(nm).getNotification(R.string.app_name));
		assertTrue(main.isFinishing());
	}
}
