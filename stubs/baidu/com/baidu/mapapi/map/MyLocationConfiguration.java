/*
 * Stand-in for the Baidu SDK class of this name. The real SDK is served as an AAR whose native
 * engine and Baidu's servers cannot run here; this holds only the members this project calls.
 */
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
	/** 定位图层的显示方式 */
	public enum LocationMode {
		NORMAL
	}
}
