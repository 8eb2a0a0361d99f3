/*
 * onCreateView builds the views and sends the first GET, and HttpUtils answers through handler
 * with what set to Classfity_SUCC on success or 500/520 on failure. Successful JSON is saved with
 * ListViewTempData and then read back from there to fill the ExpandableListView, so what is shown
 * always comes from the saved copy. The refresh button repeats the same request using the URL kept
 * in urlString.
 */
package com.zentaria.foxappstore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.ant.liao.GifView;
import com.zentaria.foxappstoreHelper.ListViewTempData;
import com.zentaria.foxappstoreclassify.ClassfityDataTemp;
import com.brasavel.HttpUtils.HttpUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Category page: the grades (gridName) with their sub-categories (childName) and app counts. A
 * sub-category opens AppClassfityActivtiy. The last answer is kept (ListViewTempData) so it can be
 * shown when a request fails.
 */
public class ClassfityFragment extends Fragment implements View.OnClickListener {

	private View view;
	private Context context;
	private LinearLayout layoutProgress;
	private View layoutRefush;
	private ExpandableListView expandableListView;
	private String urlString;

	/**
	 * The what code passed to HttpUtils and matched in handleMessage to recognise a successful
	 * answer.
	 */
	private static final int Classfity_SUCC = 23;
	/**
	 * The key under which ListViewTempData keeps the last good answer.
	 */
	private static final String TEMP_KEY = "ClassfityTempData";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.classfity_app, container, false);
		// context must be set before view() sends the request, because the handler uses it when
		// the answer arrives.
		context = getActivity();
		view();
		return view;
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Classfity_SUCC) {
				try {
					String jsonString = new String(((HttpUtils) msg.obj).getData());
					// Only an answer whose hasValue is "true", in any letter case, is saved and
					// shown; anything else is ignored and leaves the progress view as it was.
					if (new JSONObject(jsonString).getString("hasValue").toLowerCase().equals("true")) {
						ListViewTempData.saveLastData(context, TEMP_KEY, jsonString);
						// Binding reads back the data just saved, so a fresh answer and the
						// fallback go through the same parsing.
						bindData(ListViewTempData.getExpandListViewTempData(context, TEMP_KEY));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// 500: server error, 520: no connection
			if (msg.what == 500 || msg.what == 520) {
				layoutRefush.setVisibility(View.VISIBLE);
				// The cached copy is used only when nothing is bound yet, so a failed refresh
				// keeps the list already on screen.
				if (expandableListView.getExpandableListAdapter() == null) {
					Map<String, Object> map = ListViewTempData.getExpandListViewTempData(context, TEMP_KEY);
					if (map != null) {
						bindData(map);
					}
				}
			}
		}
	};

	@SuppressWarnings("unchecked")
	private void bindData(Map<String, Object> map) {
		// The saved data must hold groupData, one map per grade, and childData, one list of child
		// maps per grade in the same order, since clicks index both with groupPosition.
		final List<Map<String, Object>> groupData = (List<Map<String, Object>>) map.get("groupData");
		final List<List<Map<String, Object>>> childData = (List<List<Map<String, Object>>>) map.get("childData");
		layoutProgress.setVisibility(View.GONE);
		expandableListView.setVisibility(View.VISIBLE);
		new ClassfityDataTemp(groupData, childData).bindData(context, expandableListView);
		// The listener reads the lists captured here, so a later bindData replaces the adapter and
		// the listener together.
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				Map<String, Object> group = groupData.get(groupPosition);
				Map<String, Object> child = childData.get(groupPosition).get(childPosition);
				Intent intent = new Intent(context, AppClassfityActivtiy.class);
				// All four extras are cast to String; a value of another type here throws
				// ClassCastException.
				intent.putExtra("gridName", (String) group.get("gridName"));
				intent.putExtra("gridId", (String) group.get("gridId"));
				intent.putExtra("childName", (String) child.get("childName"));
				intent.putExtra("childId", (String) child.get("childId"));
				startActivity(intent);
				return true;
			}
		});
	}

	private void view() {
		GifView gifView = (GifView) view.findViewById(R.id.Classify_gif);
		gifView.setGifImage(R.drawable.loadgif);
		gifView.setGifImageType(GifView.GifImageType.COVER);

		layoutProgress = (LinearLayout) view.findViewById(R.id.pageview_layout_progressbar_classfity);
		expandableListView = (ExpandableListView) view.findViewById(R.id.classfity_expandablelistview_appstore);
		layoutRefush = view.findViewById(R.id.pageview_expandlayout_refush);
		Button buttonRefush = (Button) view.findViewById(R.id.button_expandlistview_refush);
		buttonRefush.setOnClickListener(this);

		// The URL is kept so the refresh button can repeat the same request.
		urlString = getString(R.string.web_root) + getString(R.string.appstore_classfity);
		new HttpUtils().httpGetContent(context, urlString, handler, Classfity_SUCC, false);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_expandlistview_refush) {
			// The refresh panel is hidden before retrying; a new failure shows it again through
			// handleMessage.
			layoutRefush.setVisibility(View.GONE);
			new HttpUtils().httpGetContent(context, urlString, handler, Classfity_SUCC, false);
		}
	}
}
