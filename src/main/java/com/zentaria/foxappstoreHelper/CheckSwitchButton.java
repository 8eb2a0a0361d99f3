/*
 * CheckBox subclass with only the XML constructor, so it behaves as a plain CheckBox inflated from
 * layouts.
 */
package com.zentaria.foxappstoreHelper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * 设置页的开关按钮
 */
public class CheckSwitchButton extends CheckBox {

	public CheckSwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
