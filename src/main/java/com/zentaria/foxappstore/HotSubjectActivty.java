/*
 * Fetches a list of subjects from the server and shows their images in a grid. Tapping a subject
 * opens JinXiangJiangActivity for it. onCreate starts an HTTP GET through HttpUtils, passing
 * handler and the HOTSUBJECT code, then binds an adapter over the still-empty list. When the reply
 * reaches handler, its JSON "data" list replaces gridData and bindSubjectAdapter runs again. The
 * adapter and the click listener both read that same field.
 */
package com.zentaria.foxappstore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.zentaria.foxappstore.softdetail.JinXiangJiangActivity;
import com.zentaria.foxappstoreHelper.UserSetState;
import com.brasavel.HttpUtils.HttpUtils;
import com.brasavel.jsonHelper.JsonHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HotSubjectActivty extends Activity implements View.OnClickListener {
	private GridView gridView;
	/**
	 * handler replaces this list rather than refilling it, which is why the adapter has to be
	 * rebuilt after each reply.
	 */
	private List<Map<String, Object>> gridData = new ArrayList<Map<String, Object>>();
	private SimpleAdapter subjectAdapter;
	private String hotString;
	private final static int HOTSUBJECT = 1;
	private ImageButton btnreturn;
	private ImageButton btnsearch;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Replies with any other what code are ignored.
			if (msg.what == HOTSUBJECT) {
				// Runs before parsing, so a reply that fails to parse or has hasValue false leaves
				// gridData empty.
				gridData.clear();
				try {
					HttpUtils httpUtils = (HttpUtils) msg.obj;
					byte[] bs = httpUtils.getData();
					String jsonString = new String(bs);
					JSONObject jo = new JSONObject(jsonString);
					Map<String, Object> map = new HashMap<String, Object>();
					map = JsonHelper.jsonObjectToMap(jo, map);
					// A missing "hasValue" throws and lands in the catch. After lowercasing, only
					// the text "true" yields true, so "TRUE" passes and "yes" does not.
					boolean hasValue = Boolean.parseBoolean(map.get("hasValue")
							.toString().toLowerCase());
					if (hasValue) {
						// Unchecked cast: "data" must already be a list of maps for the grid and
						// the click code to work.
						gridData = (List<Map<String, Object>>) map.get("data");
						bindSubjectAdapter();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hot_subject);
		gridView = (GridView) findViewById(R.id.gridview_subject);

		btnreturn = (ImageButton) findViewById(R.id.ibtn_return_main);
		btnreturn.setOnClickListener(this);
		btnsearch = (ImageButton) findViewById(R.id.btn_search);
		btnsearch.setOnClickListener(this);

		// Asks for page 1 with 12 entries and an empty SS_Id value.
		hotString = getString(R.string.web_root)
				+ getString(R.string.hot_subject) + "?pageIndex=1&pageSize=12"+"&SS_Id=";
		new HttpUtils().httpGetContent(HotSubjectActivty.this, hotString,
				handler, HOTSUBJECT, true);
		// Binds at once so the grid has an adapter before the reply arrives.
		bindSubjectAdapter();
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// position indexes gridData directly. Each entry needs an "id" that parses as an int,
				// plus "imageUrl" and "name", or this throws.
				Map<String, Object> tempMap = gridData.get(position);
				int subjectId = Integer.parseInt(tempMap.get("id").toString());
				String imageUrl = tempMap.get("imageUrl").toString();
				String nameString = tempMap.get("name").toString();
				Intent intent = new Intent(HotSubjectActivty.this,
						JinXiangJiangActivity.class);
				intent.putExtra("id", subjectId);
				intent.putExtra("imageUrl", imageUrl);
				intent.putExtra("pageName", nameString);
				startActivity(intent);

			}
		});
	}

	/**
	 * Builds a new adapter over the current gridData. It must be called again whenever that field
	 * is replaced.
	 */
	private void bindSubjectAdapter() {
		// Only the "imagePath" value of each entry is mapped, to the icon view. The binder below
		// decides how that value is shown.
		subjectAdapter = new SimpleAdapter(HotSubjectActivty.this, gridData,
				R.layout.hot_subject_item, new String[] { "imagePath" },
				new int[] { R.id.temp_imageView_hot_icon });
		subjectAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View v, Object data, String dataString) {
				if (v.getId() == R.id.temp_imageView_hot_icon) {
					ImageView iView = (ImageView) v;
					// 仅在用户允许加载图片时加载
					if (UserSetState.isLoadImage(HotSubjectActivty.this)) {
						new HttpUtils().repeatBindImageAsynLoadCache(dataString, iView, true, 10);
					}
					// Returning true skips SimpleAdapter's own binding for the icon, even when
					// image loading is off and nothing is loaded.
					return true;
				}
				return false;
			}
		});

		gridView.setAdapter(subjectAdapter);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == btnreturn.getId()) {
			this.finish();
		}
		if (view.getId() == btnsearch.getId()) {
			Intent intent = new Intent(HotSubjectActivty.this,
					SearchActivity.class);
			startActivity(intent);	
		}
	}
}
