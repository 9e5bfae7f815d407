package com.alvilix.manggdj;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.alvilix.manggdj.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Starts a fresh backend stand-in for each test and points the app's server setting at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected BackendServer server;

	@Before
	public void startBackend() throws Exception {
		server = BackendServer.start(0);
		prefs().edit().putString("ip", "localhost").putString("port", String.valueOf(server.getPort())).commit();
	}

	@After
	public void stopBackend() {
		server.stop();
	}

	protected static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("jj_dj", 0);
	}

	protected static void login(String tel) {
		prefs().edit().putBoolean("is_login", true).putString("userTel", tel).commit();
	}

	/** Runs the main looper until the condition holds, as the app's threads and AsyncTasks answer. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Starts a tab's activity as TabHost does: its window's container is MainActivity's window. */
	protected static <T extends Activity> T startTab(MainActivity main, Class<T> tab) {
		ActivityController<T> controller = Robolectric.buildActivity(tab);
		controller.get().getWindow().setContainer(main.getWindow());
		return controller.setup().get();
	}

	/** Starts the activity that another one asked for, with that Intent. */
	protected static <T extends Activity> T startNext(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
			fail("expected " + expected.getSimpleName() + " but got " + intent);
		}
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Reads a file:///android_asset/ page through the app's own AssetManager, as its WebView would. */
	protected static String page(Context context, String url) throws IOException {
		try (InputStream in = context.getAssets().open(url.substring("file:///android_asset/".length()))) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
