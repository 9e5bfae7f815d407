/*
 * Keeps address history in a single SQLite table named history. insert_data deletes any row with
 * the same adr before inserting, so a reused address gets a new, higher autoincrement _id.
 * query_data orders rows by _id descending, so the newest comes first. delete_data turns a list
 * position back into an _id by running that same query again.
 */
package com.alvilix.manggdj.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.alvilix.manggdj.model.HistoryAddress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 常用地址数据库(addressdb.db3), 最新的地址排在最前
 */
public class HistoryDBhelper extends SQLiteOpenHelper {

	public HistoryDBhelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT never reuses an _id, so sorting by _id reflects insertion order even after
		// deletes.
		db.execSQL("create table history(_id integer primary key autoincrement, adr text, lat real, lon real)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 保存地址; 已有的同名地址移到最前
	 */
	public void insert_data(HistoryAddress.Address address) {
		SQLiteDatabase db = getWritableDatabase();
		// The adr comparison is an exact text match. Without this delete, a repeated address would
		// appear twice and would not move to the top.
		db.delete("history", "adr = ?", new String[] { address.adr });
		ContentValues values = new ContentValues();
		values.put("adr", address.adr);
		values.put("lat", address.lat);
		values.put("lon", address.lon);
		db.insert("history", null, values);
	}

	/**
	 * 所有地址, 每项的键为_id、adr、lat、lon
	 */
	public List<Map<String, Object>> query_data() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// Passing null columns selects every column. "_id desc" gives the order that delete_data's
		// positions rely on.
		Cursor cursor = getReadableDatabase().query("history", null, null, null, null, null, "_id desc");
		while (cursor.moveToNext()) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("_id", cursor.getLong(cursor.getColumnIndex("_id")));
			map.put("adr", cursor.getString(cursor.getColumnIndex("adr")));
			map.put("lat", cursor.getDouble(cursor.getColumnIndex("lat")));
			map.put("lon", cursor.getDouble(cursor.getColumnIndex("lon")));
			list.add(map);
		}
		cursor.close();
		return list;
	}

	/**
	 * 删除query_data中第position项
	 */
	public void delete_data(int position) {
		// Re-queries the whole table. A position outside the list throws
		// IndexOutOfBoundsException. For example, with rows C(_id 5), B(_id 3), A(_id 1), position
		// 1 deletes _id 3.
		Object id = query_data().get(position).get("_id");
		// _id is stored as a Long, so String.valueOf gives a plain integer such as "3".
		getWritableDatabase().delete("history", "_id = ?", new String[] { String.valueOf(id) });
	}
}
