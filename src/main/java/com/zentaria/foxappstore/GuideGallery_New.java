package com.zentaria.foxappstore;

import android.content.Context;
import android.widget.Gallery;

/**
 * 精品页顶部的海报画廊
 */
@SuppressWarnings("deprecation")
public class GuideGallery_New extends Gallery {

	public GuideGallery_New(Context context) {
		super(context);
	}
}
