/*
 * Drives the orders tab of the main screen against the test backend: each test logs in as TEL,
 * opens the tab and waits for its current and past lists to reach an expected count before it
 * reads rows. Orders are placed or changed through HttpData before or during a test, so the tab's
 * next request sees a new state; that is how failed cancels, deletes and ratings are reached. Rows
 * are read only after the main looper has idled, because a list has child views only once it is
 * laid out.
 */
package com.alvilix.manggdj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alvilix.manggdj.AppTestCase;
import com.alvilix.manggdj.R;
import com.alvilix.manggdj.model.Comment;
import com.alvilix.manggdj.model.DriverLocationInfo;
import com.alvilix.manggdj.service.HttpData;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** A tall screen, so that each of the tab's two lists shows three or four rows */
@Config(qualifiers = "h900dp")
public class OrderHomeTest extends AppTestCase {
	/**
	 * Every order the tests place and every login use this number, so the tab lists these orders
	 * beside the ones the backend already holds for it.
	 */
	private static final String TEL = "13800000000";

	/**
	 * Logs in first so that the main activity is built with TEL's session, then opens the orders
	 * tab inside it.
	 */
	private static OrderHomeActivity tab() {
		login(TEL);
		return startTab(Robolectric.buildActivity(MainActivity.class).setup().get(), OrderHomeActivity.class);
	}

	private static ListView current(OrderHomeActivity tab) {
		return (ListView) tab.findViewById(R.id.orderhome_listView);
	}

	private static ListView history(OrderHomeActivity tab) {
		return (ListView) tab.findViewById(R.id.orderhome_historylistView);
	}

