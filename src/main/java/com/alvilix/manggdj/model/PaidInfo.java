/*
 * Gson fills one row of the historyOrders reply, with field names matching the JSON keys. Every
 * field, including driverLevel, is a string, so orderStatus must be compared with the text "1".
 */
package com.alvilix.manggdj.model;

/**
 * 历史订单, orderStatus为"1"表示已评价
 */
public class PaidInfo {
	private String orderID;
	private String driverName;
	private String driverPhotoUrl;
	private String driverLevel;
	private String alvilixTime;
	private String startAddress;
	private String orderStatus;

	public String getOrderID() {
		return orderID;
	}

	public String getDriverName() {
		return driverName;
	}

	public String getDriverPhotoUrl() {
		return driverPhotoUrl;
	}

	public String getDriverLevel() {
		return driverLevel;
	}

	public String getAlvilixTime() {
		return alvilixTime;
	}

	public String getStartAddress() {
		return startAddress;
	}

	public String getOrderStatus() {
		return orderStatus;
	}
}
