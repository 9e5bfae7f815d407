/*
 * Mutable holder for order form values. Everything is a string except the nested UserInfo and the
 * start AddressInfo. beginPlace is the text label, while startPlaceAddressInfo holds the
 * coordinates.
 */
package com.alvilix.manggdj.model;

/**
 * 下单信息
 */
public class OrderInfo {
	private String beginPlace;
	private String endPlace;
	private String driveTime;
	private String driverCount;
	private String contactTel;
	private UserInfo userInfo;
	/**
	 * Independent of beginPlace; setting one does not update the other.
	 */
	private AddressInfo startPlaceAddressInfo;

	public String getBeginPlace() {
		return beginPlace;
	}

	public void setBeginPlace(String beginPlace) {
		this.beginPlace = beginPlace;
	}

	public void setEndPlace(String endPlace) {
		this.endPlace = endPlace;
	}

	public String getDriveTime() {
		return driveTime;
	}

	public void setDriveTime(String driveTime) {
		this.driveTime = driveTime;
	}

	public String getDriverCount() {
		return driverCount;
	}

	public void setDriverCount(String driverCount) {
		this.driverCount = driverCount;
	}

	public String getContactTel() {
		return contactTel;
	}

	public void setContactTel(String contactTel) {
		this.contactTel = contactTel;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public AddressInfo getStartPlaceAddressInfo() {
		return startPlaceAddressInfo;
	}

	public void setStartPlaceAddressInfo(AddressInfo startPlaceAddressInfo) {
		this.startPlaceAddressInfo = startPlaceAddressInfo;
	}
}
