/*
 * Reads provinces, cities and counties from RegionDB as JSON arrays and compares them as
 * "code:name" strings. names() joins each item's chosen key and name with ':' and separates items
 * with single spaces, so two cities become "4401:广州市 4403:深圳市". A second read must give the same
 * rows, and an unknown city code gives an empty array.
 */
package com.velreren.region.db;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** L4: provinces, the cities of a province and the counties of a city, from the shipped CityRegion data. */
@RunWith(RobolectricTestRunner.class)
public class RegionDBTest
{
	private static String names(JSONArray list, String key) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < list.length(); i++)
		{
			JSONObject item = list.getJSONObject(i);
			// The key parameter lets the same helper read code, provinceCode or cityCode.
			sb.append(item.getString(key)).append(':').append(item.getString("name")).append(' ');
		}
		// trim drops the trailing space; an empty array gives "".
		return sb.toString().trim();
	}

	@Test
	public void provincesCitiesAndCounties() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		String provinces = "11:北京市 31:上海市 33:浙江省 44:广东省";
		assertEquals(provinces, names(RegionDB.getAllProInfoStr(context), "code"));
		// the data is loaded once: opening it again reads the same rows
		assertEquals(provinces, names(RegionDB.getAllProInfoStr(context), "code"));

		JSONArray cities = RegionDB.getCityInfoStr(context, "44");
		assertEquals("4401:广州市 4403:深圳市", names(cities, "code"));
		assertEquals("44:广州市 44:深圳市", names(cities, "provinceCode"));

		JSONArray counties = RegionDB.getCountyInfoStr(context, "4403");
		assertEquals("440303:罗湖区 440304:福田区 440305:南山区 440306:宝安区 440307:龙岗区", names(counties, "code"));
		assertEquals("4403", counties.getJSONObject(4).getString("cityCode"));
		// 9901 matches no city, so the result is an empty array rather than an error.
		assertEquals(0, RegionDB.getCountyInfoStr(context, "9901").length());
	}
}
