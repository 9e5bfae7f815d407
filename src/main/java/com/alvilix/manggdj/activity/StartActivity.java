/*
 * Chooses the first real screen and closes itself. It opens the guide while "is_frist_used" is
 * unset or true; otherwise it opens the huangji168 home when that constant is on, or MainActivity
 * when it is not.
 */
package com.alvilix.manggdj.activity;

import android.content.Intent;
import android.os.Bundle;

import com.alvilix.manggdj.BaseActivity;
import com.alvilix.manggdj.Constants;

/**
 * 启动界面: 第一次使用进入引导, 否则进入主界面
 */
public class StartActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent;
		if (getBooleanFromShared("is_frist_used", true)) {
			intent = new Intent(this, NaviActivity.class);
		} else if (Constants.is_huangji168) {
			intent = new Intent(this, HuangjiHomePageActivity.class);
		} else {
			intent = new Intent(this, MainActivity.class);
		}
		startActivity(intent);
		// Finished so that Back from the next screen does not return here.
		finish();
	}
}
