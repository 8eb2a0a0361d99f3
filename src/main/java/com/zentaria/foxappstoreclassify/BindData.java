/*
 * Builds twenty placeholder ranking rows and displays them in a ListView through a SimpleAdapter
 * using the tmp_listview_item layout.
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

public class BindData {
	private List<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
	
	public BindData() {
		Map<String, Object> tempMap;
		for (int i = 0; i < 20; i++) {
			tempMap=new HashMap<String, Object>();
			tempMap.put("img", "25");
			// This is string concatenation, not addition: with i = 3 the ranking is "253".
			tempMap.put("appRanking", "25"+i);
			tempMap.put("appName", "人脸识别"+i);
			tempMap.put("appdetails", "内容详细介绍"+i);
			list.add(tempMap);
		}
	}
	public List<Map<String, Object>> getList() {
		return list;
	}
	
	/**
	 * The img key is not in the from array, so this adapter fills no image view. The three keys
	 * pair by position with the three view ids.
	 */
	public void bindListViewData(Context context,ListView mListView) {
		SimpleAdapter mSimpleAdapter=new SimpleAdapter(	context, 
											list, 
											R.layout.tmp_listview_item,
											new String[]{"appRanking","appName","appdetails"}, 
											new int[]{
													R.id.temp_textView_ranking,
													R.id.temp_textView_appName,
													R.id.temp_textview_details
													});
		mListView.setAdapter(mSimpleAdapter);
	}
	
	
	
}
