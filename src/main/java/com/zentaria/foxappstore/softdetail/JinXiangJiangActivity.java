/*
 * Shows one award topic: its name and picture come from the launching intent, and its description
 * and app list come from one GET request keyed by the topic id. onCreate wires the views and
 * starts the request. uiHandler receives the reply, fills the description text, swaps in the
 * reply's app list and calls bindAppList to build an adapter over it. Tapping a row opens the app
 * detail screen with that row's map, while the header buttons close the screen, open search or
 * open the hot topic list.
 */
package com.zentaria.foxappstore.softdetail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zentaria.foxappstore.HotSubjectActivty;
import com.zentaria.foxappstore.R;
import com.zentaria.foxappstore.SearchActivity;
import com.zentaria.foxappstoreHelper.ListViewAdapter;
import com.zentaria.foxappstoreHelper.SendMapByIntent;
import com.brasavel.HttpUtils.HttpUtils;
import com.brasavel.jsonHelper.JsonHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class JinXiangJiangActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/*
	 * 发送金翔奖-右侧应显示的APP信息
	 *                  
	 */
	private static final int HANDLER_WHAT_FOR_GET_JINXIANGJIANG_APP = 10;
	
	/**
	 * Holds one map per app row. Each reply replaces it with a new list rather than refilling it,
	 * and both the adapter and onItemClick index into it.
	 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String,Object>>();
	
	
	/** 接收HttpUtils返回的数据并解析 **/
	@SuppressLint({ "HandlerLeak", "DefaultLocale" })
	private Handler uiHandler = new Handler(){
		// Only the award-app message code is handled. The reply bytes are decoded with the
		// platform default charset and parsed as a JSON object, where "appData" is the row list
		// and "content" is the topic text. Any exception during parsing or binding is printed, and
		// no new adapter is built.
		public void handleMessage(Message msg) {
			if(msg.what == HANDLER_WHAT_FOR_GET_JINXIANGJIANG_APP){
				// The old list is emptied before parsing, so a failed reply still leaves it empty.
				dataList.clear();
				try {
					byte[] bs = ((HttpUtils)msg.obj).getData();
					String jsonString = new String(bs);
					JSONObject jo = new JSONObject(jsonString);
					Map<String, Object> map = new HashMap<String, Object>();
					map  = JsonHelper.jsonObjectToMap(jo, map);					
					// Replaces the list reference. bindAppList must run after this so the adapter and
					// onItemClick use the same list and positions.
					dataList =(List<Map<String, Object>>) map.get("appData");
					//显示下方随着上方列表项的变化而变化的APP详细信息
					cont = map.get("content").toString();
					contenttxt.setText(cont);
					bindAppList();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	};
	private ListView listView;
	private Button buttonmore;

	private ImageView pictureImage;
	private TextView viewName;
	private String pageName;
	private String imageUrl;

	private int SS_Id;
	private String jinmiappString;
	private String cont;

	private TextView contenttxt;
	
	
	private Context context;
	
	@SuppressLint("DefaultLocale")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jinmijiang_activity);
		Bundle extras = getIntent().getExtras();
		// The extras must hold an Integer under "id", or this line throws before any view is
		// looked up.
		SS_Id = (Integer) extras.get("id");
		imageUrl = extras.getString("imageUrl");//传回的专题图片URL，用来显示在专题介绍的图片处
		pageName = extras.getString("pageName");//用textview显示本专题的名称
		
		contenttxt = (TextView) findViewById(R.id.jinxiangjiang_textview_text);
		viewName = (TextView) findViewById(R.id.jinxiangjiang_text_name);
		viewName.setText(pageName);
		pictureImage = (ImageView) findViewById(R.id.jinxiangjiang_imageview_pic);
		FinalBitmap.create(this).display(pictureImage, imageUrl);// 在专题介绍处显示传回的图片		
		//根据传回来的编号为SS_Id调用数据接口获取金翔奖
		jinmiappString = getString(R.string.web_root)
				+ getString(R.string.appstore_jinmi)
				+ "?pageIndex=1&pagesize=20"+"&SS_Id="; 
		jinxiangjiangReturn = (ImageButton) findViewById(R.id.jinxiangjiang_return_main);
		jinxiangjiangReturn.setOnClickListener(this);
		jinxiangjiangSearch = (ImageButton) findViewById(R.id.jinxiangjiang_imagebtn_search);
		jinxiangjiangSearch.setOnClickListener(this);
		//金翔奖更多信息跳转到热门专题列表页
		buttonmore = (Button) findViewById(R.id.jinxiangjin_btn_more);
		buttonmore.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(v.getId() == buttonmore.getId()){
					Intent intent = new Intent(JinXiangJiangActivity.this,HotSubjectActivty.class);
					startActivity(intent);
				}
				
			}
			
		});
		listView = (ListView) findViewById(R.id.listview_bbc);
		listView.setOnItemClickListener(this);
		// The topic id completes the query built above. For example, SS_Id 7 gives
		// ...?pageIndex=1&pagesize=20&SS_Id=7, so only the first page of 20 apps is asked for.
		new HttpUtils().httpGetContent(JinXiangJiangActivity.this, jinmiappString+SS_Id,
				uiHandler, HANDLER_WHAT_FOR_GET_JINXIANGJIANG_APP, true);
		
	}

	/**
	 * Builds a fresh adapter over dataList. The key array and the view id array pair up by index,
	 * so they must stay the same length and order.
	 */
	public void bindAppList() {
		// The last two ids, a progress bar and an install button in each row, are passed to
		// ListViewAdapter separately from the key-to-view pairs.
		ListViewAdapter listViewAdapter = new ListViewAdapter(listView, JinXiangJiangActivity.this, dataList, R.layout.tmp_listview_item,
				new String[]{"icon","name","details","length","avgScore","downloadCount"}, new int[]{R.id.temp_imageView_icon,R.id.temp_textView_appName, R.id.temp_textview_details,R.id.temp_textView_length, R.id.temp_ratingBar_score, R.id.temp_textView_downloadCount},
				R.id.temp_progressBar_rate,R.id.temp_button_install);
		listView.setAdapter(listViewAdapter);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return(super.onCreateOptionsMenu(menu));
	}
	/**
	 * 返回按钮
	 */
	private ImageButton jinxiangjiangReturn;
	/**
	 * 搜索按钮
	 */
	private ImageButton jinxiangjiangSearch;
	@Override
	public void onClick(View v) {
		// These are two independent checks on distinct ids, so at most one acts and any other view
		// does nothing.
		if(v.getId()==jinxiangjiangReturn.getId()){
			finish();
		}
		//搜索APP
		if(v.getId() == jinxiangjiangSearch.getId()){
			Intent intent = new Intent(this,SearchActivity.class);
			this.startActivity(intent);
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes dataList directly, so it is valid only while the adapter is bound
		// to this same list. The row's "id" must parse as a decimal int, or NumberFormatException
		// is thrown.
		Map<String, Object> tempMap = dataList.get(position);
		int appId = Integer.parseInt(tempMap.get("id").toString());
		Intent intent=new Intent(JinXiangJiangActivity.this,
				SoftdetailActivity.class);
        SendMapByIntent sMap = new SendMapByIntent();
        // The cast requires the row map to be a HashMap; any other Map type throws
        // ClassCastException here.
        sMap.map = (HashMap<String, Object>) tempMap;
        intent.putExtra("map", sMap.map);
		System.out.println(sMap.map.toString());
        intent.putExtra("id", appId);
        intent.putExtra("position", position);
		System.out.println(""+position);
        startActivity(intent);
	}
}
