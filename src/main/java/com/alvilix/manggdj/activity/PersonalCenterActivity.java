/*
 * Shows the logged-in passenger's phone and name from jj_dj, and opens the saved-address list from
 * its row. Both values are read once in onCreate, so a later change shows only when the screen is
 * created again.
 */
package com.alvilix.manggdj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilix.manggdj.BaseActivity;
import com.alvilix.manggdj.ClientApplication;
import com.alvilix.manggdj.R;

/**
 * 个人中心: 登录乘客的手机号码和姓名, 进入常用地址
 */
public class PersonalCenterActivity extends BaseActivity implements OnClickListener {
	private ImageView returnPic;
	private TextView telText, nameText, usedAdrText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_center);
		init();
		addListener();
		ClientApplication.getInstance().addActivity(this);
	}

	private void init() {
		returnPic = (ImageView) findViewById(R.id.personal_center_returnPic);
		telText = (TextView) findViewById(R.id.personal_center_tel);
		nameText = (TextView) findViewById(R.id.personal_center_name);
		usedAdrText = (TextView) findViewById(R.id.personal_center_usedadr);
		// Shows an empty string before login, since getClientTel defaults to "".
		telText.setText(getClientTel());
		nameText.setText(getStringFromShared("sp_userinfo_name", ""));
	}

	private void addListener() {
		returnPic.setOnClickListener(this);
		usedAdrText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personal_center_returnPic:
			finish();
			break;
		case R.id.personal_center_usedadr:
			// The address list opens as a separate activity, and this one stays beneath it.
			startActivity(new Intent(this, PersonalCenter_UsedAdrActivity.class));
			break;
		default:
			break;
		}
	}
}
