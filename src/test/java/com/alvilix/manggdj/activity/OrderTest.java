/*
 * Exercises three flows against the test backend: booking a chosen driver from the detail screen,
 * the one-minute countdown screen that follows, and the online order form. Outcomes are read from
 * dialogs and toasts. Backend state is changed through http(), or by stopping the server, so each
 * branch at the countdown's end can be reached. Frame callbacks are paused before a countdown
 * starts, and waitTicking moves the main looper on in 20 ms steps while real time passes, so the
 * app's worker threads can finish within ten seconds.
 */
package com.alvilix.manggdj.activity;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.alvilix.manggdj.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Booking a driver and the countdown that follows; the online order */
public class OrderTest extends MapTestCase {

	/** The countdown's 60 s spin would run the clock on frame by frame and end its minute at once: frames are held */
	private static void holdFrames() {
		ShadowChoreographer.setPaused(true);
	}

	/** Waits for the app's threads while the clock runs with real time */
	private static void waitTicking(BooleanSupplier condition) throws InterruptedException {
		// Each pass checks the condition and fails once ten seconds of wall time have gone.
		// Otherwise it moves the looper's clock on by 20 ms and then sleeps 20 ms of real time, so
		// the scheduled clock and the real threads advance together.
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	private static void reserve(DriverDetailActivity d) {
		click(d, R.id.btn_driver_detail_resver);
		// The same confirm prompt appears whether or not anyone is logged in.
		assertEquals("确定预约该司机?", dialogMessage());
		clickDialog(BUTTON_POSITIVE);
	}

	private static OneKeyOrederDownTime countdown(DriverDetailActivity d) {
		reserve(d);
		// Frames are held only once the order has gone through and just before the countdown
		// screen is built.
		waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
		holdFrames();
		return startNext(d, OneKeyOrederDownTime.class);
	}

	private static void noNetwork(Context c) {
		// A null active network makes the app's connectivity check see no network.
		shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@Test
	public void reservationGoesToLoginOrPromptsTheLimitOrCountsDownUntilTheDriverTakesIt() throws Exception {
		DriverDetailActivity d = detail(map(), "王建国");
		// Nobody is logged in yet, so reserving sends the user to login with result code 6.
		reserve(d);
		Intent login = shadowOf(d).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(6, login.getIntExtra("result", 0));

		login("13900000009");
		// Five orders placed first bring this number to its daily limit, so the next reservation
		// gets the limit prompt.
		for (int i = 0; i < 5; i++)
			order("13900000009", "D002");
		reserve(d);
		waitFor(() -> "您当日下单数已超过限额，请联系客服！".equals(dialogMessage()));

		login(TEL);
		OneKeyOrederDownTime c = countdown(d);
		assertEquals("10006", c.getIntent().getStringExtra("orderID"));
		assertEquals(HERE, text(c, R.id.activity_countdown_dajiaAdr));
		waitTicking(() -> "您的订单已成功派发司机".equals(dialogMessage()));
		clickDialog(BUTTON_POSITIVE);
		// Accepting the dispatched prompt returns to the main screen with result 3.
		assertEquals(3, startNext(c, MainActivity.class).getIntent().getIntExtra("result", 0));
	}

	@Test
	public void busyDriverClosesTheCountdownWithResult6WhichReenablesBooking() throws Exception {
		login(TEL);
		DriverDetailActivity d = detail(map(), "王建国");
		http().getOrderStatus("1.0", order("13900000001", "D001"), "1"); // he answers another passenger
		OneKeyOrederDownTime c = countdown(d);
		// The reserve button stays disabled while the countdown is open.
		assertFalse(d.findViewById(R.id.btn_driver_detail_resver).isEnabled());
		waitTicking(() -> "司机正在忙碌中，请选择其他的司机".equals(dialogMessage()));
		clickDialog(BUTTON_NEGATIVE);
		assertTrue(c.isFinishing());
		assertEquals(6, shadowOf(c).getResultCode());
		// Delivers the countdown's result to the detail screen by hand; result 6 re-enables the
		// reserve button.
		shadowOf(d).receiveResult(c.getIntent(), 6, shadowOf(c).getResultIntent());
		assertTrue(d.findViewById(R.id.btn_driver_detail_resver).isEnabled());
	}

	@Test
	public void whenTheMinuteRunsOutTheServiceIsCalledOrTheOrderCancelled() throws Exception {
		login(TEL);
		noNetwork(main); // the countdown does not poll: only its minute and the server decide
		holdFrames();
		// Index 0 dials the service line. Indexes 1 to 4 decline and expect the toast for each
		// backend state: still open, taken by the driver, already closed, server down.
		String[] toasts = { null, "当前订单已取消", "司机已接单", "订单取消失败", "出现异常" };
		for (int i = 0; i < toasts.length; i++) {
			String id = order(TEL, "D001");
			if (i == 2)
				http().getOrderStatus("1.0", id, "1"); // 王建国 took it meanwhile
			if (i == 3)
				http().getCloseOrder("1.0", id, TEL, "1", "1"); // cancelled on the orders tab
			if (i == 4)
				server.stop();
			Intent intent = new Intent().putExtra("orderID", id);
			OneKeyOrederDownTime c = Robolectric.buildActivity(OneKeyOrederDownTime.class, intent).setup().get();
			// After 59 seconds the counter reads 1; two more seconds run the minute out and bring
			// up the service prompt.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
			assertEquals("1", text(c, R.id.activity_count_countTime));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			assertEquals("客服电话：4000000000", dialogMessage());
			clickDialog(i == 0 ? BUTTON_POSITIVE : BUTTON_NEGATIVE);
			String toast = toasts[i];
			if (i == 0)
				assertEquals("tel:4000000000", shadowOf(c).getNextStartedActivity().getDataString());
			else
				waitTicking(() -> toast.equals(toast()));
			assertTrue(c.isFinishing());
			// Stops this countdown's timer before the next one is built.
			c.cancelCountTime();
		}
		// a countdown screen destroyed before its minute ends shows nothing more
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		Robolectric.buildActivity(OneKeyOrederDownTime.class, new Intent().putExtra("orderID", "1")).setup().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		// The newest dialog must be the one captured before, so any new dialog after the destroy
		// fails the test.
		assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Clicks 下单 and returns the confirm dialog */
	private static Dialog confirm(OnlineOrderActivity o) {
		click(o, R.id.order_button);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void onlineOrderGoesWithTimeAndCountUpdatesTheBadgeAndOpensTheOrdersTab() {
		login(TEL);
		map();
		OnlineOrderActivity o = startTab(main, OnlineOrderActivity.class);
		// Picks the first time option and the second count option; the confirm dialog shows these
		// as one hour and two drivers, and the form sends 60 and 2.
		click(o, R.id.time_layout);
		ShadowDialog.getLatestDialog().findViewById(R.id.select_drivertime_one).performClick();
		click(o, R.id.number_layout);
		ShadowDialog.getLatestDialog().findViewById(R.id.select_drivercount_two).performClick();
		Dialog d = confirm(o);
		int[] ids = { R.id.startAddr, R.id.contractPhone, R.id.driverTime, R.id.driverCount };
		String[] lines = { "代驾位置:" + HERE, "联系电话:" + TEL, "预约时间:一小时", "司机人数:2人" };
		for (int i = 0; i < ids.length; i++)
			assertEquals(lines[i], ((TextView) d.findViewById(ids[i])).getText().toString());
		d.findViewById(R.id.trueOrder).performClick();

		waitFor(() -> "恭喜,下单成功!".equals(dialogMessage()));
		// lastForm gives the fields of the most recent submitOrder request.
		Map<String, String> sent = server.lastForm("submitOrder");
		assertEquals("60", sent.get("yuYueTime"));
		assertEquals("2", sent.get("driverCount"));
		assertEquals("39.9165", sent.get("lat"));
		waitFor(() -> "3".equals(text(main, R.id.tv_order_count))); // he had two open orders
		clickDialog(BUTTON_POSITIVE);
		// Confirming the success prompt opens the main screen with result 11.
		assertEquals(11, startNext(o, MainActivity.class).getIntent().getIntExtra("result", 0));

		// a place searched since goes with its own coordinates on the next order
		click(o, R.id.startPlace_layout);
		Intent place = new Intent().putExtra("ai", "东单").putExtra("lat", 39.908).putExtra("lon", 116.418);
		// Feeds the search screen's result back by hand: a place with coordinates replaces both
		// the start address and the lat sent next.
		shadowOf(o).receiveResult(shadowOf(o).getNextStartedActivity(), Activity.RESULT_OK, place);
		confirm(o).findViewById(R.id.trueOrder).performClick();
		waitFor(() -> "东单".equals(server.lastForm("submitOrder").get("startAddress")));
		assertEquals("39.908", server.lastForm("submitOrder").get("lat"));
	}

	@Test
	public void onlineOrderTellsEachWrongFieldTheDailyLimitAndNoNetwork() throws Exception {
		OnlineOrderActivity o = startTab(main, OnlineOrderActivity.class);
		EditText phone = (EditText) o.findViewById(R.id.phone_editText);
		// Nobody is logged in here. Each pass changes one input and expects one message: empty
		// address, empty phone, a ten-digit phone, then the daily limit as a prompt and no network
		// as a toast.
		String[] says = { "代驾地址不为空", "请填写联系电话", "不是有效的联系电话哦", "您当日下单数已超过限额，请联系客服！", "当前无网络可用" };
		for (int i = 0; i < says.length; i++) {
			// A location broadcast fills in the start address from the second pass on.
			if (i == 1)
				o.sendBroadcast(new Intent("android.zjw.mylocation.update").putExtra("strAddr", "东单"));
			phone.setText(i < 2 ? "" : i == 2 ? "1234567890" : "13912345678");
			if (i == 3) {
				// Up to this pass every attempt was refused before any order reached the backend.
				assertNull(server.lastForm("submitOrder"));
				for (int n = 0; n < 5; n++)
					order("13912345678", "D002");
			}
			if (i == 4)
				noNetwork(o);
			// Lets the broadcast and the text change settle before the confirm dialog opens.
			shadowOf(Looper.getMainLooper()).idle();
			confirm(o).findViewById(R.id.trueOrder).performClick();
			String say = says[i];
			boolean prompt = i == 3;
			waitFor(() -> say.equals(prompt ? dialogMessage() : toast()));
		}
	}
}
