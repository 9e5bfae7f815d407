/*
 * Saves an AddressInfo's name and coordinates into the address history through HistoryDBhelper.
 * Each call opens a helper and closes it afterwards.
 */
package com.alvilix.manggdj.db;

import android.content.Context;

import com.alvilix.manggdj.model.AddressInfo;
import com.alvilix.manggdj.model.HistoryAddress;

/**
 * 数据库操作
 */
public class DbUtils {

	/**
	 * 把乘客的地址存入常用地址(addressdb.db3)
	 */
	public static void insertAddressInfo(Context context, AddressInfo ai, String userTel) {
		// The file name and version 1 must match every other place that opens this database.
		HistoryDBhelper helper = new HistoryDBhelper(context, "addressdb.db3", null, 1);
		helper.insert_data(new HistoryAddress.Address(ai.getName(), ai.getLatitude(), ai.getLongitude()));
		helper.close();
	}
}
