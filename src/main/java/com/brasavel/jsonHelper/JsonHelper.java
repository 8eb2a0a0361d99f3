/*
 * Turns a JSONObject into nested Java collections. jsonObjectToMap and toValue call each other, so
 * objects become HashMaps, arrays become Lists, and every other value becomes its string form.
 */
package com.brasavel.jsonHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {

	/**
	 * 把JSONObject转换为Map: 对象为HashMap, 对象数组为List<Map>, 其余值为字符串
	 * 
	 * @param jsonObject
	 * @param map 填充并返回的Map
	 */
	public static Map<String, Object> jsonObjectToMap(JSONObject jsonObject, Map<String, Object> map) throws JSONException {
		Iterator<String> keys = jsonObject.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// Keys already present in the given map are overwritten.
			map.put(key, toValue(jsonObject.get(key)));
		}
		return map;
	}

	private static Object toValue(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			return jsonObjectToMap((JSONObject) value, new HashMap<String, Object>());
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			List<Object> list = new ArrayList<Object>();
			// Array elements are converted one by one, so an array of numbers yields a List of
			// strings, not of Maps.
			for (int i = 0; i < array.length(); i++) {
				list.add(toValue(array.get(i)));
			}
			return list;
		}
		// Numbers and booleans become strings, so 3 gives "3" and true gives "true";
		// JSONObject.NULL gives "null".
		return String.valueOf(value);
	}
}
