/*
 * Logs a passenger in with an invite code stored in prefs, opens the invite screen from the More
 * tab's list, and checks the code, the reward line and the shared text. It then tries a series of
 * codes against the backend and checks three things for each: the toast, whether the dialog stays
 * open, and which code the server received. The cases share one server and run in order, so the
 * YQ1001 success comes before the repeat that is refused.
 */
package com.alvilix.manggdj.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.*;

import com.alvilix.manggdj.AppTestCase;
import com.alvilix.manggdj.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class InviteCodeTest extends AppTestCase {

	@Test
	public void showsAndSharesOwnCodeAndTellsEachAnswerToABinding() {
		// the sample passenger, as his login leaves him, opens 邀请码 on the More tab
		login("13800000000");
		// InviteCode shows these stored values: the code, the reward amount and the flag that
		// turns invites on.
		prefs().edit().putString("inviteCode", "YQ1000").putString("inviteMoney", "10").putBoolean("isopen_invited", true).commit();
		MoreActivity more = startTab(Robolectric.buildActivity(MainActivity.class).setup().get(), MoreActivity.class);
		ListView list = (ListView) more.findViewById(R.id.listview_activity_more);
		// Row 2 is the invite row when the passenger is logged in and invites are on.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		InviteCode invite = startNext(more, InviteCode.class);
		assertEquals("YQ1000", ((TextView) invite.findViewById(R.id.activity_invite_code)).getText().toString());
		String reward = ((TextView) invite.findViewById(R.id.activity_inviteMoney_text)).getText().toString();
		// Only the last line of the reward text is compared, so any lines above it may change
		// freely.
		assertEquals("即可获得10元优惠", reward.substring(reward.lastIndexOf('\n') + 1));
		invite.findViewById(R.id.btn_activity_invite_send).performClick();
		// Sharing goes through a chooser whose EXTRA_INTENT holds the actual send Intent carrying
		// the text.
		Intent share = shadowOf(invite).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("推荐你使用一款代驾软件，司机来得快，还很便宜。下载地址>>http://localhost/download 使用时填写我的邀请码[YQ1000],我还可以获得10元赠送金额哦.",
				share.getStringExtra(Intent.EXTRA_TEXT));

		// phone, code, what is told: the server decides by its data (YQ1003's agent has invites off) and earlier binds
		String[][] cases = { { "13800000000", " ", "邀请码不能为空" }, { "13911112222", "YQ1001", "绑定失败" },
				{ "13800000000", "YQ1003", "代驾公司未开邀请码功能" }, { "13800000000", "YQ1002", "邀请码已达最大使用次数" },
				{ "13800000000", "YQ1000", "您不能邀请自己哦" }, { "13800000000", "YQ9999", "邀请码不存在" },
				{ "13800000000", "YQ1001", "恭喜,绑定成功" }, { "13800000000", "YQ1001", "您已经被邀请过啦" } };
		// Each case logs in with its own phone first, so the server sees that passenger as the one
		// binding.
		for (String[] c : cases) {
			login(c[0]);
			invite.findViewById(R.id.btn_activity_invite_bind).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			((EditText) dialog.findViewById(R.id.codeEditText)).setText(c[1]);
			// The OK button is driven by a raw ACTION_UP touch rather than performClick, since
			// that is the event it answers.
			dialog.findViewById(R.id.up_invitecode_Ok).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
			// The answer comes back from a background request, so the loop keeps running the main
			// looper until the expected toast appears.
			waitFor(() -> c[2].equals(ShadowToast.getTextOfLatestToast()));
			// an empty code asks nothing and keeps the dialog open; an answer closes it
			assertEquals(c[1].equals(" "), dialog.isShowing());
			Map<String, String> sent = server.lastForm("bindInviteCode");
			// The blank case comes first, so no earlier bind has left a form and lastForm must
			// return null; every later case must have sent its own code.
			assertEquals(c[1].equals(" ") ? null : c[1], sent == null ? null : sent.get("code"));
			// Dismissing here ensures the next getLatestDialog returns the dialog that the next
			// click opens.
			dialog.dismiss();
		}
	}
}
