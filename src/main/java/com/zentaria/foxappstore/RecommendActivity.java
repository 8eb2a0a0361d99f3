/*
 * Runs a three-page swipe intro in a ViewPager, with three indicator images that mark the current
 * page by swapping their background drawables. The page listener keeps the last scroll state it
 * was given, and onPageScrolled uses it to start ViewPageActivity and finish this activity once
 * the user drags on the last page. The back key takes the same exit. The isLoading flag makes sure
 * that exit starts only once, because onPageScrolled fires many times during one drag.
 */
package com.zentaria.foxappstore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.brasavel.CommonUtils.AppManager;

import java.util.ArrayList;
import java.util.List;

public class RecommendActivity extends Activity {

	private ViewPager viewPager;	
	
	/**
	 * Page views in pager order. Its size also decides which position the scroll listener treats
	 * as the last page.
	 */
	List<View> list = new ArrayList<View>();

	private ImageView recommend_img_one;
	private ImageView recommend_img_two;
	private ImageView recommend_img_three;
	
	/**
	 * Set when the exit to ViewPageActivity begins, so later onPageScrolled calls in the same drag
	 * do not start it again.
	 */
	private boolean isLoading = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);
		AppManager.getInstance().addActivity(this);
		
		recommend_img_one=(ImageView)findViewById(R.id.recommend_img_one);
		recommend_img_two=(ImageView)findViewById(R.id.recommend_img_two);
		recommend_img_three=(ImageView)findViewById(R.id.recommend_img_three);
		
		viewPager=(ViewPager) findViewById(R.id.viewpager_main);

		// Views are inflated with no parent and added in page order 0, 1, 2, which is the order
		// the onPageSelected cases expect.
		list.add(LayoutInflater.from(this).inflate(R.layout.tmp_start_recommend_one, null));
		list.add(LayoutInflater.from(this).inflate(R.layout.tmp_start_recommend_two, null));
		list.add(LayoutInflater.from(this).inflate(R.layout.tmp_start_recommend_three, null));

		RecommendAdapter adapter = new RecommendAdapter(list);
		viewPager.setAdapter(adapter);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			// Holds the last scroll state reported by the pager.
			private int state = 0;
			
			// Exactly one indicator gets recommend_tab_on. A position outside 0 to 2 matches no
			// case and leaves the indicators unchanged.
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					recommend_img_one.setBackgroundResource(R.drawable.recommend_tab_on);
					recommend_img_two.setBackgroundResource(R.drawable.recommend_tab_off);
					recommend_img_three.setBackgroundResource(R.drawable.recommend_tab_off);
					break;

				case 1:
					recommend_img_one.setBackgroundResource(R.drawable.recommend_tab_off);
					recommend_img_two.setBackgroundResource(R.drawable.recommend_tab_on);
					recommend_img_three.setBackgroundResource(R.drawable.recommend_tab_off);
					break;

				case 2:
					recommend_img_one.setBackgroundResource(R.drawable.recommend_tab_off);
					recommend_img_two.setBackgroundResource(R.drawable.recommend_tab_off);
					recommend_img_three.setBackgroundResource(R.drawable.recommend_tab_on);
					break;
				}

			}

			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// True only while the user drags on the last page. With 3 pages that is position 2
				// while dragging, so settling or idling on that page does not trigger it.
				boolean isLast=(position == RecommendActivity.this.list.size() - 1 && this.state == ViewPager.SCROLL_STATE_DRAGGING);
				if (isLast && !isLoading) {
					isLoading=true;
					Intent intent = new Intent();
					intent.setClass(RecommendActivity.this, ViewPageActivity.class);
					RecommendActivity.this.startActivity(intent);
					RecommendActivity.this.finish();
				}
			}

			public void onPageScrollStateChanged(int state) {
				this.state = state;
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled here without calling super: it starts ViewPageActivity and closes the intro.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			 Intent intent = new Intent();
			 intent.setClass(this, ViewPageActivity.class);
			 startActivity(intent);
			 finish();
		     // Returns false even though super is not called, so nothing else processes this Back
		     // press.
		     return false;
        } else {  
           return super.onKeyDown(keyCode, event);
        }  
    }
	 
}
