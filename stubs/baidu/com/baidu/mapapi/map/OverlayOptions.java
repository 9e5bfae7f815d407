/*
 * Stand-in for the Baidu SDK class of this name. The real SDK is served as an AAR whose native
 * engine and Baidu's servers cannot run here; this holds only the members this project calls.
 */
package com.baidu.mapapi.map;

/** 覆盖物选项: BaiduMap.addOverlay 用它生成覆盖物 */
public abstract class OverlayOptions {
	abstract Overlay createOverlay();
}
