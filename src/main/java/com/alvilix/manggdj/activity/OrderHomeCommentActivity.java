/*
 * Lets the passenger rate and comment on the driver of an order. The rating bar starts at the
 * Intent's driverLevel divided by two. Submit requires non-empty text and turns the stars back
 * into a level of twice the rating. A background task then posts the level with the order id, and
 * only a reply whose result is "1" closes the screen.
 */
package com.alvilix.manggdj.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.alvilix.manggdj.BaseActivity;
import com.alvilix.manggdj.ClientApplication;
import com.alvilix.manggdj.R;
import com.alvilix.manggdj.service.HttpData;

import org.json.JSONObject;

/**
 * 评价订单("orderID")的司机: 星级从司机的级别("driverLevel")开始, 级别是星数的两倍
 */
public class OrderHomeCommentActivity extends BaseActivity implements View.OnClickListener {
	private ImageView returnPic;
	private RatingBar ratingBar;
	private EditText etContent;
	private Button btnSubmit;
	private String orderID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("***OrderHomeCommentActivity***onCreate:", "in");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderhome_comment);
		init();
		ClientApplication.getInstance().addActivity(this);
	}

	private void init() {
		returnPic = (ImageView) findViewById(R.id.orderhome_comment_returnPic);
		ratingBar = (RatingBar) findViewById(R.id.orderhome_comment_ratingBar);
		etContent = (EditText) findViewById(R.id.orderhome_comment_content);
		btnSubmit = (Button) findViewById(R.id.orderhome_comment_submit);
		returnPic.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		orderID = getIntent().getStringExtra("orderID");
		// driverLevel arrives as a string such as "9", which gives 4.5 stars, and it must be
		// numeric for Float.valueOf to parse it.
		ratingBar.setRating(Float.valueOf(getIntent().getStringExtra("driverLevel")) / 2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.orderhome_comment_returnPic:
			finish();
			break;
		case R.id.orderhome_comment_submit:
			String content = etContent.getText().toString().trim();
			if ("".equals(content)) {
				showToast("评价内容不能为空");
				// Leaves onClick without starting any request.
				return;
			}
			// 4.5星提交级别"9"
			String level = String.valueOf((int) (ratingBar.getRating() * 2));
			new SubmitCommentTask(level, content).execute();
			break;
		default:
			break;
		}
	}

	class SubmitCommentTask extends AsyncTask<String, Integer, String> {
		String level, content;

		SubmitCommentTask(String level, String content) {
			this.level = level;
			this.content = content;
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				HttpData httpData = new HttpData(OrderHomeCommentActivity.this);
				String json = httpData.submitComment(getVer(), orderID, getClientTel(), level, content, getAgentId(),
						getProtocol());
				// getString throws when the reply has no result key. The catch then returns null,
				// which is shown as a failure.
				return new JSONObject(json).getString("result");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// "1".equals handles a null result without an exception.
			if ("1".equals(result)) {
				showToast("评价成功");
				finish();
			} else {
				showToast("评价失败");
			}
		}
	}
}
