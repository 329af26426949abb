/*
 * Shows a four-page swipeable intro. Every page is inflated from the same layout, and on the last
 * one the text is hidden and a start button shown. Pressing it stores FIRST = false in the CONFIG
 * preferences, opens MainActivity and finishes this activity, while a row of four indicator images
 * follows the selected page.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsabex.ismartandroid2.MainActivity;
import com.evsabex.ismartandroid2.R;

import java.util.ArrayList;

/**
 * This class is for show functions of the App
 */
public class StartingPageActivity extends Activity {

	
		private ViewPager mViewPager;

		/**
		 * Indicator images, one per page in order; onPageSelected swaps their drawables.
		 */
		private ImageView mPage1;
	    private ImageView mPage2;
	    private ImageView mPage3;
	    private ImageView mPage4;
	    
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.start_page_layout);	        
            init();
	    }
	    
	    protected void onDestroy() {
	    	super.onDestroy();
	        // References are cleared after destruction.
	        mViewPager = null;
	        mPage1 = null;
	        mPage2 = null;
	        mPage3 = null;
	        mPage4 = null;
	    }
	    
	    private void init(){

	        mPage1 = (ImageView) findViewById(R.id.page1);
	        mPage2 = (ImageView) findViewById(R.id.page2);
	        mPage3 = (ImageView) findViewById(R.id.page3);
	        mPage4 = (ImageView) findViewById(R.id.page4);

	        LayoutInflater mLi = LayoutInflater.from(this);
            // Inflated without a parent so the pager can attach each view itself in
            // instantiateItem.
            View view1 = mLi.inflate(R.layout.start_page_1, null);
            View view2 = mLi.inflate(R.layout.start_page_1, null);
            View view3 = mLi.inflate(R.layout.start_page_1, null);
            View view4 = mLi.inflate(R.layout.start_page_1, null);
            
            TextView txtDes1 = (TextView) view1.findViewById(R.id.startText);
            TextView txtDes2 = (TextView) view2.findViewById(R.id.startText);
            TextView txtDes3 = (TextView) view3.findViewById(R.id.startText);
            TextView txtDes4 = (TextView) view4.findViewById(R.id.startText);
            Button startBtn = (Button) view4.findViewById(R.id.startBtn);
            // The last page replaces its description with the start button.
            txtDes4.setVisibility(View.GONE);
            startBtn.setVisibility(View.VISIBLE);
            startBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					SharedPreferences.Editor editor = 
							StartingPageActivity.this.
								getSharedPreferences("CONFIG", MODE_PRIVATE).edit();
					// commit writes synchronously, so the flag is stored before MainActivity
					// starts.
					editor.putBoolean("FIRST", false);
					editor.commit();
					
					Intent mainIntent = new Intent(StartingPageActivity.this, MainActivity.class);
			        StartingPageActivity.this.startActivity(mainIntent);
			        StartingPageActivity.this.finish();
				}            	
            });
	        
            // Final so the adapter can capture it; list order is the page index.
            final ArrayList<View> views = new ArrayList<View>();
	        views.add(view1);
	        views.add(view2);
	        views.add(view3);
	        views.add(view4);
	        
	        PagerAdapter mPagerAdapter = new PagerAdapter() {

	            @Override  
	            public boolean isViewFromObject(View arg0, Object arg1) {
	                // The key returned by instantiateItem is the page view itself, so identity
	                // comparison suffices.
	                return arg0 == arg1;  
	            }  
	            
	            @Override  
	            public int getCount() {  
	                return views.size();  
	            }  
	            
	            // Removes the view from the pager but keeps it in the list, so the same instance
	            // can be added back when the page returns.
	            @Override  
	            public void destroyItem(View container, int position, Object object) {  
	                ((ViewPager) container).removeView(views.get(position));  
	            }  
	            @Override  
	            public Object instantiateItem(View container, int position) {  
	                ((ViewPager) container).addView(views.get(position));  
	                return views.get(position);  
	            }  
	        };
	        
	        mViewPager = (ViewPager) findViewById(R.id.whatsnew_viewpager);
	        mViewPager.setAdapter(mPagerAdapter);
	        mViewPager.setOnPageChangeListener(new StartPageOnPageChangeListener());
	    }
	    
	    public class StartPageOnPageChangeListener implements ViewPager.OnPageChangeListener {
			
			public void onPageScrollStateChanged(int arg0) {		
			}
		
			public void onPageScrolled(int arg0, float arg1, int arg2) {		
			}
		
			/**
			 * Each case marks the selected page focused and resets only its neighbours to the
			 * pressed image, which covers moving one page at a time. Example: going from index 1
			 * to 2 focuses mPage3 and resets mPage2 and mPage4.
			 */
			public void onPageSelected(int arg0) {		
				switch (arg0)
				{
				case 0:
					mPage1.setImageDrawable(getResources().getDrawable(R.drawable.zq_start_focused));
					mPage2.setImageDrawable(getResources().getDrawable(R.drawable.zq_start_press));
					break;
				case 1:
					mPage2.setImageDrawable(getResources().getDrawable(R.drawable.zq_start_focused));
					mPage1.setImageDrawable(getResources().getDrawable(R.drawable.zq_start_press));
					mPage3.setImageDrawable(getResources().getDrawable(R.drawable.zq_start_press));
					break;
				
				case 2:
					mPage3.setImageDrawable(getResources().getDrawable(R.drawable.zq_start_focused));
					mPage2.setImageDrawable(getResources().getDrawable(R.drawable.zq_start_press));
					mPage4.setImageDrawable(getResources().getDrawable(R.drawable.zq_start_press));
					
					break;
				case 3:
					mPage4.setImageDrawable(getResources().getDrawable(R.drawable.zq_start_focused));
					mPage3.setImageDrawable(getResources().getDrawable(R.drawable.zq_start_press));
					break;
				default:
					break;
				}
			}
		}
}