	private static int count(ListView list) {
		// A list whose adapter is not set yet counts as empty, so the waits below can poll before
		// the first reply arrives.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/** The list's row for that position, once laid out */
	private static View row(ListView list, int position) {
		// getChildAt takes an index among visible children, so the position is shifted by the
		// first visible one: position 6 with row 3 first on screen reads child 3, and a row off
		// screen gives null.
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static HttpData http() {
		return new HttpData(RuntimeEnvironment.getApplication());
	}

	/** Places an order for TEL, booked to driverBh or online when null */
	private static String order(String driverBh) throws Exception {
		String[] names = { "clientTel", "startAddress", "lat", "lon", "driverBh" };
		String[] values = { TEL, "测试路1号", "39.9", "116.4", driverBh };
		// Copying only the first four names and values drops driverBh from the form: null sends
		// clientTel, startAddress, lat and lon only.
		int n = driverBh == null ? 4 : 5;
		String json = http().submitOrder(Arrays.copyOf(names, n), Arrays.copyOf(values, n));
		// The reply carries the new order's id as the first entry of its orderID array.
		return new JSONObject(json).getJSONArray("orderID").getString(0);
	}

	/**
	 * Presses the positive button of the newest dialog, then idles the looper so the click's
	 * handler and any toast it posts have run.
	 */
	private static void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pastOrdersShowAndTabReloadsWhenShownAgain() throws Exception {
		OrderHomeActivity tab = tab();
		ListView past = history(tab);
		// Three past and two current orders exist for TEL before the test adds any.
		waitFor(() -> count(past) == 3 && count(current(tab)) == 2);
		// The past rows come in this order: a cancelled order, one not yet rated and one already
		// rated.
		View cancelled = row(past, 0), open = row(past, 1), rated = row(past, 2);
		assertEquals("订单已取消", text(cancelled, R.id.pullview_listDriverName));
		assertEquals(View.GONE, cancelled.findViewById(R.id.orderhome_orderState).getVisibility());
		assertEquals("刘师傅", text(open, R.id.pullview_listDriverName));
		assertEquals("2025-03-10 21:40", text(open, R.id.pullview_listOrderDate));
		assertEquals("北京市海淀区中关村大街27号", text(open, R.id.pullview_listNowAdr));
		assertEquals(View.VISIBLE, open.findViewById(R.id.orderhome_orderEvaluate).getVisibility());
		assertEquals(View.GONE, rated.findViewById(R.id.orderhome_orderEvaluate).getVisibility());
		ImageView photo = (ImageView) open.findViewById(R.id.pullview_listDriverHeadPic);
		// PicUtil puts the driver's photo in place of the default one
		Bitmap def = ((BitmapDrawable) tab.getResources().getDrawable(R.drawable.driver_default)).getBitmap();
		// Compares bitmap identity, not pixels, so any bitmap other than the default one ends the
		// wait.
		waitFor(() -> ((BitmapDrawable) photo.getDrawable()).getBitmap() != def);

		// Adds a current order that the tab can show only after it reloads.
		order(null);
		// another tab, then this one again, as TabHost does
		Instrumentation host = ReflectionHelpers.getField(tab, "mInstrumentation");
		// Pausing and resuming through the activity's own Instrumentation runs the lifecycle
		// callbacks, and the test relies on the resume to reload the list to three rows.
		host.callActivityOnPause(tab);
		host.callActivityOnResume(tab);
		waitFor(() -> count(current(tab)) == 3);
	}

	@Test
	public void dispatchingOrderShowsNumberAndCancelAnswers() throws Exception {
		// a and c go online and b is booked to driver D001; all three are still being dispatched,
		// so they join the two current orders.
		String a = order(null), b = order("D001"), c = order(null);
		OrderHomeActivity tab = tab();
		ListView list = current(tab);
		waitFor(() -> count(list) == 5);
		// newest first: c, b, a, then the seeded 9005 and 9004
		View rowC = row(list, 0);
		assertEquals(c, text(rowC, R.id.orderhome_listDriverName));
		assertEquals("测试路1号", text(rowC, R.id.orderhome_listDriverPhone));
		assertEquals("派发中", text(rowC, R.id.orderhome_listDriverState));
		assertEquals(View.GONE, rowC.findViewById(R.id.orderhome_listUpPhoneLay).getVisibility());

		// cancelled elsewhere meanwhile: 0
		http().getCancelOrders("", c, "1", TEL, "");
		// The row still shows c as open, so the cancel it sends meets an order that is already
		// cancelled, and the list keeps all five rows.
		rowC.findViewById(R.id.orderhome_listClose).performClick();
		confirm();
		waitFor(() -> "取消订单失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(5, count(list));
		// the dialog opens again once the last one closed
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		rowC.findViewById(R.id.orderhome_listClose).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != asked && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// the broadcast sent after each order reloads the lists
		tab.sendAction("android.intent.action.REFRESH_LIST");
		// The reload drops c, which the backend now reports as cancelled. That leaves b, a and the
		// two seeded orders, with a at index 1.
		waitFor(() -> count(list) == 4);
		assertEquals(a, text(row(list, 1), R.id.orderhome_listDriverName));
		row(list, 1).findViewById(R.id.orderhome_listClose).performClick();
		confirm();
		waitFor(() -> count(list) == 3);
		assertEquals("订单取消成功", ShadowToast.getTextOfLatestToast());

		// the driver took b meanwhile: 1, the row stays
		http().getOrderStatus("", b, "");
		// b is still first because the list has not been reloaded since the driver took it.
		assertEquals(b, text(row(list, 0), R.id.orderhome_listDriverName));
		row(list, 0).findViewById(R.id.orderhome_listClose).performClick();
		confirm();
		waitFor(() -> "司机已接订单,操作终止".equals(ShadowToast.getTextOfLatestToast()));
		// A refused cancel leaves the row count as it was.
		assertEquals(3, count(list));
	}

	@Test
	public void takenOrderShowsDriverCallsAndPosition() {
		OrderHomeActivity tab = tab();
		ListView list = current(tab);
		waitFor(() -> count(list) == 2);
		// These are the two seeded current orders: in the first a driver is driving, and in the
		// second the driver is in place.
		View driving = row(list, 0), arrived = row(list, 1);
		assertEquals("代驾中", text(driving, R.id.orderhome_listDriverState));
		assertEquals(View.GONE, driving.findViewById(R.id.orderhome_listNowAdr).getVisibility());
		assertEquals("赵师傅", text(arrived, R.id.orderhome_listDriverName));
		assertEquals("13811110006", text(arrived, R.id.orderhome_listDriverPhone));
		assertEquals("已就位", text(arrived, R.id.orderhome_listDriverState));
		// The verification code varies, so only its leading spaces, label and four-digit shape are
		// checked.
		assertTrue(text(arrived, R.id.orderhome_code).matches("  订单验证码\\[\\d{4}\\]"));
		assertEquals(4.0f, ((RatingBar) arrived.findViewById(R.id.orderhome_ListDriverBar)).getRating(), 0);
		assertEquals(View.GONE, arrived.findViewById(R.id.orderhome_listClose).getVisibility());

		// This dialog lists the service number first and the driver's number second; item 1 starts
		// a dial intent for the driver.
		arrived.findViewById(R.id.orderhome_listUpPhone).performClick();
		ShadowAlertDialog contact = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("客户电话:4000000000", contact.getItems()[0].toString());
		contact.clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("tel:13811110006", shadowOf(tab).getNextStartedActivity().getDataString());
		// the other call dialog sits on the close button, which states 2 to 4 hide
		arrived.findViewById(R.id.orderhome_listClose).performClick();
		ShadowAlertDialog call = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("13811110006", call.getItems()[1].toString());
		// In this dialog item 0 dials the service number.
		call.clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("tel:4000000000", shadowOf(tab).getNextStartedActivity().getDataString());

		arrived.findViewById(R.id.orderhome_listNowAdr).performClick();
		// The position screen shows the city with the driver's coordinates to five decimals, puts
		// a marker at the first overlay index and centres the map on the driver.
		DriverNowAdrAcitivity now = startNext(tab, DriverNowAdrAcitivity.class);
		TextView address = (TextView) now.findViewById(R.id.driver_now_adr_address);
		waitFor(() -> "北京市 (39.90000, 116.38500)".equals(address.getText().toString()));
		BaiduMap map = ((MapView) now.findViewById(R.id.driver_now_adr_mapview)).getMap();
		assertEquals(39.9, ((Marker) map.getOverlays().get(0)).getPosition().latitude, 1e-9);
		assertEquals(116.385, map.getMapStatus().target.longitude, 1e-9);
	}

	@Test
	public void unknownDriverAndUnreachableBackendToast() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DriverNowAdrAcitivity.class);
		// Started directly with a driver number the backend does not know, so no position comes
		// back and the map keeps no overlays.
		DriverNowAdrAcitivity now = Robolectric.buildActivity(DriverNowAdrAcitivity.class,
				intent.putExtra("driverBh", "D999")).setup().get();
		waitFor(() -> "获取司机位置失败".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(((MapView) now.findViewById(R.id.driver_now_adr_mapview)).getMap().getOverlays().isEmpty());

		// Requests now go to port 1, and the test expects the order load to fail, which the tab
		// reports with a toast.
		prefs().edit().putString("port", "1").commit();
		tab();
		waitFor(() -> "获取订单失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Sends a down, a move and an up 20 ms apart at the row's vertical centre, dx pixels apart
	 * horizontally; a negative dx slides left, and zero touches without moving.
	 */
	private static void swipe(ListView list, View row, float dx) {
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200 + dx, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 200 + dx, y, 0));
	}

	@Test
	public void slideShowsDeleteAndDeleteAnswers() throws Exception {
		String[] ids = new String[5];
		// Each of the five new orders is cancelled at once, so all land in the past list beside
		// the three seeded ones, eight in all.
		for (int i = 0; i < 5; i++) {
			http().getCancelOrders("", ids[i] = order(null), "1", TEL, "");
		}
		OrderHomeActivity tab = tab();
		ListView past = history(tab);
		waitFor(() -> count(past) == 8);
		View first = row(past, 0);
		// A 100 pixel slide left is expected to open the row by exactly the width of its delete
		// button.
		swipe(past, first, -100);
		int width = first.findViewById(R.id.btnDelete).getWidth();
		assertTrue(width > 0);
		assertEquals(width, first.getScrollX());
		// a touch elsewhere slides it back
		swipe(past, row(past, 1), 0);
		assertEquals(0, first.getScrollX());

		swipe(past, first, -100);
		first.findViewById(R.id.btnDelete).performClick();
		waitFor(() -> count(past) == 7);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

		// deleted elsewhere meanwhile: 0, the row stays
		http().HiddenOrder("", ids[3], TEL, "1", "");
		row(past, 0).findViewById(R.id.btnDelete).performClick();
		waitFor(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(7, count(past));

		// the last row of the scrolled list
		past.setSelection(6);
		View last = row(past, 6);
		// The list has scrolled, so row() must use the first visible position to find the child
		// for position 6.
		assertTrue(past.getFirstVisiblePosition() > 0);
		swipe(past, last, -100);
		last.findViewById(R.id.btnDelete).performClick();
		waitFor(() -> count(past) == 6);

		// two deletes before the list redraws: each takes its own row
		View[] two = { row(past, 4), row(past, 5) };
		for (View r : two)
			r.findViewById(R.id.btnDelete).performClick();
		waitFor(() -> count(past) == 4);
		// Six rows minus two leaves four, and the last of them is a cancelled order.
		assertEquals("订单已取消", text(row(past, 3), R.id.pullview_listDriverName));
	}

	@Test
	public void evaluateSendsCommentThatDriverDetailShows() throws Exception {
		OrderHomeActivity tab = tab();
		ListView past = history(tab);
		waitFor(() -> count(past) == 3);
		// Row 0 is a cancelled order, so evaluating it is refused with a toast and no screen
		// opens.
		row(past, 0).findViewById(R.id.orderhome_orderEvaluate).performClick();
		assertEquals("订单已取消!", ShadowToast.getTextOfLatestToast());
		row(past, 1).findViewById(R.id.orderhome_orderEvaluate).performClick();
		// Row 1 is the unrated open order; its comment screen starts at five stars.
		OrderHomeCommentActivity comment = startNext(tab, OrderHomeCommentActivity.class);
		RatingBar rating = (RatingBar) comment.findViewById(R.id.orderhome_comment_ratingBar);
		EditText content = (EditText) comment.findViewById(R.id.orderhome_comment_content);
		View submit = comment.findViewById(R.id.orderhome_comment_submit);
		assertEquals(5.0f, rating.getRating(), 0);
		// Content made only of whitespace counts as empty.
		content.setText("  ");
		submit.performClick();
		assertEquals("评价内容不能为空", ShadowToast.getTextOfLatestToast());
		// The 4.5 rating comes back below as level "9" on the driver's newest comment.
		rating.setRating(4.5f);
		content.setText("很好的司机");
		submit.performClick();
		// The screen finishes only when the submit has been accepted, so this wait marks success.
		waitFor(comment::isFinishing);

		// The test relies on the first driver the backend lists for these arguments being the
		// rated order's driver.
		DriverLocationInfo d004 = http().getDriverLocationInfoList("", TEL, "116.4210", "39.9050", "1", "2", "1", "").get(0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DriverDetailActivity.class).putExtra("dInfo", d004);
		ListView comments = (ListView) Robolectric.buildActivity(DriverDetailActivity.class, intent).setup().get()
				.findViewById(R.id.listview_driver_detail);
		// Until the comments load, the first adapter item may not be a Comment, so the wait checks
		// its type.
		waitFor(() -> comments.getAdapter().getItem(0) instanceof Comment);
		Comment newest = (Comment) comments.getAdapter().getItem(0);
		assertEquals("很好的司机", newest.getContent());
		assertEquals("9", newest.getLevel());

		// the order is rated now: a second comment is refused
		OrderHomeCommentActivity again = Robolectric.buildActivity(OrderHomeCommentActivity.class, comment.getIntent()).setup().get();
		((EditText) again.findViewById(R.id.orderhome_comment_content)).setText("再评一次");
		again.findViewById(R.id.orderhome_comment_submit).performClick();
		waitFor(() -> "评价失败".equals(ShadowToast.getTextOfLatestToast()));
		// A refused comment leaves the screen open for another try.
		assertFalse(again.isFinishing());
	}
}
