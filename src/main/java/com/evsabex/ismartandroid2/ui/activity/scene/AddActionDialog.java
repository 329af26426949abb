/*
 * Lets the user pick one action for a device and add it to a scene. onCreate reads the device and
 * scene from the intent extras, and initView picks which custom buttons to show, fills
 * actionModelList through loadData and binds it to a GridView via ActionAdapter. Two values are
 * shared by all handlers: selectedAction, the chosen grid position, and actionData, the payload
 * string. Grid taps, the RGB and colour-temperature light popups and the air-conditioner
 * temperature popup each overwrite them, so the last one to write wins. The sure button turns the
 * chosen Action plus actionData into a SceneAction and adds it to the scene.
 */
package com.evsabex.ismartandroid2.ui.activity.scene;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.Action;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.model.SceneAction;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class AddActionDialog extends BaseActivity implements View.OnClickListener,View.OnTouchListener,CompoundButton.OnCheckedChangeListener {
	private static final String TAG = "AddActionDialog";
	private Device deviceInfo;
	private Scene mScene;
	private List<Action> actionModelList = new ArrayList<Action>();
	private ActionAdapter dapter;
	private GridView gridview;
	private Button btnSure;
	private Button btnCancle;
	private TextView deviceTitle;
	private iSmartApplication isapp;
	private String actionData;
	private int selectedAction;// 用于记录被选中Item位置
	private Button custom;//rgb灯定制
	private RelativeLayout parent;
	/**
	 * Swatch colours drawn behind grid items from position 2 on; they start opaque white and are
	 * replaced when a light popup is dismissed.
	 */
	private int rgbColor=0xFFFFFFFF;
	private int ywColor=0xFFFFFFFF;
	/**
	 * Records which popup a 2.4GDimmer5 opened last (1 for RGB, 2 for colour temperature), so
	 * getView knows whether to show rgbColor or ywColor.
	 */
	private int statusPopWondows=1;
	int caliwidth;
	private PopupWindow popupWindow;//空调窗口
	private View popLayout;//空调窗口
	private Button confirm;//空调窗口
	private HorizontalScrollView calibration;//空调窗口
	private TextView showtemp;//空调窗口
	private ImageView ruler;
	private RadioButton BtnCool;
	private RadioButton BtnHot;
	int screenWidth;
	float startX;
	float startY;
	int min_x,max_x;
	int intervalWidth;
	private Handler mHandler = new Handler();
	/**
	 * Encoded air-conditioner setting: temperature plus 200 for cooling or plus 100 for heating,
	 * e.g. 223 is 23 degrees cooling. The initial 23 has no offset yet; setActionData and getView
	 * both handle that case.
	 */
	int tempTag=23;
	boolean isCool =true;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_action_dialog);

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			deviceInfo = (Device) bundle.getSerializable("deviceInfo");
			mScene = (Scene) bundle.getSerializable("sceneInfo");
			// Security devices also get an extra tip text shown in the dialog.
			if (deviceInfo.getRctype().equals("SECURITY")){
				TextView textTips = (TextView) findViewById(R.id.showText);
				textTips.setVisibility(View.VISIBLE);
			}
		}
		// initView reads deviceInfo, so the extras must be read first; setActionData(0) then makes
		// actionData match the adapter's default highlight at index 0.
		initView();
		setActionData(0);
	}

	private void initView() {
		gridview = (GridView) findViewById(R.id.gridview);
		btnSure = (Button) findViewById(R.id.btn_sure);
		btnCancle = (Button) findViewById(R.id.btn_cancel);
		btnSure.setOnClickListener(this);
		btnCancle.setOnClickListener(this);

		deviceTitle = (TextView) findViewById(R.id.deviceName);
		// The name holds one label per switch channel, joined by "&&"; switchNum picks this
		// channel's label, e.g. "Hall&&Bed" with switchNum 1 shows "Bed".
		deviceTitle.setText(deviceInfo.getName().split("&&")[deviceInfo.switchNum]);
		isapp = (iSmartApplication) getApplicationContext();
		
		custom = (Button) findViewById(R.id.customButton);
		// Type 16 lights get a custom colour button. A 2.4GDimmer5 swaps it for two buttons, one
		// per popup, and a 2.4GDimmer1 gets none.
		if (deviceInfo.getDevicetype()==16){
			custom.setVisibility(View.VISIBLE);
			custom.setText(getResources().getString(R.string.scene_custom_color));
			if (deviceInfo.getRctype().equals("2.4GDimmer5")){
				custom.setVisibility(View.GONE);
				
				Button custom1 = (Button) findViewById(R.id.customButton1);
				Button custom2 = (Button) findViewById(R.id.customButton2);
				custom1.setVisibility(View.VISIBLE);
				custom2.setVisibility(View.VISIBLE);
				custom1.setText(R.string.scene_custom_color);
				custom2.setText(R.string.scene_custom_color_light);
				

				custom1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0){
						statusPopWondows = 1;
						showRGBLightWindow();
					}
				});
				custom2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0){
						statusPopWondows = 2;
						showYwLightWindow();
					}
				});
				
			}else if(deviceInfo.getRctype().equals("2.4GDimmer1")){
				custom.setVisibility(View.GONE);
			}
		}else if (deviceInfo.getDevicetype()==61984){
			custom.setVisibility(View.VISIBLE);
			custom.setText(getResources().getString(R.string.scene_custom_temperature));
		}
		// Dispatches on rctype when clicked; any rctype not listed here makes the button do
		// nothing.
		custom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (deviceInfo.getRctype().equals("RGBLIGHT")){
					showRGBLightWindow();
				}else if(deviceInfo.getRctype().equals("YWLIGHT") ||deviceInfo.getRctype().equals("YWLIGHTCONTROL")){
					showYwLightWindow();
				}else if (deviceInfo.getRctype().equals("KT")){
					showAirPopWindow();
				}else if (deviceInfo.getRctype().equals("2.4GDimmer2")){
					showYwLightWindow();
				}

			}
		});
		// The list must be filled before the adapter is created, because getCount reads
		// actionModelList directly.
		loadData();
		try {
			dapter = new ActionAdapter(this);
			gridview.setAdapter(dapter);
			// A transparent selector hides the grid's built-in highlight; the selection is drawn
			// by grid_bg in getView instead.
			gridview.setSelector(new ColorDrawable(0));
			// 设置item点击事件
			gridview.setOnItemClickListener(new ItemClickListener());
		} catch (Exception e) {
		}

	}

	/**
	 * Device-type checks come before the rctype checks, so a device whose numeric type matches
	 * never reaches the rctype branches.
	 */
	private void loadData() {
		int deviceType = deviceInfo.getDevicetype();
		if (deviceType == 28
				|| deviceType == 31
				|| deviceType == 30
				|| deviceType == 27
				|| deviceType == 26
				|| deviceType == 25) {
			List<Action> actionsTmp = SceneManager.getInstance(isapp).getActionByDeviceType(deviceType);
			for (Action a: actionsTmp){
				// Every action gets this device's channel number as its data, so the saved action
				// targets the right switch.
				a.setData(deviceInfo.switchNum+"");
				actionModelList.add(a);
			}
			
		} else if ((deviceType & 0xff) == 66) {
			actionModelList.addAll(SceneManager.getInstance(isapp)
					.getActionByDeviceType(66));
		} else if (deviceType == 0) {
			List<Action> actions = SceneManager.getInstance(isapp).getActionByDeviceType(0);
			for(Action action:actions){
				// For type 0 each action's data holds a version number, and only actions whose
				// version equals the device's are kept.
				int ver = Integer.parseInt(action.getData());
				if(ver==deviceInfo.getVer()){
					actionModelList.add(action);
				}
			}
		}else if (deviceInfo.getRctype().equals("2.4GDimmer2")|| deviceInfo.getRctype().equals("2.4GDimmer5")){
			List<Action> actions = SceneManager.getInstance(isapp).getActionByDeviceType(deviceType);
			// The third action's data is only seeded when exactly three actions come back.
			if (actions!=null && actions.size() ==3){
				actions.get(2).setData("00-00-00-7F-00");//默认灯光50%
			}
			actionModelList.addAll(actions);
		}else if (deviceInfo.getRctype().equals("2.4GDimmer1")){
			List<Action> actions = SceneManager.getInstance(isapp).getActionByDeviceType(deviceType);
			if (actions!=null && actions.size() ==3){
				actions.remove(2);//删除第三个选项
			}
			actionModelList.addAll(actions);
		}else if (deviceInfo.getRctype().equals("TV") || deviceInfo.getRctype().equals("DVD")
				|| deviceInfo.getRctype().equals("IPTV")|| deviceInfo.getRctype().equals("TVBOX")
				|| deviceInfo.getRctype().equals("FAN")){
			List<Action> actions = SceneManager.getInstance(isapp).getActionByDeviceType(deviceType);
			// With two or three actions the second one is dropped; any other size passes through
			// unchanged.
			if (actions!=null){
				if (actions.size()==3 ){
					actions.remove(1);//删除第二个选项
				}else if (actions.size() == 2){
					actions.remove(1);//删除第二个选项
				}
			}
			actionModelList.addAll(actions);
		}else {
			actionModelList.addAll(SceneManager.getInstance(isapp).getActionByDeviceType(deviceType));
		}
	}

	/**
	 * Derives actionData for grid position pos and records pos as selectedAction. The generic
	 * branch reads actionModelList.get(pos), so pos must be within the loaded list.
	 */
	private void setActionData(int pos) {
		//表明是空调
		int devictType = deviceInfo.getDevicetype();
		if (devictType == 61984){
			// Position 0 on the air conditioner stores "100". Any other position stores the
			// encoded tempTag, and a value below 99 (still unencoded) is treated as cooling: 23
			// becomes 223.
			if (pos==0){
				actionData = "100";
			}else{
				if (tempTag<99){
					tempTag = tempTag+200;
				}
				actionData = tempTag+"";
			}
		}else if(deviceInfo.getRctype().equals("YWLIGHT") || deviceInfo.getRctype().equals("YWLIGHTCONTROL")){
			// For colour-temperature lights, positions 0 and 1 clear the data. Higher positions
			// leave actionData as it is, so a value set by the popup survives.
			if (pos==0 || pos==1){
				actionData = "";
			}
		} else if (devictType == 62322){
			actionData = deviceInfo.getRoomId()+"";
		}else{
			actionData = actionModelList.get(pos).getData();
		}
		GLog.i(TAG, "--actionData:"+ actionData);
		selectedAction = pos;
	}

	/**
	 * Keeps data, highlight and selection together on each tap: update actionData, then move the
	 * highlight, then redraw.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long id) {
			setActionData(position);
			dapter.setClickBackgroud(position);
			dapter.notifyDataSetChanged();
		}
	}

	public class ActionAdapter extends BaseAdapter {
		/**
		 * Position of the highlighted item; it starts at 0 to match the preselection in onCreate.
		 */
		private int index;
		/**
		 * These view fields are only scratch references, overwritten on each getView call.
		 */
		private ImageView gridBg;
		private TextView titleStr;
		private TextView temperatureStr;
		private ImageView lightCurrentColor;
		private Context context;

		public ActionAdapter(Context mContext) {
			super();
			context = mContext;
		};

		@Override
		public int getCount() {
			return actionModelList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setClickBackgroud(int index) {
			this.index = index;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = LayoutInflater.from(context).inflate(
					R.layout.add_action_dialog_grid, null);
			gridBg = (ImageView) view.findViewById(R.id.grid_bg);
			titleStr = (TextView) view.findViewById(R.id.text);
			lightCurrentColor = (ImageView) view.findViewById(R.id.lightCurrentColor);
			temperatureStr = (TextView) view.findViewById(R.id.temperature);
			titleStr.setText(SystemUtil.getStringByName(context, actionModelList.get(position).getName()));

			if (deviceInfo.getRctype().equals("RGBLIGHT")){
				// For light devices, positions 0 and 1 show their icon; later positions show a
				// swatch of the current colour under a mask image.
				if (position>1){
					lightCurrentColor.setBackgroundColor(rgbColor);
					lightCurrentColor.setImageResource(R.drawable.zq_light_current_action_color_mask);
				}else{
				lightCurrentColor.setImageResource(SystemUtil.getDrawableId(actionModelList
					.get(position).getIcon()));
				}
			}else if(deviceInfo.getRctype().equals("YWLIGHT") ||deviceInfo.getRctype().equals("YWLIGHTCONTROL")){
				if (position>1){
					lightCurrentColor.setBackgroundColor(ywColor);
					lightCurrentColor.setImageResource(R.drawable.zq_light_current_action_color_mask);
				}else{
					lightCurrentColor.setImageResource(SystemUtil.getDrawableId(actionModelList
						
					.get(position).getIcon()));
				}
			}else if (deviceInfo.getRctype().equals("2.4GDimmer5")){
				if (position>1){
					if (statusPopWondows == 1){
					lightCurrentColor.setBackgroundColor(rgbColor);
					}else{
						lightCurrentColor.setBackgroundColor(ywColor);
					}
					lightCurrentColor.setImageResource(R.drawable.zq_light_current_action_color_mask);
				}else{
				lightCurrentColor.setImageResource(SystemUtil.getDrawableId(actionModelList
					.get(position).getIcon()));
				}
				
			}else if (deviceInfo.getRctype().equals("2.4GDimmer2")){
				if (position>1){
					lightCurrentColor.setBackgroundColor(ywColor);
					lightCurrentColor.setImageResource(R.drawable.zq_light_current_action_color_mask);
				}else{
					lightCurrentColor.setImageResource(SystemUtil.getDrawableId(actionModelList
						.get(position).getIcon()));
				}
			}else if (deviceInfo.getRctype().equals("2.4GDimmer1")){
				lightCurrentColor.setImageResource(SystemUtil.getDrawableId(actionModelList
					.get(position).getIcon()));
			}
			else if (deviceInfo.getRctype().equals("KT")){
				// Positions after 0 show the temperature decoded from tempTag by removing the mode
				// offset: 223 and 123 both show 23, and the unencoded 23 shows 23.
				if (position>0){
					lightCurrentColor.setTag(tempTag);
					int tmp = tempTag;
					if (tmp>200){
						tmp = tmp-200;
					}else if (tmp>100){
						tmp = tmp - 100;
					}
					titleStr.setText(tmp+" ℃");
					temperatureStr.setText(tmp+" ℃");
					temperatureStr.setVisibility(View.VISIBLE);
				}
				lightCurrentColor.setImageResource(SystemUtil.getDrawableId(actionModelList
						.get(position).getIcon()));
			}
			else{
				lightCurrentColor.setImageResource(SystemUtil.getDrawableId(actionModelList
					.get(position).getIcon()));
			}
			if (position == index) {
				gridBg.setVisibility(View.VISIBLE);
			} else {
				gridBg.setVisibility(View.INVISIBLE);
			}
			// Curtains hide the item at position 1.
			if (deviceInfo.getRctype().equals("CURTAIN")){
				if (position==1){
					view.setVisibility(View.GONE);
				}
			}

			return view;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sure:
			saveAction();
			finish();
			break;
		case R.id.btn_cancel:
			finish();
			break;
		// This button only exists in the air-conditioner popup. Redrawing afterwards makes the KT
		// grid item show the newly chosen temperature.
		case R.id.confirm:
			popupWindow.dismiss();
			if (deviceInfo.getRctype().equals("KT")){
				dapter.notifyDataSetChanged();
			}
			break;
		}

	}

	/**
	 * Combines the selected Action with this device's address, id, type and version, the scene id,
	 * and whatever actionData the last handler wrote.
	 */
	private void saveAction() {
		SceneAction model = new SceneAction();
		Action action = actionModelList.get(selectedAction);
		model.setDevMac(deviceInfo.getAddr());
		model.setActionId(action.getId());
		model.setSceneId(mScene.getId());
		model.setActionName(action.getName());
		model.setCmd(action.getCmd());
		model.setDevId(deviceInfo.getId());
		model.setDevType(deviceInfo.getDevicetype());
		model.setDevVer(deviceInfo.getVer());
		model.setData(actionData);
		mScene.addAction(isapp, model,null);
		Toast.makeText(getApplicationContext(), getResources().getString(R.string.add_successful),Toast.LENGTH_SHORT).show();

	}

	
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch(v.getId()) {
		case R.id.calibration:
			// 根据刻度尺滚动位置换算温度（16~30）
			int scorllX = ruler.getWidth()-calibration.getWidth();
			int pointX = (int) (16+(float)calibration.getScrollX()/scorllX*14);
			showtemp.setText(pointX+"");
			if(isCool)
			{
				tempTag=pointX+200;
			}
			else
			{
				tempTag=pointX+100;
			}
			actionData = tempTag+"";
			break;
		
		}

		// Returning false lets the HorizontalScrollView still handle the touch and scroll.
		return false;
	}




	
	//调节ＲＧＢ灯
	private void showRGBLightWindow() {
		parent = (RelativeLayout) findViewById(R.id.flipper_tip_dialog);
		int location[] = new int[2];
		parent.getLocationOnScreen(location);
		int parent_height = parent.getHeight();
		WindowManager wm =  getWindowManager();
		wm.getDefaultDisplay().getWidth();
		int height_screen =  wm.getDefaultDisplay().getHeight();
		// Space between the dialog's bottom edge and the screen's bottom: screen height 1920,
		// dialog top 600, dialog height 800 gives 520.
		int gap = height_screen - location[1] - parent_height;
		final RGBLightPopWindow rgbLightPopWindow = new RGBLightPopWindow(AddActionDialog.this,deviceInfo);
		rgbLightPopWindow.show(gap);
		rgbLightPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// After the popup closes its colour and data replace the current ones, and the
					// swatch of grid child 2 is repainted.
					if (deviceInfo.getRctype().equals("RGBLIGHT")){
						actionData = rgbLightPopWindow.getActionData();
						rgbColor = rgbLightPopWindow.getsetColor();
					}else if (deviceInfo.getRctype().equals("2.4GDimmer5")){
						actionData = rgbLightPopWindow.getActionData();
						rgbColor = rgbLightPopWindow.getsetColor();
					}
				
					gridview.getChildAt(2).findViewById(R.id.lightCurrentColor).setBackgroundColor(rgbColor);
					dapter.notifyDataSetChanged();
				}
			}
		);
		// Selects the colour item at once while the popup is open; for RGB devices this gives
		// position 2's stored data until the popup's value replaces it on dismiss.
		setActionData(2);
		dapter.setClickBackgroud(2);
		dapter.notifyDataSetChanged();
	}

	//调节色温灯
	private void showYwLightWindow() {
		parent = (RelativeLayout) findViewById(R.id.flipper_tip_dialog);
		int location[] = new int[2];
		parent.getLocationOnScreen(location);
		int parent_height = parent.getHeight();
		WindowManager wm =  getWindowManager();
		wm.getDefaultDisplay().getWidth();
		int height_screen =  wm.getDefaultDisplay().getHeight();
		int gap = height_screen - location[1] - parent_height;
		final YWLightPopWindow ywLightPopWindow = new YWLightPopWindow(AddActionDialog.this,deviceInfo);
		ywLightPopWindow.show(gap);
		ywLightPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// Same flow as the RGB popup, but it writes ywColor and accepts the
					// colour-temperature rctypes.
					if (deviceInfo.getRctype().equals("YWLIGHT") ||deviceInfo.getRctype().equals("YWLIGHTCONTROL")){
						actionData = ywLightPopWindow.getActionData();
						ywColor = ywLightPopWindow.getsetColor();
					}else if (deviceInfo.getRctype().equals("2.4GDimmer5") || deviceInfo.getRctype().equals("2.4GDimmer2")){
						actionData = ywLightPopWindow.getActionData();
						ywColor = ywLightPopWindow.getsetColor();
					}
					gridview.getChildAt(2).findViewById(R.id.lightCurrentColor).setBackgroundColor(ywColor);
					dapter.notifyDataSetChanged();
				}
			}
		);
		setActionData(2);
		dapter.setClickBackgroud(2);
		dapter.notifyDataSetChanged();
	}
	
	 
	//空调选择窗口
	public void showAirPopWindow() {

     	LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		 popLayout = layoutInflater.inflate(R.layout.scene_air_pop, null); 
		 parent = (RelativeLayout) findViewById(R.id.flipper_tip_dialog);
			int location[] = new int[2];
			parent.getLocationOnScreen(location);
			int parent_height = parent.getHeight();
			WindowManager wm =  getWindowManager();
			
		screenWidth =  wm.getDefaultDisplay().getWidth();
		int height_screen =  wm.getDefaultDisplay().getHeight();
		int gap = height_screen - location[1] - parent_height;
		 //创建PopupWindow对象，指定宽度和高度
		 popupWindow = new PopupWindow(popLayout, screenWidth, WindowManager.LayoutParams.WRAP_CONTENT,true);
		 popupWindow.setBackgroundDrawable(new BitmapDrawable());
		 //设置动画  
		 popupWindow.setAnimationStyle(R.style.popuStyle);  
		 ruler = (ImageView)popLayout.findViewById(R.id.ruler);
    	 // 在屏幕底部显示
    	 popupWindow.showAtLocation(popLayout, Gravity.BOTTOM,0,-gap); 
    	 confirm = (Button)popLayout.findViewById(R.id.confirm);
    	 confirm.setOnClickListener(this);
    	 calibration = (HorizontalScrollView)popLayout.findViewById(R.id.calibration);

    	 // Removes the mode offset: 223, 123 and an unencoded 23 all give 23.
    	 final int tmp=tempTag%100;
    	 showtemp = (TextView)popLayout.findViewById(R.id.showTemp);
    	 showtemp.setText(tmp+"");
    	 BtnCool = (RadioButton)popLayout.findViewById(R.id.radio_cool); 
    	 BtnHot = (RadioButton)popLayout.findViewById(R.id.radio_hot); 
    	 BtnCool.setOnCheckedChangeListener(this);
    	 BtnHot.setOnCheckedChangeListener(this);
    	 // The listeners are attached first, so checking cool from an unchecked state re-encodes
    	 // tempTag as cooling from the text shown in showtemp.
    	 BtnCool.setChecked(true);
    	 calibration.setOnTouchListener(this);
    	 setActionData(1);
    	 dapter.setClickBackgroud(1);
    	 dapter.notifyDataSetChanged();
    	 // The delay lets the layout measure the views, since getWidth is 0 before layout. The
    	 // extra pixel offsets truncation: for 21 degrees with a range of 600, 214 px maps back to
    	 // 20.99 and shows 20, while 215 px maps to 21.02 and shows 21.
    	 mHandler.postDelayed(new Runnable(){

				@Override
				public void run() {
				float pos =(float) (tmp-16)/14.0F*(ruler.getWidth()-calibration.getWidth());
				calibration.scrollTo((int)pos+1, 0);
				}
			}, 100);
	}
	@Override
	
	public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
		// Only the newly checked button acts, so the matching uncheck callback of the other button
		// does nothing.
		if(arg1)
		{
			switch(arg0.getId()) {
			
			case R.id.radio_cool:
				// Reads the displayed temperature and applies the mode offset: 23 gives 223 for
				// cooling, 123 for heating.
				tempTag=Integer.parseInt(showtemp.getText().toString())+200;
				isCool=true;
				break;
			case R.id.radio_hot:
				tempTag=Integer.parseInt(showtemp.getText().toString())+100;
				isCool=false;
				break;
			}	
			actionData = tempTag+"";
		}	
	}
	
	
}
