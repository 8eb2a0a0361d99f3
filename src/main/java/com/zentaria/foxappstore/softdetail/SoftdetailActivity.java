/*
 * Shows the detail screen for one store app, starting from the app map, id, list position and
 * button label passed in the launching intent. Each network answer reaches uiHandler under one of
 * the HANDLER_WHAT codes. The handler fills the shared fields softData, softTxtData, imagess,
 * sameData and the comment lists, then binds them to views, so the binding methods only give real
 * content after the matching answer has arrived. Three tabs swap their content inside
 * softdetail_linelayout: the summary, the comments with star totals and paged loading, and other
 * apps by the same developer. The install button's text is both display and state: onClick picks
 * the download action from it, and download broadcasts, the stored info.state map and
 * installed-package checks rewrite it.
 */
package com.zentaria.foxappstore.softdetail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zentaria.foxappstore.ComplaintActivity;
import com.zentaria.foxappstore.DowloadActivtiy;
import com.zentaria.foxappstore.GuideGallery;
import com.zentaria.foxappstore.ViewPageActivity;
import com.zentaria.foxappstore.R;
import com.zentaria.foxappstore.SearchActivity;
import com.zentaria.foxappstoreHelper.AppInstallReceiver;
import com.zentaria.foxappstoreHelper.CollectManager;
import com.zentaria.foxappstoreHelper.DownLoadManager;
import com.zentaria.foxappstoreHelper.DownloadStartWork;
import com.zentaria.foxappstoreHelper.ListViewAdapter;
import com.zentaria.foxappstoreHelper.SendMapByIntent;
import com.zentaria.foxappstoreHelper.UserSetState;
import com.brasavel.CommonUtils.AppManager;
import com.brasavel.HttpUtils.HttpUtils;
import com.brasavel.cache.ImageCache;
import com.brasavel.jsonHelper.JsonHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for every view registered with this, and the item listener
 * for the same-developer grid. The suppressions cover the anonymous Handler subclass and the
 * locale-free toLowerCase calls in uiHandler.
 */
