/*
 * Converts dip to pixels with the screen density, rounding to the nearest pixel: 3 dip at density
 * 1.5 gives 4.5 + 0.5 = 5.
 */
package com.brasavel.CommonUtils;

import android.content.Context;

public class Dip2Px {

	/**
	 * dip转换为px
	 */
	public static int dip2px(Context context, int dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
}
