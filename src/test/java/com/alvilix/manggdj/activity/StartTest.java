/*
 * Checks the launch flow. The stored "is_frist_used" flag decides whether StartActivity opens
 * NaviActivity or goes straight to MainActivity. NaviActivity's agree and refuse buttons and its
 * swipeable pages are then checked through views, preferences and the activities each step starts.
 */
package com.alvilix.manggdj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alvilix.manggdj.AppTestCase;
import com.alvilix.manggdj.R;
import com.alvilix.manggdj.view.ScrollLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestCase {

	@Test
	public void firstStartShowsGuideAndAgreeOpensMainScreen() throws Exception {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// With no flag stored, the start screen must open NaviActivity and finish itself.
		NaviActivity navi = startNext(start, NaviActivity.class);
		assertTrue(start.isFinishing());
		String url = shadowOf((WebView) navi.findViewById(R.id.webview_introduce_html)).getLastLoadedUrl();
		assertEquals(navi.getString(R.string.url_protocol), url);
		assertTrue(page(navi, url).contains("<title>代驾协议</title>"));

		navi.findViewById(R.id.btn_Agree).performClick();
		// The default of true means a key that was never written fails this check, so agreeing
		// must actually store false.
		assertFalse(prefs().getBoolean("is_frist_used", true));
		startNext(navi, MainActivity.class);
		assertTrue(navi.isFinishing());
	}

	@Test
	public void secondStartSkipsGuide() {
		// commit() writes synchronously, so the flag is stored before StartActivity is built and
		// reads it.
		prefs().edit().putBoolean("is_frist_used", false).commit();
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		startNext(start, MainActivity.class);
	}

	@Test
	public void refuseExitsThroughClientApplication() {
		// MainActivity is created first so the test can see that refusing in NaviActivity finishes
		// it as well.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		NaviActivity navi = Robolectric.buildActivity(NaviActivity.class).setup().get();
		navi.findViewById(R.id.btn_Refuse).performClick();
		assertTrue(navi.isFinishing());
		assertTrue(main.isFinishing());
		// Refusing must not store false.
		assertTrue(prefs().getBoolean("is_frist_used", true));
	}

	@Test
	public void swipeMovesGuideOnePageAndDotFollows() {
		NaviActivity navi = Robolectric.buildActivity(NaviActivity.class).setup().get();
		ScrollLayout scroll = (ScrollLayout) navi.findViewById(R.id.scrolllayout_navi);
		LinearLayout dots = (LinearLayout) navi.findViewById(R.id.linear_navi);
		long t = SystemClock.uptimeMillis();
		// The three events share down time t, so they form one gesture: a 200 px leftward drag
		// from x 300 to x 100 over 40 ms.
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 100, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 100, 0));

		// That drag must advance exactly one page, and the dot images of children 0 and 1 must
		// swap.
		assertEquals(1, scroll.getCurScreen());
		assertEquals(R.drawable.mine_exhibitors_information_4,
				shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.mine_exhibitors_information_3,
				shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
	}
}
