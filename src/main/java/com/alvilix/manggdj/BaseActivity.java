/*
 * Shared helpers for the app's screens, most built on the private preference file jj_dj, which
 * Tools also reads for ip and port. The getters read a key with a fallback, and
 * writeObjectToShared stores one value and commits at once. The passenger getters (phone, client
 * id, invite code and invite money) read keys that LoginActivity writes after a successful login.
 * The other methods wrap common Android actions: toast, share chooser, confirm-then-dial dialog,
 * broadcast, connectivity check, and an exit that clears the notification and closes every screen
 * registered with ClientApplication.
 */
package com.alvilix.manggdj;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.alvilix.manggdj.activity.LoginActivity;

/**
 * 除MainActivity外所有界面的基类: 偏好文件jj_dj的读写与常用操作
 */
public class BaseActivity extends Activity {

	public Boolean getBooleanFromShared(String key, boolean defaultValue) {
		SharedPreferences sp = getSharedPreferences("jj_dj", MODE_PRIVATE);
		return sp.getBoolean(key, defaultValue);
	}

	public String getStringFromShared(String key, String defaultValue) {
		SharedPreferences sp = getSharedPreferences("jj_dj", MODE_PRIVATE);
		return sp.getString(key, defaultValue);
	}

	/**
	 * Only Boolean, String, Integer and Long are stored, as in MainActivity.
	 */
	public void writeObjectToShared(String key, Object object) {
		SharedPreferences sp = getSharedPreferences("jj_dj", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Only the first matching type is written. Any other type, null included, writes nothing,
		// yet the editor is still committed.
		if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof String) {
			editor.putString(key, (String) object);
		} else if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		}
		// commit writes synchronously, so a read right after this call sees the new value.
		editor.commit();
	}

	/**
	 * 跳转到登录界面, result随Intent传给登录界面
	 */
	public void gotoLogin(int result) {
		Intent intent = new Intent(this, LoginActivity.class);
		// LoginActivity reads this as its "result" extra: 4 sends the user on to MainActivity
		// after login, and any other value just closes the login screen.
		intent.putExtra("result", result);
		startActivity(intent);
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 分享文字消息
	 */
	public void shareMSG(String msg) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, msg);
		// The chooser asks the user to pick the target app each time instead of using a default.
		startActivity(Intent.createChooser(intent, "分享"));
	}

	/**
	 * 确认后拨打电话
	 */
	public void call_up(String title, final String phone) {
		// The call starts only from the positive button; the negative button has no listener and
		// only closes the dialog.
		new AlertDialog.Builder(this).setTitle(title).setMessage(phone)
				.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
					}
				}).setNegativeButton("取消", null).show();
	}

	public boolean isNetWorkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as unavailable, and so does a network that
		// exists but is not connected.
		return info != null && info.isConnected();
	}

	public void sendAction(String action) {
		sendBroadcast(new Intent(action));
	}

	/**
	 * 提示框, 只有一个确定按钮
	 */
	public void PromptBox(String title, String msg, boolean cancelable, String tag) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(msg).setCancelable(cancelable)
				.setPositiveButton("确定", null).show();
	}

	/**
	 * 本机SIM卡号码, 没有时为""
	 */
	public String getLocNumber() {
		try {
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			String number = tm.getLine1Number();
			// A missing number gives "", and the country code is stripped, so "+8613812345678"
			// becomes "13812345678".
			return number == null ? "" : number.replace("+86", "");
		} catch (SecurityException e) {
			// Without permission to read the phone state the lookup throws, and the result is ""
			// as well.
			return "";
		}
	}

	/**
	 * 大陆手机号码
	 */
	public boolean isPhone(String phone) {
		// Needs a 1, then a digit from 3 to 9, then nine more digits, 11 in all: "13812345678"
		// passes, while "12812345678" and "1381234567" fail.
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}

	/**
	 * 清除常驻通知并关闭所有界面
	 */
	public void doExit() {
		NotificationManager mNotiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Cancels the notification whose id is the app_name string resource id, before every
		// registered screen is finished.
		mNotiManager.cancel(R.string.app_name);
		ClientApplication.getInstance().exit();
	}

	/** 语言包版本 */
	public String getVer() {
		return getString(R.string.ver);
	}

	/** 协议版本 */
	public String getProtocol() {
		return getString(R.string.protocol);
	}

	/** 渠道号 */
	public String getAgentId() {
		// Each call builds a new Tools object, which reads the value from resources.
		return new Tools(this).getAgentId();
	}

	/** 登录乘客的手机号 */
	public String getClientTel() {
		return getStringFromShared("userTel", "");
	}

	public String getClientID() {
		return getStringFromShared("clientID", "");
	}

	public String getIP() {
		// Uses the "ip" key in jj_dj if one is saved, otherwise the resource default, through
		// Tools.
		return new Tools(this).getIP();
	}

	public String getPort() {
		return new Tools(this).getPort();
	}

	/** 乘客自己的邀请码 */
	public String getInviteCode() {
		return getStringFromShared("inviteCode", "");
	}

	/** 邀请奖励金额 */
	public String getInviteMoney() {
		// Before any login the default is "0", not "" as in the other getters.
		return getStringFromShared("inviteMoney", "0");
	}
}
