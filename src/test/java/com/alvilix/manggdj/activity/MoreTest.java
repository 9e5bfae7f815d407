/*
 * Tests the More tab's rows: which rows appear, what screen or Intent each one opens, how
 * login-guarded rows redirect, and the protocol, about and feedback screens they lead to. more()
 * starts a MainActivity and the More tab inside it. Rows are found by their shown name after
 * populateItems lays them out, so the tests do not depend on row positions.
 */
package com.alvilix.manggdj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvilix.manggdj.AppTestCase;
import com.alvilix.manggdj.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MoreTest extends AppTestCase {

	private MoreActivity more() {
		server.setNewestVersion(1);
		return startTab(Robolectric.buildActivity(MainActivity.class).setup().get(), MoreActivity.class);
	}

	private static ListView list(MoreActivity more) {
		ListView list = (ListView) more.findViewById(R.id.listview_activity_more);
		// populateItems lays out the rows as children, so getChildCount and getChildAt return the
		// row views.
		shadowOf(list).populateItems();
		return list;
	}

	private static String name(View row) {
		return ((TextView) row.findViewById(R.id.tv_listitem_more_name)).getText().toString();
	}

	/** Clicks the row that shows this name. */
	private static void open(MoreActivity more, String name) {
		ListView list = list(more);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (name.equals(name(list.getChildAt(i)))) {
				list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
				return;
			}
		}
		// This fails when no row shows the name, for example the invite row when it is hidden.
		fail("no row " + name);
	}

	private static Intent click(MoreActivity more, String name) {
		open(more, name);
		// Returns the Intent that the row asked for, or null if it started nothing.
		return shadowOf(more).getNextStartedActivity();
	}

	private static List<String> names(MoreActivity more) {
		ListView list = list(more);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(name(list.getChildAt(i)));
		}
		return names;
	}

	private static String screen(Intent intent) {
		return intent.getComponent().getClassName();
	}

	/**
	 * Collects the text of every TextView depth first, hidden and empty ones included, unlike
	 * StartApp.printTexts.
	 */
	private static List<String> texts(View v, List<String> out) {
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
		return out;
	}

	@Test
	public void rowsOpenTheirScreensAndShareSendsMessage() throws Exception {
		login("13800000000");
		prefs().edit().putBoolean("isopen_invited", true).commit();
		MoreActivity more = more();
		// With a login and invites on, all seven rows are shown in this order.
		assertEquals(Arrays.asList("个人中心", "分享", "邀请码", "收费标准", "代驾协议", "意见反馈", "关于"), names(more));

		assertEquals(PersonalCenterActivity.class.getName(), screen(click(more, "个人中心")));
		Intent chooser = click(more, "分享");
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The shared text is a fixed prefix followed by the share_msg resource.
		assertEquals("推荐你使用一款代驾软件，司机来得快，还很便宜。下载地址>>" + more.getString(R.string.share_msg),
				send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(InviteCode.class.getName(), screen(click(more, "邀请码")));
		Intent price = click(more, "收费标准");
		assertEquals(HtmlActivity.class.getName(), screen(price));
		assertEquals(more.getString(R.string.url_price), price.getStringExtra("url"));
		// page() opens the asset that the URL names, so this fails if the URL points to no asset
		// page.
		assertTrue(page(more, price.getStringExtra("url")).contains("<title>收费标准</title>"));
		assertEquals(FeedbackActivity.class.getName(), screen(click(more, "意见反馈")));
		assertEquals(AboutActivity.class.getName(), screen(click(more, "关于")));
	}

	@Test
	public void guardedRowsSendLoggedOutUserToLogin() {
		MoreActivity more = more();
		// Without invites turned on, the invite row is not listed at all.
		assertFalse(names(more).contains("邀请码"));
		assertEquals(4, click(more, "个人中心").getIntExtra("result", 0));
		prefs().edit().putBoolean("isopen_invited", true).commit();
		// A new tab is built after invites are turned on, so its row list is made with the invite
		// row.
		Intent login = click(more(), "邀请码");
		assertEquals(LoginActivity.class.getName(), screen(login));
		// Logged out, personal center passes result 4 to login while the invite row passes 8.
		assertEquals(8, login.getIntExtra("result", 0));
	}

	@Test
	public void protocolPageShowsTitleAndUrlAndReturnCloses() throws Exception {
		MoreActivity more = more();
		open(more, "代驾协议");
		HtmlActivity html = startNext(more, HtmlActivity.class);
		assertEquals("代驾协议", ((TextView) html.findViewById(R.id.activity_html_title)).getText().toString());
		WebView web = (WebView) html.findViewById(R.id.activity_html_webview);
		assertEquals(more.getString(R.string.url_protocol), shadowOf(web).getLastLoadedUrl());
		assertTrue(page(html, shadowOf(web).getLastLoadedUrl()).contains("<title>代驾协议</title>"));
		html.findViewById(R.id.activity_html_returnPic).performClick();
		assertTrue(html.isFinishing());
	}

	@Test
	public void aboutShowsTitleNameAndVersion() {
		MoreActivity more = more();
		open(more, "关于");
		Activity about = startNext(more, AboutActivity.class);
		List<String> texts = texts(about.getWindow().getDecorView(), new ArrayList<String>());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("关于", "芒果代驾", "版本 1.0")));
	}

	@Test
	public void feedbackRefusesEmptyTextAndShowsBackendAnswer() {
		MoreActivity more = more();
		open(more, "意见反馈");
		FeedbackActivity feedback = startNext(more, FeedbackActivity.class);
		EditText content = (EditText) feedback.findViewById(R.id.activity_feedback_content);
		View submit = feedback.findViewById(R.id.btn_activity_feedback_submit);
		// Text made only of spaces is refused locally with a toast.
		content.setText("  ");
		submit.performClick();
		assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());

		content.setText("司机很准时");
		String port = prefs().getString("port", "");
		// Pointing the port at 1 makes the request fail, which shows the network toast and keeps
		// the screen open.
		prefs().edit().putString("port", "1").commit();
		submit.performClick();
		waitFor(() -> "提交失败, 请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(feedback.isFinishing());

		// With the real port restored, the same text is accepted and the screen finishes.
		prefs().edit().putString("port", port).commit();
		submit.performClick();
		waitFor(() -> "感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(feedback.isFinishing());
	}
}
