/*
 * Builds five fixed placeholder download rows and shows them in a ListView through a SimpleAdapter
 * using the tmp_listview_download layout.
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

public class AddHaveDate {
	private List<Map<String,Object>> dataList=new ArrayList<Map<String,Object>>();
	
	
	public AddHaveDate() {
		Map<String, Object> tempMap;
		for (int i = 0; i < 5; i++) {
			// Each row gets a fresh HashMap; reusing one map would make every row show the same
			// values.
			tempMap=new HashMap<String, Object>();
			tempMap.put("currentSize", "3.5");
			tempMap.put("length", "6.0M");
			tempMap.put("appName", "软件名称"+i);
			tempMap.put("status", "正在下载");
			dataList.add(tempMap);
		}
	}
	public List<Map<String, Object>> getList() {
		return dataList;
	}
	
	/**
	 * Only length and appName are shown, paired by position with the two view ids. currentSize and
	 * status stay in the rows but are not displayed.
	 */
	public void bindListViewData(Context context,ListView mListView) {
		SimpleAdapter mSimpleAdapter=new SimpleAdapter(	context, 
											dataList, 
											R.layout.tmp_listview_download, 
											new String[]{"length","appName"}, 
											new int[]{R.id.temp_textView_download_length,
													R.id.temp_textView_download_appName,});
		mListView.setAdapter(mSimpleAdapter);
		
	}
}
