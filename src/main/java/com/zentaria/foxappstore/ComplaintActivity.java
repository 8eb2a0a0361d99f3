/*
 * Lets the user report an app whose id and name come in the launching intent, by ticking any of
 * three reasons and writing details. On submit, onClick turns the three boxes into the strings
 * true or false, requires the details text, POSTs the report, and schedules FinishTask to close
 * the screen one second later. uiHandler shows a thank-you toast when it receives
 * FEEDBACK_MESSAGE, the code passed with the request.
 */
package com.zentaria.foxappstore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.brasavel.CommonUtils.AppManager;
import com.brasavel.HttpUtils.HttpUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ComplaintActivity extends Activity implements View.OnClickListener
{
	private ImageButton backImageButton;
	private TextView appNameTextView;
	private Button submitButton;
	private CheckBox cBoxCopy;
	private CheckBox cBoxPay;
	private CheckBox cBoxSex;
	private EditText otherEditText;
	private int id;
	private String appName;

	private String copyString;
	private String payString;
	private String sexString;
	private String editString;
	private String urlString;
	/**
	 * Being 0, any message with what 0 on uiHandler shows the thank-you toast.
	 */
	private int FEEDBACK_MESSAGE = 0;
	public Timer timer;
	@SuppressLint("HandlerLeak")
	private Handler uiHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == FEEDBACK_MESSAGE)
			{
				Toast.makeText(ComplaintActivity.this, "提交成功！感谢您的反馈，我们将核实后作出处理！", Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	public void onCreate(Bundle instance)
	{
		super.onCreate(instance);
		AppManager.getInstance().addActivity(this);
		this.setContentView(R.layout.page_jubao);
		// Keeps the keyboard hidden when the screen opens and resizes the layout when it appears,
		// so the layout shrinks rather than being covered.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
		        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		Bundle data = getIntent().getExtras();
		// The id extra must be an Integer; the cast and unboxing assume the caller put it as an
		// int.
		id = ((Integer) data.get("id")).intValue();
		appName = data.getString("appName");
		appNameTextView = (TextView) findViewById(R.id.appname_jubao);
		appNameTextView.setText(appName);
		backImageButton = (ImageButton) findViewById(R.id.back_jubao_imagebutton);
		backImageButton.setOnClickListener(this);
		cBoxCopy = (CheckBox) findViewById(R.id.checkBox_qingfanbanquan);
		cBoxPay = (CheckBox) findViewById(R.id.checkBox_eyikoufei);
		cBoxSex = (CheckBox) findViewById(R.id.checkBox_seqing);
		submitButton = (Button) findViewById(R.id.up_button);
		submitButton.setOnClickListener(this);
		otherEditText = (EditText) findViewById(R.id.other_edittext);
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == backImageButton.getId())
		{
			finish();
		}
		if (v.getId() == submitButton.getId())
		{
			// The app id travels both in this query string and as the id field of the posted map.
			urlString = new StringBuilder(getString(R.string.web_root)).append(getString(R.string.InterfaceForAndr_HandleComplaint)).append("?id=")
			        .append(id).toString();
			if (cBoxCopy.isChecked())
			{
				copyString = "true";
			}
			else
			{
				copyString = "false";
			}
			if (cBoxPay.isChecked())
			{
				payString = "true";
			}
			else
			{
				payString = "false";
			}
			if (cBoxSex.isChecked())
			{
				sexString = "true";
			}
			else
			{
				sexString = "false";
			}
			editString = otherEditText.getText().toString();
			// The == comparisons hold because each flag was just set to one of the literals above,
			// which are the same interned String objects. Together the branches require details:
			// with empty text, either nothing is ticked or some box is, and both paths only show a
			// toast. Text alone is enough to submit.
			if (editString.length() == 0 && sexString == "false" && payString == "false" && copyString == "false")
			{
				Toast.makeText(this, "举报内容不能为空！", Toast.LENGTH_SHORT).show();
			}
			else if (sexString == "true" && editString.length() == 0)
			{
				Toast.makeText(this, "请您描述你所举报的具体内容，并在详情框内留下您的联系方式，便于及时联系您！", Toast.LENGTH_SHORT).show();
			}
			else if (payString == "true" && editString.length() == 0)
			{
				Toast.makeText(this, "请您描述你所举报的具体内容，并在详情框内留下您的联系方式，便于及时联系您！", Toast.LENGTH_SHORT).show();
			}
			else if (copyString == "true" && editString.length() == 0)
			{
				Toast.makeText(this, "请您描述你所举报的具体内容，并在详情框内留下您的联系方式，便于及时联系您！", Toast.LENGTH_SHORT).show();
			}
			else
			{
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("id", id);
				map.put("details", editString);
				map.put("ct_PornographicOrViolence", sexString);
				map.put("ct_Viciousness", payString);
				map.put("ct_RightCopyright", copyString);
				new HttpUtils().httpPostContent(this, urlString, map, uiHandler, FEEDBACK_MESSAGE, true);
				// The timer closes the screen one second after the request is sent, whether or not
				// a reply has come back.
				timer = new Timer();
				timer.schedule(new FinishTask(), 1000);

			}
		}

	}

	/**
	 * Runs on the Timer's own thread; cancel after finish stops that thread once this single task
	 * is done.
	 */
	class FinishTask extends TimerTask
	{
		@Override
		public void run()
		{
			finish();
			timer.cancel();
		}

	}

}
