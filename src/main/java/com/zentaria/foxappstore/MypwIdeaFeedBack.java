/*
 * Collects a free-text suggestion and posts it with the device model and the app's version code,
 * then thanks the user. onClick does one of three things: it finishes the screen, shows a
 * one-button dialog when the field is empty, or builds the request map and hands it to HttpUtils
 * together with handler and FEEDBACK_MESSAGE. handler replaces the show text when a message with
 * that code comes back. getAppVersionCode supplies the code value and getHandSetInfo supplies the
 * userName value.
 */
package com.zentaria.foxappstore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasavel.CommonUtils.AppManager;
import com.brasavel.HttpUtils.HttpUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

@SuppressLint({ "NewApi", "HandlerLeak" })
public class MypwIdeaFeedBack extends Activity implements View.OnClickListener{

	
	private TextView show;
	private EditText input;
	private ImageButton returnButton;
	private ImageButton sendButton;
	private int code;
	// What code passed to httpPostContent and checked in handleMessage; both must use the same
	// value for the thank-you text to appear.
	private int FEEDBACK_MESSAGE=0;
	private final int WHAT_FOR_DISABLE_CONNECTION=520;
	private final int WHAT_FOR_SERVER_ERROR=500;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tmp_edu_pager_main_ideafeedback);
		AppManager.getInstance().addActivity(this);
		
		show = (TextView) findViewById(R.id.ideafeedback_show);
		input = (EditText) findViewById(R.id.ideafeedback_input);
		
		returnButton=(ImageButton) findViewById(R.id.ideafeedback_return);
		returnButton.setOnClickListener(this);
		sendButton=(ImageButton) findViewById(R.id.ideafeedback_send);
		sendButton.setOnClickListener(this);
	}
	
	// Created with the activity on the main thread, so handleMessage runs there and may touch
	// show; codes other than FEEDBACK_MESSAGE are ignored.
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == FEEDBACK_MESSAGE){
				show.setText("谢谢你的宝贵意见！");
			}
			
		}
	};
	
	// Pads a clock field to two digits: 7 gives "07", 12 gives "12".
	private String formatTime(int t) {
		if (t >= 10) {
			return t + "";
		}
		return "0" + t;
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==returnButton.getId()){
			// finish() only schedules closing, so execution still falls through to the send check
			// below.
			this.finish();
		}
		
		if(v.getId()==sendButton.getId()){
			String info = input.getText().toString();
			// Only an exactly empty string opens the dialog; text made only of spaces is posted as
			// feedback.
			if(info.equals("")){
				
				LinearLayout dialogLayout;  
				AlertDialog feedbackDialog;
				
		    	LayoutInflater inflater = LayoutInflater.from(this);  
		    	dialogLayout = (LinearLayout) inflater.inflate(R.layout.feedback_dialog, null);  
		    	feedbackDialog = new AlertDialog.Builder(this)
		            		 .create();
		    	// The window content is replaced only after show(), so the custom layout takes the
		    	// place of the dialog's own one; the title, text and button are then looked up
		    	// inside it.
		    	feedbackDialog.show();
		    	Window window=  feedbackDialog.getWindow();
		    	window.setContentView(dialogLayout);
		    	//设置对话框标题
		    	TextView textViewtitle=(TextView) dialogLayout.findViewById(R.id.text_userset_netcheck_title);
		    	textViewtitle.setText("提示");
		    	//设置对话框内容
		    	TextView textViewinfo=(TextView) dialogLayout.findViewById(R.id.text_userset_netcheck_info);
		    	textViewinfo.setText("请填写反馈信息！");
		    	// Looked up through the dialog rather than dialogLayout; it resolves because
		    	// dialogLayout is now the window's content.
		    	Button buttonSure = (Button) feedbackDialog.findViewById(R.id.button_network_netcheck_sure);
                buttonSure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	feedbackDialog.dismiss();
                    } 
                });
			}else{
				// The query keys here carry no values; the posted map supplies code, userName and
				// userComment.
				String ideaUrl=getString(R.string.web_root)+getString(R.string.InterfaceForAndr_SuggestionInterface)+"?code=&userName=&userComment=";
				Calendar mCal = Calendar.getInstance();
		        
		        // Calendar.MONTH is zero-based, hence the +1: January is month 0 and prints as
		        // "01". The resulting string is only printed, not sent.
		        String time=mCal.get(Calendar.YEAR)+"-"+formatTime(mCal.get(Calendar.MONTH)+1)+"-"
					        +formatTime(mCal.get(Calendar.DAY_OF_MONTH))+" "+formatTime(mCal.get(Calendar.HOUR_OF_DAY))+
					        ":"+formatTime(mCal.get(Calendar.MINUTE))+":"+formatTime(mCal.get(Calendar.SECOND));
		        
		        System.out.println(time);
				getHandSetInfo();
				// 0 when the package lookup fails.
				int eduCode = getAppVersionCode(getApplicationContext());
				
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("userName", getHandSetInfo());
				map.put("userComment", info);
				map.put("code", eduCode);
				System.out.println(map);
				// The reply arrives as a message to handler; only FEEDBACK_MESSAGE produces
				// visible text.
				new HttpUtils().httpPostContent(this, ideaUrl, map, handler, FEEDBACK_MESSAGE, true);
			
				// Cleared before handleMessage can run, since both run on the main thread and
				// onClick must return first.
				input.setText("");
			}
		}
		
	}
	
	// Reads the versionCode of this app's own package; on NameNotFoundException the stack trace is
	// printed and 0 is returned.
	private int getAppVersionCode(Context context) {
        int code = 0;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            code = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }
	
	// Builds the userName value from a fixed label and Build.MODEL.
	private String getHandSetInfo() {
        String handSetInfo = "型号:" + Build.MODEL;
        System.out.println(handSetInfo);
        
        return handSetInfo;
    }

}
