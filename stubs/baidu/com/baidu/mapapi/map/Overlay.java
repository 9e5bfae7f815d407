/*
 * Stand-in for the Baidu SDK class of this name. The real SDK is served as an AAR whose native
 * engine and Baidu's servers cannot run here; this holds only the members this project calls.
 */
package com.baidu.mapapi.map;

/** 地图覆盖物 */
public abstract class Overlay {
	BaiduMap map;

	/** 从所在的地图上移除 */
	public void remove() {
		map.getOverlays().remove(this);
	}
}
