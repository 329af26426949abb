/*
 * Remote-control screen for an infrared TV or set-top box, with two swipeable pages: main keys and
 * a number/channel pad. onCreate inflates both pages, adapts the first page to the device's remote
 * type, wires every key's long press to the base class's IR handler, and links the radio tabs and
 * the ViewPager so each follows the other. A popup menu offers brand selection, which opens
 * BrandActivity, or manual learning, which switches the screen into a learning mode. setAlpha
 * restyles the same keys that pagerOne and pagerTwo wire, so the three key lists must stay in
 * step.
 */
package com.evsabex.ismartandroid2.ui.activity.ir;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.utils.AnimationsUtils;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.ViewPagerAdapter;
import com.tutk.Logger.Glog;

import java.util.ArrayList;

/**
 * 电视和机顶盒 红外转发器 操作
 */
public class TVDeviceActivity extends IRDeviceBaseActivity implements OnLongClickListener,OnClickListener {

	private RadioButton radio_tv_main;  //电视主界面
	private RadioButton radio_tv_nums;	//电视号码输入界面
	private ViewPager viewPager;
	/**
	 * Device passed in through the "deviceinfo" extra; onCreate assumes it is present and reads
	 * its type straight away.
	 */
	private Device devices;
	/**
	 * Device type copied from the intent's device and forwarded to BrandActivity as the
	 * "deviceType" extra.
	 */
	private int devicetype;
	private LinearLayout tv_src;
	private LinearLayout tv_effect;
	private ImageButton jd_back;
	private LinearLayout jd_home;
	/**
	 * Preferences key for this device's cloud-learning flag, built as the device address followed
	 * by "cloud".
	 */
	private String spfString;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_tv);

		// cloudsStudy runs right after createIRView and reads deviceModel.getAddr(), so
		// deviceModel must already be set by then.
		createIRView();
		cloudsStudy();	//云学习
		devices=(Device)getIntent().getExtras().getSerializable("deviceinfo");
		devicetype=devices.getDevicetype();
		Glog.V("LZP", devices.toString());
		radioGroup = (RadioGroup)findViewById(R.id.radiogroup);
		radio_tv_main = (RadioButton)findViewById(R.id.radio_tv_main);
		radio_tv_nums = (RadioButton)findViewById(R.id.radio_tv_nums);
		viewPager = (ViewPager)findViewById(R.id.viewpager);
		radioGroup.setOnCheckedChangeListener(checkedChangeListener);
		mainTitle=(TextView)findViewById(R.id.mainTitle);


		// 创建布局加载器
		LayoutInflater mLi = LayoutInflater.from(this);
		// 实例化主布局中的View
		view1 = mLi.inflate(R.layout.device_tv_main_fragment_content, null);
		view2 = mLi.inflate(R.layout.device_tv_nums_fragment_content, null);
		tv_src=(LinearLayout)view1.findViewById(R.id.tv_src);
		tv_effect=(LinearLayout)view1.findViewById(R.id.zq_tv_effect);
		jd_back=(ImageButton)view1.findViewById( R.id.sound_off_btn );

		// The "TVBOX" remote type gets the set-top-box layout: the source row and the tv back row
		// are hidden and the sound key shows a back icon. Any other type keeps the TV layout, with
		// the mute icon and the channel rows on the number page.
		if(deviceModel.getRctype().equals("TVBOX")){
			// jd_home is never bound to a view here
			if(jd_home != null){
				jd_home.setVisibility( View.VISIBLE );
			}
			tv_src.setVisibility( View.INVISIBLE );
			tv_effect.setVisibility( View.GONE );
			jd_back.setImageResource( R.drawable.zq_public_back_btn );
			((LinearLayout) view1.findViewById(R.id.zq_tv_back)).setVisibility(View.INVISIBLE);

		}else{
			tv_src.setVisibility( View.VISIBLE );
			tv_effect.setVisibility( View.GONE );
			jd_back.setImageResource( R.drawable.zq_public_mute_btn_bg );
			RelativeLayout xiahuaxian=(RelativeLayout)view2.findViewById(R.id.tv_xiahuaxian);
			xiahuaxian.setVisibility( View.VISIBLE );
			RelativeLayout channel=(RelativeLayout)view2.findViewById(R.id.tv_channel);
			channel.setVisibility( View.VISIBLE );	
		}
		// Long-click listeners are attached after the visibility changes; hidden views still
		// exist, so the lookups in pagerOne and pagerTwo still find them.
		pagerOne(view1);
		pagerTwo(view2);
		// 创建view数组，便于向主界面布局添加子view
		ArrayList<View> views = new ArrayList<View>(); 
		// Adapter order fixes page indexes: view1 is page 0 and view2 is page 1, matching the
		// indexes in checkedChangeListener and PageOnPageChangeListener.
		views.add(view1);
		views.add(view2);

		viewPager.setAdapter(new ViewPagerAdapter(views));
		viewPager.setOnPageChangeListener(new PageOnPageChangeListener());
		//云学习
		linNotif=(LinearLayout)findViewById(R.id.learning_notificationLayout);
		mNotificationView=findViewById(R.id.notificationLayout);
		mLoadingView=findViewById(R.id.loading);
	}

	private TextView mainTitle;
	/**
	 * Tab-to-page half of the tab/pager link: checking a radio button moves the pager to page 0 or
	 * 1. PageOnPageChangeListener handles the other direction.
	 */
	private OnCheckedChangeListener checkedChangeListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.radio_tv_main:
				viewPager.setCurrentItem(0);
				break;
			case R.id.radio_tv_nums:
				viewPager.setCurrentItem(1);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onLongClick(View v) {
		boolean isConsum=false;
		switch (v.getId()) {
		case R.id.tv_ok_btn:
		case R.id.tv_sound_reduced_btn:
		case R.id.tv_sound_add_btn:
		case R.id.tv_channel_prev_btn:
		case R.id.tv_channel_next_btn:
		case R.id.power_on_btn:
		case R.id.zq_tv_home_btn:
		case R.id.sound_off_btn:	
		case R.id.sound_weaken_btn:
		case R.id.sound_enhance_btn:
		case R.id.channel_prev_btn:
		case R.id.channel_next_btn:
		case R.id.public_menu_btn:
		case R.id.public_effect_btn:
		case R.id.public_setting_btn:
		case R.id.number_1:
		case R.id.number_2:
		case R.id.number_3:
		case R.id.number_4:
		case R.id.number_5:
		case R.id.number_6:
		case R.id.number_7:
		case R.id.number_8:
		case R.id.number_9:
		case R.id.number_0:
		case R.id.tv_return_btn_a:
		case R.id.public_return_btn:
			// The tag is read here but its value is not kept; the base handler is passed the view
			// itself.
			v.getTag().toString();
			super.irbtnClickListener(v);
			isConsum=true;
			break;

		default:
			break;
		}
		return isConsum;
	}
	/**
	 * Looks up the main-page keys in view1 and registers this activity as their long-click
	 * listener. Every id must exist in that layout, because each lookup result is used without a
	 * null check.
	 */
	private void pagerOne(View view) {
		ImageButton powerOnBtn=(ImageButton)view.findViewById( R.id.power_on_btn );
		ImageButton soundOffBtn=(ImageButton)view.findViewById( R.id.sound_off_btn );
		ImageButton tvChannelPrevBtn=(ImageButton)view.findViewById( R.id.tv_channel_prev_btn );
		ImageButton tvChannelNextBtn=(ImageButton)view.findViewById( R.id.tv_channel_next_btn );
		ImageButton tvSoundReducedBtn=(ImageButton)view.findViewById( R.id.tv_sound_reduced_btn );
		ImageButton tvSoundAddBtn=(ImageButton)view.findViewById( R.id.tv_sound_add_btn );
		ImageButton tvOkBtn=(ImageButton)view.findViewById( R.id.tv_ok_btn );
		ImageButton publicMenuBtn=(ImageButton)view.findViewById( R.id.public_menu_btn );
		ImageButton publicEffectBtn=(ImageButton)view.findViewById( R.id.public_effect_btn );
		ImageButton publicSettingBtn=(ImageButton)view.findViewById( R.id.public_setting_btn );
		ImageButton tvReturnBtn=(ImageButton)view.findViewById( R.id.tv_return_btn_a );

		powerOnBtn.setOnLongClickListener(this);
		soundOffBtn.setOnLongClickListener(this);
		tvChannelPrevBtn.setOnLongClickListener(this);
		tvChannelNextBtn.setOnLongClickListener(this);
		tvSoundReducedBtn.setOnLongClickListener(this);
		tvSoundAddBtn.setOnLongClickListener(this);
		tvOkBtn.setOnLongClickListener(this);
		publicMenuBtn.setOnLongClickListener(this);
		publicEffectBtn.setOnLongClickListener(this);
		publicSettingBtn.setOnLongClickListener(this);
		tvReturnBtn.setOnLongClickListener(this);

		// channel_prev_btn and channel_next_btn are looked up here in view1 and again in pagerTwo
		// in view2; each lookup only searches its own page, so both copies are wired.
		ImageButton tvCHAdd=(ImageButton)view.findViewById( R.id.channel_prev_btn );
		tvCHAdd.setOnLongClickListener(this);
		ImageButton tvCHRed=(ImageButton)view.findViewById( R.id.channel_next_btn );
		tvCHRed.setOnLongClickListener(this);
		ImageButton tvSouWek=(ImageButton)view.findViewById( R.id.sound_weaken_btn );
		tvSouWek.setOnLongClickListener(this);
		ImageButton soundEnhance=(ImageButton)view.findViewById( R.id.sound_enhance_btn );
		soundEnhance.setOnLongClickListener( this );
		ImageButton backHome=(ImageButton)view.findViewById( R.id.zq_tv_home_btn );
		backHome.setOnLongClickListener( this );
		ImageButton back=(ImageButton)view.findViewById( R.id.public_return_btn );
		back.setOnLongClickListener( this );
	}

	/**
	 * Same wiring for the number page: digits 0 to 9 plus the two channel keys, all looked up in
	 * view2.
	 */
	private void pagerTwo(View view) {
		ImageButton number1 = (ImageButton)view.findViewById( R.id.number_1 );
		ImageButton number2=(ImageButton)view.findViewById( R.id.number_2 );
		ImageButton number3=(ImageButton)view.findViewById( R.id.number_3 );
		ImageButton number4=(ImageButton)view.findViewById( R.id.number_4 );
		ImageButton number5=(ImageButton)view.findViewById( R.id.number_5 );
		ImageButton number6=(ImageButton)view.findViewById( R.id.number_6 );
		ImageButton number7=(ImageButton)view.findViewById( R.id.number_7 );
		ImageButton number8=(ImageButton)view.findViewById( R.id.number_8 );
		ImageButton number9=(ImageButton)view.findViewById( R.id.number_9 );
		ImageButton channelPrevBtn=(ImageButton)view.findViewById( R.id.channel_prev_btn );
		ImageButton number0=(ImageButton)view.findViewById( R.id.number_0 );
		ImageButton channelNextBtn=(ImageButton)view.findViewById( R.id.channel_next_btn );

		number1.setOnLongClickListener(this);
		number2.setOnLongClickListener(this);
		number3.setOnLongClickListener(this);
		number4.setOnLongClickListener(this);
		number5.setOnLongClickListener(this);
		number6.setOnLongClickListener(this);
		number7.setOnLongClickListener(this);
		number8.setOnLongClickListener(this);
		number9.setOnLongClickListener(this);
		channelPrevBtn.setOnLongClickListener(this);
		number0.setOnLongClickListener(this);
		channelNextBtn.setOnLongClickListener(this);
	}

	/**
	 * Page-to-tab half of the link. When a page is selected, the matching radio button is clicked,
	 * which checks it and fires checkedChangeListener for that same page.
	 */
	public class PageOnPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				radio_tv_main.performClick();
				break;
			case 1:
				radio_tv_nums.performClick();
				break;
			default:
				break;
			}
		} 

	}

	@Override
	protected void onDestroy() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		super.onDestroy();
		// These references are cleared only after the superclass has finished its teardown.
		radio_tv_main = null;
		radio_tv_nums = null;
		viewPager = null;
	}

	private View popLayout;
	private TextView brandSelectButton;
	private TextView manualBtn;		
	private PopupWindow popupWindow;
	private LinearLayout linNotif;

	private View view1;		//命令一		
	private View view2;		//数字，上下频道
	/**
	 * Prepares the cloud-learning controls. It opens the "CONFIG" preferences once and reads this
	 * device's flag, which defaults to true when it was never stored. It also works out the
	 * popup's x position and builds the popup with its two menu entries, only if it does not
	 * already exist.
	 */
	private void cloudsStudy() {
		if(sharedPreferences == null){
			sharedPreferences  = getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
		}
		popBtn=(Button)findViewById(R.id.popBtn);
		popLocation=(TextView)findViewById(R.id.pop_location);
		popLocation.setOnClickListener(this);
		spfString=deviceModel.getAddr()+"cloud";
		cloudsStudy=sharedPreferences.getBoolean(spfString, true);
		// The bitmap is decoded only to measure its width and is recycled right after. For
		// example, a 1080 px wide screen and a 200 px wide image give popupX = 1080 - 200 - 10 =
		// 870.
		Bitmap mBitmap = BitmapFactory.decodeResource(  
				getResources(), R.drawable.zq_equipment_bg_1);  
		int width = getResources().getDisplayMetrics().widthPixels  ;  

		popupX= width - mBitmap.getWidth()-10;  
		mBitmap.recycle();


		popBtn.setOnClickListener(this);
		if(popupWindow == null){
			popLayout =  ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.cloud_study_pop_window, null);
			brandSelectButton = (TextView) popLayout.findViewById(R.id.radio_brand_select);
			manualBtn  = (TextView) popLayout.findViewById(R.id.radio_manual);
			brandSelectButton.setOnClickListener(this);
			manualBtn.setOnClickListener(this);

			// Passing true makes the popup focusable. Together with the background drawable and
			// outside-touchable setting, this lets a touch outside the popup dismiss it.
			popupWindow = new PopupWindow(popLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setAnimationStyle(R.style.scaleStyle);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
				}
			});

		}	
	}

	/**
	 * Screen x coordinate, in pixels, used to place the popup; set once in cloudsStudy.
	 */
	private  int popupX;  

	private Button popBtn;
	/**
	 * Serves two roles: its on-screen y gives the popup's vertical position, and clicking it
	 * leaves manual learning mode.
	 */
	private TextView popLocation;
	/**
	 * Toggles the popup. If it is hidden, it is shown at x = popupX and at the top edge of
	 * popLocation on screen; if it is showing, it is dismissed.
	 */
	private void showPopWindown() {


		if (popupWindow != null) {
			if (!popupWindow.isShowing()) {
				int[] location=new int[2];
				popLocation.getLocationOnScreen(location);
				popupWindow.showAtLocation(popLocation, Gravity.NO_GRAVITY, popupX, location[1]);
			} else {
				popupWindow.dismiss();
			}
		}	

	}

	private SharedPreferences sharedPreferences;
	@Override
	public void onClick(View view) {
		// Handles clicks on the popup button, the learning-exit control and the two popup entries.
		// The entries that enter and leave learning mode undo each other's visibility,
		// notification, and alpha changes.
		switch (view.getId()) {
		case R.id.popBtn:
			showPopWindown();
			break;
		case R.id.pop_location:
			// Leaves manual learning: the popup button comes back, the exit control hides, the
			// notification is hidden, the title goes back to the device name, and the keys get
			// setAlpha(false).
			learingModel=false;
			popBtn.setVisibility(View.VISIBLE);
			popLocation.setVisibility(View.INVISIBLE);
			popupWindow.dismiss();
			AnimationsUtils.hideNotification(linNotif);
			mainTitle.setText(deviceModel.getName());
			setAlpha(false);
			break;

		case R.id.radio_brand_select:
			// Brand selection needs an IR remote in the room. The new intent carries this
			// activity's own extras plus the device type and is started with request code 1.
			// Without a remote, only a short toast is shown. The popup closes in both cases.
			if(isIrmote){
				 Intent intent=new Intent(this, BrandActivity.class);
				 intent.putExtra("deviceType", devicetype);
				 Bundle bundle=getIntent().getExtras();
				 intent.putExtras(bundle);
				 startActivityForResult(intent, 1);
			}else{
				Toast.makeText(getApplicationContext(), R.string.current_room_no_irmote, Toast.LENGTH_SHORT).show();
			}
			popupWindow.dismiss();
			break;
		case R.id.radio_manual:
			// Enters manual learning, the reverse of the pop_location case: the popup button is
			// removed from layout, the exit control appears, the learning notification slides in,
			// and every key gets setAlpha(true).
			learingModel=true;
			popBtn.setVisibility(View.GONE);
			popLocation.setVisibility(View.VISIBLE);
			popupWindow.dismiss();
			AnimationsUtils.showNotification(linNotif,-1f, 0f, true);
			setAlpha(true);
			break;

		default:
			break;
		}
	}

	/**
	 * Applies the base class's setAlpha to each key wired in pagerOne (looked up in view1) and
	 * pagerTwo (looked up in view2). It is called with true on entering manual learning and false
	 * on leaving it. A key added to either page needs a line here too.
	 */
	private void setAlpha(boolean enSet){
		ImageButton powerOnBtn=(ImageButton)view1.findViewById( R.id.power_on_btn );
		super.setAlpha(powerOnBtn, enSet);
		ImageButton soundOffBtn=(ImageButton)view1.findViewById( R.id.sound_off_btn );
		super.setAlpha(soundOffBtn, enSet);
		ImageButton tvChannelPrevBtn=(ImageButton)view1.findViewById( R.id.tv_channel_prev_btn );
		super.setAlpha(tvChannelPrevBtn, enSet);
		ImageButton tvChannelNextBtn=(ImageButton)view1.findViewById( R.id.tv_channel_next_btn );
		super.setAlpha(tvChannelNextBtn, enSet);
		ImageButton tvSoundReducedBtn=(ImageButton)view1.findViewById( R.id.tv_sound_reduced_btn );
		super.setAlpha(tvSoundReducedBtn, enSet);
		ImageButton tvSoundAddBtn=(ImageButton)view1.findViewById( R.id.tv_sound_add_btn );
		super.setAlpha(tvSoundAddBtn, enSet);
		ImageButton tvOkBtn=(ImageButton)view1.findViewById( R.id.tv_ok_btn );
		super.setAlpha(tvOkBtn, enSet);
		ImageButton publicMenuBtn=(ImageButton)view1.findViewById( R.id.public_menu_btn );
		super.setAlpha(publicMenuBtn, enSet);
		ImageButton publicEffectBtn=(ImageButton)view1.findViewById( R.id.public_effect_btn );
		super.setAlpha(publicEffectBtn, enSet);
		ImageButton publicSettingBtn=(ImageButton)view1.findViewById( R.id.public_setting_btn );
		super.setAlpha(publicSettingBtn, enSet);
		ImageButton tvReturnBtn=(ImageButton)view1.findViewById( R.id.tv_return_btn_a );
		super.setAlpha(tvReturnBtn, enSet);

		ImageButton tvCHAdd=(ImageButton)view1.findViewById( R.id.channel_prev_btn );
		super.setAlpha(tvCHAdd, enSet);
		ImageButton tvCHRed=(ImageButton)view1.findViewById( R.id.channel_next_btn );
		super.setAlpha(tvCHRed, enSet);
		ImageButton tvSouWek=(ImageButton)view1.findViewById( R.id.sound_weaken_btn );
		super.setAlpha(tvSouWek, enSet);
		ImageButton soundEnhance=(ImageButton)view1.findViewById( R.id.sound_enhance_btn );
		super.setAlpha(soundEnhance, enSet);
		ImageButton backHome=(ImageButton)view1.findViewById( R.id.zq_tv_home_btn );
		super.setAlpha(backHome, enSet);
		ImageButton back=(ImageButton)view1.findViewById( R.id.public_return_btn );
		super.setAlpha(back, enSet);


		// Number page keys; channel_prev_btn and channel_next_btn here are the view2 copies,
		// separate from the ones handled above in view1.
		ImageButton number1 = (ImageButton)view2.findViewById( R.id.number_1 );
		super.setAlpha(number1, enSet);
		ImageButton number2=(ImageButton)view2.findViewById( R.id.number_2 );
		super.setAlpha(number2, enSet);
		ImageButton number3=(ImageButton)view2.findViewById( R.id.number_3 );
		super.setAlpha(number3, enSet);
		ImageButton number4=(ImageButton)view2.findViewById( R.id.number_4 );
		super.setAlpha(number4, enSet);
		ImageButton number5=(ImageButton)view2.findViewById( R.id.number_5 );
		super.setAlpha(number5, enSet);
		ImageButton number6=(ImageButton)view2.findViewById( R.id.number_6 );
		super.setAlpha(number6, enSet);
		ImageButton number7=(ImageButton)view2.findViewById( R.id.number_7 );
		super.setAlpha(number7, enSet);
		ImageButton number8=(ImageButton)view2.findViewById( R.id.number_8 );
		super.setAlpha(number8, enSet);
		ImageButton number9=(ImageButton)view2.findViewById( R.id.number_9 );
		super.setAlpha(number9, enSet);
		ImageButton channelPrevBtn=(ImageButton)view2.findViewById( R.id.channel_prev_btn );
		super.setAlpha(channelPrevBtn, enSet);
		ImageButton number0=(ImageButton)view2.findViewById( R.id.number_0 );
		super.setAlpha(number0, enSet);
		ImageButton channelNextBtn=(ImageButton)view2.findViewById( R.id.channel_next_btn );
		super.setAlpha(channelNextBtn, enSet);
	}

}
