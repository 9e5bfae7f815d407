/*
 * Stand-in for the Baidu SDK class of this name. The real SDK is served as an AAR whose native
 * engine and Baidu's servers cannot run here; this holds only the members this project calls.
 */
package com.baidu.location;

import android.location.Location;

/** 一次定位结果: LocationClient 由 Android 的 Location 生成 */
public class BDLocation {
	private final Location location;

	BDLocation(Location location) {
		this.location = location;
	}

	public double getLatitude() {
		return location.getLatitude();
	}

	public double getLongitude() {
		return location.getLongitude();
	}

	/** 定位精度(米) */
	public float getRadius() {
		return location.getAccuracy();
	}
}
