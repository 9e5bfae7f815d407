/*
 * Static helpers: one shortens a driver name to surname plus "师傅", the other checks for external
 * storage.
 */
package com.alvilix.manggdj.utils;

import android.os.Environment;

/**
 * 工具方法
 */
public class Utils {

	/**
	 * 司机姓名只显示姓, 如"王小明"显示为"王师傅"
	 */
	public static String getChangeDriverName(String driverName) {
		if (driverName == null || driverName.length() == 0) {
			return driverName;
		}
		// Keeps only the first character, so "欧阳娜" gives "欧师傅". Null or empty names come back
		// unchanged.
		return driverName.substring(0, 1) + "师傅";
	}

	/**
	 * 是否有可用的SD卡
	 */
	public static boolean isHavedSDcard() {
		// MEDIA_MOUNTED means mounted read-write; a read-only card gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
