/*
 * Shows a paged list of apps under a header that holds a looping poster gallery and a horizontally
 * scrolling strip of special topics. On view creation it fires three HTTP GETs, one each for
 * topics, posters and the first list page, and all results come back to one Handler switched on
 * msg.what. Each branch parses the JSON with JsonHelper and, only when "hasValue" is "true", fills
 * PicData, imageStrings or dataList and rebinds the matching view. On what codes 500 or 520 it
 * shows the retry row and rebuilds the list from the JSON that onStop saved. onResume relabels
 * install buttons from static state held by ListViewAdapter and AppInstallReceiver.
 */
package com.zentaria.foxappstore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ant.liao.GifView;
import com.zentaria.foxappstore.softdetail.JinXiangJiangActivity;
import com.zentaria.foxappstoreHelper.AppInstallReceiver;
import com.zentaria.foxappstoreHelper.DownLoadManager;
import com.zentaria.foxappstoreHelper.ListViewAdapter;
import com.zentaria.foxappstoreHelper.ListViewTempData;
import com.brasavel.HttpUtils.HttpUtils;
import com.brasavel.cache.ImageCache;
import com.brasavel.jsonHelper.JsonHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class ExtractFragment extends Fragment implements View.OnClickListener{
	private View view;
    private ListView listViewFirst;
    private RelativeLayout listViewRefush;//刷新按钮
    /**
     * Hidden once the first page or the cached list is bound, at which point listViewFirst is
     * shown.
     */
    private LinearLayout layoutRefush;
    private ListViewExtractAdapter listViewAdapter;
	private Context context;
	private GuideGallery_New gallery;
	private FrameLayout imageLayout;
	private LinearLayout imgViewLayout;
	private HorizontalScrollView hScrollView;
	/**
	 * listViewTempString keeps the raw JSON of the latest first-page response only; load-more
	 * pages never touch it.
	 */
	private String urlString,listViewTempString,adUrlString;
	/**
	 * The adapter is handed this code and the handler, so the pages it asks for after the first
	 * arrive in the load-more branch below.
	 */
	private static final  int ExtractAPP_WHAT_FOR_LOAD_MORE = 18;
	private static final int ExtractAPP_HTTP_SUCC = 0;
	private static final int HANDLER_WHAT_FOR_BIND_IMG = 4; // 设置轮播图片
	private float density;//手机参数
	private static final int WHAT_FOR_GET_SPECIAL_PICTURE =5;//获取专题的动态数据
	private TextView textView;//查看更多的按钮
	private String extractPicString;//获取动态数据的url
	private GridView mGridView;//用于实现gridview自适应的控件、、
	private GifView extractGifView;
	
	@SuppressLint({"HandlerLeak","DefaultLocale"})
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==ExtractAPP_HTTP_SUCC){
			try {
				byte[] bs = ((HttpUtils)(msg.obj)).getData();
				String jsonString = new String(bs);
				JSONObject jo = new JSONObject(jsonString);
				Map<String, Object> map = new HashMap<String, Object>();
				map = JsonHelper.jsonObjectToMap(jo, map);
				listViewTempString = jsonString;
				// A response without a "hasValue" key throws inside the try, so it is dropped and
				// the progress layout stays visible.
				if(map.get("hasValue").toString().toLowerCase().equals("true")){
					layoutRefush.setVisibility(View.GONE);
					listViewFirst.setVisibility(View.VISIBLE);
					if(dataList.size()>0){
						dataList.removeAll(dataList);
					}
					// A recordCount that is not a number throws here, before dataList or the
					// adapter is replaced.
					recordCount = Integer.parseInt((String)map.get("recordCount"));
					dataList= (List<Map<String, Object>>) map.get("data");
					// A new adapter is built on every first-page response; it receives the list
					// URL without query so it can build the later page requests itself.
					listViewAdapter = new ListViewExtractAdapter(handler,ExtractAPP_WHAT_FOR_LOAD_MORE,getString(R.string.web_root)+getString(R.string.appstore_boutique),
							recordCount, listViewFirst,dataList,context);
					listViewAdapter.bindData();
	
				}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(msg.what==ExtractAPP_WHAT_FOR_LOAD_MORE){
				try{
					byte[] mdata = ((HttpUtils)(msg.obj)).getData();
					String jsonString = new String(mdata);
					JSONObject jo = new JSONObject(jsonString);
					Map<String, Object> map1 = new HashMap<String, Object>();
					map1 = JsonHelper.jsonObjectToMap(jo, map1);
					if (map1.get("hasValue").toString().toLowerCase().equals("true")){
						List<Map<String, Object>> maps = (List<Map<String, Object>>) map1.get("data");
						// New rows are appended, so dataList keeps growing across pages and stays
						// index-aligned with the list rows below the header.
						dataList.addAll(maps);
						listViewAdapter.setDataChanged(dataList);
						// Only a page that has values reaches this reset; an empty or failed page
						// leaves the adapter's load-more state as it was.
						listViewAdapter.setLoadMore(false);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Only JSONException is caught here, and AddPic runs either way, so on "hasValue"
			// false the grid is rebound with whatever PicData already held, empty on the first
			// load.
			if(msg.what==WHAT_FOR_GET_SPECIAL_PICTURE){
				byte[] adbs = ((HttpUtils)(msg.obj)).getData();
				String adJsonString = new String(adbs);
				try {
					JSONObject adjo = new JSONObject(adJsonString);
					Map<String,Object> admap = new HashMap<String,Object>();
					admap = JsonHelper.jsonObjectToMap(adjo, admap);
					if(admap.get("hasValue").toString().toLowerCase().equals("true")){
						PicData = (List<Map<String, Object>>) admap.get("data");
						hScrollView.setVisibility(View.VISIBLE);
					}else{
						hScrollView.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				AddPic();
			}
			if(msg.what==HANDLER_WHAT_FOR_BIND_IMG){
				try{
					byte[] adbs = ((HttpUtils)(msg.obj)).getData();
					String adJsonString = new String(adbs);
					JSONObject adjo = new JSONObject(adJsonString);
					Map<String,Object> admap = new HashMap<String,Object>();
					admap = JsonHelper.jsonObjectToMap(adjo, admap);
					if(admap.get("hasValue").toString().toLowerCase().equals("true")){
						addata = (List<Map<String, Object>>) admap.get("data");
						// The poster response must hold at least three entries; with two, slots 0
						// and 1 are overwritten and the third read throws, so the gallery is not
						// redrawn.
						imageStrings[0] = addata.get(0).get("imagePath").toString();
						imageStrings[1] = addata.get(1).get("imagePath").toString();
						imageStrings[2] = addata.get(2).get("imagePath").toString();
						// The gallery's adapter reads imageStrings, so redrawing it shows the new posters.
						((BaseAdapter) gallery.getAdapter()).notifyDataSetChanged();
					}
					// emptyPosterCount is static, starts at 1 and persists across instances; the first empty
					// poster response makes it 2, the value the gallery click checks.
					if(admap.get("hasValue").toString().toLowerCase().equals("false")){
						emptyPosterCount++;
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			// Both codes show the retry row and hide the topic strip; the cached list is used only
			// when nothing has been bound yet, and recordCount keeps its old value, 0 on a first
			// load.
			if(msg.what == 500||msg.what==520){
				listViewRefush.setVisibility(View.VISIBLE);
				hScrollView.setVisibility(View.GONE);
				if(dataList !=null && dataList.size() == 0){
					// Reads the same "ExtractTempData" key that onStop writes.
					dataList = new ListViewTempData().getTempData(context, "ExtractTempData");
					if(dataList.size()>0){
						layoutRefush.setVisibility(View.GONE);
						listViewFirst.setVisibility(View.VISIBLE);
						listViewAdapter = new ListViewExtractAdapter(handler,ExtractAPP_WHAT_FOR_LOAD_MORE,context.getString(R.string.web_root)+context.getString(R.string.appstore_boutique),
								recordCount, listViewFirst,dataList,context);
						listViewAdapter.setNetSucc(false);
						listViewAdapter.bindData();
					}

				}
			}
		}
	};

	/**
	 * Total row count from the server, passed to each adapter built above.
	 */
	private int recordCount = 0;
	private List<Map<String, Object>> dataList = new ArrayList<Map<String,Object>>();
	private List<Map<String,Object>> addata = new ArrayList<Map<String,Object>>();
	/**
	 * Three slots to match count=3 in the poster URL; a slot still null shows the default
	 * drawable.
	 */
	private String[] imageStrings = new String[3];
	
	private int width = 0;
	private static int emptyPosterCount = 1;
	/**
	 * Used both as the topic request's pageSize and as the grid's column count and width factor.
	 */
	private int pictureSize = 6;
	private List<Map<String,Object>> PicData = new ArrayList<Map<String,Object>>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.pageview_listview_tmp,container,false);
		context = getActivity();
		WindowManager wm = getActivity().getWindowManager();  
		// Screen width in pixels; poster height is width*343/900, e.g. 720 gives 274.
		width = wm.getDefaultDisplay().getWidth();
		// Builds the header inside view(), so the gallery, grid and scroll view the handler
		// branches use exist by the time this returns.
		view();
		return view;
	}


	private void view(){
		extractGifView = (GifView)view.findViewById(R.id.load_gif);
		extractGifView.setGifImage(R.drawable.loadgif);
        extractGifView.setGifImageType(GifView.GifImageType.COVER);
		listViewFirst = (ListView)view.findViewById(R.id.pageview_listView);
		listViewRefush = (RelativeLayout)view.findViewById(R.id.pageview_layout_refush);
		listViewRefush.setOnClickListener(this);
		layoutRefush = (LinearLayout)view.findViewById(R.id.pageview_layout_progressbar);
		// First page of ten rows.
		urlString = getString(R.string.web_root)+getString(R.string.appstore_boutique)+"?pageIndex=1&pageSize=10";
		adUrlString = getString(R.string.web_root)+getString(R.string.appstore_poster)+"?count=3";
		extractPicString = getString(R.string.web_root)+getString(R.string.InterfaceForAndr_GetRecSpeSub)+"?pageIndex=1&pageSize="+pictureSize;//获取动态的专题数据
		new HttpUtils().httpGetContent(context, extractPicString, handler, WHAT_FOR_GET_SPECIAL_PICTURE,true);
		new HttpUtils().httpGetContent(context, adUrlString, handler, HANDLER_WHAT_FOR_BIND_IMG,false);
		new HttpUtils().httpGetContent(context, urlString, handler, ExtractAPP_HTTP_SUCC,false);
		// The header is list position 0, which is why row i of dataList sits at list position i +
		// 1 in onResume.
		listViewFirst.addHeaderView(headView());
	}

	
	@Override
	public void onClick(View v) {
		// Retry repeats the three start-up requests; the row comes back if another 500 or 520
		// message arrives.
		if(v.getId()== listViewRefush.getId()){
			new HttpUtils().httpGetContent(context, extractPicString, handler, WHAT_FOR_GET_SPECIAL_PICTURE,true);
			new HttpUtils().httpGetContent(context, adUrlString, handler, HANDLER_WHAT_FOR_BIND_IMG,false);
			new HttpUtils().httpGetContent(context, urlString, handler, ExtractAPP_HTTP_SUCC,false);
			listViewRefush.setVisibility(View.GONE);
		}
		// The "more" link under the topic strip.
		if(v.getId() == textView.getId()){
			Intent intent = new Intent(context,HotSubjectActivty.class);
			startActivity(intent);
		}
	}
	
	@Override
	public void onStop() {
		// Saved so the failure branch of the handler can rebuild the list without a network
		// response; nothing is saved before the first page arrives.
		if(listViewTempString!=null){
			ListViewTempData.saveLastData(context, "ExtractTempData", listViewTempString);
		}
		super.onStop();
	}
	/**
	 * Stacks the poster gallery above the inflated topic strip in one vertical layout.
	 */
	private View headView(){
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(buildHeader());
		View view = LayoutInflater.from(context).inflate(R.layout.horizontal_scroll_images, null);
		mGridView = (GridView)view.findViewById(R.id.extract_gridview_picture);
		hScrollView = (HorizontalScrollView)view.findViewById(R.id.extract_horizontalscrollview_picture);
		textView = (TextView)view.findViewById(R.id.extract_textview_more);
		textView.setOnClickListener(this);
		//求出控件的宽度
		DisplayMetrics outMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		density = outMetrics.density;
		ViewGroup.LayoutParams params = mGridView.getLayoutParams();
		// With density 2 an item is 232 px and a gap 8 px, so the grid is 6*232+5*8 = 1432 px
		// wide, wider than most screens, and the HorizontalScrollView scrolls it.
		int itemWidth = (int) (116*density);
		int SpacingWidth = (int) (4*density);
		params.width = pictureSize*itemWidth+(pictureSize-1)*SpacingWidth;
		mGridView.setStretchMode(GridView.NO_STRETCH);
		// Column count equals pictureSize, the same page size sent in the special-topic request,
		// so every returned item lands in the single row.
		mGridView.setNumColumns(pictureSize);
		mGridView.setHorizontalSpacing(SpacingWidth);
		mGridView.setColumnWidth(itemWidth);
		mGridView.setLayoutParams(params);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes PicData directly; the grid has no header, so grid position and list
				// index match.
				Map<String,Object> tempMap = PicData.get(position);
				// The topic's id, image and name are passed on as extras for the detail screen.
				int subjectId = Integer.parseInt(tempMap.get("id").toString());
				String imageUrl = tempMap.get("imageUrl").toString();
				String nameString = tempMap.get("name").toString();
				Intent intent = new Intent(context,JinXiangJiangActivity.class);
				intent.putExtra("id", subjectId);
				intent.putExtra("imageUrl",imageUrl );
				intent.putExtra("pageName", nameString);
				startActivity(intent);
			}
		});
		layout.addView(view);
		return layout;
	}
	
	
	/**
	 * Rebuilds the grid adapter from PicData on each call; only the "imagePath" value of each
	 * entry is bound.
	 */
	public void AddPic(){
		SimpleAdapter sAdapter = new SimpleAdapter(context, PicData, R.layout.temp_extract_special, new String[]{"imagePath"}, new int[]{R.id.extract_imageview_picture});
		sAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {			
			@Override
			public boolean setViewValue(View v, Object obj, String objString) {
				if(v instanceof ImageView&&v.getId() == R.id.extract_imageview_picture){
					new HttpUtils().repeatBindImage(objString, (ImageView)v, true, 8);
					// Returning true stops SimpleAdapter's default binding, which would otherwise
					// try to treat the URL as an image resource.
					return true;
				}
				return false;
			}
		});
		mGridView.setAdapter(sAdapter);
	}
	// ///////////////////////Gallery////////////////////

	private View buildHeader() {
		
		// The gallery fills a FrameLayout so showIndicator can lay the dot row over it.
		gallery = new GuideGallery_New(context);
		gallery.setAdapter(new ImageAdapter(context));
		imageLayout = new FrameLayout(context);
		imgViewLayout = new LinearLayout(context);
		// Both layouts were just created, so these removals find nothing; showIndicator repeats them
		// where they take effect.
		imageLayout.removeView(imgViewLayout);
		imgViewLayout.removeAllViews();
		imageLayout.addView(gallery);
		
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reports only while emptyPosterCount is exactly 2, i.e. after exactly one empty poster
				// response since the class was loaded.
				if(emptyPosterCount==2){
					Toast.makeText(context, "数据库异常"+emptyPosterCount, Toast.LENGTH_LONG).show();
				}
			}
		});
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Each selection rebuilds the whole dot row rather than toggling one dot.
				showIndicator(position);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		return imageLayout;
	}
	
	@SuppressLint("NewApi")
	public void showIndicator(int position){
		// Removing before re-adding keeps exactly one dot row in the frame.
		imageLayout.removeView(imgViewLayout);
		imgViewLayout.removeAllViews();
		for (int i = 0; i < imageStrings.length; i++) {
			ImageView imgView = new ImageView(context);
			imgView.setBackgroundResource(R.drawable.pagecontroller_tab_off);
			// The gallery position is unbounded, so it is folded into the three slots: position 7
			// gives 7 % 3 = 1, the second dot.
			if (i == position % imageStrings.length) {
				imgView.setBackgroundResource(R.drawable.pagecontroller_tab_on);

			}
			imgViewLayout.addView(imgView);

		}

		// Same height as a poster, so bottom gravity puts the dots on the poster's lower edge.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,width*343/900);
		imgViewLayout.setLayoutParams(params);
		imgViewLayout.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
		imageLayout.addView(imgViewLayout);
	}
	
	/**
	 * 主页面回来时,把列表中该应用的行改为新状态
	 */
	public void changeState(String packageName, String state) {
		// The adapter is null until the first page or the cached list has been bound.
		if (listViewAdapter != null) {
			listViewAdapter.getListViewAdapter().changeState(packageName, state);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Until the first page has come there is no row to relabel.
		if (listViewAdapter == null) {
			return;
		}
		// Relabelling runs only while the pager is on page 0.
		ViewPager viewPager = (ViewPager)getActivity().findViewById(R.id.viewpager_row_line);
		if(ListViewAdapter.chosePackageName != null){
			int position = ListViewAdapter.buttonInstallPosition;
			// The recorded row must still exist, hold the chosen package and now be installed;
			// otherwise the stored name is left for a later resume.
			if(viewPager.getCurrentItem()==0 && position < dataList.size() && dataList.get(position).containsValue(ListViewAdapter.chosePackageName) && DownLoadManager.isInstall(context, ListViewAdapter.chosePackageName)){
				ListView listView =(listViewAdapter.getListViewAdapter()).listView;
				int firstPosition = listView.getFirstVisiblePosition();
				// Child index is list position minus the first visible one, with +1 for the
				// header: row 5 with first visible 3 is child 3.
				View view = listView.getChildAt(ListViewAdapter.buttonInstallPosition - firstPosition + 1);
				// When the row has scrolled out of view nothing changes and chosePackageName stays
				// set, so a later resume tries again.
				if(view != null){
					Button button = (Button) view.findViewById(R.id.temp_button_install);
					button.setText("打开");
					(listViewAdapter.getListViewAdapter()).downloadingItem.put(ListViewAdapter.buttonInstallPosition, 4);
					DownLoadManager.saveInstallInfo(context,ListViewAdapter.chosePackageName , dataList.get(ListViewAdapter.buttonInstallPosition));
					ListViewAdapter.chosePackageName = null;
				}
			}
		}
		// The two blocks below scan only the visible rows for the package named by the receiver
		// and fix its button from the saved info.state map.
		if(viewPager.getCurrentItem()==0){
			if(AppInstallReceiver.isUninstall){
				ListView listView = (listViewAdapter.getListViewAdapter()).listView;
				int firstPosition = listView.getFirstVisiblePosition();
				int lastPosition = listView.getLastVisiblePosition();
				// i indexes dataList: row i is list position i + 1 (the header comes first), so
				// the visible rows are first - 1 to last - 1, the footer aside.
				for(int i = Math.max(firstPosition - 1, 0) ;i < Math.min(lastPosition, dataList.size());i++){
					if(dataList.get(i).get("packageName").equals(AppInstallReceiver.uninstallPackageName)){
		    			// Same +1 header offset as above.
		    			Button button = (Button) listView.getChildAt(i - firstPosition + 1).findViewById(R.id.temp_button_install);
		    			Map<String,Object> map2 = (Map<String,Object>) DownLoadManager.getData(context, DownLoadManager.getEduAppStorePath()+"/info.state");
		    			if(map2 == null || map2.get(AppInstallReceiver.uninstallPackageName) == null){
		    				button.setText("下载");
							break;
		    			}else if(map2.get(AppInstallReceiver.uninstallPackageName).equals("false")){
		    				button.setText("安装");
		    				
		    				break;
		    			}
		    		}
				}
	    	}
			if(AppInstallReceiver.isInstall){
				ListView listView = (listViewAdapter.getListViewAdapter()).listView;
				int firstPosition = listView.getFirstVisiblePosition();
				int lastPosition = listView.getLastVisiblePosition();
				// Same visible-row range and header offset as the uninstall scan above.
				for(int i = Math.max(firstPosition - 1, 0) ;i < Math.min(lastPosition, dataList.size());i++){
		    		if(dataList.get(i).get("packageName").equals(AppInstallReceiver.installPackageName)){
		    			Button button = (Button) listView.getChildAt(i - firstPosition + 1).findViewById(R.id.temp_button_install);
		    			Map<String,Object> map2 = (Map<String,Object>) DownLoadManager.getData(context, DownLoadManager.getEduAppStorePath()+"/info.state");
		    			if(map2 == null || map2.get(AppInstallReceiver.installPackageName) == null){
		    				button.setText("下载");
							break;
		    			}else{
		    				String infoState = (String) map2.get(AppInstallReceiver.installPackageName);
		    				// "true" means installed and "false" downloaded but not installed; any
		    				// other value leaves the label as it is.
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
	
	/**
	 * Reports Integer.MAX_VALUE items so the gallery can scroll on without end, folding each
	 * position onto the three poster slots.
	 */
	class ImageAdapter extends BaseAdapter {
		private Context context;

		public ImageAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ImageView iv = new ImageView(context);

			// A literal "null" string from the JSON is treated like a missing slot and shows the
			// placeholder.
			if (imageStrings[position % imageStrings.length]==null||imageStrings[position % imageStrings.length].equals("null")) {
				iv.setImageResource(R.drawable.edu_app_store_home_page_ads);
			} 
			else {
				new ImageCache().requestImageView(context, iv,R.drawable.edu_app_store_home_page_ads,
						imageStrings[position % imageStrings.length], null);
			}
			iv.setAdjustViewBounds(false);
			// This is the gallery's own params object, so the poster size is also written back
			// onto the gallery before being copied for the item.
			ViewGroup.LayoutParams params = gallery.getLayoutParams();

			params.height = width * 343 / 900;
			params.width = width;

			iv.setLayoutParams(new Gallery.LayoutParams(params));

			return iv;

		}

	}

}
