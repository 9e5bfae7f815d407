/*
 * Sends the trimmed feedback text, with the passenger's phone, to the server and shows the
 * server's "msg" reply as a toast. Empty text is refused before any request is made. While the
 * request runs, a progress dialog that cannot be cancelled covers the screen. The screen closes
 * only when the reply's result is "1".
 */
package com.alvilix.manggdj.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alvilix.manggdj.BaseActivity;
import com.alvilix.manggdj.ClientApplication;
import com.alvilix.manggdj.R;
import com.alvilix.manggdj.service.HttpData;

import org.json.JSONObject;

/**
 * 意见反馈: 把填写的内容交给后台, 以提示显示后台的答复
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
	private ImageView returnPic;
	private EditText contentText;
	private Button btnSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("***FeedbackActivity***onCreate:", "in");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		ClientApplication.getInstance().addActivity(this);
		init();
	}

	private void init() {
		returnPic = (ImageView) findViewById(R.id.activity_feedback_returnPic);
		contentText = (EditText) findViewById(R.id.activity_feedback_content);
		btnSubmit = (Button) findViewById(R.id.btn_activity_feedback_submit);
		returnPic.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_feedback_returnPic:
			finish();
			break;
		case R.id.btn_activity_feedback_submit:
			String content = contentText.getText().toString().trim();
			// The text is trimmed first, so text made only of spaces counts as empty.
			if (content.equals("")) {
				showToast("请填写反馈内容");
			} else {
				// A new task is created on each tap, since an AsyncTask instance can run only
				// once.
				new FeedbackTask(content).execute();
			}
			break;
		default:
			break;
		}
	}

	class FeedbackTask extends AsyncTask<String, String, JSONObject> {
		ProgressDialog proDialog;
		String content;

		public FeedbackTask(String content) {
			this.content = content;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			proDialog = new ProgressDialog(FeedbackActivity.this);
			proDialog.setMessage("正在提交...");
			// Not cancelable, so the user cannot tap submit again while a request is running.
			proDialog.setCancelable(false);
			proDialog.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// 网络或JSON出错时为null, onPostExecute当作提交失败
			try {
				String json = new HttpData(FeedbackActivity.this).submitFeedback(getVer(), getClientTel(), content,
						getAgentId(), getProtocol());
				return new JSONObject(json);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// Dismissed before anything else, so the dialog goes away on every outcome.
			proDialog.dismiss();
			if (result == null) {
				showToast("提交失败, 请检查网络");
				return;
			}
			// The server's msg is shown on both success and failure, and is "" if the key is
			// missing.
			showToast(result.optString("msg"));
			// 提交成功后关闭本界面; 没成功时留下内容以便再提交
			if ("1".equals(result.optString("result"))) {
				finish();
			}
		}
	}
}
