package com.zentaria.foxappstore;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 软件详情页的截图画廊
 */
@SuppressWarnings("deprecation")
public class GuideGallery extends Gallery {

	public GuideGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
