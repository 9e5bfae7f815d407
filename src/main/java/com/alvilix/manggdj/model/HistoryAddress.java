/*
 * Wraps Address, the row shape that HistoryDBhelper.insert_data writes: adr, lat and lon as public
 * fields.
 */
package com.alvilix.manggdj.model;

/**
 * 历史地址
 */
public class HistoryAddress {

	public static class Address {
		public String adr;
		public double lat;
		public double lon;

		public Address(String adr, double lat, double lon) {
			this.adr = adr;
			this.lat = lat;
			this.lon = lon;
		}
	}
}
