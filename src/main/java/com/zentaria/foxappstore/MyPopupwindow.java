/*
 * Builds a drop-down menu with four entries (about, feedback, settings and upgrade) and shows it
 * below a frame in ViewPageActivity. Each call to show inflates a new PopupWindow and opens it at
 * once. It also rebinds the menu button so later taps toggle that same window. Each entry starts
 * its activity and then dismisses the popup.
 */
package com.zentaria.foxappstore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

@SuppressLint("NewApi")
public class MyPopupwindow {
	private LinearLayout aboutMe;
	private LinearLayout ideaFeedback;
	private LinearLayout systemSet;
	private LinearLayout systemUpgrade;
	public void show(Context context){
		View view = LayoutInflater.from(context).inflate(
				R.layout.tmp_edu_pager_main_template, null);
		// Built non-focusable; setFocusable below changes that before the window is first shown.
		final PopupWindow popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT,false);		
		// context must be a ViewPageActivity; any other Context makes this cast throw.
		ImageButton imageButton = (ImageButton)((ViewPageActivity)context).findViewById(R.id.btn_menu_popwindow_main);
		
		final View anchorView = ((ViewPageActivity)context).findViewById(R.id.popupwindow_layout_frame);
		 // Used as the horizontal offset from anchorView in both showAsDropDown calls below.
		 final int x = getScreenWidth(context);
		
		
		aboutMe  = (LinearLayout) view.findViewById(R.id.edu_main_layout_popupwindow_about_me);
		// The id test in each of these listeners always passes, since every listener is attached
		// to the one view it checks.
		aboutMe.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				if (v.getId() == aboutMe.getId()) {					
					Intent intent = new Intent();				
					intent.setClass(v.getContext(), EduAppInfo.class);
					v.getContext().startActivity(intent);
					popupWindow.dismiss();
				}				
			}
		});
		ideaFeedback = (LinearLayout) view.findViewById(R.id.edu_main_layout_popupwindow_idea_feedback);
		ideaFeedback.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				if (v.getId() == ideaFeedback.getId()) {					
					Intent intent = new Intent();				
					intent.setClass(v.getContext(), MypwIdeaFeedBack.class);
					v.getContext().startActivity(intent);
					popupWindow.dismiss();
				}				
			}
		});
		systemSet = (LinearLayout) view.findViewById(R.id.edu_main_layout_popupwindow_system_set);
		systemSet.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				if (v.getId() == systemSet.getId()) {					
					Intent intent = new Intent();				
					intent.setClass(v.getContext(), UserSetActivity.class);
					v.getContext().startActivity(intent);
					popupWindow.dismiss();
				}				
			}
		});
		systemUpgrade= (LinearLayout) view.findViewById(R.id.edu_main_layout_popupwindow_system_upgrade);
		systemUpgrade.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				if (v.getId() == systemUpgrade.getId()) {					
					Intent intent = new Intent();				
					intent.setClass(v.getContext(), SoftUpdataManger.class);
					v.getContext().startActivity(intent);
					popupWindow.dismiss();
				}				
			}
		});
		
        // A background together with outside touch and focus lets a touch outside the window, or
        // the back key, dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		
		// Replaces any listener set on the button by an earlier call to show, so only the newest
		// window is toggled.
		imageButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(popupWindow.isShowing()){
					popupWindow.dismiss();
				}else{
					popupWindow.showAsDropDown(anchorView ,x,4);
				}	
			}
		});
		
		// The menu opens immediately, without waiting for a button tap.
		popupWindow.showAsDropDown(anchorView ,x,4);
	}
	


	
	 /**
     * 获取屏幕的宽度
     * 
     * @param context
     * @return 屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        // 获取窗口管理实例
        WindowManager manager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // 获取屏幕信息
        Display display = manager.getDefaultDisplay();
        // Width of the default display in pixels.
        return display.getWidth();
    }
  
}
