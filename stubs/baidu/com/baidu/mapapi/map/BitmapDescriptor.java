/*
 * Stand-in for the Baidu SDK class of this name. The real SDK is served as an AAR whose native
 * engine and Baidu's servers cannot run here; this holds only the members this project calls.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

/** 标记图标: 只保存所给的位图或资源id */
public class BitmapDescriptor {
	private final Bitmap bitmap;
	private final int resourceId;

	BitmapDescriptor(Bitmap bitmap, int resourceId) {
		this.bitmap = bitmap;
		this.resourceId = resourceId;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
