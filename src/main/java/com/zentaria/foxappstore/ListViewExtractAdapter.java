/*
 * Pages an app list into a ListView fed by ListViewAdapter, with a footer that shows progress or
 * an end marker. bindData must run first, because it creates listViewAdapter and the footer that
 * setDataChanged and loadMoreData use. The scroll listener and loadMoreData's delayed runnable
 * share isLoadMore, pageIndex and pageSize. The runnable only sends the request, and the reply
 * comes back through the owner's handler.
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

/**
 * Binds an app list to a ListView and requests the next page when the user stops scrolling at the
 * last row. Results go to handler with what = uiHandlerMsg. isLoadMore only returns to false
 * through setLoadMore, so the owner must call it after each page, or paging stops.
 */
public class ListViewExtractAdapter {
	private List<Map<String, Object>> dataList;// 数据源
	private ListView listView;// 控件对象
	private Context context;// 上下文对象
	private ListViewAdapter listViewAdapter;
	private int uiHandlerMsg;
	private Handler handler;
	private boolean isLoadMore = false;
	/**
	 * Total rows on the server; paging stops once pageSize reaches it.
	 */
	private int recordCount = 0;
	/**
	 * Rows asked for per extra page. This value, not pageSize, goes into the URL.
	 */
	private int addCount = 10;
	/**
	 * Incremented before each request, so the first request made here asks for page 2.
	 */
	private int pageIndex = 1;
	/**
	 * Running count of rows requested so far: 10, then 20, 30 and so on.
	 */
	private int pageSize = 10;
	private String urlString;
	private boolean isNetOK = true;
	public ListViewAdapter getListViewAdapter() {
		return listViewAdapter;
	}
	public ListViewExtractAdapter(Handler handler, int uiHandlerMsg,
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
	
	/**
	 * Throws if called before bindData, because listViewAdapter is still null.
	 */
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
		// This footer holds the progress and "over" views that loadMoreData switches on and off.
		view = mInflater.inflate(R.layout.pageview_add_move, null);
		// isNetOK has to be set through setNetSucc before this point. Without a network the footer
		// is left out and isLoadMore is set, so scrolling never starts paging.
		if(isNetOK)
			listView.addFooterView(view);
		else
			isLoadMore = true;
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// getCount includes the footer, so this holds when the footer row is the last
					// one visible.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						if (!isLoadMore) {
							// Set before loading so further idle events cannot start a second
							// request for the same page.
							isLoadMore = true;
							// Here view is the ListView parameter, not the footer field. The
							// lookup searches the list's children, the footer among them.
							view.findViewById(R.id.linearLayout_progress).setVisibility(View.VISIBLE);
							view.findViewById(R.id.over).setVisibility(View.GONE);
							// 加载更多数据
							loadMoreData();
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
				// List positions are offset by one from dataList here: tapping position 3 reads
				// dataList.get(2) and sends 2 as "position".
				if (position < dataList.size() + 1) {
					Map<String, Object> tempMap = dataList.get(position-1);
					intent.putExtra("position", position-1);
					int appId = Integer.parseInt(tempMap.get("id").toString());
	
					SendMapByIntent sMap = new SendMapByIntent();
					sMap.map = (HashMap<String, Object>) tempMap;
					intent.putExtra("map", sMap.map);
					System.out.println(sMap.map.toString());
					intent.putExtra("id", appId);
					Button button = (Button) view.findViewById(R.id.temp_button_install);
					// The install button's current label is passed on as appState.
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
		// The check and the request run 1800 ms later on the handler's thread.
		handler.postDelayed(new Runnable() {
			public void run() {
				// With recordCount 35, successive loads move pageSize from 10 to 20, 30 and 40 and
				// request pages 2, 3 and 4. The next load finds 40 not below 35 and shows the end
				// marker.
				if (pageSize < recordCount) {
					pageIndex++;
					pageSize = pageSize + addCount;
					String pageUrl = urlString + "?pageIndex="+pageIndex+"&pageSize="+addCount;
					new HttpUtils().httpGetContent(context, pageUrl, handler,uiHandlerMsg, false);
	
				} else {
					// An empty result hides both footer views instead of showing the end marker.
					// isLoadMore stays true in either case.
					if (recordCount == 0) {
						view.findViewById(R.id.over).setVisibility(View.GONE);
						view.findViewById(R.id.linearLayout_progress).setVisibility(View.GONE);
					} else {
						view.findViewById(R.id.over).setVisibility(View.VISIBLE);
						view.findViewById(R.id.linearLayout_progress).setVisibility(View.GONE);
					}
	
				}
			}
		}, 1800);
	}
}
