/*
 * Stand-in for com.tencent.mm.sdk.platformtools.Log: the served WeChat SDK has no such class (it
 * ships com.tencent.mm.opensdk). Holds only the two methods this project calls, forwarding to
 * android.util.Log.
 */
package com.tencent.mm.sdk.platformtools;

public class Log {
	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
