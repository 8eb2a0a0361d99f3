/*
 * Provides app-store search. Submitting a query adds it to a comma-separated history string in the
 * "SearchHistory" preferences and posts a paged search request through HttpUtils. Responses come
 * back to the Handler, which is created on the main thread and dispatches on the message what
 * code. For results, the JSON becomes row maps shown by a ListViewAdapter, and tapping a row opens
 * SoftdetailActivity with that row's map. An empty query brings back the history list, which is
 * rebuilt from preferences each time. Single entries are deleted by their character offset, and
 * the whole store is cleared after a confirm dialog.
 */
package com.zentaria.foxappstore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zentaria.foxappstore.softdetail.SoftdetailActivity;
import com.zentaria.foxappstoreHelper.ListViewAdapter;
import com.zentaria.foxappstoreHelper.SearchAdapter;
import com.zentaria.foxappstoreHelper.SendMapByIntent;
import com.brasavel.CommonUtils.AppManager;
import com.brasavel.HttpUtils.HttpUtils;
import com.brasavel.jsonHelper.JsonHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class SearchActivity extends Activity implements
		SearchView.OnQueryTextListener, View.OnClickListener {
	private SearchView sv;
	private ListView listViewKwords;
	private TextView textView;
	private ListView listView;
	/**
	 * Rows behind the result list. It is cleared on each query change and submit and refilled by
	 * the handler. The item click listener reads it by position, so it must match what the adapter
	 * shows.
	 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	/**
	 * One map per non-empty stored history entry, keyed "SearchHistory". adapterSearchHistory
	 * rebuilds it from scratch.
	 */
	private List<Map<String, Object>> dataListHistory = new ArrayList<Map<String, Object>>();
	private ImageButton imageButton;
	private LinearLayout layoutHistory;
	private LinearLayout layoutprogressbar;
	private TextView tvallclear;
	private TextView tvprompt;
	private ListView listViewHistory;
	ArrayAdapter<String> adapter;
	SimpleAdapter adapterSearchHistory;
	private ListViewAdapter adapterSearch;
	/**
	 * Handler what codes: 0 fills mAllList from a keyword response, 1 shows search results, and 2
	 * (LISTVIEW_CLEAR) empties the history list.
	 */
	public static final int ExtractAPP_WHAT_FOR_LOAD_MORE = 0;
	protected static final int SEARCHAPP_WHAT_FOR_LOAD_MORE = 1;

	Object[] names;

	protected static final int LISTVIEW_CLEAR = 2;
	/**
	 * Keywords from the last keyword response. searchItem filters this list.
	 */
	ArrayList<String> mAllList = new ArrayList<String>();
	List<String> mList;
	boolean flagOpenList = true;

	private void adapterSearch() {
		// A new adapter is built for each result response. The six map keys bind, in order, to the
		// six row views, and the progress bar and install button ids are passed separately.
		adapterSearch = new ListViewAdapter(listView, SearchActivity.this,
				dataList, R.layout.tmp_listview_item, new String[] { "icon",
						"name", "details", "avgScore", "length",
						"downloadCount" }, new int[] {
						R.id.temp_imageView_icon, R.id.temp_textView_appName,
						R.id.temp_textview_details, R.id.temp_ratingBar_score,
						R.id.temp_textView_length,
						R.id.temp_textView_downloadCount },
				R.id.temp_progressBar_rate, R.id.temp_button_install);
		listView.setAdapter(adapterSearch);
	}

	private void adapterSearchHistory() {
		dataListHistory.clear();
		SharedPreferences myPre = getSharedPreferences("SearchHistory",
				MODE_PRIVATE);
		// Reads the "history" key. split drops trailing empty strings, so "b,a," gives two pieces.
		// The array is final so each row's delete listener computes offsets from the same array.
		final String histories[] = myPre.getString("history", "").split(",");

		for (int i = 0; i < histories.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();

			if ((!(histories[i].equals(""))) && histories[i] != null) {
				map.put("SearchHistory", histories[i]);
				dataListHistory.add(map);
				}
		}

		for (int i = 1; i < dataListHistory.size(); i++) {
			System.out.println(dataListHistory.get(i).toString());

		}
		// With no entries, no adapter is set; the clear label shows the no-history text and stops
		// taking focus.
		if (dataListHistory.size() == 0) {
			tvallclear.setText("没有历史记录");
			tvallclear.setFocusable(false);
		} else {
			tvallclear.setText("清除全部历史记录");
			adapterSearchHistory = new SimpleAdapter(this, dataListHistory,
					R.layout.search_item,
					new String[] { "SearchHistory", "clear" }, new int[] {
							R.id.tv_name, R.id.layout_clear }) {

				@Override
				public View getView(final int position, View convertView,
						ViewGroup parent) {
					final int p = position;
					if (convertView == null) {
						convertView = View.inflate(SearchActivity.this,
								R.layout.search_item, null);
					}
					LinearLayout layoutClear = (LinearLayout) convertView
							.findViewById(R.id.layout_clear);
					layoutClear.setOnClickListener(new View.OnClickListener() {

						@SuppressLint("ShowToast")
						public void onClick(View v) {

							// offset of this entry in the comma-separated history string
							int start = 0;
							// Example: histories {"bb","a","ccc"} and p = 2 sum the lengths 2 + 1
							// = 3, then add p = 2 for the commas, giving 5, the index where "ccc"
							// starts in "bb,a,ccc,".
							for (int i = 0; i < p; i++) {
								start += histories[i].length();
							}
							start = start + p;
							// Removes the entry and its trailing comma from the stored string,
							// then rebuilds dataListHistory and the adapter from preferences.
							removeObjectPre("SearchHistory",
									histories[p], start);
							adapterSearchHistory();
							adapterSearchHistory.notifyDataSetChanged();
						}
					});
					// super.getView binds the "SearchHistory" text. The view binder below handles
					// layout_clear.
					return super.getView(position, convertView, parent);
				}

			};
			adapterSearchHistory.setViewBinder(new SimpleAdapter.ViewBinder() {

				@Override
				public boolean setViewValue(View view, Object data,
						String textRepresentation) {
					// Returning true marks layout_clear as bound. Otherwise SimpleAdapter would
					// try to bind the "clear" slot to a LinearLayout, which it cannot bind, and it
					// would throw IllegalStateException.
					if (view.getId() == R.id.layout_clear) {
						return true;
					}
					return false;
				}
			});

			listViewHistory.setAdapter(adapterSearchHistory);
		}
	}

	private Handler handler = new Handler() {
		@SuppressLint({ "HandlerLeak", "DefaultLocale" })
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == SEARCHAPP_WHAT_FOR_LOAD_MORE) {
				try {
					// msg.obj carries the HttpUtils instance, and getData returns the response
					// bytes. new String uses the platform default charset.
					HttpUtils hu = (HttpUtils) msg.obj;

					byte[] mdata = hu.getData();
					String jsonString = new String(mdata);
					JSONObject jo = new JSONObject(jsonString);
					Map<String, Object> map = new HashMap<String, Object>();
					map = JsonHelper.jsonObjectToMap(jo, map);

					// The response must contain "hasValue". If it is missing, the
					// NullPointerException is caught below and only printed, and the progress bar
					// stays visible.
					if (map.get("hasValue").toString().toLowerCase()
							.equals("true")) {
						@SuppressWarnings("unchecked")
						List<Map<String, Object>> maps = (List<Map<String, Object>>) map
								.get("data");
						// Clears and refills the same list object that the item click listener
						// reads.
						dataList.clear();
						dataList.addAll(maps);
						adapterSearch();
						layoutprogressbar.setVisibility(View.GONE);
					} else {
						// No results: hide the list and the spinner, then show the prompt text.
						dataList.clear();
						listView.setVisibility(View.GONE);
						layoutprogressbar.setVisibility(View.GONE);
						tvprompt.setVisibility(View.VISIBLE);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (msg.what == ExtractAPP_WHAT_FOR_LOAD_MORE) {
				dataList.clear();
				try {
					{
						HttpUtils hu = (HttpUtils) msg.obj;
						byte[] mdata = hu.getData();
						String jsonString = new String(mdata);
						JSONObject jo = new JSONObject(jsonString);
						Map<String, Object> map = new HashMap<String, Object>();
						map = JsonHelper.jsonObjectToMap(jo, map);
						if (map.get("hasValue").toString().toLowerCase()
								.equals("true")) {
							@SuppressWarnings("unchecked")
							List<Map<String, Object>> maps = (List<Map<String, Object>>) map
									.get("data");
							mAllList.clear();
							// Replaces the dataList reference with the parsed list instead of
							// copying into the existing list. Each row's "keyWord" value is then
							// added to mAllList.
							dataList = maps;
							for (int i = 0; i < dataList.size(); i++) {
								mAllList.add(dataList.get(i).get("keyWord")
										.toString());
								Toast.makeText(SearchActivity.this,
										"" + mAllList, Toast.LENGTH_SHORT)
										.show();
							}
						} else {
							dataList.clear();
							Toast.makeText(SearchActivity.this, "没有找到需要软件名关键字",
									Toast.LENGTH_SHORT).show();

						}
					
					}
					;
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			if (msg.what == LISTVIEW_CLEAR) {
				// Empties the list before notifying. The adapter exists only if history was shown
				// at least once.
				dataListHistory.clear();
				adapterSearchHistory.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.soft_search);
		AppManager.getInstance().addActivity(this);
		sv = (SearchView) findViewById(R.id.sv);
		layoutprogressbar = (LinearLayout) findViewById(R.id.pageview_layout_progressbar_search);
		listView = (ListView) findViewById(R.id.lv);
		tvprompt = (TextView) findViewById(R.id.tv_prompt);
		listViewKwords = (ListView) findViewById(R.id.lv_kwords);
		listViewHistory = (ListView) findViewById(R.id.lv_history);
		imageButton = (ImageButton) findViewById(R.id.btn_back);
		layoutHistory = (LinearLayout) findViewById(R.id.linearlayout_history);
		tvallclear = (TextView) findViewById(R.id.tv_clear);
		tvallclear.setOnClickListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// position indexes dataList directly, so the list must have no header rows.
				Map<String, Object> tempMap = dataList.get(position);
				int rid = Integer.parseInt(tempMap.get("id").toString());
				Intent intent = new Intent(SearchActivity.this,
						SoftdetailActivity.class);
				SendMapByIntent sMap = new SendMapByIntent();
				// The cast requires each row map to be a HashMap. The same map is sent both as the
				// "map" extra and, through "id", as its numeric id.
				sMap.map = (HashMap<String, Object>) tempMap;
				System.out.println(sMap.map.toString());
				intent.putExtra("map", sMap.map);
				intent.putExtra("id", rid);
				intent.putExtra("position", position);
				Button button = (Button) view
						.findViewById(R.id.temp_button_install);
				// The install button's current label is passed on as appState.
				String appState = (String) button.getText();
				intent.putExtra("appState", appState);
				System.out.println("" + position);
				startActivity(intent);

			}
		});

		imageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// Finds the SearchView's internal text field through the framework id name so its text
		// color can be set and history taps can fill it.
		int id = sv.getContext().getResources()
				.getIdentifier("android:id/search_src_text", null, null);
		textView = (TextView) sv.findViewById(id);
		textView.setTextColor(Color.BLACK);
		listViewHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping a history entry puts it in the query field and submits it through the
				// same path as the keyboard submit.
				String history = dataListHistory.get(position).get(
						"SearchHistory").toString();
				textView.setText(history);
				onQueryTextSubmit(history);
			}
		});

		sv.setIconifiedByDefault(false);
		sv.setOnQueryTextListener(this);
		sv.setSubmitButtonEnabled(false);
		sv.setQueryHint("输入关键字查询");
		// Returning true overrides SearchView's default close action, so the field is neither
		// cleared nor collapsed.
		sv.setOnCloseListener(new SearchView.OnCloseListener() {

			@Override
			public boolean onClose() {

				return true;
			}
		});

		// Shows the stored history before any typing.
		adapterSearchHistory();

	}

	/**
	 * New entries go at the front. Example: stored "a,b," and query "c" give "c,a,b,", while query
	 * "b" is already found and nothing changes. The existence check reads the field key, but the
	 * same string is also written under "history", which is the key adapterSearchHistory reads.
	 */
	private void saveHistory(String field, String autoText) {
		SharedPreferences mysp = getSharedPreferences("SearchHistory",
				MODE_PRIVATE);
		String oldhistory = mysp.getString(field, "");
		// A whole entry is matched: the comma before it too, or the start of the history.
		if (!("," + oldhistory).contains("," + autoText + ",")) {
			StringBuilder sb = new StringBuilder(oldhistory);
			sb.insert(0, autoText + ",");
			mysp.edit().putString("history", sb.toString()).commit();
			SharedPreferences.Editor myEditor = mysp.edit();
			myEditor.putString(field, sb.toString());
			myEditor.commit();
		}

	}

	@SuppressLint("ShowToast")
	public void removeObjectPre(String field, String key, int start) {
		SharedPreferences mysp = getSharedPreferences("SearchHistory",
				MODE_PRIVATE);
		String oldhistory = mysp.getString(field, "");
		SharedPreferences.Editor preEd = null;
		if (mysp != null) {
			preEd = mysp.edit();
		}
		StringBuilder sb = new StringBuilder(oldhistory);
		sb.delete(start, start + key.length() + 1);
		preEd.putString("history", sb.toString()).commit();
		SharedPreferences.Editor myEditor = mysp.edit();
		myEditor.putString(field, sb.toString());
		myEditor.commit();
	}

	/**
	 * Empty text hides every panel except history, reloads the history, and returns false so
	 * SearchView still applies its default handling. Non-empty text shows the keyword list,
	 * filters mAllList, and hides history through updateLayout, which uses only that one step and
	 * ignores the matches.
	 */
	public boolean onQueryTextChange(String newText) {
		boolean handled = false;
		if (TextUtils.isEmpty(newText)) {
			listView.setVisibility(View.GONE);
			listViewKwords.setVisibility(View.GONE);
			layoutprogressbar.setVisibility(View.GONE);
			tvprompt.setVisibility(View.GONE);
			layoutHistory.setVisibility(View.VISIBLE);
			adapterSearchHistory();
		} else {
			this.listViewKwords.setFilterText(newText);
			listViewKwords.setVisibility(View.VISIBLE);
			dataList.clear();
			Object[] obj = searchItem(newText);
			updateLayout(obj);
			handled = true;
		}
		return handled;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		saveHistory("SearchHistory", query);
		layoutprogressbar.setVisibility(View.VISIBLE);
		Map<String, Object> parms = new HashMap<String, Object>();
		parms.put("pageIndex", 1);
		parms.put("pageSize", 10);
		parms.put("searchKey", query);
		String urlString = getString(R.string.web_root)
				+ getString(R.string.appStore_SearchByKeyString);
		new HttpUtils().httpPostContent(SearchActivity.this, urlString, parms,
				handler, SEARCHAPP_WHAT_FOR_LOAD_MORE, true);
		dataList.clear();
		listViewKwords.setVisibility(View.GONE);
		tvprompt.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		listView.setFocusable(true);

		return true;
	}

	/**
	 * Case-sensitive substring match that keeps mAllList order. For example, "ma" matches "map"
	 * and "gamma" but not "Map".
	 */
	public Object[] searchItem(String newText) {
		ArrayList<String> mSearchList = new ArrayList<String>();
		for (int i = 0; i < mAllList.size(); i++) {
			if (mAllList.get(i).indexOf(newText) != -1) {
				mSearchList.add(mAllList.get(i));
			}
		}

		return mSearchList.toArray();
	}

	public void updateLayout(Object[] obj) {
		layoutHistory.setVisibility(View.GONE);
	}

	/**
	 * Acts only when the label is not the no-history text. On confirm it clears every key in the
	 * "SearchHistory" preferences, then posts LISTVIEW_CLEAR so the list is emptied on a later
	 * handler pass.
	 */
	public void onClick(View view) {
		if (view.getId() == tvallclear.getId()) {
			if(!tvallclear.getText().toString().equals("没有历史记录")){
				new AlertDialog.Builder(this)
				.setTitle("搜索")
				.setMessage("是否清除搜索记录？")
				.setNegativeButton("取消", null)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog, int which) {
						SharedPreferences mysp = getSharedPreferences(
								"SearchHistory", MODE_PRIVATE);
						SharedPreferences.Editor editor = mysp
								.edit();
						editor.clear();
						editor.commit();
						// 刷新listvie
						Message msg = new Message();
						msg.what = LISTVIEW_CLEAR;
						handler.sendMessage(msg);
						// Runs before the posted LISTVIEW_CLEAR message is handled, so
						// dataListHistory still holds the old entries here.
						tvchang();
						dialog.dismiss();
					}
				}).show();
			}
		}
	}

	/**
	 * Chooses the label from the current size of dataListHistory. An empty list gets the clear-all
	 * text; otherwise the label gets the no-history text and loses focusability.
	 */
	public void tvchang() {
		if (dataListHistory.size() == 0) {
			tvallclear.setText("清除全部历史记录");
		} else {
			tvallclear.setText("没有历史记录");
			tvallclear.setFocusable(false);
		}

	}

	@SuppressWarnings("unused")
	private void buildAppData(Object[] obj) {
		mAllList.clear();
		String ss[] = new String[mAllList.size()];
		mAllList.toArray(ss);
		mList = new ArrayList<String>();
		for (int i = 0; i < ss.length; i++) {
			String pc = new String(ss[i]);
			mList.add(pc);
		}
	}

	@SuppressWarnings("unused")
	private void findView() {
		SearchAdapter mAdapter = new SearchAdapter(mList,
				this.getApplicationContext());
		listViewKwords.setAdapter(mAdapter);
		int id = sv.getContext().getResources()
				.getIdentifier("android:id/search_src_text", null, null);

		textView = (TextView) sv.findViewById(id);
		listViewHistory.setVisibility(View.GONE);
		listViewKwords.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String map = mList.get(position);
				textView.setText(map);
				onQueryTextSubmit(map);
			}

		});
	}

}
