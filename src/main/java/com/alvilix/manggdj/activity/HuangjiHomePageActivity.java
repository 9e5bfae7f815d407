/*
 * Shows a home screen with four tappable panels. One opens HtmlActivity with a title and a URL
 * from Constants, and one places a phone call. The other two record that first use is over and
 * replace this screen with MainActivity. onCreate runs init before addListener because the
 * listeners are attached to the views that init looks up. Back is intercepted by a confirmation
 * dialog, and a flag tracks whether that dialog is showing.
 */
package com.alvilix.manggdj.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.alvilix.manggdj.BaseActivity;
import com.alvilix.manggdj.ClientApplication;
import com.alvilix.manggdj.Constants;
import com.alvilix.manggdj.R;

public class HuangjiHomePageActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout huangji_to_firsthtml,huangji_phone,huangji_taxi,huangji_alvilix;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huangji_homepage);
		init();
		addListener();
		// Registers this screen with the application object, alongside the other screens that call
		// addActivity.
		ClientApplication.getInstance().addActivity(HuangjiHomePageActivity.this);
	}
	private void init() {
		huangji_to_firsthtml = (LinearLayout) findViewById(R.id.huangji_to_firsthtml);
		huangji_phone = (LinearLayout) findViewById(R.id.huangji_phone);
		huangji_taxi = (LinearLayout) findViewById(R.id.huangji_taxi);
		huangji_alvilix = (LinearLayout) findViewById(R.id.huangji_alvilix);
	}
	
	private void addListener() {
		huangji_phone.setOnClickListener(this);
		huangji_to_firsthtml.setOnClickListener(this);
		huangji_taxi.setOnClickListener(this);
		huangji_alvilix.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.huangji_to_firsthtml:
			Intent intentToFirsthtml = new Intent(HuangjiHomePageActivity.this,
					HtmlActivity.class);
			intentToFirsthtml.putExtra("title", "包车租车");
			intentToFirsthtml.putExtra("url", Constants.huangji168_first);
			startActivity(intentToFirsthtml);
			break;
			
		case R.id.huangji_phone:
			String phoneNumber = "13000000000";
			// A null or blank number would fall into the empty branch and the tap would do
			// nothing; with the number above, the call branch is taken.
			if (phoneNumber==null||phoneNumber.trim().equals("")) {
				
			} else {
				Uri uri = Uri
						.parse("tel:" + phoneNumber);
				// ACTION_CALL places the call directly instead of opening the dialer, which
				// Android only allows when the app holds the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, uri);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			break;
		// The taxi and alvilix entries do the same thing. Each writes is_frist_used as false, opens
		// MainActivity and finishes this screen, so Back from MainActivity does not return here.
		case R.id.huangji_taxi:
			Intent intentToMain = new Intent(HuangjiHomePageActivity.this,
					MainActivity.class);
			writeObjectToShared("is_frist_used", false);
			startActivity(intentToMain);
			finish();
			break;
		case R.id.huangji_alvilix:
			Intent intentToMain2 = new Intent(HuangjiHomePageActivity.this,
					MainActivity.class);
			writeObjectToShared("is_frist_used", false);
			startActivity(intentToMain2);
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * 0 while no exit dialog is up, 1 from the moment one is built until it is dismissed.
	 */
	private int flag=0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		String appName = getResources().getString(R.string.app_name);
		// 当点击返回键时弹出确定对话框
		if (keyCode == KeyEvent.KEYCODE_BACK&&flag==0) {
			// Set before the dialog is built, so a second Back event arriving while this one is
			// handled does not stack another dialog.
			flag=1;
			AlertDialog.Builder builder = new AlertDialog.Builder(
					HuangjiHomePageActivity.this);
			builder.setTitle("提示！");
			builder.setMessage("确定要退出" + appName + "吗?");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						// Confirm closes this screen and then runs doExit and the application's
						// exit.
						public void onClick(DialogInterface arg0, int arg1) {
							finish();
							doExit();
							doExit();
							ClientApplication.getInstance().exit();
							finish();
						}
					});
			// A null listener just dismisses the dialog, which still fires onDismiss below.
			builder.setNegativeButton("取消", null);
			AlertDialog dialog=builder.create();
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Runs on every way the dialog closes (confirm, cancel or touch outside), so
					// the next Back press asks again.
					flag=0;
				}
			});
			dialog.show();
			// Returning true consumes the Back key, so the default handling does not close the
			// screen behind the dialog.
			return true;
		}
		// Other keys, and Back while flag is 1, get the default handling.
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 当前activity销毁时会执行的方法
	 * */
	@Override
	protected void onDestroy() {
		Log.i("***HuangjiHomePageActivity***onDestroy:", "in");

		super.onDestroy();
	}	
}
