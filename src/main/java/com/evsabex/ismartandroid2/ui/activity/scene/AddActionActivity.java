/*
 * Lets the user add actions to a scene across three swipeable pages: devices, music and rooms,
 * each paired with a radio button. onCreate reads the scene title and Scene object from the intent
 * extras and shows the title, then initView wires the buttons, the pager and the back button.
 * Checking a radio button moves the pager, and swiping to a page checks the matching button, so
 * the two stay in step. Each page fragment is built once, kept in a field and handed the scene
 * each time the pager asks for it.
 */
package com.evsabex.ismartandroid2.ui.activity.scene;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.fragment.AddDeviceFragment;
import com.evsabex.ismartandroid2.ui.fragment.AddMusicFragment;
import com.evsabex.ismartandroid2.ui.fragment.AddRoomFragment;

public class AddActionActivity extends FragmentActivity implements CompoundButton.OnCheckedChangeListener,ViewPager.OnPageChangeListener{

	private static final String TAG = AddActionActivity.class.getSimpleName();

	private RadioButton deviceRadioBtn,musicRadioBtn,sceneRadioBtn;
	
	private ViewPager viewPager;
	private AddDeviceFragment addDeviceFragment;
	private AddRoomFragment roomFragment;
	private AddMusicFragment musicFragment;
	private String sceneStr;
	private Scene mScene;
	iSmartApplication isapp;
	/**
	 * Fixed at three pages: position 1 gives the music page, 2 the room page, and any other
	 * position, including 0, the device page. setScene runs on every getItem call, so a fragment
	 * gets whatever mScene and sceneStr hold at that moment, which stay null if the intent had no
	 * extras.
	 */
	private FragmentPagerAdapter mFragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager())
	{

		@Override
		public int getCount()
		{
			return 3;
		}

		@Override
		public Fragment getItem(int arg0)
		{
			Fragment fragment = null;
			GLog.i(TAG, "   arg0:"+arg0);
			switch (arg0)
			{
			case 1:
				if (musicFragment == null)
				{
					musicFragment = new AddMusicFragment();
				}
				musicFragment.setScene(mScene, sceneStr);
				fragment = musicFragment;

				break;
			case 2:
				if (roomFragment == null)
				{
					roomFragment = new AddRoomFragment();
				}
				roomFragment.setScene(mScene, sceneStr);
				fragment = roomFragment;

				break;
			default:
				if (addDeviceFragment == null)
				{
					addDeviceFragment = new AddDeviceFragment();
				}
				addDeviceFragment.setScene(mScene, sceneStr);
				fragment = addDeviceFragment;
				break;
			}
			return fragment;

		}

	};
	

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_action_layout);
		isapp=(iSmartApplication)getApplication();
		TextView titleStr = (TextView) findViewById(R.id.mainTitle);
		Bundle mbundle =  getIntent().getExtras(); 
		// With no extras, sceneStr and mScene stay null and the title keeps the layout's text.
		if(mbundle!=null){
			sceneStr = mbundle.getString("title");
			mScene = (Scene) mbundle.getSerializable("sceneInfo");
			String titleString=sceneStr;
			// A title containing "ixdelor_" is looked up as a string name and shown as that string.
			if (titleString.contains("ixdelor_")){
				titleString=SystemUtil.getStringByName(isapp, titleString);
			}
			titleStr.setText(titleString);
		}
		
		initView();
	}

	private void initView(){
		
		deviceRadioBtn = (RadioButton) findViewById(R.id.radio_device);
		deviceRadioBtn.setOnCheckedChangeListener(this);
		musicRadioBtn = (RadioButton) findViewById(R.id.radio_music);
		musicRadioBtn.setOnCheckedChangeListener(this);
		sceneRadioBtn = (RadioButton) findViewById(R.id.radio_scene);
		sceneRadioBtn.setOnCheckedChangeListener(this);
		
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(mFragmentPagerAdapter);
		viewPager.setOnPageChangeListener(this);
		ImageButton backBtn=(ImageButton)findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Result code 10 is set before finish so the calling activity receives it when
				// this one closes.
				AddActionActivity.this.setResult(10);
				AddActionActivity.this.finish();
			}
		});
		// Done after the listeners are attached so onCheckedChanged fires and shows page 0 on
		// start.
		deviceRadioBtn.setChecked(true);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
		if (isChecked){
			switch (buttonView.getId()){
				case R.id.radio_scene:
					viewPager.setCurrentItem(2);
					break;
				case R.id.radio_device:
					viewPager.setCurrentItem(0);
					break;
				case R.id.radio_music:
					viewPager.setCurrentItem(1);
					break;
				default:
					viewPager.setCurrentItem(0);
					break;
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		
	}

	@Override
	public void onPageScrollStateChanged(int arg0)
	{
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2)
	{
		
	}

	@Override
	public void onPageSelected(int arg0)
	{
		// A swipe checks the matching button, whose callback sets the pager to the page already
		// showing, so the two listeners do not call each other without end.
		switch (arg0){
		case 0:
			deviceRadioBtn.setChecked(true);
			break;
		case 1:
			musicRadioBtn.setChecked(true);
			break;
		case 2:
			sceneRadioBtn.setChecked(true);
			break;
		
	}
	}

	
}
