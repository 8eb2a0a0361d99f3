/*
 * Stores list data as JSON strings in the "EduTempData" shared preferences and reads it back as
 * maps and lists through JsonHelper.jsonObjectToMap. saveLastData writes a string under a key.
 * getTempData expects an object with "hasValue" and a "data" list. getExpandListViewTempData
 * expects a "data" array of group objects, each carrying its own "childData" list.
 */
package com.zentaria.foxappstoreHelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.brasavel.jsonHelper.JsonHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 列表视图中缓存数据管理类
 *
 */
@SuppressLint("DefaultLocale")
public class ListViewTempData {
	
	/**
	 * Both static fields are reassigned on every call, so they hold only the preferences and
	 * editor of the latest call.
	 */
	private static SharedPreferences sharedPreferences;
	private static SharedPreferences.Editor editor;
	
	/**
	 * 保存listview列表数据(键值对)
	 * @param context 上下文对象
	 * @param keyString 键名
	 * @param keyValue 键值
	 */
	public static void saveLastData(Context context,String keyString,String keyValue){
		
		// A null value or the text "null" is not written, so any earlier value under the key stays
		// in place.
		if (keyValue!=null&&!keyValue.equals("null")) {
			sharedPreferences = context.getSharedPreferences("EduTempData",
					Context.MODE_PRIVATE);
			editor = sharedPreferences.edit();
			editor.putString(keyString, keyValue);
			// commit writes synchronously on the calling thread; its boolean result is not
			// checked.
			editor.commit();
		}
	}
	
	/**
	 * 获取listview临时数据
	 * @param context 上下文
	 * @param keyString 键名
	 * @return 返回数据列表
	 */
	public static List<Map<String, Object>> getTempData(Context context,String keyString){
		
		// Stays empty when the key is absent, the stored text is "null", hasValue is not true, or
		// the JSON fails to parse.
		List<Map<String, Object>> dataList=new ArrayList<Map<String,Object>>();
		try {
			sharedPreferences=context.getSharedPreferences("EduTempData", Context.MODE_PRIVATE);
			String keyValue=sharedPreferences.getString(keyString,null);
			if (keyValue!=null&&!keyValue.equals("null")) {
				JSONObject jsonObject=new JSONObject(keyValue);
				Map<String, Object> map=new HashMap<String, Object>();
				map=JsonHelper.jsonObjectToMap(jsonObject,map);
				// The value is compared as lower-case text, so both a JSON boolean true and the
				// string "TRUE" pass; the object must contain "hasValue".
				if (map.get("hasValue").toString().toLowerCase().equals("true")) {
					dataList=(List<Map<String, Object>>) map.get("data");
				}
			}
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		return dataList;
		
	}

	/**
	 *获取ExpandListView控件的缓存数据
	 * @param context 上下文
	 * @param keyString 键名
	 * @return 包含groupData和childData的Map，无缓存数据时返回null
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> getExpandListViewTempData(Context context,String keyString){
		
		
		Map<String, Object> map=null;
		try {
			sharedPreferences=context.getSharedPreferences("EduTempData", Context.MODE_PRIVATE);
			String keyValue=sharedPreferences.getString(keyString,null);
			List<Map<String, Object>> groupData = new ArrayList<Map<String,Object>>();
			List<List<Map<String, Object>>> childData = new ArrayList<List<Map<String,Object>>>();
			if (keyValue!=null&&!keyValue.equals("null")) {
				JSONObject jsonObject=new JSONObject(keyValue);
				JSONArray groupJsonArray=jsonObject.getJSONArray("data");
				for (int i = 0; i < groupJsonArray.length(); i++) {
					// Each element of "data" must be a JSON object, and childData is filled in the
					// same order, so child list i belongs to group i.
					JSONObject tmpJsonObject=(JSONObject) groupJsonArray.get(i);
					Map<String, Object> tempGroup=new HashMap<String, Object>();
					tempGroup=JsonHelper.jsonObjectToMap(tmpJsonObject, tempGroup);
					groupData.add(tempGroup);
					List<Map<String, Object>> tempChildList=(List<Map<String, Object>>) tempGroup.get("childData");
					childData.add(tempChildList);
				}
				map=new HashMap<String, Object>();
				if (groupData!=null&&childData!=null) {
					map.put("groupData", groupData);
					map.put("childData", childData);
				}
				if (map!=null) {
					return map;
				}
			}
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		
		// Null is returned when nothing usable is stored under the key or the JSON fails to parse.
		return null;
	}
	
	
	
}
