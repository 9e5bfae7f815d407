/*
 * Displays the caller's "url" in an embedded WebView under the caller's "title", and closes on the
 * return icon.
 */
package com.alvilix.manggdj.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilix.manggdj.BaseActivity;
import com.alvilix.manggdj.ClientApplication;
import com.alvilix.manggdj.R;

/**
 * 网页界面: 标题行显示Intent的"title", WebView打开"url"
 */
public class HtmlActivity extends BaseActivity implements View.OnClickListener {
	private ImageView returnPic;
	private TextView titleText;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("***HtmlActivity***onCreate:", "in");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_html);
		// Registered with ClientApplication so that an app exit closes this screen.
		ClientApplication.getInstance().addActivity(this);
		init();
	}

	private void init() {
		returnPic = (ImageView) findViewById(R.id.activity_html_returnPic);
		titleText = (TextView) findViewById(R.id.activity_html_title);
		webView = (WebView) findViewById(R.id.activity_html_webview);
		returnPic.setOnClickListener(this);
		titleText.setText(getIntent().getStringExtra("title"));
		// 网页里的链接在本界面打开, 不交给浏览器
		webView.setWebViewClient(new WebViewClient());
		// Loaded after the client is set, so the first page and its links stay inside this
		// WebView.
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_html_returnPic:
			finish();
			break;
		default:
			break;
		}
	}
}
