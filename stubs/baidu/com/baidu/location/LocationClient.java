/*
 * Stand-in for the Baidu SDK class of this name. The real SDK is served as an AAR whose native
 * engine and Baidu's servers cannot run here; this holds only the members this project calls.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * 设备定位: start() 向 Android 的 LocationManager 请求 GPS 定位(间隔为 scanSpan, 主线程回调),
 * 每个 Location 作为 BDLocation 交给 BDLocationListener; stop() 取消请求.
 */
public class LocationClient {
	private final LocationManager locationManager;
	private BDLocationListener listener;
	private LocationClientOption option = new LocationClientOption();

	private final LocationListener gpsListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			if (listener != null) {
				listener.onReceiveLocation(new BDLocation(location));
			}
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		this.listener = listener;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.getScanSpan(), 0,
				gpsListener, Looper.getMainLooper());
	}

	public void stop() {
		locationManager.removeUpdates(gpsListener);
	}
}
