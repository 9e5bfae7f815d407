/*
 * Shows the user's own invite code with a reward text, lets the user share an invite message, and
 * lets them bind a code someone else gave them. init replaces the field defaults with
 * getInviteCode and getInviteMoney and, when the code is non-empty, fills in the text, whose
 * wording depends on a Constants switch. Binding opens a dialog. Releasing its OK button with
 * non-blank input starts BindInviteTask, which sends the request through HttpData on a background
 * thread, reads the "result" field of the JSON reply and maps it to a toast. The task closes
 * bindDialog, so it only works after bindInviteCode has set that field.
 */
package com.alvilix.manggdj.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilix.manggdj.BaseActivity;
import com.alvilix.manggdj.ClientApplication;
import com.alvilix.manggdj.Constants;
import com.alvilix.manggdj.R;
import com.alvilix.manggdj.service.HttpData;

import org.json.JSONObject;

public class InviteCode extends BaseActivity implements View.OnClickListener{
	private ImageView returnPic;
	private TextView codeText;
	private Button btnBind, btnSend;
	Dialog bindDialog;
	private TextView inviteMoney;
	/**
	 * Defaults only; init overwrites both before any button can use them.
	 */
	String inviteCode = "31#103";
	String sum = "10";
	Bitmap icon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("***InviteCode***onCreate:", "in");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite);
		ClientApplication.getInstance().addActivity(this);
		init();
	}

	private void init() {

		codeText = (TextView) findViewById(R.id.activity_invite_code);
		btnSend = (Button) findViewById(R.id.btn_activity_invite_send);
		btnBind = (Button) findViewById(R.id.btn_activity_invite_bind);
		returnPic = (ImageView) findViewById(R.id.activity_invite_returnPic);
		inviteMoney = (TextView) findViewById(R.id.activity_inviteMoney_text);
		returnPic.setOnClickListener(this);
		btnBind.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		inviteCode = getInviteCode();
		sum = getInviteMoney();
		// With an empty code the two text views keep whatever the layout gave them.
		if (!inviteCode.equals("")) {
			codeText.setText(inviteCode);
			if (Constants.t_Is_Enable_Change_AlviLix_To_Server) {
				inviteMoney
						.setText("      \n将本卡分享给你的朋友，\n即可获得" + sum + "元优惠\n");
			} else {
				inviteMoney
						.setText("          酒后不开车\n一份叮咛，一份平安！\n将本卡分享给你的朋友，\n即可获得"
								+ sum + "元优惠");
			}
		}

	}

	@Override
	public void onClick(View v) {
		String msg = "";

		switch (v.getId()) {
		case R.id.activity_invite_returnPic:

			finish();
			break;
		case R.id.btn_activity_invite_send:
			// The product word comes from t_Use_Change_AlviLix_To_Server when that switch is on,
			// otherwise it is "代驾". The reward clause is left out when sum trims to "0". With sum
			// "10", the message ends with ",我还可以获得10元赠送金额哦.".
			msg = "推荐你使用一款"
					+ (Constants.t_Is_Enable_Change_AlviLix_To_Server ? Constants.t_Use_Change_AlviLix_To_Server
							: "代驾")
					+ "软件，司机来得快，还很便宜。下载地址>>"+getString(R.string.share_msg)
					+ " 使用时填写我的邀请码[" 
					+inviteCode + "]"+(sum.trim().equals("0")?"" : (",我还可以获得"+sum+"元赠送金额哦."));
			shareMSG(msg);
			
			break;
		case R.id.btn_activity_invite_bind:
			bindInviteCode();
			break;
		default:
			break;
		}
	}

	private void sendSMS(String msg) {
		Uri smsToUri = Uri.parse("smsto:");
		Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO,
				smsToUri);
		mIntent.putExtra("sms_body", msg);
		startActivity(mIntent);
	}

	private void bindInviteCode() {

		bindDialog = new Dialog(InviteCode.this, R.style.dialog_theme);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View mView = inflater.inflate(R.layout.up_invitecode, null);
		bindDialog.setContentView(mView);
		bindDialog.setCanceledOnTouchOutside(true);
		final Button ok, close;
		ok = (Button) mView.findViewById(R.id.up_invitecode_Ok);
		close = (Button) mView.findViewById(R.id.up_invitecode_Close);
		final EditText codeEditText =(EditText) mView.findViewById(R.id.codeEditText);
		
		
		// onTouch returns false, so the button's own touch and click handling still run after the
		// color change. The request is sent on ACTION_UP, not on click.
		ok.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ok.setTextColor(getResources().getColor(R.color.h_red));
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					String code = codeEditText.getText().toString().trim();
					// The trim makes input of only spaces count as empty, so no request is sent
					// for it.
					if (!code.equals("")&&code!=null) {
						ok.setTextColor(getResources()
								.getColor(R.color.h_blue));
						// execute takes no arguments because every value the request needs travels
						// through the constructor.
						BindInviteTask task = new BindInviteTask(getVer(),getAgentId(), getClientTel(), code, getProtocol());
						task.execute();
					}else{
						showToast("邀请码不能为空");
					}
				}
				return false;
			}
		});

		close.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					close.setTextColor(getResources().getColor(R.color.h_red));
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					close.setTextColor(getResources().getColor(
							R.color.h_blue));
					bindDialog.dismiss();
				}
				return false;
			}
		});
		bindDialog.show();
	}

	/**
	 * Runs one bind request. It shows a progress dialog on the UI thread, calls the server off it,
	 * and then reports the outcome and closes bindDialog.
	 */
	class BindInviteTask extends AsyncTask<String, String, String> {
		ProgressDialog proDialog;
		String ver, agentID, clientTel, invitationCode, protocol;

		public BindInviteTask(String ver, String agentID, String clientTel,
				String invitationCode, String protocol) {
			this.ver = ver;
			this.agentID = agentID;
			this.clientTel = clientTel;
			this.invitationCode = invitationCode;
			this.protocol = protocol;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			proDialog = new ProgressDialog(InviteCode.this);
			proDialog.setMessage("邀请码绑定中...");
			// Not cancelable, so the user cannot dismiss it while the request runs; only
			// onPostExecute closes it.
			proDialog.setCancelable(false);
			proDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// Stays null when the request or the JSON parsing throws, for example when the reply
			// has no "result" key, and that case is reported as a failure below.
			String result = null;
			try {
				HttpData httpData = new HttpData(InviteCode.this);
				String resultJson = httpData.checkInvitationCode(ver, agentID,
						clientTel, invitationCode, protocol);
				result = new JSONObject(resultJson).getString("result");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			proDialog.dismiss();
			// null and "0" both show the same failure toast.
			if (result == null || "0".equals(result)) {
				showToast("绑定失败");
				bindDialog.cancel();
				return;
			}
			if ("1".equals(result)) {
				showToast("恭喜,绑定成功");
				bindDialog.cancel();
				return;
			}
			if ("11".equals(result)) {
				// The company word comes from the same Constants switch used for the share
				// message.
				showToast((Constants.t_Is_Enable_Change_AlviLix_To_Server ? Constants.t_Use_Change_AlviLix_To_Server
						: "代驾") + "公司未开邀请码功能");
				bindDialog.cancel();
				return;
			}
			if ("12".equals(result)) {
				showToast("您已经被邀请过啦");
				bindDialog.cancel();
				return;
			}
			if ("13".equals(result)) {
				showToast("邀请码已达最大使用次数");
				bindDialog.cancel();
				return;
			}
			if ("14".equals(result)) {
				showToast("您不能邀请自己哦");
				bindDialog.cancel();
				return;
			}
			// A code that matches none of these branches, such as "2", shows no toast and leaves
			// bindDialog open.
			if ("15".equals(result)) {
				showToast("邀请码不存在");
				bindDialog.cancel();
				return;
			}

		}

	}
}
