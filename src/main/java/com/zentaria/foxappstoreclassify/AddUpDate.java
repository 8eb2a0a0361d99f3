/*
 * Builds five placeholder update rows and shows them in a ListView through a SimpleAdapter using
 * the tmp_listview_update layout.
 */
package com.zentaria.foxappstoreclassify;

import android.content.Context;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zentaria.foxappstore.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddUpDate {
	private List<Map<String,Object>> dataList=new ArrayList<Map<String,Object>>();
	
	
	public AddUpDate() {
		Map<String, Object> tempMap;
		// The loop starts at 1, so app names end in 1 through 5.
		for (int i = 1; i < 6; i++) {
			tempMap=new HashMap<String, Object>();
			tempMap.put("time", "11月3日");
			tempMap.put("length", "6.0M");
			tempMap.put("appName", "软件名称"+i);
			tempMap.put("versions", "2.3.1");
			dataList.add(tempMap);
		}
	}
	public List<Map<String, Object>> getList() {
		return dataList;
	}
	
	/**
	 * All four keys are shown. The i-th key fills the i-th view id, e.g. versions goes to
	 * temp_temp_textview_update_versions, so both arrays must keep the same order.
	 */
	public void bindListViewData(Context context,ListView mListView) {
		SimpleAdapter mSimpleAdapter=new SimpleAdapter(	context, 
											dataList, 
											R.layout.tmp_listview_update, 
											new String[]{"time","length","appName","versions"}, 
											new int[]{R.id.temp_temp_textview_update_time,
													  R.id.temp_textView_update_length,
													  R.id.temp_textView_update_appName,
													  R.id.temp_temp_textview_update_versions});
		mListView.setAdapter(mSimpleAdapter);
	}
}
