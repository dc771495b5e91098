/*
 * Reads province, city and county rows from the CityRegion SQLite table through RegionDBManager
 * and returns them as JSONArrays of code/name objects. Codes form prefixes: the first 2 characters
 * identify the province, the first 4 the city, and the full code the county, so each child lookup
 * matches parent code plus "%" with LIKE. Each call opens a new manager into the shared static
 * fields, queries, and closes it. Any query or JSON error is swallowed, and the call returns
 * whatever rows were collected before it.
 */
package com.velreren.region.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegionDB{
	
	/**
	 * Overwritten by every call, so these fields hold only the most recent call's manager and
	 * database.
	 */
	private static RegionDBManager dbm;
	private static SQLiteDatabase db;

	/**
	 * 获取省列表
	 * @param context
	 * @return 省列表
	 */
	public static JSONArray getAllProInfoStr(Context context){
		dbm = new RegionDBManager(context);
		dbm.openDatabase();
		db = dbm.getDatabase();
	
		JSONArray list = new JSONArray();
		try {
			// Grouping by province leaves one row per province, and its code is cut to the
			// 2-character province prefix.
			String sql = "SELECT code,province FROM CityRegion group by province order by code";
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				String code = cursor.getString(cursor.getColumnIndex("code"));
				String province = cursor.getString(cursor.getColumnIndex("province"));
				JSONObject json = new JSONObject();
				json.put("code", code.substring(0, 2));
				json.put("name", province);
				
				list.put(json);
			}
			cursor.close();
		} catch (Exception ex) {
		}
		dbm.closeDatabase();
		return list;
	}
	/**
	 * 获取市列表
	 * @param context
	 * @param proCode
	 * @return 市列表
	 */
	public static JSONArray getCityInfoStr (Context context,String proCode){
		dbm = new RegionDBManager(context);
		dbm.openDatabase();
		db = dbm.getDatabase();
	
		JSONArray list = new JSONArray();
		try {
			String sql = "select code, city from CityRegion where code like ? group by city order by code";
			// Example: proCode "11" becomes the pattern "11%", matching every row whose code
			// starts with 11.
			Cursor cursor = db.rawQuery(sql, new String[] { proCode + "%" });
			String code ;
			String city;
			JSONObject json;
			while (cursor.moveToNext()) {
				code = cursor.getString(cursor.getColumnIndex("code"));
				city = cursor.getString(cursor.getColumnIndex("city"));
				json = new JSONObject();
				// The city code is the first 4 characters, and provinceCode repeats the first 2 so
				// callers can link back to the province.
				json.put("code", code.substring(0, 4));
				json.put("name", city);
				json.put("provinceCode", code.substring(0, 2));
				list.put(json);
			}
			cursor.close();
		} catch (Exception ex) {
		}
		dbm.closeDatabase();
		db.close();
		return list;
	}
	/**
	 * 获取县区信息
	 * @param context
	 * @param cityCode
	 * @return 县区列表
	 */
	public static JSONArray getCountyInfoStr(Context context,String cityCode){
		dbm = new RegionDBManager(context);
		dbm.openDatabase();
		db = dbm.getDatabase();
		JSONArray list = new JSONArray();
		try {
			// No grouping here, so each matching row becomes one county entry that keeps its full
			// code.
			String sql = "select code,area from CityRegion where code like ? ";
			Cursor cursor = db.rawQuery(sql, new String[] { cityCode + "%" });
			String code ;
			String area;
			JSONObject json;
			while (cursor.moveToNext()) {
				code = cursor.getString(cursor.getColumnIndex("code"));
				area = cursor.getString(cursor.getColumnIndex("area"));
				json = new JSONObject();
				json.put("code", code);
				json.put("name", area);
				json.put("cityCode", code.substring(0, 4));
				list.put(json);
			}
			cursor.close();
		} catch (Exception ex) {
		}
		dbm.closeDatabase();
		db.close();
		return list;
		
	}
	 
}
