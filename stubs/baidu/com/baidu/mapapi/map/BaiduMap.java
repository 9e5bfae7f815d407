/*
 * Stand-in for the Baidu SDK class of this name. The real SDK is served as an AAR whose native
 * engine and Baidu's servers cannot run here; this holds only the members this project calls.
 */
package com.baidu.mapapi.map;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.baidu.mapapi.model.LatLng;

/**
 * 地图: 保存覆盖物、显示中的气泡、监听器、地图状态和定位图层数据, 供运行时读取;
 * 点击标记、长按地图由调用者通过 getOnMarkerClickListener()/getOnMapLongClickListener() 触发.
 */
public class BaiduMap {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng latLng);
	}

	// 应用会在后台线程里 clear(), 所以用线程安全的列表
	private final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();
	private InfoWindow infoWindow;
	private OnMarkerClickListener onMarkerClickListener;
	private OnMapLongClickListener onMapLongClickListener;
	private MapStatus mapStatus = new MapStatus(null, 12.0f);
	private MyLocationData locationData;
	private boolean myLocationEnabled;

	BaiduMap() {
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay();
		overlay.map = this;
		overlays.add(overlay);
		return overlay;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	/** 移除所有覆盖物和气泡 */
	public void clear() {
		overlays.clear();
		infoWindow = null;
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		this.infoWindow = infoWindow;
	}

	public InfoWindow getInfoWindow() {
		return infoWindow;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public OnMarkerClickListener getOnMarkerClickListener() {
		return onMarkerClickListener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		onMapLongClickListener = listener;
	}

	public OnMapLongClickListener getOnMapLongClickListener() {
		return onMapLongClickListener;
	}

	public void setMapStatus(MapStatusUpdate update) {
		mapStatus = new MapStatus(update.target != null ? update.target : mapStatus.target,
				update.zoom != null ? update.zoom : mapStatus.zoom);
	}

	/** 没有动画: 与 setMapStatus 相同 */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
	}
}
