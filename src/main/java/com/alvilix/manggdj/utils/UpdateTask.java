/*
 * Runs as an AsyncTask. onPreExecute can show a progress dialog, and doInBackground fetches the
 * version reply and parses it as JSON. onPostExecute closes the dialog, compares versionCode with
 * the installed one, and offers a download that opens the returned url. showProgressDialog must be
 * called before execute, because onPreExecute reads the flag.
 */
package com.alvilix.manggdj.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.alvilix.manggdj.Tools;
import com.alvilix.manggdj.service.HttpData;

import org.json.JSONObject;

/**
 * 检查新版本: 向后台查询最新版本, 比已安装的新时提示下载
 */
public class UpdateTask extends AsyncTask<Void, Void, JSONObject> {
	private Context context;
	/**
	 * Defaults to true, so a silent check must call showProgressDialog(false) first.
	 */
	private boolean showProgress = true;
	private ProgressDialog dialog;

	public UpdateTask(Context context) {
		this.context = context;
	}

	public void showProgressDialog(boolean show) {
		this.showProgress = show;
	}

	@Override
	protected void onPreExecute() {
		if (showProgress) {
			dialog = ProgressDialog.show(context, null, "正在检查新版本...");
		}
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		try {
			String json = new HttpData(context).getNewVersion(new Tools(context).getAgentId());
			return new JSONObject(json);
		} catch (Exception e) {
			e.printStackTrace();
			// A network or JSON failure gives null, and onPostExecute then shows nothing.
			return null;
		}
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		if (dialog != null) {
			dialog.dismiss();
		}
		try {
			int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			// getString also turns a numeric result of 1 into "1". For example, a server
			// versionCode of 12 with 11 installed shows the prompt, while 11 shows nothing. A
			// missing key throws JSONException, which the catch below handles.
			if (result == null || !"1".equals(result.getString("result"))
					|| Integer.parseInt(result.getString("versionCode")) <= installed) {
				return;
			}
			final String url = result.getString("url");
			new AlertDialog.Builder(context).setTitle("发现新版本" + result.getString("versionName"))
					.setMessage("是否下载新版本?")
					.setPositiveButton("下载", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface d, int which) {
							// ACTION_VIEW passes the url to whatever app handles it, such as a
							// browser.
							context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						}
					}).setNegativeButton("以后再说", null).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
