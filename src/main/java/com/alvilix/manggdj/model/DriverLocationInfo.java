/*
 * Filled by Gson from driverList entries. Every value is a string, including coordinates, level
 * and distance, so readers must parse them. The fixed serialVersionUID keeps a serialized form
 * readable as long as the fields stay the same. setDriverName is the only setter; DriverAdapter
 * treats the name "-1" as the no-drivers placeholder.
 */
package com.alvilix.manggdj.model;

import java.io.Serializable;

/**
 * 司机位置与资料(地图标记、列表行、司机详情)
 */
public class DriverLocationInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String driverBh;
	private String driverName;
	private String driverTel;
	private String driverStatus;
	private String driverLevel;
	private String driverPhotoUrl;
	private String driverLat;
	private String driverLon;
	private String distance;
	private String alvilixCount;
	private String drivingExper;

	public String getDriverBh() {
		return driverBh;
	}

	public String getDriverName() {
		return driverName;
	}

	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

	public String getDriverTel() {
		return driverTel;
	}

	public String getDriverStatus() {
		return driverStatus;
	}

	public String getDriverLevel() {
		return driverLevel;
	}

	public String getDriverPhotoUrl() {
		return driverPhotoUrl;
	}

	public String getDriverLat() {
		return driverLat;
	}

	public String getDriverLon() {
		return driverLon;
	}

	public String getDistance() {
		return distance;
	}

	public String getAlvilixCount() {
		return alvilixCount;
	}

	public String getDrivingExper() {
		return drivingExper;
	}
}
