/*
 * Shows a paged ranking list loaded over HTTP, falls back to the last saved reply when a request
 * fails, and relabels install buttons when the screen comes back. view() requests page one, and
 * handler parses replies into dataList. handler builds a ListViewRankAdapter that is handed the
 * same handler and RankingApp_loadMore_SUCC for appending further pages. onStop stores the last
 * raw reply under "RankTempData", which the error branch reads back. onResume reads static state
 * left by ListViewAdapter and AppInstallReceiver to update the buttons of visible rows.
 */
package com.zentaria.foxappstore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ant.liao.GifView;
import com.zentaria.foxappstoreHelper.AppInstallReceiver;
import com.zentaria.foxappstoreHelper.DownLoadManager;
import com.zentaria.foxappstoreHelper.ListViewAdapter;
import com.zentaria.foxappstoreHelper.ListViewTempData;
import com.brasavel.HttpUtils.HttpUtils;
import com.brasavel.jsonHelper.JsonHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RankFragment extends Fragment implements View.OnClickListener{
	
	private View view;
	private Context context;
	
	private LinearLayout layoutRefush;
	private RelativeLayout listViewRefush;
	private ListView listViewFirst;
	private ListViewRankAdapter listViewAdapter;
	/**
	 * First-page URL, reused by the refresh click.
	 */
	private String urlString;
	/**
	 * Raw JSON of the latest first-page reply, kept for onStop to save.
	 */
	private String listViewTempString;
	/**
	 * Total count passed to each adapter; stays 0 until a first-page reply sets it, also when only
	 * cached rows are shown.
	 */
	private int recordCount = 0;

	private List<Map<String,Object>> dataList = new ArrayList<Map<String,Object>>();
	private GifView rankGifView;

 	/**
 	 * What codes for the first page and for appended pages; 500 and 520 are the error codes also
 	 * checked in handler.
 	 */
 	private static final int RankingApp_SUCC = 22;
 	private static final int RankingApp_loadMore_SUCC = 3;
 	
 	@Override
 	public View onCreateView(LayoutInflater inflater, ViewGroup container,
 			Bundle savedInstanceState) {
 			view = inflater.inflate(R.layout.pageview_listview_tmp, container, false);
 			context=getActivity();
 			
 	 		view();
 	 		
 			return view;
 	}
 	
 	@SuppressLint("HandlerLeak")
 	private Handler handler = new Handler(){
 		@SuppressWarnings("unchecked")
 		@Override
 		public void handleMessage(Message msg) {
 			
 			if(msg.what==RankingApp_SUCC){
 				try {
 					// msg.obj carries the HttpUtils instance whose getData holds the response
 					// bytes; new String decodes them with the platform default charset.
 					byte[] bs = ((HttpUtils)msg.obj).getData();
 					String jsonString = new String(bs);
 					JSONObject jo=new JSONObject(jsonString);
 					Map<String,Object> map=new HashMap<String,Object>();
 					map=JsonHelper.jsonObjectToMap(jo,map);
 					// Saved before the hasValue check, so a reply without rows still replaces the
 					// text onStop will cache.
 					listViewTempString=jsonString;
 					
 					// hasValue is compared as lower-cased text, so "True" and "true" both pass;
 					// any other value leaves the current list in place.
 					if(map.get("hasValue").toString().toLowerCase().equals("true")){
 						layoutRefush.setVisibility(View.GONE);
 						listViewFirst.setVisibility(View.VISIBLE);
 	 					if(dataList.size()>0){
 	 						dataList.removeAll(dataList);
 	 					}
 	 					// recordCount must arrive as a String. A number or a non-numeric string
 	 					// throws, and the catch below only prints it. No new adapter is built
 	 					// then, although the list was already made visible.
 	 					recordCount = Integer.parseInt((String)map.get("recordCount"));
 	 					dataList=(List<Map<String, Object>>) map.get("data");
 	 					listViewAdapter=new ListViewRankAdapter(handler,
 	 							RankingApp_loadMore_SUCC, 
 	                			getString(R.string.web_root)+getString(R.string.appstore_ranking),
 	                			recordCount, listViewFirst, dataList, context);
 	 					listViewAdapter.bindData();
 					}
 				} catch (Exception e) {
					e.printStackTrace();
				}
 			}
 			
 			if(msg.what==RankingApp_loadMore_SUCC){
 				 try {
	 					// listViewAdapter is used without a null check; RankingApp_loadMore_SUCC
	 					// is handed only to the adapters built in this handler.
	 					byte[] mdata = ((HttpUtils)msg.obj).getData();
	 					String jsonString = new String(mdata);
	 					JSONObject jo=new JSONObject(jsonString);
	 					Map<String,Object> map=new HashMap<String,Object>();
	 					map=JsonHelper.jsonObjectToMap(jo,map);
 					
	 					if(map.get("hasValue").toString().toLowerCase().equals("true")){
	 						List<Map<String,Object>> maps=(List<Map<String,Object>>)map.get("data");
	 						dataList.addAll(maps);
	 						listViewAdapter.setDataChanged(dataList);
	 						listViewAdapter.setLoadMore(false);
	 					}
 				 } catch (Exception e) {
 					 e.printStackTrace();
 				}
 			 }
 			// 500: server error, 520: no connection
 			if(msg.what==500||msg.what==520){
 				// The refresh row is shown on every failure, even with a list already on screen;
 				// cached rows load only while dataList is empty.
 				listViewRefush.setVisibility(View.VISIBLE);
 				if(dataList!=null&&dataList.size()==0){
 					// Reads back what onStop saved under the same key.
 					dataList=new ListViewTempData().getTempData(context,"RankTempData");
 					if(dataList.size()>0){
 						layoutRefush.setVisibility(View.GONE);
 						listViewFirst.setVisibility(View.VISIBLE);
 						listViewAdapter=new ListViewRankAdapter(handler,
 	 	 	 							RankingApp_loadMore_SUCC, 
 	 	 	                			context.getString(R.string.web_root)+context.getString(R.string.appstore_ranking),
 	 	 	                			recordCount, listViewFirst, dataList, context);
 	 					// Unlike the success branch, this adapter gets setNetSucc(false) before
 	 					// bindData.
 	 					listViewAdapter.setNetSucc(false);
 	 					listViewAdapter.bindData();
 						}
 					}
 			}
 		}
 	};

 	@Override
 	public void onStop() {
 		// Null until a first-page reply has been parsed, so nothing is written before that.
 		if(listViewTempString!=null){
 			ListViewTempData.saveLastData(context,"RankTempData",listViewTempString);
 		}
 		super.onStop();
 	}

 	@SuppressWarnings("deprecation")
 	private void view() {
 		rankGifView = (GifView) view.findViewById(R.id.load_gif);
 		rankGifView.setGifImage(R.drawable.loadgif);
 		rankGifView.setGifImageType(GifView.GifImageType.COVER);
 		
 		listViewFirst=(ListView) view.findViewById(R.id.pageview_listView);
 		listViewRefush=(RelativeLayout) view.findViewById(R.id.pageview_layout_refush);
 		listViewRefush.setOnClickListener(this);
 		layoutRefush=(LinearLayout) view.findViewById(R.id.pageview_layout_progressbar);
 		
 		urlString=getString(R.string.web_root)+getString(R.string.appstore_ranking)+
 				"?pageIndex=1&pageSize=10";
 		new HttpUtils().httpGetContent(context, urlString, handler, RankingApp_SUCC, false);
 		
 	}

 	@Override
 	public void onClick(View v) {
 		if(v.getId()==listViewRefush.getId()){
        	new HttpUtils().httpGetContent(context, urlString, handler, RankingApp_SUCC, false);
 			// Hidden right away; a new failure shows it again.
 			listViewRefush.setVisibility(View.GONE);
 		}
 	}

	/**
	 * 主页面回来时,把列表中该应用的行改为新状态
	 */
	public void changeState(String packageName, String state) {
		// Null until the first page or cached rows have built an adapter; calls before that do
		// nothing.
		if (listViewAdapter != null) {
			listViewAdapter.getListViewAdapter().changeState(packageName, state);
		}
	}

 	@SuppressWarnings({ "deprecation", "resource", "unchecked" })
	@Override
    public void onResume() {
		super.onResume();
		// Until the first page has come there is no row to relabel.
		if (listViewAdapter == null) {
			return;
		}
		
		ViewPager viewPager= (ViewPager) getActivity().findViewById(R.id.viewpager_row_line);
		
 		// Acts only when the pager shows item 1. chosePackageName and buttonInstallPosition are
 		// static on ListViewAdapter, so the row check below confirms the position still holds that
 		// package; containsValue matches the name in any field of the row.
 		if(ListViewAdapter.chosePackageName!=null&&
 			viewPager.getCurrentItem()==1){
 			if(ListViewAdapter.buttonInstallPosition < dataList.size() && dataList.get(ListViewAdapter.buttonInstallPosition).containsValue(ListViewAdapter.chosePackageName)){
 				if(DownLoadManager.isInstall(context,ListViewAdapter.chosePackageName)){
 					 ListView listView=listViewAdapter.getListViewAdapter().listView;
 					 int firstPosition = listView.getFirstVisiblePosition();
 					 // The child index is the data position minus the first visible one: position
 					 // 12 with row 9 at the top gives child 3. Off screen, getChildAt returns null
 					 // and chosePackageName stays set for a later resume.
 					 View view =listView.getChildAt(ListViewAdapter.buttonInstallPosition-firstPosition);
 					 if(view!=null){
 						 Button button = (Button) view.findViewById(R.id.temp_button_install);
 						 button.setText("打开");
 						 // Records state 4 for this position in the adapter's downloadingItem map.
 						 listViewAdapter.getListViewAdapter().downloadingItem.put(ListViewAdapter.buttonInstallPosition,4);
 						 DownLoadManager.saveInstallInfo(context, ListViewAdapter.chosePackageName, 
									  dataList.get(ListViewAdapter.buttonInstallPosition));
 						 ListViewAdapter.chosePackageName = null;
 					 }
 				}
 			}
 		}
 		
 		// Neither isUninstall nor isInstall is cleared in this method, so each resume on item 1
 		// repeats the scan while they stay set.
 		if(viewPager.getCurrentItem()==1){
	 		if(AppInstallReceiver.isUninstall){
	 			 ListView listView=listViewAdapter.getListViewAdapter().listView;
	 			 int firstPosition = listView.getFirstVisiblePosition();
	 			 int lastPosition = listView.getLastVisiblePosition();
	 			 // Scans the visible rows only, the footer aside; the child index is i - firstPosition
	 			 // (first visible 5, i 7 → child 2). It stops at the first matching package.
	 			 for(int i=firstPosition;i<=Math.min(lastPosition, dataList.size()-1);i++){
	 				Object packageName=dataList.get(i).get("packageName");
	 				if(packageName.equals(AppInstallReceiver.uninstallPackageName)){
	 					Button button = (Button) listView.getChildAt(i-firstPosition).findViewById(
	     					 R.id.temp_button_install);
	 					// info.state is read as a map from package name to a "true" or "false"
	 					// string; a missing map gives the download label.
	 					Map<String, Object> map=(Map<String, Object>) DownLoadManager.getData(context, 
	 							DownLoadManager.getEduAppStorePath()+"/info.state");
 	    				if(map==null){
 	    					button.setText("下载");
	 	    				break;
 	    				}else{
	 	    				// Only an entry of "false" gives the install label; "true" or no entry
	 	    				// gives download.
	 	    				if("false".equals(map.get(AppInstallReceiver.uninstallPackageName))){
	 	    					button.setText("安装");
	 	    					break;
	 	    				}else{
	 	    					button.setText("下载");
	 	    					break;
	 	    				}
 	    				}
	 				}
	 			 }
	 		}
    	 	
    		if(AppInstallReceiver.isInstall){
    			 ListView listView=listViewAdapter.getListViewAdapter().listView;
    			 int firstPosition = listView.getFirstVisiblePosition();
    			 int lastPosition = listView.getLastVisiblePosition();
    			 for(int i=firstPosition;i<=Math.min(lastPosition, dataList.size()-1);i++){
    				Object packageName=dataList.get(i).get("packageName");
    				if(packageName.equals(AppInstallReceiver.installPackageName)){
    					Button button = (Button) listView.getChildAt(i-firstPosition).findViewById(
        					 R.id.temp_button_install);
    					Map<String, Object> map=(Map<String, Object>) DownLoadManager.getData
    							(context, DownLoadManager.getEduAppStorePath()+"/info.state");
    					// No map or no entry gives download, "true" gives open and "false" gives
    					// install; any other string changes nothing and, having no break, lets the
    					// scan go on.
    					if(map==null || map.get(AppInstallReceiver.installPackageName)==null){
    						button.setText("下载");
    						break;
    					}else{
    						String infoState=(String) map.get(AppInstallReceiver.installPackageName);
    						if(infoState.equals("true")){
    							button.setText("打开");
    							break;
    						}else if(infoState.equals("false")){
    	    					button.setText("安装");
    	    					break;
    	    				}
    					}
    				}
    			 }
    		}
 		}
    }

}
