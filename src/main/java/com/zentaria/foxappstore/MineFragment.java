/*
 * Inflates the "mine" screen and opens the settings, download or installed-software screen when
 * the matching row is tapped.
 */
package com.zentaria.foxappstore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class MineFragment extends Fragment implements View.OnClickListener {
	private View view;
	private Context context;
	private LinearLayout linearLayoutUserSet;
	private LinearLayout layoutDowload;
	private LinearLayout layoutSoftware;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.mine, container, false);
		// The host activity, taken once the view exists; the click intents are built from it.
		context = this.getActivity();
		// Runs after inflation because it looks the rows up in view.
		view();
		return view;
	}

	private void view() {
		layoutDowload = (LinearLayout) view.findViewById(R.id.layout_dowload);
		layoutDowload.setOnClickListener(this);
		layoutSoftware = (LinearLayout) view.findViewById(R.id.layout_software);
		layoutSoftware.setOnClickListener(this);
		linearLayoutUserSet = (LinearLayout) view.findViewById(R.id.layout_set);
		linearLayoutUserSet.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == linearLayoutUserSet.getId()) {
			Intent intent = new Intent(context,UserSetActivity.class);
			startActivity(intent);
		}
		if (v.getId() == layoutDowload.getId()) {
			Intent intent = new Intent(context,DowloadActivtiy.class);
			startActivity(intent);
		}
		if (v.getId() == layoutSoftware.getId()) {
			Intent intent = new Intent(context,MineSoftActivity.class);
			startActivity(intent);
		}
	}

}
