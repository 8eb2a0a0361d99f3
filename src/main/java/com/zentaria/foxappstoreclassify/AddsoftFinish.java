/*
 * Holds ten placeholder finished-download rows, each carrying only an app name, and shows them in
 * a ListView using the tmp_listview_finish layout.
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

public class AddsoftFinish {
	private List<Map<String,Object>> dataList=new ArrayList<Map<String,Object>>();
	
	
	public AddsoftFinish() {
		Map<String, Object> tempMap;
		// i runs from 0 to 9, so names end in 0 through 9.
		for (int i = 0; i < 10; i++) {
			tempMap=new HashMap<String, Object>();
			tempMap.put("appName", "软件名称"+i);
			dataList.add(tempMap);
		}
	}
	public List<Map<String, Object>> getList() {
		return dataList;
	}
	
	/**
	 * The adapter reads the same list that getList returns, so changes to it appear only after the
	 * adapter is notified of the change.
	 */
	public void bindListViewData(Context context,ListView mListView) {
		SimpleAdapter mSimpleAdapter=new SimpleAdapter(	context, 
											dataList, 
											R.layout.tmp_listview_finish, 
											new String[]{"appName"}, 
											new int[]{
													  R.id.temp_textView_finish_appName
													  });
		mListView.setAdapter(mSimpleAdapter);
		
	}
}
