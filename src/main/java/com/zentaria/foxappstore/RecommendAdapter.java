/*
 * Subclass of MyAdapter that adds nothing, paging through the given list of views.
 */
package com.zentaria.foxappstore;

import android.view.View;

import com.zentaria.foxappstoreHelper.MyAdapter;

import java.util.List;

/**
 * 首次启动介绍页的适配器(页面列表的ViewPager适配器)
 */
public class RecommendAdapter extends MyAdapter {

	public RecommendAdapter(List<View> list) {
		super(list);
	}
}
