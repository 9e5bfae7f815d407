/*
 * Fills in the login form and submits it in three situations: from the order tab, from booking
 * (result extra 6), and with input refused locally, by the backend, or because the server is
 * stopped. Success is waited on through isFinishing. After that, prefs, LoginActivity's getters
 * and LoginResultInfo's statics are checked against what the backend returns for that phone.
 */
package com.alvilix.manggdj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.alvilix.manggdj.AppTestCase;
import com.alvilix.manggdj.R;
import com.alvilix.manggdj.model.LoginResultInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestCase {

	/**
	 * All three fields are set on every call, so text from an earlier attempt never carries over.
	 */
	private static void submit(LoginActivity login, String phone, String code, String name) {
		((EditText) login.findViewById(R.id.login_phone)).setText(phone);
		((EditText) login.findViewById(R.id.login_code)).setText(code);
		((EditText) login.findViewById(R.id.login_name)).setText(name);
		login.findViewById(R.id.btn_login).performClick();
	}

	@Test
	public void orderTabLoginStoresPassengerAndOpensOrderTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rlay_single).performClick();
		LoginActivity login = startNext(main, LoginActivity.class);
		submit(login, "13800000000", "1234", "张先生");
		// The answer arrives off the main thread, and a successful login ends by finishing the
		// activity, so finishing is the signal to wait for.
		waitFor(login::isFinishing);

		assertTrue(prefs().getBoolean("is_login", false));
		assertEquals("13800000000", login.getClientTel());
		assertEquals("张先生", prefs().getString("sp_userinfo_name", ""));
		// The client id, invite code and reward all come from the backend's account for
		// 13800000000.
		assertEquals("1000", login.getClientID());
		assertEquals("1000", LoginResultInfo.clientID);
		assertEquals("张先生", LoginResultInfo.getUserName());
		assertEquals("YQ1000", login.getInviteCode());
		assertEquals("10", login.getInviteMoney());
		assertTrue(prefs().getBoolean("isopen_invited", false));
		// Arriving from the order tab, a successful login starts MainActivity on tab_2.
		assertEquals("tab_2", startNext(login, MainActivity.class).getTabHost().getCurrentTabTag());
	}

	@Test
	public void bookingLoginGoesBackToDriver() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("result", 6);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		// With result 6 the login only finishes and starts nothing, which returns the user to the
		// screen underneath.
		submit(login, "13912345678", "1234", "");
		waitFor(login::isFinishing);
		assertTrue(prefs().getBoolean("is_login", false));
		assertEquals("13912345678", login.getClientTel());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void refusedLoginStoresNothingAndStays() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// refused before any request: the toast is there before the looper runs
		submit(login, "13800000000", "", "");
		assertEquals("请输入手机号码和验证码", ShadowToast.getTextOfLatestToast());
		// Ten digits starting with 2 is refused before any request, so the toast is checked
		// straight away without waiting.
		submit(login, "2380000000", "1234", "");
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		// the backend refuses a blank code with its message
		submit(login, "13800000000", " ", "");
		waitFor(() -> "验证码不能为空".equals(ShadowToast.getTextOfLatestToast()));
		// With the server stopped, the next request cannot connect and the network-failure toast
		// is shown.
		server.stop();
		submit(login, "13800000000", "1234", "");
		waitFor(() -> "网络连接失败,请稍后再试".equals(ShadowToast.getTextOfLatestToast()));

		// None of the four refused attempts may have stored a login, set a phone, or closed the
		// screen.
		assertFalse(prefs().getBoolean("is_login", false));
		assertEquals("", login.getClientTel());
		assertFalse(login.isFinishing());
	}
}
