/*
 * Mutable holder pairing a place name with latitude and longitude as doubles. DbUtils copies these
 * three values into history, and OrderInfo carries one as the start place.
 */
package com.alvilix.manggdj.model;

/**
 * 地址及其经纬度
 */
public class AddressInfo {
	private String name;
	private double latitude;
	private double longitude;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
