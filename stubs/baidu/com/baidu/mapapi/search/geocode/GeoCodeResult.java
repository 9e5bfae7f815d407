/*
 * Stand-in for the Baidu SDK class of this name. The real SDK is served as an AAR whose native
 * engine and Baidu's servers cannot run here; this holds only the members this project calls.
 */
package com.baidu.mapapi.search.geocode;

/** 地址转坐标的结果(本项目不用其内容) */
public class GeoCodeResult {
}
