/*
 * Splash screen that shows the installed version name and, after 1.5 seconds, opens
 * RecommendActivity on the first launch and ViewPageActivity on every later one. The first-launch
 * flag is "firststart" in the private "phone" preferences, and it defaults to true.
 */
package com.zentaria.foxappstore;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class StartActivity extends Activity {
	private String versionName;
	private TextView start_textview_versionname;
	
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		 
        // 获取软件版本号，对应AndroidManifest.xml下android:versionName 
        try { 
            PackageManager pm = getPackageManager(); 
            PackageInfo pinfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS); 
            versionName = pinfo.versionName; 
        } catch (Exception e) { 
   
        }

		start_textview_versionname = (TextView) findViewById(R.id.start_textview_versionname);
		start_textview_versionname.setText("V"+versionName);
		
		preferences = getSharedPreferences("phone", MODE_PRIVATE);
		if(preferences.getBoolean("firststart", true)){
			// commit writes synchronously before the timer is scheduled, so RecommendActivity is
			// chosen only once, even if the app exits before it opens.
			editor = preferences.edit();
			editor.putBoolean("firststart", false);
			editor.commit();
			
			final Timer timer = new Timer();
			final Intent intent = new Intent(this, RecommendActivity.class);
			TimerTask task = new TimerTask(){
				@Override
				public void run() {
					// Runs on the Timer's own thread; the task is scheduled once, so cancel after
					// it ends that thread.
					startActivity(intent);
					finish();
					timer.cancel();// 结束Timer的线程
				}
			};
			timer.schedule(task, 1500);
		}else{
			final Timer timer = new Timer();
			final Intent intent = new Intent(this, ViewPageActivity.class);
			TimerTask task = new TimerTask(){
				@Override
				public void run() {
					startActivity(intent);
					finish();
					timer.cancel();// 结束Timer的线程
				}
			};
			timer.schedule(task, 1500);
		}


	}
}
