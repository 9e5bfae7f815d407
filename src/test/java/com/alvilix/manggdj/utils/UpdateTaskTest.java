/*
 * Covers both outcomes of the update check that MainActivity starts. With the newest version as
 * loaded, a dialog appears and its positive button opens the download URL. With versionCode 1, no
 * dialog appears.
 */
package com.alvilix.manggdj.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.alvilix.manggdj.AppTestCase;
import com.alvilix.manggdj.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicBoolean;

/** UpdateTask as MainActivity starts it. */
public class UpdateTaskTest extends AppTestCase {

	@Test
	public void newerVersionOffersDownload() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The dialog appears only after a background answer, so the test waits for it instead of
		// asserting at once.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// BackendServer builds versionName as "1." plus versionCode minus one, so 1.1 corresponds
		// to versionCode 2.
		assertEquals("发现新版本1.1", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// Only the path is checked, because the host part comes from the request's Host header.
		assertTrue(view.getDataString(), view.getDataString().endsWith("/download/app.apk"));
	}

	@Test
	public void sameVersionShowsNothing() {
		// With versionCode 1, the version answer names 1.0.
		server.setNewestVersion(1);
		Robolectric.buildActivity(MainActivity.class).setup();
		// The task runs on AsyncTask's serial executor: a runnable queued after it runs once it has
		// answered, and its result is then waiting on the main looper.
		AtomicBoolean answered = new AtomicBoolean();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> answered.set(true));
		waitFor(answered::get);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
