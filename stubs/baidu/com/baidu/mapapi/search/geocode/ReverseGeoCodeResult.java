/*
 * Stand-in for the Baidu SDK class of this name. The real SDK is served as an AAR whose native
 * engine and Baidu's servers cannot run here; this holds only the members this project calls.
 */
package com.baidu.mapapi.search.geocode;

import java.util.Locale;

import com.baidu.mapapi.model.LatLng;

/**
 * 坐标转地址的结果. 这里没有地图数据: 城市总是"北京市", 地址为城市加坐标,
 * 例如 "北京市 (39.91234, 116.40412)".
 */
public class ReverseGeoCodeResult {
	public static class AddressComponent {
		public String city;
	}

	private final String address;
	private final AddressComponent addressDetail = new AddressComponent();

	ReverseGeoCodeResult(LatLng location) {
		addressDetail.city = "北京市";
		address = String.format(Locale.US, "%s (%.5f, %.5f)", addressDetail.city,
				location.latitude, location.longitude);
	}

	public String getAddress() {
		return address;
	}

	public AddressComponent getAddressDetail() {
		return addressDetail;
	}
}
