/*
 * Shows a paged list of apps for one category and subcategory passed in the launching intent,
 * fetching the first page by POST in onCreate and later pages by GET as the user scrolls to the
 * footer. Network replies arrive on the handler, which parses the JSON into a map, replaces
 * dataList for the first page or appends to it for later pages, and toggles the loading, refresh
 * and footer views. bindData builds the adapter and the click and scroll listeners once a first
 * page has been handled. onResume then uses state left in static fields of ListViewAdapter and
 * AppInstallReceiver to relabel the install button of a visible row.
 */
package com.zentaria.foxappstore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.zentaria.foxappstore.softdetail.SoftdetailActivity;
import com.zentaria.foxappstoreHelper.AppInstallReceiver;
import com.zentaria.foxappstoreHelper.DownLoadManager;
import com.zentaria.foxappstoreHelper.DownloadStartWork;
import com.zentaria.foxappstoreHelper.ListViewAdapter;
import com.zentaria.foxappstoreHelper.SendMapByIntent;
import com.brasavel.CommonUtils.AppManager;
import com.brasavel.HttpUtils.HttpUtils;
import com.brasavel.jsonHelper.JsonHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "DefaultLocale" })
public class AppClassfityActivtiy extends Activity implements View.OnClickListener
{

	private ImageView imageViewReturn;
	private ImageView imageViewSearch;
	private ListView listViewClassfity;
	private TextView textViewClassfityStair;
	private TextView textViewClassfitySecondary;
	private String urlClassfityContent;
	private Map<String, Object> parms;
	// Starts empty so the handler and listeners have a list before the first page arrives; a
	// first-page reply replaces it, and load-more replies append to it.
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	private int pageIndex = 1;
	// pageSize counts rows requested so far, not the size of one page: it starts at 10 and grows
	// by addCount on each load, and the scroll listener compares it with recordCount to decide
	// whether more rows exist.
	private int pageSize = 10;
	// Total rows reported by the server, taken from each first-page reply; while it stays 0 the
	// scroll listener never asks for more.
	private int recordCount = 0;
	private int addCount = 10;
	private static final int CLASSFITY_SUCC = 1;
	private static final int CLASSFITY_WHAT_FOR_LOAD_MORE = 2;
	private LinearLayout progressBar; // 显示“正在加载”的进度条布局
	private LinearLayout classfityProgressBar;
	private RelativeLayout classfityLayoutRefush;
	private ListViewAdapter adapter; // 控制listview
	private String gradeId;
	private String classifyId;
	private View addmoreView;
	private GifView gifView;
	private DownloadStartWork downloadStartWork = DownloadStartWork.getInstance();
	@SuppressLint("DefaultLocale")
	private Handler handler = new Handler()
	{

		@SuppressLint("DefaultLocale")
		@Override
		public void handleMessage(Message msg)
		{

			switch (msg.what)
			{
				case CLASSFITY_SUCC:
					try
					{
						byte[] bs = ((HttpUtils) msg.obj).getData();
						String jsonString = new String(bs);
						JSONObject jo = new JSONObject(jsonString);
						Map<String, Object> map = new HashMap<String, Object>();
						map = JsonHelper.jsonObjectToMap(jo, map);
						// The server sends recordCount as a string, so it is cast to String and
						// then parsed.
						recordCount = Integer.parseInt((String) map.get("recordCount"));
						// A reply whose hasValue reads true, in any letter case, replaces the list
						// and swaps the progress area for the list. Otherwise the progress area
						// stays shown and the previous dataList is bound.
						if (map.get("hasValue").toString().toLowerCase().equals("true"))
						{
							dataList = (List<Map<String, Object>>) map.get("data");
							classfityProgressBar.setVisibility(View.GONE);
							listViewClassfity.setVisibility(View.VISIBLE);
						}
						if (dataList != null)
						{
							// Rebuilds the adapter and listeners each time, so a retry from the
							// refresh layout starts the list over with the fresh first page.
							bindData();
						}
						break;
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					// 解析失败时继续按加载更多的流程处理，失败后显示刷新布局
				case CLASSFITY_WHAT_FOR_LOAD_MORE:
					// 解析获取的JSON数据
					try
					{
						// Parses the reply the same way as the first page. On the fall-through
						// path these are the same bytes that just failed, so the catch below
						// normally shows the refresh layout.
						byte[] mdata = ((HttpUtils) msg.obj).getData();
						String jsonString = new String(mdata);
						JSONObject jo = new JSONObject(jsonString);
						Map<String, Object> map = new HashMap<String, Object>();
						map = JsonHelper.jsonObjectToMap(jo, map);
						if (map.get("hasValue").toString().toLowerCase().equals("true"))
						{
							List<Map<String, Object>> maps = (List<Map<String, Object>>) map.get("data");
							// Appends rather than replacing, so rows already shown keep their
							// positions and notifyDataSetChanged only adds rows below; the footer
							// spinner is hidden only on this path.
							dataList.addAll(maps);
							progressBar.setVisibility(View.GONE);
							adapter.notifyDataSetChanged();
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						classfityProgressBar.setVisibility(View.VISIBLE);
						classfityLayoutRefush.setVisibility(View.VISIBLE);
					}
					break;
				// Either of these codes shows the refresh layout over the progress area, so a tap
				// on it can retry the first page.
				case 520:
					classfityProgressBar.setVisibility(View.VISIBLE);
					classfityLayoutRefush.setVisibility(View.VISIBLE);
					break;
				case 500:
					classfityProgressBar.setVisibility(View.VISIBLE);
					classfityLayoutRefush.setVisibility(View.VISIBLE);
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classfity_app_listview);
		AppManager.getInstance().addActivity(this);
		imageViewReturn = (ImageView) findViewById(R.id.classfity_return);
		imageViewReturn.setOnClickListener(this);
		imageViewSearch = (ImageView) findViewById(R.id.classfity_search);
		imageViewSearch.setOnClickListener(this);
		listViewClassfity = (ListView) findViewById(R.id.listview_classfity_show);
		textViewClassfityStair = (TextView) findViewById(R.id.textview_classfity_stair);
		textViewClassfitySecondary = (TextView) findViewById(R.id.textview_classfity_secondary);
		classfityProgressBar = (LinearLayout) findViewById(R.id.pageview_layout_progressbar_classfity);
		gifView = (GifView) findViewById(R.id.classfity_gif);
		gifView.setGifImage(R.drawable.loadgif);
		gifView.setGifImageType(GifView.GifImageType.COVER);
		classfityLayoutRefush = (RelativeLayout) findViewById(R.id.pageview_layout_refush_classfity);
		classfityLayoutRefush.setOnClickListener(this);
		String gridName = getIntent().getStringExtra("gridName");
		gradeId = getIntent().getStringExtra("gridId");
		String childName = getIntent().getStringExtra("childName");
		classifyId = getIntent().getStringExtra("childId");
		textViewClassfityStair.setText(gridName);
		textViewClassfitySecondary.setText(childName);
		parms = new HashMap<String, Object>();
		// One base URL serves both requests: the first page POSTs parms to it, while later pages
		// append the same fields as a query string.
		urlClassfityContent = new StringBuilder(getString(R.string.web_root)).append(getString(R.string.appstore_getbyclassfity)).toString();

		parms.put("gradeId", gradeId);
		parms.put("classifyId", classifyId);
		// parms keeps these first values because the ints are boxed when put. Later changes to
		// pageIndex and pageSize do not reach it, so every retry from the refresh layout again
		// asks for page 1 with 10 rows.
		parms.put("pageIndex", pageIndex);
		parms.put("pageSize", pageSize);
		new HttpUtils().httpPostContent(this, urlClassfityContent, parms, handler, CLASSFITY_SUCC, false);
		addmoreView = getLayoutInflater().inflate(R.layout.pageview_add_move, null);
		progressBar = (LinearLayout) addmoreView.findViewById(R.id.linearLayout_progress);
		// The footer is added here, before bindData calls setAdapter from a later handler message;
		// older Android versions require that order for addFooterView. It adds one row after the
		// data, which the item-click and scroll checks account for.
		listViewClassfity.addFooterView(addmoreView);
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == imageViewReturn.getId())
		{
			finish();
		}
		if (v.getId() == imageViewSearch.getId())
		{
			Intent intent = new Intent(this, SearchActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_leave_left);
		}
		if (v.getId() == classfityLayoutRefush.getId())
		{
			classfityLayoutRefush.setVisibility(View.GONE);
			classfityProgressBar.setVisibility(View.VISIBLE);
			// 刷新重新请求第一页，分页从第一页重新计数
			pageIndex = 1;
			// Resetting pageSize matters because the scroll listener compares it with recordCount;
			// without it, paging after a retry would stop early.
			pageSize = 10;
			new HttpUtils().httpPostContent(this, urlClassfityContent, parms, handler, CLASSFITY_SUCC, false);
		}
	}

	// Called once per first-page reply. It hands ListViewAdapter the six row keys with their
	// matching views, and passes the progress bar and install button ids as separate arguments.
	private void bindData()
	{
		adapter = new ListViewAdapter(listViewClassfity, this, dataList, R.layout.tmp_listview_item, // ListItem的XML实现
		        // 动态数组与ImageItem对应的子项
		        new String[] { "icon", "name", "details", "length", "avgScore", "downloadCount" },
		        // ImageItem的XML文件里面的一个ImageView,TextView ID
		        new int[] { R.id.temp_imageView_icon, R.id.temp_textView_appName, R.id.temp_textview_details, R.id.temp_textView_length,
		                R.id.temp_ratingBar_score, R.id.temp_textView_downloadCount }, R.id.temp_progressBar_rate, R.id.temp_button_install);
		listViewClassfity.setAdapter(adapter);
		listViewClassfity.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The footer sits at index dataList.size(), so this check ignores taps on it.
				if (position < dataList.size())
				{
					Map<String, Object> tempMap = dataList.get(position);
					// Each row map must hold an id whose text parses as an int.
					int appId = Integer.parseInt(tempMap.get("id").toString());
					Intent intent = new Intent(AppClassfityActivtiy.this, SoftdetailActivity.class);
					SendMapByIntent sMap = new SendMapByIntent();
					sMap.map = (HashMap<String, Object>) tempMap;
					intent.putExtra("map", sMap.map);
					System.out.println(sMap.map.toString());
					intent.putExtra("id", appId);
					intent.putExtra("position", position);
					Button button = ((Button) view.findViewById(R.id.temp_button_install));
					// The button's current label goes out as appState, so the detail screen
					// receives whatever state the row shows at the moment of the tap.
					String appState = (String) button.getText();
					intent.putExtra("appState", appState);
					System.out.println("" + position);
					startActivity(intent);

				}

			}
		});
		listViewClassfity.setOnScrollListener(new AbsListView.OnScrollListener()
		{

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{

				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				{
					// The last position is the footer, so this fires when scrolling stops with the
					// footer in view.
					if (view.getLastVisiblePosition() == view.getCount() - 1)
					{ // 最后一个item
						// Example with recordCount 25: pageSize 10 moves to page 2 and pageSize
						// 20, then 20 moves to page 3 and pageSize 30, then 30 is not below 25, so
						// the end-of-data text replaces the spinner.
						if (pageSize < recordCount)
						{
							pageIndex++;
							pageSize = pageSize + addCount;
							addMore();
						}
						else
						// 当已经显示了全部的数据，取消进度条显示，并显示出没有更多数据的提示信息
						{
							progressBar.setVisibility(View.GONE);
							addmoreView.findViewById(R.id.add_text).setVisibility(View.GONE);
							addmoreView.findViewById(R.id.over).setVisibility(View.VISIBLE);
						}

					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{

			}
		});
	}

	// 显示进度条，并延迟加载下一页数据
	public void addMore()
	{
		progressBar.setVisibility(View.VISIBLE);
		// The request is posted with an 1800 ms delay on the same handler, so the footer spinner
		// shows for at least that long. loadMoreData reads pageIndex when it runs, not when it is
		// posted.
		handler.postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				loadMoreData(); // 加载更多数据
			}

			private void loadMoreData()
			{
				String pageUrl = new StringBuilder(urlClassfityContent).append("?gradeId=").append(gradeId).append("&classifyId=").append(classifyId)
				        .append("&pageIndex=").append(pageIndex).append("&pageSize=").append(addCount).toString();
				new HttpUtils().httpGetContent(AppClassfityActivtiy.this, pageUrl, handler, CLASSFITY_WHAT_FOR_LOAD_MORE, true);

			}
		}, 1800);
	}

	@Override
	protected void onResume()
	{
		// Before the first page has bound, adapter is null. refushListView checks for that, and in
		// refushUninstall the access throws inside its try, so neither changes anything.
		refushListView(adapter);
		refushUninstall();
		super.onResume();
	}

	// Relabels at most one visible row after an uninstall recorded in AppInstallReceiver. The
	// first visible row whose packageName matches reads install when the saved info.state map
	// marks that package false, and download otherwise or when no map is saved.
	private void refushUninstall()
	{
		boolean isUninstall = AppInstallReceiver.isUninstall;
		try
		{
			if (isUninstall)
			{
				ListView listView = adapter.listView;
				int firstPosition = listView.getFirstVisiblePosition();
				int lastPosition = listView.getLastVisiblePosition();
				// Row views are reused, so list position i maps to child index i - firstPosition;
				// only rows on screen can be relabeled.
				for (int i = firstPosition; i <= lastPosition; i++)
				{
					if (dataList.get(i).get("packageName").equals(AppInstallReceiver.uninstallPackageName))
					{
						View view = listView.getChildAt(i - firstPosition);
						Button button = (Button) view.findViewById(R.id.temp_button_install);
						Map<String, Object> map2 = (Map<String, Object>) DownLoadManager.getData(this,
						        new StringBuilder(DownLoadManager.getEduAppStorePath()).append("/info.state").toString());
						if (map2 == null)
						{
							button.setText("下载");
							break;
						}
						if ("false".equals(map2.get(AppInstallReceiver.uninstallPackageName)))
						{
							button.setText("安装");
						}
						else
						{
							button.setText("下载");
						}
						break;
					}
				}
			}
		}
		catch (Exception e)
		{
		}
	}

	// Uses the package and row position that ListViewAdapter last stored in static fields. Once
	// that package is installed and its row is on screen, the button reads open, the adapter
	// records state 4 for the position, install info is saved, and the package field is cleared so
	// this happens only once.
	private void refushListView(ListViewAdapter refushAdapter)
	{
		if (refushAdapter != null)
		{
			String packageName = ListViewAdapter.chosePackageName;
			int position = ListViewAdapter.buttonInstallPosition;
			ListView listView = refushAdapter.listView;
			if (position != -1 && packageName != null && listView != null)
			{
				if (dataList.get(position).containsValue(packageName))
				{
					if (DownLoadManager.isInstall(this, packageName))
					{
						int firstVisiblePosition = listView.getFirstVisiblePosition();
						// getChildAt returns null when the row has scrolled off screen; then
						// chosePackageName stays set and the next onResume tries again.
						View view = listView.getChildAt(position - firstVisiblePosition);
						if (view != null)
						{
							((Button) view.findViewById(R.id.temp_button_install)).setText("打开");
							adapter.downloadingItem.put(ListViewAdapter.buttonInstallPosition, 4);
							DownLoadManager.saveInstallInfo(this, packageName, dataList.get(position));
							ListViewAdapter.chosePackageName = null;
						}
					}
				}
			}
		}
	}
}
