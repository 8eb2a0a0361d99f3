/*
 * Supplies a two-level category tree for an ExpandableListView: group rows carry a name and an app
 * count, and each group has its own list of child rows. The no-argument constructor fills six
 * groups with placeholder data. The other constructor takes the lists from the caller. bindData
 * builds a SimpleExpandableListAdapter from groupData and childData and installs listeners that
 * swap an arrow image when a group is clicked. childListData, filled only by the no-argument
 * constructor, is exposed through getChildListData.
 */
package com.zentaria.foxappstoreclassify;

import android.content.Context;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SimpleExpandableListAdapter;

import com.zentaria.foxappstore.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassfityDataTemp {
	/**
	 * groupData[i] pairs with childData[i]. The adapter looks up a group's children by the same
	 * index, so both lists need the same length.
	 */
	private List<Map<String, Object>> groupData=new ArrayList<Map<String,Object>>();
	private List<List<Map<String, Object>>> childData=new ArrayList<List<Map<String,Object>>>();
	/**
	 * Stays empty when the object is built through the two-argument constructor.
	 */
	private List<List<Map<String, Object>>> childListData=new ArrayList<List<Map<String,Object>>>();
	
	public ClassfityDataTemp() {
		Map<String, Object> groupone=new HashMap<String, Object>();
		groupone.put("gridName", "学前");
		groupone.put("gridAppNum", "254");
		groupData.add(groupone);
		
		Map<String, Object> grouptwo=new HashMap<String, Object>();
		grouptwo.put("gridName", "小学");
		grouptwo.put("gridAppNum", "38");
		groupData.add(grouptwo);
		
		Map<String, Object> groupthree=new HashMap<String, Object>();
		groupthree.put("gridName", "初中");
		groupthree.put("gridAppNum", "125");
		groupData.add(groupthree);
		
		Map<String, Object> groupfour=new HashMap<String, Object>();
		groupfour.put("gridName", "高中");
		groupfour.put("gridAppNum", "78");
		groupData.add(groupfour);
		
		Map<String, Object> groupfive=new HashMap<String, Object>();
		groupfive.put("gridName", "职业教育");
		groupfive.put("gridAppNum", "96");
		groupData.add(groupfive);
		
		Map<String, Object> groupsix=new HashMap<String, Object>();
		groupsix.put("gridName", "学习工具");
		groupsix.put("gridAppNum", "135");
		groupData.add(groupsix);
		
		
		List<Map<String, Object>> childone=new ArrayList<Map<String,Object>>();
		Map<String, Object> childonedateone=new HashMap<String, Object>();
		childonedateone.put("childName", "语言");
		childonedateone.put("childAppNum", "85");
		childone.add(childonedateone);
		
		Map<String, Object> childonedatetwo=new HashMap<String, Object>();
		childonedatetwo.put("childName", "算术");
		childonedatetwo.put("childAppNum", "38");
		childone.add(childonedatetwo);
		
		Map<String, Object> childonedatethree=new HashMap<String, Object>();
		childonedatethree.put("childName", "综合");
		childonedatethree.put("childAppNum", "45");
		childone.add(childonedatethree);
		
		List<Map<String, Object>> childtwo=new ArrayList<Map<String,Object>>();
		Map<String, Object> childtwodateone=new HashMap<String, Object>();
		childtwodateone.put("childName", "英语翻译");
		childtwodateone.put("childAppNum", "25");
		childtwo.add(childtwodateone);
		
		// The groups alternate between the same two child lists. Groups 0, 2 and 4 share childone,
		// with three rows, and groups 1, 3 and 5 share childtwo, with one row. A change to either
		// list therefore shows under every group holding it.
		childData.add(childone);
		childData.add(childtwo);
		childData.add(childone);
		childData.add(childtwo);
		childData.add(childone);
		childData.add(childtwo);
		
		List<Map<String, Object>> childList=new ArrayList<Map<String,Object>>();
		Map<String, Object> tempMap;
		for (int i = 0; i < 5; i++) {
			tempMap=new HashMap<String, Object>();
			tempMap.put("locationlength", "3.06MB");
			tempMap.put("appName", "BBC英语"+i);
			// Every row gets the same installTime string; only appName varies with i.
			tempMap.put("installTime", "2014-9-" + "10");
			childList.add(tempMap);
		}
		// The same childList object is added six times, once per group, so all groups share its
		// rows.
		childListData.add(childList);
		childListData.add(childList);
		childListData.add(childList);
		childListData.add(childList);
		childListData.add(childList);
		childListData.add(childList);
		
	}
	/**
	 * Groups and their child categories as the server sends them, childData[i] belonging to groupData[i].
	 */
	public ClassfityDataTemp(List<Map<String, Object>> groupData, List<List<Map<String, Object>>> childData) {
		// Both lists are kept by reference, so the caller's later changes show through the getters
		// and in any adapter already bound.
		this.groupData = groupData;
		this.childData = childData;
	}
	public List<List<Map<String, Object>>> getChildListData() {
		return childListData;
	}
	public List<Map<String, Object>> getGroupData() {
		return groupData;
	}
	public List<List<Map<String, Object>>> getChildData() {
		return childData;
	}
	
	/**
	 * The adapter reads groupData and childData by reference. The group indicator is removed,
	 * leaving the arrow ImageView in each group row to show the state.
	 */
	public void bindData(Context context,final ExpandableListView mExpandableListView) {
		SimpleExpandableListAdapter mSimpleExpandableAdapter=new SimpleExpandableListAdapter(	context,
																								groupData,
																								R.layout.temp_listview_classfity_app,
																								new String[]{"gridName","gridAppNum"},
																								new int[]{R.id.classfity_expandlistview_text_appclassfity,R.id.classfity_expandlistview_text_appclassfitycount},
																								childData,
																								R.layout.temp_listview_classfity_app_particulars, 
																								new String[]{"childName","childAppNum"},
																								new int[]{R.id.classfity_listview_text_appclassfity_particulars,R.id.classfity_listview_text_appclassfitycount_particulars});
		mExpandableListView.setAdapter(mSimpleExpandableAdapter);
		mExpandableListView.setGroupIndicator(null);
		mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
					long id) {
				// collapseGroup returns true only if the group was expanded. In that case the
				// arrow points right, and returning true marks the click as handled, so the group
				// stays collapsed. Otherwise the arrow points down, and returning false lets the
				// list expand the group itself.
				boolean flag=false;
				System.out.println("========"+groupPosition);
				
				ImageView arrowImage=(ImageView) v.findViewById(R.id.image_classfity_expansion);
				boolean groupflag=parent.collapseGroup(groupPosition);
				if (groupflag) {
					arrowImage.setBackgroundResource(R.drawable.item_right);
					flag=true;
				}else {
					arrowImage.setBackgroundResource(R.drawable.item_down);
				}
				return flag;
			}
		});
		
		// The collapse and expand listeners only log the position. The arrow changes only in the
		// click handler, so a collapse or expand that does not come from a click leaves the arrow
		// as it was.
		mExpandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			
			@Override
			public void onGroupCollapse(int groupPosition) {
				System.out.println("------------------"+groupPosition);
			}
		});
		
		mExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			
			@Override
			public void onGroupExpand(int groupPosition) {
				System.out.println("+++++++++++++++++++"+groupPosition);
			}
		});
		
		// Returning false leaves child clicks to the list's default handling.
		mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				return false;
			}
		});
		
	}
}
