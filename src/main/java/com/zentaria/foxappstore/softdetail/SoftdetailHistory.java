/*
 * Lists the earlier versions of one app and lets each one be downloaded. onCreate reads the app id
 * and name, starts a GET for the version history, and binds an empty adapter so the list has one
 * before any reply. The handler replaces dataList with the reply's "data" list and rebinds. Each
 * row's button hands that row's map to the shared download manager.
 */
package com.zentaria.foxappstore.softdetail;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zentaria.foxappstore.R;
import com.zentaria.foxappstoreHelper.DownloadStartWork;
import com.brasavel.HttpUtils.HttpUtils;
import com.brasavel.jsonHelper.JsonHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SoftdetailHistory extends Activity implements AdapterView.OnItemClickListener {
	/**请求历史版本*/
	private final static int HANDLER_WHAT_FOR_GET_APP_INFO=1;
	private ListView historyListView;
	private TextView nameTextView;
	private int id,score,develop;
	private String urlString=null;
	private ImageButton historyreturnimgbtn;
	private Map<String, Object> downLoadMap=new HashMap<String, Object>();
	/**存放历史版本的list*/
	private List<Map<String, Object>> dataList=new ArrayList<Map<String, Object>>();
	/**
	 * Download tasks from every row go through this one instance.
	 */
	private DownloadStartWork downloadWork=DownloadStartWork.getInstance();
	/**listview 的View*/
	private View HistoryView;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.softdetail_info_history);
		Bundle bundle=getIntent().getExtras();
		id=bundle.getInt("id");
		String name=bundle.getString("name");
		System.out.println(""+id);
		//读取历史版本信息
		urlString=getString(R.string.web_root)+getString(R.string.hisToryAPPinfo)+"?id="+id;
		new HttpUtils().httpGetContent(this, urlString, handler, HANDLER_WHAT_FOR_GET_APP_INFO, true);
		//获得Name
		historyListView=(ListView) findViewById(R.id.softdetail_listView_history);
		historyListView.setOnItemClickListener(this);
		nameTextView=(TextView) findViewById(R.id.softdetail_history_APP_name);
		nameTextView.setText(name);
		System.out.println(""+nameTextView);
		getLayoutInflater().inflate(R.layout.softdetail_info_tmp_history_versions					
				, null);
		// Binds the still-empty dataList, so the list has an adapter until the reply arrives.
		GetHistoryVersions();
		//返回按钮
		historyreturnimgbtn=(ImageButton) findViewById(R.id.softdetail_imagebtn_return);
		historyreturnimgbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (v.getId() == historyreturnimgbtn.getId()) {
					finish();
				}
			}
		});
		
	}
	
	/**
	 * 获取json
	 */
	@SuppressWarnings("unchecked")
	private Handler handler = new Handler() {
		// dataList is replaced and the list rebound only when "hasValue" equals "true", in any
		// case. Other replies keep the current list, and invalid JSON is printed and ignored.
		public void handleMessage(android.os.Message msg) {
			if (msg.what == HANDLER_WHAT_FOR_GET_APP_INFO) {
				try {						
					byte[] bs = ((HttpUtils) msg.obj).getData();
					String jsonString = new String(bs);
					JSONObject jsonObject = new JSONObject(jsonString);
					Map<String, Object> map =new HashMap<String, Object>();
					map=JsonHelper.jsonObjectToMap(jsonObject, map);
					System.out.println(map.toString());
					if (map.get("hasValue").toString().toLowerCase().equals("true")) {
						dataList=(List<Map<String, Object>>) map.get("data");					
						//显示所有历史版本
						GetHistoryVersions();
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
	
			}
		
		};
	};
	
	/**
	 * 获取历史版本名称
	 */
	public void GetHistoryName(){
		SimpleAdapter simpleAdapter=new SimpleAdapter(this, dataList, R.layout.softdetail_info_history, new String[]{"name","dataTime"}, 
				new int[]{R.id.softdetail_history_APP_name, });
	}
	/**
	 * 获取历史版本内容
	 */
	
	public void GetHistoryVersions(){
		// Each call builds a new adapter over the current dataList. "name" and "dateTime" fill the
		// name and time views, matched by index.
		SimpleAdapter simpleAdapter=new HistoryAdapter(this, dataList, R.layout.softdetail_info_tmp_history_versions					
				, new String[]{"name","dateTime"}, new int[]{R.id.temp_history_info_name, R.id.temp_history_info_time});
		historyListView.setAdapter(simpleAdapter);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
	/**
	 * Extends SimpleAdapter only to wire each row's download button. dataMap is the same list
	 * passed to the super constructor, so button positions line up with rows.
	 */
	class HistoryAdapter extends SimpleAdapter{
		List<Map<String, Object>> dataMap;
		public HistoryAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			dataMap=(List<Map<String, Object>>) data;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Row views may be recycled, so the listener is set again on every call and captures
			// this call's position. A tap shows a toast and queues dataMap's entry at that
			// position as one download task.
			View view=super.getView(position, convertView, parent);
			Button button=(Button) view.findViewById(R.id.temp_history_info_button);
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Toast.makeText(SoftdetailHistory.this, "正在加速下载中...", Toast.LENGTH_SHORT).show();
					downloadWork.AddOneDownloadTask(SoftdetailHistory.this, dataMap.get(position));
				}
			});
			return view;
		}
	}

}
