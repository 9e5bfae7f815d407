/*
 * Logs a passenger in with a phone number, a verification code and an optional name. The button
 * checks that phone and code are filled in and that the phone passes isPhone; LoginTask then sends
 * them through BizLogic off the UI thread. A reply with result 1 goes to loginOk, which saves the
 * passenger fields to jj_dj and to LoginResultInfo. It then opens MainActivity when the Intent's
 * result was 4, or else just closes. Any other reply shows its msg, and an exception shows a
 * network error.
 */
package com.alvilix.manggdj.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alvilix.manggdj.BaseActivity;
import com.alvilix.manggdj.ClientApplication;
import com.alvilix.manggdj.R;
import com.alvilix.manggdj.model.HttpResult;
import com.alvilix.manggdj.model.LoginResultInfo;
import com.alvilix.manggdj.model.UserInfo;
import com.alvilix.manggdj.service.BizLogic;

/**
 * 登录: 手机号码和验证码, 姓名可不填。
 * Intent的result说明从哪里来: 4 标签页与个人中心(登录后到下单页), 6 预约司机, 8 邀请码(登录后回到原界面)
 */
public class LoginActivity extends BaseActivity implements OnClickListener {
	private ImageView returnPic;
	private EditText phoneEdit, codeEdit, nameEdit;
	private Button loginButton;
	private int result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Read before anything else uses it. A missing extra gives 0, so the screen just closes
		// after login.
		result = getIntent().getIntExtra("result", 0);
		init();
		addListener();
		ClientApplication.getInstance().addActivity(this);
	}

	private void init() {
		returnPic = (ImageView) findViewById(R.id.login_returnPic);
		phoneEdit = (EditText) findViewById(R.id.login_phone);
		codeEdit = (EditText) findViewById(R.id.login_code);
		nameEdit = (EditText) findViewById(R.id.login_name);
		loginButton = (Button) findViewById(R.id.btn_login);
	}

	private void addListener() {
		returnPic.setOnClickListener(this);
		loginButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_returnPic:
			finish();
			break;
		case R.id.btn_login:
			String phone = phoneEdit.getText().toString().trim();
			// The code is taken exactly as typed; only the phone and the name are trimmed.
			String code = codeEdit.getText().toString();
			if ("".equals(phone) || "".equals(code)) {
				showToast("请输入手机号码和验证码");
			} else if (!isPhone(phone)) {
				showToast("请输入正确的手机号码");
			} else {
				UserInfo user = new UserInfo();
				user.setUserTel(phone);
				user.setName(nameEdit.getText().toString().trim());
				new LoginTask(user, code).execute();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 登录成功: 保存乘客信息, 再按result去下单页或回到原界面
	 */
	private void loginOk(UserInfo user, HttpResult hr) {
		// Each write commits on its own, so every field is stored before the next screen starts.
		writeObjectToShared("is_login", true);
		writeObjectToShared("userTel", user.getUserTel());
		writeObjectToShared("sp_userinfo_name", user.getName());
		writeObjectToShared("clientID", hr.getClientID());
		writeObjectToShared("inviteCode", hr.getInviteCode());
		writeObjectToShared("inviteMoney", hr.getInviteMoney());
		writeObjectToShared("isopen_invited", hr.getIsopenInvited());
		// In-memory copies kept alongside the saved values.
		LoginResultInfo.clientID = hr.getClientID();
		LoginResultInfo.userName = user.getName();
		if (4 == result) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("result", 4);
			startActivity(intent);
		}
		// finish runs in both branches, so the login screen does not stay on the back stack after
		// a success.
		finish();
	}

	class LoginTask extends AsyncTask<Object, Integer, HttpResult> {
		ProgressDialog dialog;
		UserInfo user;
		String code;

		LoginTask(UserInfo user, String code) {
			this.user = user;
			this.code = code;
		}

		@Override
		protected void onPreExecute() {
			// Shown on the UI thread before the request, and dismissed in onPostExecute whatever
			// the outcome.
			dialog = ProgressDialog.show(LoginActivity.this, null, "正在登录...");
		}

		@Override
		protected HttpResult doInBackground(Object... arg0) {
			try {
				// Any exception, from the network or from parsing, becomes null.
				return new BizLogic(getApplicationContext()).saveUser(user, code);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(HttpResult hr) {
			dialog.dismiss();
			if (hr == null) {
				showToast("网络连接失败,请稍后再试");
			} else if (1 == hr.getResult()) {
				loginOk(user, hr);
			} else {
				showToast(hr.getMsg());
			}
		}
	}
}
