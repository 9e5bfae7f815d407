/*
 * Shows the caller's "title" extra and the installed version name, and closes on the return icon.
 */
package com.alvilix.manggdj.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilix.manggdj.BaseActivity;
import com.alvilix.manggdj.ClientApplication;
import com.alvilix.manggdj.R;

/**
 * 关于: 标题行显示Intent的"title", 下面是应用名称与已安装的版本
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
	private ImageView returnPic;
	private TextView titleText, versionText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("***AboutActivity***onCreate:", "in");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// Registered so that an app exit closes this screen too.
		ClientApplication.getInstance().addActivity(this);
		init();
	}

	private void init() {
		returnPic = (ImageView) findViewById(R.id.activity_about_returnPic);
		titleText = (TextView) findViewById(R.id.activity_about_title);
		versionText = (TextView) findViewById(R.id.activity_about_version);
		returnPic.setOnClickListener(this);
		// A missing "title" extra leaves the title empty.
		titleText.setText(getIntent().getStringExtra("title"));
		try {
			// The version comes from the installed package info. If the lookup fails, the text
			// keeps its layout value.
			versionText.setText("版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_about_returnPic:
			finish();
			break;
		default:
			break;
		}
	}
}
