/*
 * Collects a user's rating and comment for one app and posts them to the server. A summary rating
 * bar sits above six detail bars that the toggle shows or hides. onRatingChanged keeps the summary
 * equal to the mean of the six, and onCheckedChanged seeds the six from the summary and locks it.
 * onClick validates the input, fills parms and posts it, and isTouched blocks a second submit
 * until the handler reports a failure. On success the handler returns parms to the caller and
 * closes the screen.
 */
package com.zentaria.foxappstore.softdetail;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zentaria.foxappstore.R;
import com.zentaria.foxappstoreHelper.SendMapByIntent;
import com.brasavel.HttpUtils.HttpUtils;
import com.brasavel.jsonHelper.JsonHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SoftdetailWrite extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener,RatingBar.OnRatingBarChangeListener {
	/** 发送评分的ID */
	private final static int HANDLER_WHAT_FOR_POST_MESSAGE_SENDSCORE = 0;
	private ImageButton backbtn;
	private TextView nameTxt;
	/**请求评分的路径*/
	private String path=null;
	/**防止连续评分的标记位*/
	private boolean isTouched=false;
	/** 传得id和名称 */
	private int id;
	private String name;
	/** 确定按钮 */
	private ImageButton submitbtn;
	/** 用户评论内容 */
	private EditText writeScore;
	/** 提交评分的参数 */
	private Map<String, Object> parms = new HashMap<String, Object>();
	/** 显示或隐藏6维评分的开关 */
	private ToggleButton tradar;
	/** 便于隐藏和显示的布局 */
	private LinearLayout tlinLayout;
	/** 6维评分 */
	private RatingBar writeSummary;
	/**
	 * Each detail bar has this activity as its change listener, so moving any of them rewrites
	 * writeSummary.
	 */
	private RatingBar writeJoy;
	private RatingBar writeUseful;
	private RatingBar writeContent;
	private RatingBar writeInnovate;
	private RatingBar writeExperience;
	private RatingBar writeInteraction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 得到ID 和 名称

		Bundle extras = getIntent().getExtras();
		// The extras must hold an Integer under "id". It is appended to path at submit time, so
		// for example id 42 posts to ...?id=42.
		id = (Integer) extras.get("id");
		name = extras.getString("name");
		setContentView(R.layout.softdetail_score_write);
		// path stops at "?id=" and is completed on each submit.
		path=getString(R.string.web_root)+getString(R.string.appStore_WriteScore)+"?id=";

		// 得到SoftName
		nameTxt = (TextView) findViewById(R.id.softdetail_score_wrtie_softname);
		nameTxt.setText("评论:" + name);

		// 得到返回btn
		backbtn = (ImageButton) findViewById(R.id.ibtn_return_main);
		backbtn.setOnClickListener(this);
		// 得到确定btn
		submitbtn = (ImageButton) findViewById(R.id.softdetail_score_write_ok);
		submitbtn.setOnClickListener(this);
		writeScore = (EditText) findViewById(R.id.softdetail_score_wrtie_txt);

		// tradar
		tradar = (ToggleButton) findViewById(R.id.softdetail_score_write_radar);
		tradar.setOnCheckedChangeListener(this);
		// linearlayout
		tlinLayout = (LinearLayout) findViewById(R.id.softdetail_score_write_linear);
		// ratingbar
		writeSummary = (RatingBar) findViewById(R.id.softdetail_score_write_summary);
		//给出分项评级之后,将联动总评级
		writeJoy = (RatingBar) findViewById(R.id.softdetail_score_write_joy);
		writeJoy.setOnRatingBarChangeListener(this);
		writeUseful = (RatingBar) findViewById(R.id.softdetail_score_write_useful);
		writeUseful.setOnRatingBarChangeListener(this);
		writeContent = (RatingBar) findViewById(R.id.softdetail_score_write_content);
		writeContent.setOnRatingBarChangeListener(this);
		writeInnovate = (RatingBar) findViewById(R.id.softdetail_score_write_innovate);
		writeInnovate.setOnRatingBarChangeListener(this);
		writeExperience = (RatingBar) findViewById(R.id.softdetail_score_write_experience);
		writeExperience.setOnRatingBarChangeListener(this);
		writeInteraction = (RatingBar) findViewById(R.id.softdetail_score_write_interaction);
		writeInteraction.setOnRatingBarChangeListener(this);
	}

	/**
	 * 处理提交评分之后的数据
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == HANDLER_WHAT_FOR_POST_MESSAGE_SENDSCORE) {
				try {
					byte[] data = ((HttpUtils) msg.obj).getData();
					String jsonString = new String(data);
					JSONObject jo = new JSONObject(jsonString);
					Map<String, Object> map = new HashMap<String, Object>();
					map = JsonHelper.jsonObjectToMap(jo, map);
					Map<String, Object> dataMap = (Map<String, Object>) map.get("data");
					// The reply's "data" map has "msg" equal to "true", in any case, on success.
					// The sent parameters then go back to the caller with result code 5. Any other
					// value, or a reply that is not JSON, clears isTouched so the user can submit again.
					if (dataMap.get("msg").toString().toLowerCase().equals("true")) {
						Toast.makeText(SoftdetailWrite.this,
								"提交评论成功，待系统确认数据后您的评论方可显示。",
								Toast.LENGTH_LONG).show();
						SendMapByIntent sMap = new SendMapByIntent();
				        sMap.map = (HashMap<String, Object>) parms;
				        // The launching intent is reused as the result and carries the
				        // SendMapByIntent wrapper, not the bare map, under "map".
				        setResult(5, getIntent().putExtra("map", sMap));
						finish();
					}else {
						isTouched=false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					isTouched=false;
				}
			}
		};
	};

	/**
	 * The checks run in order: a pending submit, then a zero summary, then, for a summary below 3,
	 * an empty comment. A failed check only shows a toast and leaves isTouched unchanged.
	 */
	public void onClick(View v) {
		// 返回
		if (v.getId() == R.id.ibtn_return_main) {
			this.finish();
		}
		// 评分确认
		if (v.getId() == R.id.softdetail_score_write_ok) {
			//已提交过
			if (isTouched) {
				Toast.makeText(SoftdetailWrite.this, "请勿重复提交",
						Toast.LENGTH_LONG).show();
			}else {
				//没有给分
				if (writeSummary.getRating()==(float)0.0) {
					Toast.makeText(SoftdetailWrite.this, "请给软件评分",
							Toast.LENGTH_LONG).show();				
				}else {					
					/**判断用户是否给了评论*/
					//是否给了差评
					if (writeSummary.getRating()<3) {
						//给了评论?
						if (writeScore.getText().toString().length()==0||writeScore.getText().toString()==null) {
							Toast.makeText(SoftdetailWrite.this, "请给差评的理由",
									Toast.LENGTH_LONG).show();
						}else {
							// Set before posting, so taps made while the request is in flight get
							// the duplicate warning.
							isTouched=true;
							//提交评分
							/**判断评分与总评是否一致*/
							float joyF=writeJoy.getRating();
							float useF=writeUseful.getRating();
							float conF=writeContent.getRating();
							float innF=writeInnovate.getRating();
							float expF=writeExperience.getRating();
							float intF=writeInteraction.getRating();
							// The mean of the six bars; for example, 5, 4, 4, 3, 5 and 3 give 24/6
							// = 4.0. The summary is compared with it by exact float equality.
							float sumF=(joyF+useF+conF+innF+expF+intF)/6;
							//如果不一致，则只发会summary评分
							if (writeSummary.getRating()!=sumF) {
								String urlString=path+this.id;
								parms.put("joy", writeSummary.getRating());
								parms.put("useful", writeSummary.getRating());
								parms.put("content", writeSummary.getRating());
								parms.put("innovate", writeSummary.getRating());
								parms.put("experience", writeSummary.getRating());
								parms.put("interactive", writeSummary.getRating());								
								parms.put("userComment", writeScore.getText());
								// userName carries the device model string.
								parms.put("userName", Build.MODEL);
								new HttpUtils().httpPostContent(this, urlString, parms, handler, HANDLER_WHAT_FOR_POST_MESSAGE_SENDSCORE, true);
							}else {
								String urlString=path+this.id;
								// Only this branch adds the app id to the body. parms is a field
								// reused across attempts, so keys put by an earlier attempt stay
								// in it.
								parms.put("id", this.id);
								parms.put("joy", writeJoy.getRating());
								parms.put("useful", writeUseful.getRating());
								parms.put("content", writeContent.getRating());
								parms.put("innovate", writeInnovate.getRating());
								parms.put("experience", writeExperience.getRating());
								parms.put("interactive", writeInteraction.getRating());								
								parms.put("userComment", writeScore.getText());
								parms.put("userName", Build.MODEL);
								new HttpUtils().httpPostContent(this, urlString, parms, handler, HANDLER_WHAT_FOR_POST_MESSAGE_SENDSCORE, true);
							}
						}
						
					}else {
						// Ratings of 3 or more get the same mean comparison and posting as the
						// branch above, without a comment check.
						isTouched=true;
						//提交评分
						/**判断评分与总评是否一致*/
						float joyF=writeJoy.getRating();
						float useF=writeUseful.getRating();
						float conF=writeContent.getRating();
						float innF=writeInnovate.getRating();
						float expF=writeExperience.getRating();
						float intF=writeInteraction.getRating();
						float sumF=(joyF+useF+conF+innF+expF+intF)/6;
						//如果不一致，则只发会summary评分
						if (writeSummary.getRating()!=sumF) {
							String urlString=path+this.id;
							parms.put("joy", writeSummary.getRating());
							parms.put("useful", writeSummary.getRating());
							parms.put("content", writeSummary.getRating());
							parms.put("innovate", writeSummary.getRating());
							parms.put("experience", writeSummary.getRating());
							parms.put("interactive", writeSummary.getRating());								
							parms.put("userComment", writeScore.getText());
							parms.put("userName", Build.MODEL);
							new HttpUtils().httpPostContent(this, urlString, parms, handler, HANDLER_WHAT_FOR_POST_MESSAGE_SENDSCORE, true);
						}else {
							String urlString=path+this.id;
							parms.put("id", this.id);
							parms.put("joy", writeJoy.getRating());
							parms.put("useful", writeUseful.getRating());
							parms.put("content", writeContent.getRating());
							parms.put("innovate", writeInnovate.getRating());
							parms.put("experience", writeExperience.getRating());
							parms.put("interactive", writeInteraction.getRating());								
							parms.put("userComment", writeScore.getText());
							parms.put("userName", Build.MODEL);
							new HttpUtils().httpPostContent(this, urlString, parms, handler, HANDLER_WHAT_FOR_POST_MESSAGE_SENDSCORE, true);
						}
					}
										
				}
			}
			

		}
	}

	/**
	 * The summary is read once before the six bars are set, because each setRating call fires
	 * onRatingChanged and overwrites the summary with a partial mean. For example, summary 4 with
	 * the bars at 0 becomes 4/6 after the first bar and is 4 again only after the sixth. Reading
	 * the summary between the calls would copy those partial values.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			tlinLayout.setVisibility(View.VISIBLE);
			//当选中的TogglBtn被选中时，禁止评分
			writeSummary.setIsIndicator(true);
			float rating=writeSummary.getRating();
			System.out.println(""+rating);
			writeJoy.setRating(rating);
			writeUseful.setRating(rating);
			writeContent.setRating(rating);
			writeInnovate.setRating(rating);
			writeExperience.setRating(rating);
			writeInteraction.setRating(rating);
		} else{
			// Hiding the bars unlocks the summary but keeps their values, so a later submit still
			// compares the summary with their mean.
			tlinLayout.setVisibility(View.GONE);
			//默认允许评分
			writeSummary.setIsIndicator(false);
		}
		
	}

	/**
	 * Changes to the summary bar itself are skipped, so the setRating call below does not recurse.
	 * Any detail bar change sets the summary to the mean of all six; for example, five bars at 5
	 * and one at 2 give 27/6 = 4.5.
	 */
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		if (ratingBar.getId() != writeSummary.getId()) {			
			float joy=writeJoy.getRating();
			float use=writeUseful.getRating();
			float con=writeContent.getRating();
			float inn=writeInnovate.getRating();
			float exp=writeExperience.getRating();
			float inter=writeInteraction.getRating();
			float summ=(joy+use+con+inn+exp+inter)/6;
			writeSummary.setRating(summ);
		}
		
		
	}
	

}
