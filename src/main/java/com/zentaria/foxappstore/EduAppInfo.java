/*
 * Activity that shows an about screen: an info text from the string resources and this app's own
 * version name, read from PackageManager. The return image finishes the activity. On creation it
 * registers itself with AppManager.
 */
package com.zentaria.foxappstore;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasavel.CommonUtils.AppManager;

public class EduAppInfo   extends Activity implements OnClickListener {
    
    private ImageView imageViewReturn;
    private TextView textViewInfo;
    private TextView textViewVersionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.eduappinfo);
        
        AppManager.getInstance().addActivity(this);
        
        imageViewReturn = (ImageView) findViewById(R.id.imageview_eduappinfo_return);
        imageViewReturn.setOnClickListener(this);
        
        textViewInfo = (TextView) findViewById(R.id.text_eduappinfo_content);
        textViewVersionName = (TextView) findViewById(R.id.text_eduappinfo_version);
        String eduInfo = this.getString(R.string.edu_info);
        // Two U+3000 ideographic spaces indent the first line of the text, as in a Chinese
        // paragraph.
        textViewInfo.setText("\u3000\u3000" + eduInfo);
        String versionName = getVersionName(this,  getPackageName());
        textViewVersionName.setText(versionName);
    }

    @Override
    public void onClick(View v) {
        // Only the return image is wired to this listener, so other clicks do nothing.
        if(v.getId() == imageViewReturn.getId())
        {
            this.finish();
        }
    }
    
    private String getVersionName(Context context, String packageName) {
        // "1.0" is returned only when the lookup throws. If the manifest declares no version name,
        // info.versionName is null and that null is returned.
        String versionName = "1.0";
        try {
          PackageManager manager = context.getPackageManager();
          PackageInfo info = manager.getPackageInfo(packageName, 0);
          versionName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
      return versionName;
   }
}
