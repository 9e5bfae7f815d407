/*
 * Wraps android.util.Log and System.out behind the debug constant, so setting it false silences
 * every method; the one-argument forms log under a fixed tag for each level.
 */
package com.alvilix.manggdj.utils;

import android.util.Log;

/**
 * 日志类
 * 
 */
public class MyLog {

	final static boolean debug = true;

	public MyLog() {
	}

	public static void d(String msg) {
		if (debug)
			Log.d("debug -->>", msg);
	}

	public static void d(String TAG, String msg) {
		if (debug)
			Log.d(TAG, msg);
	}

	public static void e(String msg) {
		if (debug)
			Log.e("error -->>", msg);
	}

	public static void i(String msg) {
		if (debug)
			Log.i("info -->>", msg);
	}

	public static void v(String msg) {
		if (debug)
			Log.v("verbose -->>", msg);
	}

	public static void print(String msg) {
		if (debug)
			System.out.println(msg);
	}
}
