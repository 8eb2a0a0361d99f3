/*
 * Two-page screen: a ViewPager holds a list of installed apps and a grid of collected apps, and
 * two tab labels switch pages and follow the page shown. onCreate builds the pages once, and
 * onResume refills both on every return, so installs and collection changes made elsewhere appear.
 * Both click handlers turn a row into a HashMap and pass it through openDetail to
 * SoftdetailActivity, with a numeric id and an appState that is "打开" for installed apps.
 */
package com.zentaria.foxappstore;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zentaria.foxappstore.softdetail.SoftdetailActivity;
import com.zentaria.foxappstoreHelper.CollectManager;
import com.zentaria.foxappstoreHelper.DownLoadManager;
import com.zentaria.foxappstoreHelper.MyAdapter;
import com.brasavel.CommonUtils.AppManager;
import com.brasavel.CommonUtils.DateUtils;
import com.brasavel.HttpUtils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的软件:本机已安装的教育应用(edu.info)与收藏的应用(collect.dat),点击打开软件详情
 */
public class MineSoftActivity extends Activity implements View.OnClickListener {

	private ViewPager viewPager;
	private TextView tvNative;
	private TextView tvCollect;
	private ListView listViewNative;
	private TextView textNativeEmpty;
	private GridView gridViewCollect;
	private TextView textCollectEmpty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_software);
		AppManager.getInstance().addActivity(this);

		ImageButton btnBack = (ImageButton) findViewById(R.id.btn_softwareback);
		btnBack.setOnClickListener(this);
		tvNative = (TextView) findViewById(R.id.tv_native);
		tvNative.setOnClickListener(this);
		tvCollect = (TextView) findViewById(R.id.tv_collect);
		tvCollect.setOnClickListener(this);

		// Pages are inflated without a parent; MyAdapter attaches them to the pager when they are
		// shown.
		View nativePage = LayoutInflater.from(this).inflate(R.layout.mine_classfity_app, null);
		listViewNative = (ListView) nativePage.findViewById(R.id.listView_ecoAppStore_myapp);
		textNativeEmpty = (TextView) nativePage.findViewById(R.id.textView_ecoAppStore_detail_EmptyApp);
		View collectPage = LayoutInflater.from(this).inflate(R.layout.mine_softcollect, null);
		gridViewCollect = (GridView) collectPage.findViewById(R.id.gridview_collect);
		textCollectEmpty = (TextView) collectPage.findViewById(R.id.textView_ecoAppStore_collect_EmptyApp);

		List<View> pages = new ArrayList<View>();
		pages.add(nativePage);
		pages.add(collectPage);
		viewPager = (ViewPager) findViewById(R.id.listView_dowloadpageView_page);
		viewPager.setAdapter(new MyAdapter(pages));
		// Keeps the tab labels' selected state in step with swipes as well as taps.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				tvNative.setSelected(position == 0);
				tvCollect.setSelected(position == 1);
			}
		});
		// Page 0 is shown first, so its tab starts selected.
		tvNative.setSelected(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		bindNative();
		bindCollect();
	}

	/**
	 * 本机已安装的教育应用
	 */
	private void bindNative() {
		List<Map<String, Object>> installList = DownLoadManager.getMyEduApp(this);
		// A null result is treated as no installed apps, which shows the empty text.
		if (installList == null) {
			installList = new ArrayList<Map<String, Object>>();
		}
		final List<Map<String, Object>> list = installList;
		for (Map<String, Object> map : list) {
			// Adds display strings to each map; installtime and size must be present as Long, and
			// a size of 3145728 bytes gives "3.00M".
			map.put("installtimeText", DateUtils.dateToString((Long) map.get("installtime"), "yyyy-MM-dd"));
			map.put("sizeText", String.format("%.2fM", (Long) map.get("size") / 1048576.0));
		}
		textNativeEmpty.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
		SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.tmp_listview_myeduapp_child,
				new String[] { "icon", "appName", "installtimeText", "sizeText" },
				new int[] { R.id.temp_imageView_install_icon, R.id.temp_textView_install_appName,
						R.id.temp_textView_install_time, R.id.temp_textView_install_length });
		// Drawable icons are set directly; returning false for everything else leaves text binding
		// to SimpleAdapter.
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data, String textRepresentation) {
				if (view instanceof ImageView && data instanceof Drawable) {
					((ImageView) view).setImageDrawable((Drawable) data);
					return true;
				}
				return false;
			}
		});
		listViewNative.setAdapter(adapter);
		listViewNative.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String packageName = (String) list.get(position).get("packageName");
				// The detail data comes from the edu.info file, matched by package name; the first
				// match opens, and a package with no entry there does nothing on click.
				List<Map<String, Object>> eduInfo = DownLoadManager.getListData(DownLoadManager.getEduAppStorePath() + "/edu.info");
				for (Map<String, Object> info : eduInfo) {
					if (packageName.equals(info.get("packageName"))) {
						// The record is copied, so putting the installed app's name under "name"
						// leaves the loaded list unchanged, and the HashMap can go into the Intent
						// as a Serializable.
						HashMap<String, Object> map = new HashMap<String, Object>(info);
						map.put("name", list.get(position).get("appName"));
						openDetail(map, position, "打开");
						return;
					}
				}
			}
		});
	}

	/**
	 * 收藏的应用
	 */
	private void bindCollect() {
		List<Map<String, Object>> collectList = CollectManager.getListData(this);
		// As with installed apps, null means an empty collection.
		if (collectList == null) {
			collectList = new ArrayList<Map<String, Object>>();
		}
		final List<Map<String, Object>> list = collectList;
		textCollectEmpty.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
		SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.temp_listview_myeduapp_grid,
				new String[] { "icon", "name" }, new int[] { R.id.image_myeduapp_icon, R.id.text_myeduapp_gridname });
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data, String textRepresentation) {
				// The icon cell is bound by HttpUtils.repeatBindImage from the string form of the
				// icon value instead of by SimpleAdapter.
				if (view instanceof ImageView) {
					new HttpUtils().repeatBindImage(textRepresentation, (ImageView) view, true);
					return true;
				}
				return false;
			}
		});
		gridViewCollect.setAdapter(adapter);
		gridViewCollect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, Object> map = list.get(position);
				// Collected apps open with "打开" only when the package is installed; otherwise
				// appState is null.
				boolean installed = DownLoadManager.isInstall(MineSoftActivity.this, (String) map.get("packageName"));
				openDetail(new HashMap<String, Object>(map), position, installed ? "打开" : null);
			}
		});
	}

	private void openDetail(HashMap<String, Object> map, int position, String appState) {
		Intent intent = new Intent(this, SoftdetailActivity.class);
		intent.putExtra("map", map);
		// The map's id must parse as an int, or NumberFormatException is thrown before the
		// activity starts.
		intent.putExtra("id", Integer.parseInt(map.get("id").toString()));
		intent.putExtra("position", position);
		intent.putExtra("appState", appState);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// These are separate checks rather than else-if, and each view id matches at most one
		// branch.
		if (v.getId() == R.id.btn_softwareback) {
			finish();
		}
		if (v.getId() == R.id.tv_native) {
			viewPager.setCurrentItem(0);
		}
		if (v.getId() == R.id.tv_collect) {
			viewPager.setCurrentItem(1);
		}
	}
}
