/*
 * Binds an app list to a ListView through ListViewAdapter and loads the next page when scrolling
 * stops at the last row. Tapping a row opens SoftdetailActivity. bindData must run before
 * setDataChanged or any scrolling, because it creates the adapter and the list_add footer that
 * loadMoreData updates. Each page reply goes to handler with uiHandlerMsg. isLoadMore only returns
 * to false through setLoadMore, so the owner has to call it after handling a page or paging stops.
 */
package com.zentaria.foxappstore;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.zentaria.foxappstore.softdetail.SoftdetailActivity;
import com.zentaria.foxappstoreHelper.ListViewAdapter;
import com.zentaria.foxappstoreHelper.SendMapByIntent;
import com.brasavel.HttpUtils.HttpUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListViewRankAdapter {
	private List<Map<String, Object>> dataList;// 数据源
	private ListView listView;// 控件对象
	private Context context;// 上下文对象
	private ListViewAdapter listViewAdapter;
	private int uiHandlerMsg;
	private Handler handler;
	private boolean isLoadMore = false;
	private int recordCount = 0;
	private int addCount = 10;
	/**
	 * pageIndex starts at 1, so the first request made here is for page 2. pageSize counts the
	 * rows requested so far, while addCount rows go into each URL.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	private String urlString;
	/**
	 * When this is cleared through setNetSucc before bindData, no footer is added and paging is
	 * locked off.
	 */
	private boolean isNetOK = true;
	public ListViewAdapter getListViewAdapter() {
		return listViewAdapter;
	}
	public ListViewRankAdapter(Handler handler, int uiHandlerMsg,
			 String urlString,int recordCount,ListView listView,
			List<Map<String, Object>> dataList, Context context) {
		super();
		this.handler = handler;
		this.dataList = dataList;
		this.listView = listView;
		this.context = context;
		this.uiHandlerMsg = uiHandlerMsg;
		this.urlString = urlString;
		this.recordCount = recordCount;
	}
	public void setRecordCount(int recordCount){
		this.recordCount = recordCount;
	}
	public void setNetSucc(boolean isNetOK){
		this.isNetOK = isNetOK;
	}
	public void setLoadMore(boolean isLoadMore)
	{
		this.isLoadMore = isLoadMore;
	}
	
	public void setDataChanged(List<Map<String, Object>> dataList) {
		this.dataList = dataList;
		listViewAdapter.notifyDataSetChanged();
	}

	public void bindData() {

		listViewAdapter = new ListViewAdapter(listView,
				context, dataList, R.layout.tmp_listview_item, new String[] {
						"icon", "name", "details", "length", "avgScore",
						"downloadCount" }, new int[] {
						R.id.temp_imageView_icon, R.id.temp_textView_appName,
						R.id.temp_textview_details, R.id.temp_textView_length,
						R.id.temp_ratingBar_score,
						R.id.temp_textView_downloadCount }, 
						R.id.temp_progressBar_rate,
						R.id.temp_button_install);
		listView.setAdapter(listViewAdapter);
		LayoutInflater mInflater = LayoutInflater
				.from(context);
		
		// loadMoreData later shows or hides the progress and "over" views inside this footer.
		view = mInflater.inflate(R.layout.list_add, null);
		if(isNetOK)
			listView.addFooterView(view);
		else
			isLoadMore = true;
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// The footer is counted in getCount, so this matches when the footer is the
					// last visible row.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						if (!isLoadMore) {
							view.findViewById(R.id.LIST_linearLayout_progress).setVisibility(View.VISIBLE);
							view.findViewById(R.id.list_over).setVisibility(View.GONE);
							// 加载更多数据
							loadMoreData();
							// Setting the flag after loadMoreData still blocks a second request,
							// because loadMoreData only posts a delayed runnable.
							isLoadMore = true;
						}
					}

				}

			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(context,
						SoftdetailActivity.class);
				// Positions map straight onto dataList. A tap on the footer, at position
				// dataList.size(), fails this test and does nothing.
				if (position < dataList.size()) {
					Map<String, Object> tempMap = dataList.get(position);
					intent.putExtra("position", position);
					int appId = Integer.parseInt(tempMap.get("id").toString());
	
					SendMapByIntent sMap = new SendMapByIntent();
					// Every entry must be a HashMap for this cast.
					sMap.map = (HashMap<String, Object>) tempMap;
					intent.putExtra("map", sMap.map);
					System.out.println(sMap.map.toString());
					intent.putExtra("id", appId);
					Button button = (Button) view.findViewById(R.id.temp_button_install);
					String appState = (String)button.getText();
					intent.putExtra("appState", appState);
					System.out.println(position+"");
					context.startActivity(intent);
				}
			}
		});
	}
	
	private View view;

	private void loadMoreData() {
		handler.postDelayed(new Runnable() {
			public void run() {
				// With recordCount 25, requests go out for page 2 (pageSize 20) and page 3
				// (pageSize 30). The next load sees 30 not below 25 and shows list_over.
				if (pageSize < recordCount) {
					pageIndex++;
					pageSize = pageSize + addCount;
					String pageUrl = urlString + "?pageIndex="+pageIndex+"&pageSize="+addCount;
					new HttpUtils().httpGetContent(context, pageUrl, handler,uiHandlerMsg, false);
	
				} else {
					// With zero records both footer views are hidden.
					if (recordCount == 0) {
						view.findViewById(R.id.list_over).setVisibility(View.GONE);
						view.findViewById(R.id.LIST_linearLayout_progress).setVisibility(View.GONE);
					} else {
						view.findViewById(R.id.list_over).setVisibility(View.VISIBLE);
						view.findViewById(R.id.LIST_linearLayout_progress).setVisibility(View.GONE);
					}
	
				}
			}
		}, 1800);
	}
}