@SuppressLint({"HandlerLeak", "DefaultLocale"})
public class SoftdetailActivity extends Activity implements OnClickListener,
		OnItemClickListener {
	public static final int notificationid = 1200;
	private ListView listViewKaiFa;
	private LinearLayout softContentLayout;
	private LinearLayout commentView;
	private LinearLayout commentLayout;
	private LinearLayout softProgressBar;
	private LinearLayout softLayoutRefush;
	private LinearLayout history_Layout;
	private LinearLayout jubao_layout;
	private GridView gridView;
	private ListView scoreListView;
	private ImageButton buttonback;
	private ImageButton searchButton;
	private ImageButton collectimgbtn;
	private ImageButton downloadimagebtn;
	private ImageButton writebtn;
	private Button softButtonRefush;
	private GuideGallery gallery;
	private LinearLayout imageLayout; // 获取gallery 之下的布局对象；
	private boolean isExit; // 为退出系统赋值使用
	// Server id of the shown app, read from the "id" extra and appended to the detail, star,
	// comment and history requests.
	private int id;
	private int pageIndex = 1; // 获取评论页面数当前值
	// Acts as a running count of comments requested so far. Each loaded page adds addCount to it,
	// and load more stops once it reaches scoreCount. The tabs reset it to 10, or to 5 for the
	// all-comments filter.
	private int pageSize = 10; // 获取评论页面数最大值
	// Overwritten by recordCount from the star, comment and load-more answers. It is compared with
	// pageSize to decide whether another page exists.
	private int scoreCount = 0; // 获取评论的总数量
	private int addCount = 10; // 获取评论最大值；
	// Developer user id, parsed from softData's devUserId when the same-developer tab opens and
	// appended to sameAppString.
	private int develop;
	// Rows of the same-developer list. Each HANDLER_WHAT_FOR_GET_USER_SUCC_APP answer clears it or
	// replaces it, and the list's click handler indexes it by row position.
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	// Apps taken from the sameAPP entry of the detail answer, shown in the summary tab's grid and
	// indexed by onItemClick.
	private List<Map<String, Object>> sameData = new ArrayList<Map<String, Object>>();
	// Backs scoreAdapter. A first-page answer replaces the reference, and a load-more answer
	// appends to it before notifyDataSetChanged.
	private List<Map<String, Object>> scoreDataList = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> scoreAllMore = new ArrayList<Map<String, Object>>();
	// Star summary from the star answer: avgScore, reviewCount, the five per-star fractions and
	// recordCount. The load-more answer also overwrites it with its own data object.
	private Map<String, Object> scoreData = new HashMap<String, Object>();
	// The data object of the detail answer; it stays empty until that answer is parsed. Most
	// bindings read String values from it, and the summary tab checks its name entry to tell
	// whether the answer has arrived.
	private Map<String, Object> softData = new HashMap<String, Object>();
	private List<Map<String, Object>> scoreDataComment = new ArrayList<Map<String, Object>>();
	// The testData sub-map of the detail answer, holding the labels shown in the summary's check
	// rows.
	private Map<String, Object> softTxtData = new HashMap<String, Object>();
	private Map<String, Object> imageMap = new HashMap<String, Object>();
	private Map<String, Object> appInfoMap; // 接受dataList 中的大数据集对象；
	// onCreate assigns this the same map object as appInfoMap. It is handed to the download task
	// and read for isAuthorization and id.
	private Map<String, Object> downLoadMap = new HashMap<String, Object>();
	// Four screenshot URLs filled from imageMap. The gallery adapter reads this array, so its
	// slots stay null until the detail answer arrives.
	private String[] imagess = new String[4];
	private ScrollView softdetailScrollView;
	private LinearLayout scoreLayout = null;
	private LinearLayout softlin = null; // 软件概述的 简略 布局 对象
	// onResume registers this receiver and onPause unregisters it. The summary tab and the detail
	// answer only register one while this field is still null.
	private DownloadStateReceiver myBroadcastReceiver;
	private ScrollView scrollView;
	// Static, so it holds the position extra of the most recently created instance.
	private static int position;
	private String packageName;
	private View softInForView;
	// The request prefixes below are built in onCreate from string resources. Each ends in a
	// parameter name, so the id is appended directly; for example, scoreStar + 42 asks for the
	// stars of app 42.
	private String inforString = null;
	private String scoreAllString = null;
	private String scoreStar = null;
	private String scoreGoodString = null;
	private String scoreBadString = null;
	private String addMoreString = null;
	private String sameAppString = null;
	private TextView soft_name; // 软件名称
	private TextView textfree;
	private TextView textfreetop;
	// Description text taken from softData's function entry in SoftInforTxtBundle. initProductInfo
	// reads it, so that call has to come after SoftInforTxtBundle.
	private String appdetails;
	private LinearLayout lin_all;
	private LinearLayout lin_good;
	private LinearLayout lin_bad;
	private LinearLayout soft_summary_layout;
	private LinearLayout soft_comment_layout;
	private LinearLayout soft_sameapp_layout;
	private LinearLayout soft_installbtn_layout;
	private TextView soft_summary_textView;
	private TextView soft_comment_textView;
	private TextView soft_sameapp_textView;
	private SimpleAdapter scoreAdapter;

	private Button installbtn;
	private Handler uiHandler;
	private boolean flag = false;
	private String appState = "下载";
	// Dismissed at the start of every message uiHandler handles, whenever it is set.
	private AlertDialog progressDialog = null;
	// While true, uiHandler dismisses the dialog and then ignores every message.
	private boolean isCancel = false;

	// Each code links a request to its branch in uiHandler. Download progress uses the separate
	// code 85, sent by DownloadStateReceiver.
	private final static int HANDLER_WHAT_FOR_GET_SOFTWARE_INFOR = 0;
	private final static int HANDLER_WHAT_FOR_GET_USER_SUCC_APP = 1;
	private final static int HANDLER_WHAT_FOR_GET_SCORE_SUCC_SCORE_ALL = 2;
	private final static int HANDLER_WHAT_FOR_GET_SOFTWARE = 3;
	private final static int OPEN_COMMENT_REQUEST_CODE = 5;
	private final static int HANDLER_WHAT_FOR_SCORE_ALL_LOADMORE = 6;
	private final static int HANDLER_WHAT_FOR_GET_SCORE_SUCC_SCORE_STAR = 7;

	private DownloadStartWork downloadWork = DownloadStartWork.getInstance();
	// Saved favourites read through CollectManager in onCreate. The collect button edits this list
	// and writes it back to collect.dat.
	private List<Map<String, Object>> collectList = new ArrayList<Map<String, Object>>();
	// Mirrors the collect button's image: true when appInfoMap's id matches a saved favourite.
	private boolean isCollect = false;// 是否收藏
	@SuppressWarnings("unused")
	private static int height;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.softdetail_summary);

		// Registers the activity with the shared AppManager.
		AppManager.getInstance().addActivity(this);

		jubao_layout = (LinearLayout) findViewById(R.id.softdetail_temp_button_jubao);
		jubao_layout.setOnClickListener(this);

		// Stores the display height in pixels in the static height field.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		height = metric.heightPixels;

		// The launcher must supply the extras "map" (a HashMap with at least id, name and
		// packageName), "id" and "position". A missing bundle, map or id throws here.
		Bundle bundle = this.getIntent().getExtras();

		SendMapByIntent sMap = new SendMapByIntent();
		sMap.map = (HashMap<String, Object>) bundle.getSerializable("map");
		appInfoMap = sMap.map;
		packageName = (String) appInfoMap.get("packageName");

		// Shares the object with appInfoMap, so both fields see the same entries.
		downLoadMap = sMap.map;
		System.out.println("downloadmap" + downLoadMap.toString());
		// The cast unboxes an Integer, so the extra must have been put as an int.
		id = (Integer) bundle.get("id");
		position = bundle.getInt("position");
		// Null when the launcher passed no label; the button setup below handles that case.
		appState = bundle.getString("appState");
		System.out.println("" + position);
		inforString = getString(R.string.web_root)
				+ getString(R.string.appstore_appcontent)
				+ "?sameAppCount=10&id=";

		scoreStar = getString(R.string.web_root)
				+ getString(R.string.appstore_commentstar) + "?id=";

		scoreAllString = getString(R.string.web_root)
				+ getString(R.string.appstore_comment) + "?id=";

		scoreGoodString = getString(R.string.web_root)
				+ getString(R.string.appstore_comment) + "?isGood=true&id=";

		scoreBadString = getString(R.string.web_root)
				+ getString(R.string.appstore_comment) + "?isGood=false&id=";

		// 为获取更多评论的字符串赋值
		addMoreString = getString(R.string.web_root)
				+ getString(R.string.appstore_comment) + "?id=";

		//为获取该用户开发的软件的值请求地址赋值
		sameAppString = getString(R.string.web_root)
				+ getString(R.string.appstore_developsameapp)
				+ "?pageIndex=1&pagesize=10&da_id=";
		
		softProgressBar = (LinearLayout) findViewById(R.id.layout_progressbar_classfity_soft);
		softLayoutRefush = (LinearLayout) findViewById(R.id.layout_refush_soft);

		softButtonRefush = (Button) findViewById(R.id.button_refush_soft);
		softButtonRefush.setOnClickListener(this);

		softContentLayout = (LinearLayout) findViewById(R.id.softdetail_content_layout);

		// uiHandler is already set at this point because the instance initializer at the end of
		// the class runs at construction, before onCreate. The answer to this request is read by
		// the HANDLER_WHAT_FOR_GET_SOFTWARE branch, which uses fields assigned further down, such
		// as softlin and installbtn.
		new HttpUtils().httpGetContent(this,
				(inforString + id),
				uiHandler, HANDLER_WHAT_FOR_GET_SOFTWARE, true);
		soft_name = (TextView) findViewById(R.id.soft_text_name);
		// Shows the name from the passed map until the detail answer replaces it in
		// SoftwareSimpleBundle.
		soft_name.setText(appInfoMap.get("name").toString());
		softlin = (LinearLayout) findViewById(R.id.softdetail_temp_linlayout);

		soft_summary_textView = (TextView) findViewById(R.id.softdetail_textView_summary);
		soft_summary_textView.setOnClickListener(this);

		soft_comment_textView = (TextView) findViewById(R.id.softdetail_textView_comment);
		soft_comment_textView.setOnClickListener(this);

		soft_sameapp_textView = (TextView) findViewById(R.id.softdetail_textView_sameapp);
		soft_sameapp_textView.setOnClickListener(this);

		// 查看简介和开发者其他软件的布局和view对象
		soft_comment_layout = (LinearLayout) findViewById(R.id.layout_middle);
		soft_sameapp_layout = (LinearLayout) findViewById(R.id.layout_right);
		soft_summary_layout = (LinearLayout) findViewById(R.id.layout_left);
		textfreetop = (TextView) findViewById(R.id.text_free);
		textfreetop = (TextView) findViewById(R.id.text_free);
		soft_installbtn_layout = (LinearLayout) findViewById(R.id.softdetail_layout_installbtn);
		// 按钮
		buttonback = (ImageButton) findViewById(R.id.ibtn_return_main);
		buttonback.setOnClickListener(this);

		searchButton = (ImageButton) findViewById(R.id.soft_imagebtn_search);
		searchButton.setOnClickListener(this);

		downloadimagebtn = (ImageButton) findViewById(R.id.softdetail_imagebtn_download);
		downloadimagebtn.setOnClickListener(this);

		installbtn = (Button) findViewById(R.id.softdetail_app_btn_install);
		// With no passed label the button and field both read "下载". Otherwise the button shows the
		// passed label while the field becomes "下载中". For example, a launch from a row showing
		// "暂停" displays "暂停".
		if (appState == null) {

			installbtn.setText("下载");
			appState = "下载";
		} else {
			installbtn.setText(appState);
			appState = "下载中";
		}
		installbtn.setOnClickListener(this);
		
		collectimgbtn = (ImageButton) findViewById(R.id.softdetail_imagebtn_collect);
		// 判断该软件是否已经被收藏
		collectList = CollectManager.getListData(this);
		if (collectList != null && collectList.size() > 0) {
			for (Map<String, Object> map : collectList) {
				if (appInfoMap.get("id").equals(map.get("id"))) {
					collectimgbtn
							.setImageResource(R.drawable.edu_softdetail_collect_hover);
					isCollect = true;
					break;
				}
			}
		}
		collectimgbtn.setOnClickListener(this);

		// Inflated once here. The summary tab re-attaches this same view, so values bound into it
		// earlier stay in place.
		softInForView = this.getLayoutInflater().inflate(
				R.layout.softdetail_info_ui, null);

		commentLayout = (LinearLayout) findViewById(R.id.softdetail_linelayout_comment);

		history_Layout = (LinearLayout) softInForView
				.findViewById(R.id.softdetail_layout_history);
		history_Layout.setOnClickListener(this);

		// 这个布局是用与装置 主页面数据的容器。首先，它也是一个布局对象，在UI上化入view对象，UI设计如何那么此处也就将添加view
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.softdetail_linelayout);
		// The summary content is the default tab and fills the shared container until another tab
		// clears it.
		linearLayout.addView(softInForView);

		// 默认情况下显示主界面，同时显示安装按钮布局
		soft_installbtn_layout.setVisibility(View.VISIBLE);

		imageLayout = (LinearLayout) findViewById(R.id.app_page_label);
		gallery = (GuideGallery) findViewById(R.id.app_gallery_image);

		gridView = (GridView) softInForView
				.findViewById(R.id.gridview_samedeveloper);
		gridView.setOnItemClickListener(this);

		scrollView = (ScrollView) findViewById(R.id.softdetail_scrollView);
		// Starts the page at its top.
		scrollView.smoothScrollTo(0, 0);
	}

	/**
	 * 返回屏幕宽
	 * 
	 * @return
	 */
	public int returnWindowWidth() {
		// Pixel width of the default display, used to size the gallery items.
		WindowManager wm = this.getWindowManager();
		return wm.getDefaultDisplay().getWidth();
	}

	/**
	 * 返回屏幕高
	 * 
	 * @return
	 */
	public int returnWindowHeight() {
		// Pixel height of the default display, used to size the gallery items.
		WindowManager wm = this.getWindowManager();
		return wm.getDefaultDisplay().getHeight();
	}

	/**
	 * 捆绑软件概要 中间部分的 gallery的值
	 */
	public void BundleGallery() {

		// The adapter serves the four entries of imagess. Each call builds a new ImageView and
		// ignores convertView, loads the URL through ImageCache with a default drawable, and sizes
		// the view to 3/11 of the screen width by 4/13 of the height. On a 1080x1920 screen that
		// gives 294x590.
		BaseAdapter adapter = new BaseAdapter() {
			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				final ImageView img = new ImageView(SoftdetailActivity.this);
				ImageCache ic = new ImageCache();
				ic.requestImageView(
						SoftdetailActivity.this,
						img,
						R.drawable.soft_detail_gallery_default,
						imagess[position % imagess.length], null);
				img.setLayoutParams(new Gallery.LayoutParams(returnWindowWidth() * 3 / 11,
						returnWindowHeight() * 4 / 13));
				return img;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public int getCount() {
				return imagess.length;
			}
		};

		gallery.setAdapter(adapter);

		// Both selection callbacks are empty, so selecting a screenshot has no effect beyond the
		// gallery itself.
		gallery.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		
		
	}

	/**
	 * 为了退出整个系统所写。，
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 是否触发按键为back键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning false after exit() means the key is not passed on to the default back
			// handling.
			this.exit();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	// 该方法主要为了退出系统所写
	public void exit() {
		// The first call sets isExit, returns RESULT_OK and finishes. A call while isExit is
		// already set sends the user to the home screen and ends the process with System.exit(0).
		if (!isExit) {
			isExit = true;
			setResult(RESULT_OK);
			finish();

		} else {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			System.exit(0);
		}
	}

	// buttonlayout
	@Override
	public void onClick(View v) {

		// Every branch compares the clicked view's id with one field, so each click runs through
		// all the checks. This branch needs the detail answer in softData for the id and name.
		if (v.getId() == jubao_layout.getId()) {
			int id = Integer.parseInt((softData.get("id").toString()));
			String appNameString  = softData.get("name").toString();
			Intent intent = new Intent(this, ComplaintActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("appName", appNameString);
			startActivity(intent);		
		}
		if (v.getId() == buttonback.getId()) {

			setResult(RESULT_OK);
			finish();
		}
		// 搜索
		if (v.getId() == searchButton.getId()) {
			Intent intent = new Intent(this, SearchActivity.class);
			startActivity(intent);
		}
		// 下载应用模块
		if (v.getId() == downloadimagebtn.getId()) {

			Intent intent = new Intent(this, DowloadActivtiy.class);
			startActivity(intent);

		}

		// 安装 or 打开
		if (v.getId() == installbtn.getId()) {
			// The button's current text selects the action. Labels not listed here, such as a
			// percentage, "下载中" or "等待", make the click do nothing.
			if (installbtn.getText().equals("下载")) {
				
				// The map must hold isAuthorization. Only its string value "false" blocks the
				// download and shows a toast.
				if(downLoadMap.get("isAuthorization").toString().equals("false")){
					Toast.makeText(SoftdetailActivity.this, "该软件正与开发者联系，\n暂不支持下载", Toast.LENGTH_SHORT).show();
					return;
				}
				// The label changes before the task is queued. Later broadcasts turn it into a
				// percentage or another state.
				installbtn.setText("下载中");
				downloadWork.AddOneDownloadTask(SoftdetailActivity.this,
						downLoadMap);
				
				
			} else if (installbtn.getText().equals("继续")) {

				// Resume and pause both pass the download task the id parsed from downLoadMap.
				downloadWork.SetContinue(Integer.parseInt(downLoadMap.get("id")
						.toString()));

			} else if (installbtn.getText().equals("暂停")) {

				downloadWork.Suspend(Integer.parseInt(downLoadMap.get("id")
						.toString()));

			} else if (installbtn.getText().equals("安装")) {
				


				// The file name is the last path segment of downLoadPath. For example,
				// a/b/demo.apk gives demo.apk, which is looked up under
				// DownLoadManager.getEduDownPath().
				String downLoadPath = (String) softData.get("downLoadPath");
				String fileName = downLoadPath.substring(downLoadPath.lastIndexOf('/') + 1);
				String filePath = DownLoadManager.getEduDownPath() + "/"
						+ fileName;

				File file = new File(filePath);
				if (file.exists()) {
					UserSetState.installApk(SoftdetailActivity.this,
							filePath, null);
				} else {
					// When the package file is gone, the label falls back so the next click
					// downloads again.
					installbtn.setText("下载");
				}

			} else if (installbtn.getText().equals("打开")) {
				// Launches the installed package, and drops any exception from startActivity. If
				// the package is no longer installed, the label drops back to "安装".
				String packageName = (String) softData.get("packageName");
				if (DownLoadManager.isInstall(this, packageName)) {
					Intent intent = getPackageManager()
							.getLaunchIntentForPackage(packageName);
					try {
						startActivity(intent);
					} catch (Exception e) {
					} catch (Throwable e) {
					}

				} else {
					installbtn.setText("安装");
				}
			}
		}

		// 主页面历史版本
		if (v.getId() == history_Layout.getId()) {
			// The history page opens only when the historyVersionCount string parses to a non-zero
			// number. A non-numeric value throws here.
			if (Integer.parseInt((String) softData.get("historyVersionCount")) != 0) {
				Intent intent = new Intent(this, SoftdetailHistory.class);
				intent.putExtra("id", this.id);
				intent.putExtra("name", (String) softData.get("name"));
				startActivity(intent);
			}
		}
		// 收藏按钮
		if (v.getId() == collectimgbtn.getId()) {
			if (isCollect) {
				collectimgbtn
						.setImageResource(R.drawable.edu_softdetail_collect_normal);
				Toast.makeText(this, "已取消收藏", Toast.LENGTH_SHORT).show();
				// Removes the first saved entry with the same id and rewrites collect.dat.
				// Breaking right after the remove stops the for-each from going on over the
				// changed list.
				for (Map<String, Object> map : collectList) {
					if (appInfoMap.get("id").equals(map.get("id"))) {
						collectList.remove(map);
						DownLoadManager.saveListData(collectList, DownLoadManager.getEduAppStorePath() + "/" + "collect.dat");
						break;
					}
				}
			} else {
				collectimgbtn
						.setImageResource(R.drawable.edu_softdetail_collect_hover);
				Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();

				// CollectManager can return null, so a first favourite starts a new list.
				if (collectList == null) {
					collectList = new ArrayList<Map<String, Object>>();
				}
				collectList.add(appInfoMap);
				DownLoadManager.saveListData(collectList, DownLoadManager.getEduAppStorePath() + "/" + "collect.dat");
			}
			// The result code 512 with the new isCollect value lets the caller learn the final
			// state. Each toggle replaces the earlier result.
			isCollect = !isCollect;
			Intent intent = new Intent();
			intent.putExtra("isCollect", isCollect);
			setResult(512, intent);
		}

		// 软件概要
		if (v.getId() == R.id.softdetail_textView_summary) {
			// Empties the shared container and puts back the summary view inflated in onCreate.
			// The field lookups are repeated so the listeners point at it again.
			LinearLayout linearLayout = (LinearLayout) findViewById(R.id.softdetail_linelayout);
			linearLayout.removeAllViews();

			linearLayout.addView(softInForView);
			history_Layout = (LinearLayout) softInForView
					.findViewById(R.id.softdetail_layout_history);
			history_Layout.setOnClickListener(this);
			gallery = (GuideGallery) findViewById(R.id.app_gallery_image);
			imageLayout = (LinearLayout) findViewById(R.id.app_page_label);

			gridView = (GridView) softInForView
					.findViewById(R.id.gridview_samedeveloper);
			gridView.setOnItemClickListener(this);

			// The three tab backgrounds mark which tab is active; each tab branch sets all three.
			soft_summary_layout.setBackgroundResource(R.drawable.second_btn_left_click);
			soft_comment_layout.setBackgroundResource(R.drawable.second_btn_center_shape);
			soft_sameapp_layout.setBackgroundResource(R.drawable.second_btn_right_shape);
			soft_installbtn_layout.setVisibility(View.VISIBLE);

			commentLayout.setVisibility(View.GONE);
			// Rebinds from softData when the detail response has already filled it; otherwise asks
			// again, and the answer is read as the first one is.
			if (softData.get("name") == null
					|| softData.get("name").equals("null")) {
				new HttpUtils().httpGetContent(this,
								(inforString + id),
								uiHandler, HANDLER_WHAT_FOR_GET_SOFTWARE, true);

			} else {
				// SoftInforTxtBundle sets appdetails, so it has to run before initProductInfo
				// reads it.
				AddDeveloperApp();
				BundleGallery();
				SoftwareSimpleBundle();
				SoftInforTxtBundle();
				initProductInfo(appdetails);
			}



			// Registers a receiver only when none is held, so repeated summary clicks do not add
			// more registrations.
			if (myBroadcastReceiver == null) {
				myBroadcastReceiver = new DownloadStateReceiver();
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("EduDownApkState");
				registerReceiver(myBroadcastReceiver, intentFilter);
			}
		}
		
		// 软件评论
		if (v.getId() == R.id.softdetail_textView_comment) {

			// The comment tab hides the install button row and shows the comment bar with the
			// write button in its place.
			soft_installbtn_layout.setVisibility(View.GONE);
			commentLayout.setVisibility(View.VISIBLE);

			View viewibtn = this.getLayoutInflater().inflate(
					R.layout.tmp_softdetail_score_write, null);
			LinearLayout lin = (LinearLayout) findViewById(commentLayout
					.getId());
			lin.removeAllViews();
			lin.addView(viewibtn);

			writebtn = (ImageButton) lin
					.findViewById(R.id.tmp_softdetail_score_write_btn);
			writebtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Writing a review is allowed only while the button reads "打开", meaning the
					// app counts as installed. The result comes back under
					// OPEN_COMMENT_REQUEST_CODE.
					if (installbtn.getText().equals("打开")) {
						Intent intent = new Intent(v.getContext(),
								SoftdetailWrite.class);
						intent.putExtra("id", id);
						intent.putExtra("name", (String) softData.get("name"));
						startActivityForResult(intent,
								OPEN_COMMENT_REQUEST_CODE);
					} else {
						Toast.makeText(SoftdetailActivity.this, "亲，请先安装后再评论哦",
								3000).show();
					}
				}
			});
			// 评论
			soft_summary_layout.setBackgroundResource(R.drawable.second_btn_left_shape);
			soft_comment_layout.setBackgroundResource(R.drawable.second_btn_center_click);
			soft_sameapp_layout.setBackgroundResource(R.drawable.second_btn_right_shape);

			// Every visit inflates a new comment view, so the list, its header and the filter bars
			// are looked up and wired again.
			View view = this.getLayoutInflater().inflate(
					R.layout.softdetail_score_progress, null);
			commentView = (LinearLayout) findViewById(R.id.softdetail_linelayout);
			commentView.removeAllViews();
			commentView.addView(view);
			scoreListView = (ListView) commentView
					.findViewById(R.id.softdetail_score_comment_list);
			scoreLayout = (LinearLayout) this.getLayoutInflater().inflate(
					R.layout.tmp_softdetai_score_listhead, null);
			// The header holds the star summary that ProgressBundle fills, and it cannot be
			// selected.
			scoreListView.addHeaderView(scoreLayout, null, false);
			lin_all = (LinearLayout) view
					.findViewById(R.id.softdetail_score_linearlayout_all);
			lin_all.setBackgroundResource(R.drawable.softdetail_score_btn_left_click);
			
			// 为了加载更多 而赋值的评论请求字符串，此为默认请求的字符串地址值
			addMoreString = getString(R.string.web_root)
					+ getString(R.string.appstore_comment) + "?id=";

			// 评论星级
			new HttpUtils().httpGetContent(this,
					(scoreStar + id),
					uiHandler, HANDLER_WHAT_FOR_GET_SCORE_SUCC_SCORE_STAR, true);

			new HttpUtils().httpGetContent(this,
					(scoreAllString + id),
					uiHandler, HANDLER_WHAT_FOR_GET_SCORE_SUCC_SCORE_ALL, true);
			pageSize = 10;
			AddMoreScore(); // 加载更多评论

			// 控制好评差评
			lin_good = (LinearLayout) view
					.findViewById(R.id.softdetail_score_linearlayout_good);
			lin_bad = (LinearLayout) view
					.findViewById(R.id.softdetail_score_linearlayout_bad);

			// The all filter starts pageSize at 5. With scoreCount 12, load more moves pageSize
			// from 5 to 15 and asks for page 2 once, then stops.
			lin_all.setOnClickListener(new LinearLayout.OnClickListener() {
				public void onClick(View v) {
					lin_all.setBackgroundResource(R.drawable.softdetail_score_btn_left_click);
					lin_good.setBackgroundResource(R.drawable.softdetail_score_btn_center_shape);
					lin_bad.setBackgroundResource(R.drawable.softdetail_score_btn_right_shape);
					

					pageSize = 5;// 控制所以显示数量
					// 为了加载更多 而赋值的评论请求字符串，此为默认请求的字符串地址值
					addMoreString = getString(R.string.web_root)
							+ getString(R.string.appstore_comment) + "?id=";
					
					
					new HttpUtils().httpGetContent(v.getContext(),
							(scoreAllString + id),
							uiHandler, HANDLER_WHAT_FOR_GET_SCORE_SUCC_SCORE_ALL,
							false);

					AddMoreScore(); // 加载更多评论
				}
			});

			// The good and bad filters reload the first page through the same handler branch, and
			// switch the load-more prefix to their isGood value.
			lin_good.setOnClickListener(new LinearLayout.OnClickListener() {
				public void onClick(View v) {
					lin_all.setBackgroundResource(R.drawable.softdetail_score_btn_left_shape);
					lin_good.setBackgroundResource(R.drawable.softdetail_score_btn_center_click);
					lin_bad.setBackgroundResource(R.drawable.softdetail_score_btn_right_shape);
					
					pageSize = 10;// 控制所以显示数量
					// 为了加载更多 而赋值的评论请求字符串，此为默认请求的字符串地址值
					addMoreString = getString(R.string.web_root)
							+ getString(R.string.appstore_comment)
							+ "?isGood=true&id=";
					
					new HttpUtils().httpGetContent(v.getContext(),
							(scoreGoodString + id),
							uiHandler, HANDLER_WHAT_FOR_GET_SCORE_SUCC_SCORE_ALL,
							false);

					AddMoreScore(); // 加载更多评论

				}
			});

			lin_bad.setOnClickListener(new LinearLayout.OnClickListener() {
				public void onClick(View v) {
					lin_all.setBackgroundResource(R.drawable.softdetail_score_btn_left_shape);
					lin_good.setBackgroundResource(R.drawable.softdetail_score_btn_center_shape);
					lin_bad.setBackgroundResource(R.drawable.softdetail_score_btn_right_click);
					pageSize = 10;// 控制所以显示数量
					// 为了加载更多 而赋值的评论请求字符串，此为默认请求的字符串地址值
					addMoreString = getString(R.string.web_root)
							+ getString(R.string.appstore_comment)
							+ "?isGood=false&id=";
					new HttpUtils().httpGetContent(v.getContext(),
							(scoreBadString + id),
							uiHandler, HANDLER_WHAT_FOR_GET_SCORE_SUCC_SCORE_ALL,
							false);

					AddMoreScore(); // 加载更多评论
				}
			});

		}

		//开发者其他软件
		if (v.getId() == R.id.softdetail_textView_sameapp) {


			commentLayout.setVisibility(View.GONE);
			pageSize = 10;
			// Needs the detail answer: devUserId must be present and numeric.
			develop = Integer.parseInt((String) softData.get("devUserId"));
			soft_installbtn_layout.setVisibility(View.GONE);

			soft_summary_layout.setBackgroundResource(R.drawable.second_btn_left_shape);
			soft_comment_layout.setBackgroundResource(R.drawable.second_btn_center_shape);
			soft_sameapp_layout.setBackgroundResource(R.drawable.second_btn_right_click);

			View view = this.getLayoutInflater().inflate(
					R.layout.listview_bbc_kaifaze, null);
			LinearLayout linearLayout = (LinearLayout) findViewById(R.id.softdetail_linelayout);
			linearLayout.removeAllViews();
			linearLayout.addView(view);
			listViewKaiFa = (ListView) view.findViewById(R.id.listview_bbc);
			// A row click opens a new detail screen with that row's map and id. The current text
			// of the row's install button goes along as appState.
			listViewKaiFa
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						// 点击listview
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							Map<String, Object> tempMap = dataList.get(position);
							int appId = Integer.parseInt(tempMap.get("id")
									.toString());

							Intent intent = new Intent(SoftdetailActivity.this,
									SoftdetailActivity.class);

							SendMapByIntent sMap = new SendMapByIntent();
							sMap.map = (HashMap<String, Object>) tempMap;

							intent.putExtra("map", sMap.map);
							System.out.println(sMap.map.toString());
							intent.putExtra("id", appId);
							intent.putExtra("position", position);
							String appState = (String) ((Button) view.findViewById(R.id.temp_button_install)).getText();
							intent.putExtra("appState", appState);
							System.out.println("" + position);
							startActivity(intent);

						}
					});
			// The answer replaces dataList and builds the adapter in the
			// HANDLER_WHAT_FOR_GET_USER_SUCC_APP branch.
			new HttpUtils().httpGetContent(this,
							(sameAppString + develop),
							uiHandler, HANDLER_WHAT_FOR_GET_USER_SUCC_APP,
							true);
		}

	}

	/*加载更多评论*/
	public void AddMoreScore() {

		// 每个列表从第一页开始,只加一个加载更多的footer
		pageIndex = 1;
		// Inflated on every call but only added when the list has no footer, so repeated filter
		// clicks on the same list keep a single footer.
		final View loaderView = this.getLayoutInflater().inflate(
				R.layout.pageview_add_move, null);
		if (scoreListView.getFooterViewsCount() == 0)
			scoreListView.addFooterView(loaderView);
		// Replaces any earlier scroll listener on this list.
		scoreListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires when scrolling stops with the last row, the footer, in view.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					// 在这使用Handler延迟，主要是为了实现“加载更多”的效果
					uiHandler.postDelayed(new Runnable() {
						/**
						 * 加载更多数据的方法的调用
						 */
						public void run() {
							// The page check runs after the delay. With pageSize 10 and scoreCount
							// 25, it asks for page 2 (pageSize becomes 20), then page 3 (30), then
							// stops.
							if (pageSize < scoreCount) {
								pageIndex++;
								pageSize += addCount;
								loadmovdate(); // 下一页数据
							}
						}

						/**
						 * 请求下一页评论数据
						 */
					
						private void loadmovdate() {

							// 请求结果交由 uiHandler 追加到评论列表
							String getwebcontent = addMoreString + id
									+ "&pageIndex=" + pageIndex + "&commentCount=" + addCount;

							new HttpUtils().httpGetContent(
											SoftdetailActivity.this,
											getwebcontent, uiHandler,
											HANDLER_WHAT_FOR_SCORE_ALL_LOADMORE,true);
						}

					}, 1000);
				}
			}

		});

	}

	/**
	 * 为了加载一个软件更多
	 */

	public void AddDeveloperApp() {
		// Maps each sameData entry's icon and name to a grid cell.
		SimpleAdapter adapter = new SimpleAdapter(this, sameData,
				R.layout.softdetail_tmp_gridview, new String[] { "icon", "name" },
				new int[] { R.id.softdetail_imageView_photo,
						R.id.softdetail_textView_name });
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				// The icon value is treated as a URL and loaded through repeatBindImage. Returning
				// false for the name lets SimpleAdapter set the text itself.
				if ((view instanceof ImageView)
						&& (view.getId() == R.id.softdetail_imageView_photo)) {

					new HttpUtils().repeatBindImage(textRepresentation, (ImageView) view, true, 10);
					
					return true;
				} else
					return false;
			}
		});

		gridView.setAdapter(adapter);
	}

	/**
	 * 绑定软件评论布局数据
	 */
	public void AddScoreComment() {

		// Builds a new adapter over the list scoreDataList refers to at call time. Load-more
		// answers append to that same list and notify this adapter.
		scoreAdapter = new SimpleAdapter(this, scoreDataList,
				R.layout.tmp_softdetail_score, new String[] { "userName", "time",
						"userComment", "userScore" },
				new int[] { R.id.temp_softdetail_score_user,
						R.id.temp_softdetail_score_date,
						R.id.temp_softdetail_score_comment,
						R.id.temp_softdetail_score_ratingBar });
		scoreAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				// The userScore value is parsed as a float, so a non-numeric score throws
				// NumberFormatException.
				if (view.getId() == R.id.temp_softdetail_score_ratingBar) {
					RatingBar ratingBar = (RatingBar) view;
					float temp = Float.parseFloat(textRepresentation);
					ratingBar.setRating(temp);
					return true;
				} else
					return false;
			}
		});

		scoreListView.setAdapter(scoreAdapter);
	}

	/**
	 * 软件概要的软件简介。不属于分析json的，此方法单独列出，完全是ui设计需求需要，查看ui界面图
	 */
	public void SoftInforTxtBundle() {
		// Reads the description into appdetails first; initProductInfo later shows it.
		appdetails = softData.get("function").toString();
		textfree = (TextView) softInForView
				.findViewById(R.id.softdetail_info_ui_test_pay);
		textfree.setText((String) softTxtData.get("free"));
		// Shows the same free label both in the summary view and in the top bar.
		textfreetop.setText((String) softTxtData.get("free"));

		TextView textinstall = (TextView) softInForView
				.findViewById(R.id.softdetail_info_ui_test_noweb);
		textinstall.setText((String) softTxtData.get("installNormal"));

		TextView textlogin = (TextView) softInForView
				.findViewById(R.id.softdetail_info_ui_test_login);
		textlogin.setText((String) softTxtData.get("register"));

		TextView textback = (TextView) softInForView
				.findViewById(R.id.softdetail_info_ui_test_backstage);
		textback.setText((String) softTxtData.get("onlyUse"));

		TextView textsafe = (TextView) softInForView
				.findViewById(R.id.softdetail_info_ui_test_safe);
		textsafe.setText((String) softTxtData.get("safeScan"));

		TextView textad = (TextView) softInForView
				.findViewById(R.id.softdetail_info_ui_test_ad);
		textad.setText((String) softTxtData.get("advert"));
		TextView historycount = (TextView) softInForView
				.findViewById(R.id.softdetail_history_count);
		// The history count shown here is the same string the history click parses.
		historycount.setText((String) softData.get("historyVersionCount"));

	}

	/**
	 * 绑定软件布局视图数据
	 */
	public void SoftwareSimpleBundle() {
		// Reads the name, avgScore, length, devepter and icon entries of softData, which only the
		// detail answer fills.
		soft_name.setText((String) softData.get("name"));
		TextView name = (TextView) softlin
				.findViewById(R.id.softdetail_temp_textView_appName);
		name.setText((String) softData.get("name"));
		RatingBar ratingBar = (RatingBar) softlin
				.findViewById(R.id.ratingBar_score);
		// avgScore has to be a numeric string, or this throws.
		float temp = Float.parseFloat((String) softData.get("avgScore"));
		ratingBar.setRating(temp);
		TextView temp_textView_length = (TextView) softlin
				.findViewById(R.id.softdetail_temp_textView_appLength);
		temp_textView_length.setText((String) softData.get("length"));
		// The developer row keeps its layout text when the entry equals the string "null".
		if (!"null".equals(softData.get("devepter"))) {
			TextView temp_textView_devel = (TextView) softlin
					.findViewById(R.id.softdetail_temp_textView_appDeveloper);
			temp_textView_devel.setText((String) softData.get("devepter"));
		}
		ImageView imagev_icon = (ImageView) softlin
				.findViewById(R.id.softdetail_temp_imageView_icon);

		String urlString = (String) softData.get("icon");

		new HttpUtils().repeatBindImage(urlString, imagev_icon, true, 10);

	}

	/**
	 * 捆绑progress数据
	 */
	public void ProgressBundle() {
		// 分数设置
		((TextView) scoreLayout
				.findViewById(R.id.softdetail_score_summaryscore_number))
				.setText((String) scoreData.get("avgScore"));

		// 整体评分星级
		((RatingBar) scoreLayout
				.findViewById(R.id.softdetail_score_summaryscore_rate))
				.setRating(Float.parseFloat((String) scoreData.get("avgScore")));
		// 评论数量
		((TextView) scoreLayout
				.findViewById(R.id.softdetail_score_summaryscore_count))
				.setText((String) scoreData.get("reviewCount"));
		// Each star bar shows Star() of its fraction, both as progress and as a percent label. For
		// example, "0.375" shows 37%.
		int data = Star(scoreData.get("fivestar").toString());
		((ProgressBar) scoreLayout
				.findViewById(R.id.softdetail_score_summaryscore_star_five))
				.setProgress(data);
		((TextView) scoreLayout
				.findViewById(R.id.softdetail_score_summaryscore_star_rate))
				.setText(data + "%");
		data = Star(scoreData.get("fourstar").toString());
		((ProgressBar) scoreLayout
				.findViewById(R.id.softdetail_score_summaryscore_star_four))
				.setProgress(data);
		((TextView) scoreLayout
				.findViewById(R.id.softdetail_score_summaryscore_star_fourrate))
				.setText(data + "%");
		data = Star(scoreData.get("threestar").toString());
		((ProgressBar) scoreLayout
				.findViewById(R.id.softdetail_score_summaryscore_star_three))
				.setProgress(data);
		((TextView) scoreLayout
				.findViewById(R.id.softdetail_score_summaryscore_star_threerate))
				.setText(data + "%");
		data = Star(scoreData.get("twostar").toString());
		((ProgressBar) scoreLayout
				.findViewById(R.id.softdetail_score_summaryscore_star_two))
				.setProgress(data);
		((TextView) scoreLayout
				.findViewById(R.id.softdetail_score_summaryscore_star_tworate))
				.setText(data + "%");
		data = Star(scoreData.get("onestar").toString());
		((ProgressBar) scoreLayout
				.findViewById(R.id.softdetail_score_summaryscore_star_one))
				.setProgress(data);
		((TextView) scoreLayout
				.findViewById(R.id.softdetail_score_summaryscore_star_onerate))
				.setText(data + "%");

	}

	/**
	 * 星级计算
	 */
	public int Star(String str) {
		// Parses a fraction and truncates its hundredfold value, so "0.375" gives 37 and "1" gives
		// 100.
		Float temp = Float.parseFloat(str);
		int te = (int) (temp * 100);
		return te;

	}

	/**
	 * 绑定listview 数据；
	 */
	public void GetAPP() {
		// Binds dataList to the same-developer list. The extra ids name each row's progress bar
		// and install button.
		ListViewAdapter adapter = new ListViewAdapter(listViewKaiFa, this,
				dataList, R.layout.tmp_listview_item, new String[] { "icon",
						"name", "details", "length", "avgScore",
						"downloadCount" }, new int[] {
						R.id.temp_imageView_icon,
						R.id.temp_textView_appName,
						R.id.temp_textview_details,
						R.id.temp_textView_length,
						R.id.temp_ratingBar_score,
						R.id.temp_textView_downloadCount },
				R.id.temp_progressBar_rate, R.id.temp_button_install);
		listViewKaiFa.setAdapter(adapter);

	}

	/**
	 * gridview item 点击事件处理函数
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
		// Reads the grid entry at the clicked position. The map has to be a HashMap, since the
		// cast below would otherwise throw.
		Map<String, Object> tempMap = sameData.get(position);
		int id = Integer.parseInt(tempMap.get("id").toString());

		Intent intent = new Intent(this, SoftdetailActivity.class);

		SendMapByIntent sMap = new SendMapByIntent();
		sMap.map = (HashMap<String, Object>) tempMap;

		intent.putExtra("map", sMap.map);
		System.out.println(sMap.map.toString());
		intent.putExtra("id", id);
		intent.putExtra("position", id);
		System.out.println("" + position);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the superclass handles results, including those under OPEN_COMMENT_REQUEST_CODE.
		super.onActivityResult(requestCode, resultCode, data);
	
	}

	/**
	 * 在这边对比应用 是否有删除或安装，
	 */
	@Override
	protected void onResume() {

		// The install check runs before the uninstall check, so a recorded uninstall of this
		// package wins and reads info.state as the list rows do.
		appIsInstall(this, packageName);
		appIsUnstall();

		// Creates and registers a new receiver on every resume, paired with the unregister in
		// onPause.
		myBroadcastReceiver = new DownloadStateReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("EduDownApkState");
		registerReceiver(myBroadcastReceiver, intentFilter);
		super.onResume();
	}

	/**
	 * 是否被卸载
	 */
	private void appIsUnstall() {
		// Reads static flags that AppInstallReceiver sets, and acts only when the removed package
		// is this screen's package.
		if (AppInstallReceiver.isUninstall) {
			if (AppInstallReceiver.uninstallPackageName.equals(packageName)) {
				// 安装包还在(info.state为"false")时显示安装,记录已清除时显示下载
				Map<String, Object> mapState = (Map<String, Object>) DownLoadManager.getData(this,
						DownLoadManager.getEduAppStorePath() + "/info.state");
				// With no state file, or no entry for the package, the label becomes "下载". An
				// entry of "false" gives "安装". Any other value leaves the label unchanged.
				if (mapState == null || mapState.get(packageName) == null) {
					installbtn.setText("下载");
				} else if (mapState.get(packageName).equals("false")) {
					installbtn.setText("安装");
				}
			}
		}
	}

	/**
	 * 判断是否被安装
	 */
	public void appIsInstall(Context context, String packageName) {
		// Nothing changes when the package is not installed; the label stays as it was.
		boolean isIn = DownLoadManager.isInstall(context, packageName); // 判断是否被安装
		if (isIn) {
			// Records the install and sets ViewPageActivity's static fields, so that page can show
			// "打开" for this package.
			DownLoadManager.saveInstallInfo(this, packageName, appInfoMap); // 保存信息
			ViewPageActivity.isAppDownOrInstall = true;
			installbtn.setText("打开");
			ViewPageActivity.changPackageName=(String)appInfoMap.get("packageName");
			ViewPageActivity.changPackageNameState="打开";
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		// Unregisters the receiver held at this point, which is the one the last onResume
		// registered.
		unregisterReceiver(myBroadcastReceiver);
		super.onPause();
	}

	/*
	 * 以下是简介展开/收起的代码部分
	 */

	private boolean mIsShortDescription = true;

	// Compares the measured heights of the two views holding the same text. When the long one is
	// taller, for example 300 px against 120 px, the short view stays visible and true tells the
	// caller to show the more button. Otherwise only the long view stays.
	private boolean measureDescription(TextView appShortDescription,
			TextView appLongDescription) {
		boolean isMoreTobeDisplay = false;

		int shortHeight = appShortDescription.getHeight();
		int longHeight = appLongDescription.getHeight();

		if (longHeight > shortHeight) {
			appShortDescription.setVisibility(View.VISIBLE);
			appLongDescription.setVisibility(View.GONE);
			isMoreTobeDisplay = true;
		} else {
			appShortDescription.setVisibility(View.GONE);
			appLongDescription.setVisibility(View.VISIBLE);

		}
		return isMoreTobeDisplay;
	}

	// Makes the measurement one-shot for the activity. Pre-draw listeners added by later
	// initProductInfo calls skip measuring.
	private boolean isInit = false;

	private void toggleMoreButton(Button btn) {
		// Switches between the label_more and label_less strings by comparing with the current
		// text, and swaps the arrow background to match.
		String curText = (String) btn.getText();
		String moreText = this.getString(R.string.label_more);
		String lessText = this.getString(R.string.label_less);
		if (moreText.equals(curText)) {
			btn.setText(lessText);
			btn.setBackgroundResource(R.drawable.item_up);
		} else {
			btn.setBackgroundResource(R.drawable.item_down);
			btn.setText(moreText);
		}

	}

	/*
	 * 初始化product简介信息
	 */
	private void initProductInfo(String softInfo) {
		// Puts the same text in both description views and hooks a pre-draw listener. Heights are
		// only known once layout has run.
		final TextView appShortDescription = (TextView) findViewById(R.id.app_description1);// 产品简介
		final FrameLayout parent = (FrameLayout) findViewById(R.id.app_description);
		final ViewTreeObserver vto = parent.getViewTreeObserver();
		appShortDescription.setText(softInfo);

		final TextView appLongDescription = (TextView) findViewById(R.id.app_description2);
		appLongDescription.setText(softInfo);

		final Button more = (Button) findViewById(R.id.btn_more);

		// The listener stays registered and returns true so that each draw goes ahead. After the
		// first pass it does nothing.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			public boolean onPreDraw() {

				if (!isInit) {
					if (measureDescription(appShortDescription,
							appLongDescription)) {
						more.setVisibility(View.VISIBLE);
					}
					isInit = true;
				}
				return true;
			}
		});

		more.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// mIsShortDescription tracks which view is showing, and it flips after each click
				// together with the button label.
				if (mIsShortDescription) {
					appShortDescription.setVisibility(View.GONE);
					appLongDescription.setVisibility(View.VISIBLE);
				} else {
					appShortDescription.setVisibility(View.VISIBLE);
					appLongDescription.setVisibility(View.GONE);
				}

				toggleMoreButton(more);

				mIsShortDescription = !mIsShortDescription;
			}
		});
	}

	// Turns download broadcasts for this app into code-85 messages for uiHandler, which updates
	// the button on the main thread.
	public class DownloadStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("EduDownApkState")) {
				int appID = intent.getIntExtra("appId", -1);
				// -1 is the default when the broadcast carries no appId, and such broadcasts are
				// ignored.
				if (appID == -1) {
					return;
				}
				// The id is compared as the string "" + appID, so it only matches when
				// appInfoMap's id is a String.
				if (appInfoMap.get("id").equals("" + appID)) {
					int downProgress = intent.getIntExtra("downProgress", 0);
					int downState = intent.getIntExtra("downState", -1);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("downProgress", downProgress);
					map.put("downState", downState);
					Message msgMessage = new Message();
					msgMessage.what = 85;
					msgMessage.obj = map;
					uiHandler.sendMessage(msgMessage);

				}
			}
		}
	}
	
	{
		// The no-argument Handler binds to the looper of the thread that constructs the activity.
		// It is created in an instance initializer so that it exists before onCreate sends the
		// first request.
		uiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				
				// Applies before every branch, including the download-progress messages.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (!isCancel) {
					// UIHandler for get software_Info
					if (msg.what == HANDLER_WHAT_FOR_GET_SOFTWARE_INFOR) {
						AddDeveloperApp();
						BundleGallery();
						SoftwareSimpleBundle();
						SoftInforTxtBundle();
						initProductInfo(appdetails);
						
					}

					// UIHandler for get Develops_Other_APP
					if (msg.what == HANDLER_WHAT_FOR_GET_USER_SUCC_APP) {
						// The list is cleared first, so a failed or empty answer leaves dataList
						// empty. A hasValue of "true", in any case, replaces it and rebuilds the
						// adapter.
						dataList.clear();
						try {
							// 软件请求成功可以进行判断是否有数据
							HttpUtils result = (HttpUtils) msg.obj;
							byte[] data = result.getData();
							final String jsonString = new String(data);
							JSONObject jo = new JSONObject(jsonString);
							Map<String, Object> map = new HashMap<String, Object>();
							map = JsonHelper.jsonObjectToMap(jo, map);

							if (map.get("hasValue").toString().toLowerCase()
									.equals("true")) {
								dataList = (List<Map<String, Object>>) map
										.get("data");
								GetAPP();
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}

					// UIHandler for get Software detail
					if (msg.what == HANDLER_WHAT_FOR_GET_SOFTWARE) {
						try {
							// 软件请求成功可以进行判断是否有数据
							HttpUtils result = (HttpUtils) msg.obj;
							byte[] data = result.getData();
							final String jsonString = new String(data);
							JSONObject jo = new JSONObject(jsonString);
							Map<String, Object> map = new HashMap<String, Object>();
							JsonHelper.jsonObjectToMap(jo, map);

							// Reads data, then testData and images from it. Any missing entry
							// throws a NullPointerException, which the JSONException catch does
							// not handle.
							softData = (Map<String, Object>) map.get("data");
							softTxtData = (Map<String, Object>) softData
									.get("testData");
							imageMap = (Map<String, Object>) softData
									.get("images");
							imagess[0] = imageMap.get("AI_FirstScreenshot")
									.toString();

							imagess[1] = imageMap
									.get("AI_SecondScreenshot").toString();

							imagess[2] = imageMap.get("AI_ThirdScreenshot")
									.toString();

							imagess[3] = imageMap
									.get("AI_FourthScreenshot").toString();

							sameData = (List<Map<String, Object>>) softData
									.get("sameAPP");
							// Swaps the loading indicator for the content once the answer has
							// parsed.
							softProgressBar.setVisibility(View.GONE);
							softContentLayout.setVisibility(View.VISIBLE);
							// SoftInforTxtBundle fills appdetails before initProductInfo reads it.
							BundleGallery();
							SoftwareSimpleBundle();
							SoftInforTxtBundle();
							AddDeveloperApp();
							initProductInfo(appdetails);
							// Replaces the package name from the launch map with the one in the
							// detail answer, before the install state lookup.
							packageName = softData.get("packageName")
									.toString();
							Map<String, Object> mapState = (Map<String, Object>) DownLoadManager
									.getData(
											SoftdetailActivity.this,
											DownLoadManager
													.getEduAppStorePath()
													+ "/info.state");
							// info.state maps a package name to "true" (show "打开") or "false"
							// (show "安装"). A recorded state returns early; without a record the
							// receiver that onResume registered listens.
							if (mapState != null) {
								String infoState = (String) mapState
										.get(packageName);
								if (infoState != null) {
									if (infoState.equals("true")) {
										installbtn.setText("打开");
										return;
									} else if (infoState.equals("false")) {
										installbtn.setText("安装");
										return;
									}
								}
							}

							// 未记录安装状态时，监听下载状态广播(onResume已注册的不再重复注册)
							if (myBroadcastReceiver == null) {
								myBroadcastReceiver = new DownloadStateReceiver();
								IntentFilter intentFilter = new IntentFilter();
								intentFilter.addAction("EduDownApkState");
								registerReceiver(myBroadcastReceiver,
										intentFilter);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					/**
					 * 加载评论星级
					 */
					if (msg.what == HANDLER_WHAT_FOR_GET_SCORE_SUCC_SCORE_STAR) {
						try {
							// 软件请求成功可以进行判断是否有数据
							HttpUtils result = (HttpUtils) msg.obj;
							byte[] data = result.getData();
							final String jsonString = new String(data);
							JSONObject jo = new JSONObject(jsonString);
							Map<String, Object> map = new HashMap<String, Object>();
							map = JsonHelper.jsonObjectToMap(jo, map);
							if (map.get("hasValue").toString().toLowerCase()
									.equals("true")) {

								scoreData = (Map<String, Object>) map
										.get("data");
								// recordCount here sets the total the load-more check compares
								// pageSize against.
								scoreCount = Integer.parseInt((String) scoreData
										.get("recordCount"));
								ProgressBundle();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					/**
					 * 加载评论
					 */
					if (msg.what == HANDLER_WHAT_FOR_GET_SCORE_SUCC_SCORE_ALL) {
						try {
							// 软件请求成功可以进行判断是否有数据
							HttpUtils result = (HttpUtils) msg.obj;
							byte[] data = result.getData();
							final String jsonString = new String(data);
							JSONObject jo = new JSONObject(jsonString);
							Map<String, Object> map = new HashMap<String, Object>();
							map = JsonHelper.jsonObjectToMap(jo, map);
							if (map.get("hasValue").toString().toLowerCase()
									.equals("true")) {

								// The comment rows come from the "date" key, and recordCount sits
								// at the top level of this answer.
								scoreDataComment = (List<Map<String, Object>>) map
										.get("date");
								if (scoreDataList.size() > 0)
									scoreDataList.removeAll(scoreDataList);

								scoreCount = Integer.parseInt((String) map.get("recordCount"));
														
								// The list reference is replaced, and AddScoreComment then builds
								// a new adapter over it.
								scoreDataList = scoreDataComment;
						
								AddScoreComment();
							}

							else {
								// An empty answer clears the list and rebinds it, so an earlier
								// filter's rows disappear.
								scoreDataList.clear();
								AddScoreComment();
								scoreAdapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					/**
					 * 加载更多评论
					 */
					if (msg.what == HANDLER_WHAT_FOR_SCORE_ALL_LOADMORE) {
						try {
							// 软件请求成功可以进行判断是否有数据
							HttpUtils result = (HttpUtils) msg.obj;
							byte[] data = result.getData();
							final String jsonString = new String(data);
							JSONObject jo = new JSONObject(jsonString);
							Map<String, Object> map = new HashMap<String, Object>();
							JsonHelper.jsonObjectToMap(jo, map);

							// The load-more answer nests recordCount and its rows, under
							// "Commnent", inside data. The rows are appended to the current list,
							// which needs scoreAdapter from an earlier first-page answer.
							scoreData = (Map<String, Object>) map.get("data");
							scoreCount = Integer.parseInt((String) scoreData
									.get("recordCount"));

							scoreAllMore = (List<Map<String, Object>>) scoreData
									.get("Commnent");
							scoreDataList.addAll(scoreAllMore);
							scoreAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					/**
					 * 更新下载进度更新
					 */
					if (msg.what == 85) {
						@SuppressWarnings("unchecked")
						Map<String, Object> map = (Map<String, Object>) msg.obj;
						// Both values come from DownloadStateReceiver and are parsed from their
						// string form.
						int downState = Integer.parseInt(map.get("downState")
								.toString());
						int downProgress = Integer.parseInt(map.get(
								"downProgress").toString());
						// State 0 shows "下载中" at 0% and the percentage otherwise; for example,
						// progress 37 shows "37%". States 1, 3 and 4 map to "继续", "等待" and "打开",
						// while 5 and -1 give "安装". Any other state leaves the label unchanged.
						if (downState == 0) {
							installbtn.setText("下载中");
							if (downProgress != 0) {

								installbtn.setText(downProgress + "%");
							}
						}

						if (downState == 1) {
							installbtn.setText("继续");
						}
						if (downState == 3) {
							installbtn.setText("等待");
						}
						if (downState == 4) {
							installbtn.setText("打开");
						}
						if (downState == 5 || downState == -1) {
							installbtn.setText("安装");
						}
					}

				}
			}
		};

	};

}
