/*
 * Shows a screen where the user takes a single location fix and picks which stored gateway is
 * bound to a location scene. Tapping the location row first checks that the GPS or network
 * provider is on, holds a partial wake lock and starts the location client. The listener posts the
 * result to mHandler, which restores the row and, on success, opens LocationBindGatewayActivity
 * with the coordinates and address. An OK result from it replaces gMac and recomputes the check
 * marks. Tapping a list row binds that gateway to the scene, deleting removes it, and both ask
 * SenceAutoExcuteByLocationService to reload its data.
 */
package com.evsabex.ismartandroid2.ui.activity.magic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ixdelor.ismartandroid2.manager.MagicManager;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.GatewayAttribute;
import com.ixdelor.ismartandroid2.model.GatewayInfo;
import com.ixdelor.ismartandroid2.model.LocationScene;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.service.SenceAutoExcuteByLocationService;
import com.evsabex.ismartandroid2.ui.widge.CustomerDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Function:位置场景当前位置页面
 */
public class LocationedCurrentLocationActivity extends Activity implements View.OnClickListener {
	private static final  String TAG = "LocationedCurrentLocationActivity";
	private LocationManager mLocationManager; 
	
	private ListView listView;
	/**
	 * Gateways shown in the list, limited to those whose getGatewayOtherInfo is not null.
	 */
	private List<GatewayInfo> listBoxes = new ArrayList<GatewayInfo>();
	private MyAdapter adapter;
	/**
	 * One flag per entry of listBoxes at the same index; true marks the row whose gateway id
	 * equals gMac, so both lists must be cleared, filled and shrunk together.
	 */
	private List<Boolean> isChoosed = new ArrayList<Boolean>();
	private RelativeLayout locationed;
	
	private PowerManager.WakeLock mWakeLock;
	private String longitude;
	private String latitude;
	private String altitude;
	/**
	 * Filled from the address string of the fix; nameEN gets the same text.
	 */
	private String nameCN;
	private String nameEN;
	private LocationScene mLocationScene;
	private MagicManager mMagicManager;
	/**
	 * Id of the gateway bound to the scene, read from the "gMac" extra; 0 means none, and it is
	 * handed back as "gwId" on leaving.
	 */
	private int gMac;
	private static final int LOCATION_FAILED = 1;
	private static final int LOCATION_SUCCESS = 2;
	
	/**
	 * Used by the adapter to make each row's content exactly one screen wide, so the action part
	 * starts off screen to the right.
	 */
	private int screenWidth;
	
	//声明mLocationClient 
	public LocationClient mLocationClient = null;
	/**
	 * Receives the fix on a location client thread and only hands data to mHandler, which does all
	 * view work.
	 */
	private BDLocationListener mbdLocationListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation bdLocation) {
			// Stopping here means the next start() from a tap begins a fresh single request.
			mLocationClient.stop();
			
			//定位失败处理
			int errorCode = bdLocation.getLocType();
			// These three codes count as failure; any other code is read as a usable fix.
			if (errorCode == BDLocation.TypeNetWorkException || errorCode == BDLocation.TypeCriteriaException || errorCode == 167) {
				GLog.i(TAG, "定位失败");
				mHandler.sendEmptyMessage(LOCATION_FAILED);
				return ;
			}
 			// Numbers become strings by concatenation, for example 31.23 becomes "31.23".
 			longitude = bdLocation.getLongitude() + "";
			latitude = bdLocation.getLatitude() + "";
			altitude = bdLocation.getAltitude() + "";
			nameCN = bdLocation.getAddrStr();
			nameEN = nameCN;
			// The same values travel in the Bundle so the handler can pass them on as intent
			// extras.
			Message msg = mHandler.obtainMessage();
			msg.what = LOCATION_SUCCESS;
			Bundle bundle = new Bundle();
			bundle.putString("longitude", longitude);
			bundle.putString("latitude", latitude);
			bundle.putString("altitude", altitude);
			bundle.putString("nameCN", nameCN);
			bundle.putString("nameEN", nameEN);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}

		
	};
	
	/**
	 * Created during construction on the main thread, so messages are handled on the UI thread
	 * where views may be touched.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Views are looked up again for every message.
			ProgressBar progressBar = (ProgressBar) LocationedCurrentLocationActivity.this.findViewById(R.id.progressBar);
			ImageView imageFlag = (ImageView) LocationedCurrentLocationActivity.this.findViewById(R.id.home_location_flag);
			TextView textView = (TextView) LocationedCurrentLocationActivity.this.findViewById(R.id.locate_failed);
			switch (msg.what) {
			case LOCATION_FAILED:
				// Both outcomes re-enable the row that was disabled when the request began.
				locationed.setEnabled(true);
				// On success the lock is not released here; onPause releases it once the next
				// activity covers this one.
				if(mWakeLock.isHeld()){
					mWakeLock.release();
				}
				progressBar.setVisibility(View.INVISIBLE);
				imageFlag.setVisibility(View.VISIBLE);
				textView.setVisibility(View.INVISIBLE);
				Toast.makeText(LocationedCurrentLocationActivity.this, R.string.located_failed, Toast.LENGTH_LONG).show();
				GLog.v("LZP", "LOCATION_FAILED");
				break;
			case LOCATION_SUCCESS:
				 locationed.setEnabled(true);
				GLog.v("LZP", "LOCATION_SUCCESS");
				progressBar.setVisibility(View.INVISIBLE);
				imageFlag.setVisibility(View.VISIBLE);
				textView.setVisibility(View.INVISIBLE);
				Intent intent = new Intent(LocationedCurrentLocationActivity.this, LocationBindGatewayActivity.class);
				intent.putExtra("locationScene", mLocationScene);
				intent.putExtras(msg.getData());
				// The result comes back to onActivityResult, which does not check the request
				// code.
				startActivityForResult(intent, 1);
				break;
			}

		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 电源管理器(屏幕关闭后还能获取GPS信号)
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		// Created once here; it is acquired only when the user starts a location request.
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LocationedCurrentLocationActivity.class.getName());

		setContentView(R.layout.activity_locationed_current_location);
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE); 
		
		mMagicManager = MagicManager.getInstance(this);
		mLocationScene = (LocationScene) getIntent().getSerializableExtra(
				"locationScene");
		// Defaults to 0, so no row is marked when the extra is absent.
		gMac = getIntent().getIntExtra("gMac", 0);
		((TextView) findViewById(R.id.title)).setText(R.string.choose_location);
		
		locationed = (RelativeLayout) findViewById(R.id.home_location_choose);
		locationed.setOnClickListener(this);
		
		listView = (ListView) findViewById(R.id.listView);
		adapter = new MyAdapter();
		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		Button editBtn=(Button)findViewById(R.id.editBtn);
		editBtn.setVisibility(View.INVISIBLE);
		 
		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);  
		screenWidth = dm.widthPixels;

		/* 声明LocationClient类 */
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(mbdLocationListener);

		// Options must be set before the first start() so the request is a single fix with an
		// address.
		initLocation();
	}

	/**
	 * Sets a one-shot, high-accuracy request with address text and GPS not opened by the client;
	 * span 0 means no repeated fixes.
	 */
	private void initLocation(){
		LocationClientOption option = new LocationClientOption();
		// 设置定位模式为高精度
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

		// 设置发起定位请求的间隔，0 代表单次定位，即仅定位一次
		int span = 0;
		option.setScanSpan(span);

		// 需要返回地址信息
		option.setIsNeedAddress(true);

		// 不使用gps
		option.setOpenGps(false);

		option.setLocationNotify(false);
		option.setIsNeedLocationDescribe(false);
		option.setIsNeedLocationPoiList(false);
		option.setIgnoreKillProcess(false);
		option.SetIgnoreCacheException(false);
		option.setEnableSimulateGps(false);

		mLocationClient.setLocOption(option);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Reloads on every resume, such as after returning from another screen, and then
		// re-attaches the adapter.
		loadGateway();
		listView.setAdapter(adapter);
	}

	/**
	 * 加载网关列表数据
	 */
	private void loadGateway() {
		listBoxes.clear();
		isChoosed.clear();
		List<GatewayInfo> list = RoomManager.getInstance(this).getGateways();
		for (GatewayInfo gatewayInfo : list) {
			if (gatewayInfo.getGatewayOtherInfo() != null) {
				listBoxes.add(gatewayInfo);
			}
		}

		// Flags are built after filtering so their indexes match listBoxes; gMac of 0 never
		// matches a row.
		for (int i = 0; i < listBoxes.size(); i++) {
			if(gMac != 0 && gMac == listBoxes.get(i).getDeviceInfo().getId()){
				isChoosed.add(true);
			}else{
				isChoosed.add(false);
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than OK leaves gMac and the marks unchanged.
		if (resultCode == RESULT_OK) {
			loadGateway();
			// A missing extra gives 0, which clears every mark.
			int i = data.getIntExtra("chooseedGmac", 0);
			gMac = i;
			// Repeats the marking from loadGateway using the newly returned gMac.
			for (int j = 0; j < listBoxes.size(); j++) {
				if(gMac != 0 && gMac == listBoxes.get(j).getDeviceInfo().getId()){
					isChoosed.set(j, true);
				}else{
					isChoosed.set(j, false);
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		// Also handles row content and delete buttons, whose tags hold the adapter position set in
		// getView.
		switch (v.getId()) {
			case R.id.backBtn:
				Intent data = new Intent();
				data.putExtra("gwId", gMac);
				setResult(RESULT_OK, data);
				finish();
				break;
			case R.id.home_location_choose:
				// 判断GPS或网络定位是否可用
				if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {   
			    	GLog.v("LZP", "GPS Disable");
			    	CustomerDialog dialog = new CustomerDialog(LocationedCurrentLocationActivity.this,new CustomerDialog.onDialog() {
	    				@Override
	    				public void onDialogEnsure() {
	    					SystemUtil.turnOnGPS(LocationedCurrentLocationActivity.this);
	    				}
	    				@Override
	    				public void onDialogDismiss() {}
	    			}, getResources().getString(R.string.zq_nitoce_title),getResources().getString(R.string.gps_not_avliable),getResources().getString(R.string.ok),getResources().getString(R.string.cancle));
	    			dialog.show();
			    	break ;
			    }
				// Disabled so a second tap cannot start another request before the handler
				// re-enables it.
				locationed.setEnabled(false);
				// 申请WakeLock
				mWakeLock.acquire();
				
				ProgressBar progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
				progressBar.setVisibility(View.VISIBLE);

				ImageView imageFlag = (ImageView) this.findViewById(R.id.home_location_flag);
				imageFlag.setVisibility(View.INVISIBLE);

				TextView textView = (TextView) this.findViewById(R.id.locate_failed);
				textView.setVisibility(View.INVISIBLE);
				getLocation();
				break;
			case R.id.ll_content:
				// The tag is the Integer position, turned into a string and parsed back.
				int position = Integer.valueOf(v.getTag().toString());
				GLog.v("LZP", "" + v.getTag());
				gMac = listBoxes.get(position).getDeviceInfo().getId();
				// Binding is saved right away through updateLocationScene.
				mLocationScene.setGatewayId(listBoxes.get(position).getDeviceInfo().getId());
				mMagicManager.updateLocationScene(mLocationScene, null);
				// Leaves exactly one row marked, the tapped one.
				for (int i = 0; i < listBoxes.size(); i++) {
					if (position == i) {
						isChoosed.set(i, true);
					} else {
						isChoosed.set(i, false);
					}
				}
				adapter.notifyDataSetChanged();
				Intent Intentservice = new Intent(this,
						SenceAutoExcuteByLocationService.class);
				Intentservice.putExtra("NEED_RELOAD_DATA", true);
				// The flag tells the service to reload its data after the binding changed.
				startService(Intentservice);
				break;
			case R.id.delete_device:
				int positionDel = Integer.valueOf(v.getTag().toString());
				int delGmac = listBoxes.get(positionDel).getDeviceInfo().getId();
				
				listBoxes.get(positionDel).deleteGatwayInfo(
						LocationedCurrentLocationActivity.this, null);
				
				// If the deleted gateway was the bound one, the scene is saved with gateway id 0
				// and gMac is cleared.
				if (gMac == delGmac) {
					mLocationScene.setGatewayId(0);
					mMagicManager.updateLocationScene(mLocationScene, null);
					//删除网关之后，表明该位置的网关为空！
					gMac = 0;
				}
				
				
				// Both lists lose the same index so flags stay aligned with gateways.
				listBoxes.remove(positionDel);
				isChoosed.remove(positionDel);
				adapter.notifyDataSetChanged();

				Intent IntentserviceDel = new Intent(this,
						SenceAutoExcuteByLocationService.class);
				IntentserviceDel.putExtra("NEED_RELOAD_DATA", true);
				startService(IntentserviceDel);
				break;

		}
	}
	
	/**
	 * 获取当前位置 
	 */
	private void getLocation() {
		// Triggers one fix, delivered to mbdLocationListener.
		mLocationClient.start();
	}
	@Override
	public void onPause(){
		super.onPause();
		// 释放WakeLock
		if(mWakeLock.isHeld()){
			mWakeLock.release();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Unregistering and stopping keep the listener from posting after destruction, and
		// removing messages drops any already queued.
		mLocationClient.unRegisterLocationListener(mbdLocationListener);
		mLocationClient.stop();
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		int action = event.getAction();
		boolean flag = true;

		// The back key on release returns gMac the same way the back button does.
		if (keyCode == KeyEvent.KEYCODE_BACK && action == KeyEvent.ACTION_UP) {
			Intent data = new Intent();
			data.putExtra("gwId", gMac);
			setResult(RESULT_OK, data);
			this.finish();
		} else {
			flag = super.onKeyUp(keyCode, event);
		}
		return flag;
	}
	/**
	 * Rows scroll sideways to reveal a delete button and snap fully open or closed on release.
	 */
	private class MyAdapter extends BaseAdapter {

		/**
		 * Remember the row last swiped open; -1 means none yet.
		 */
		public HorizontalScrollView preHsView = null;
		public int prePostion = -1;
		@Override
		public int getCount() {
			return listBoxes.size();
		}

		@Override
		public Object getItem(int position) {
			return listBoxes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			// Inflates a row only when no recycled view is given and keeps its child views in a
			// holder stored as the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(
						LocationedCurrentLocationActivity.this).inflate(
						R.layout.zq_address_item, null);
				holder.addressView = (TextView) convertView
						.findViewById(R.id.address);
				holder.getWayView = (TextView) convertView
						.findViewById(R.id.text_name);
				holder.flagView = (ImageView) convertView
						.findViewById(R.id.image_flag);
				holder.delete = (Button) convertView
						.findViewById(R.id.delete_device);
				holder.hSView = (HorizontalScrollView) convertView
						.findViewById(R.id.hsv);
				holder.action = convertView.findViewById(R.id.ll_action);
				holder.content = convertView.findViewById(R.id.ll_content);
				ViewGroup.LayoutParams lp = holder.content.getLayoutParams();
				// Content one screen wide pushes the action view past the right edge until
				// scrolled.
				lp.width = screenWidth;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// On release, a row scrolled less than half the action width closes, otherwise it
			// opens fully; with an action width of 200, scrollX 90 closes and 120 opens to 200.
			convertView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_UP:
	
							ViewHolder holder = (ViewHolder) v.getTag();
							int scrollX = holder.hSView.getScrollX();
							int actionW = holder.action.getWidth();
							if (scrollX < actionW / 2) {
								holder.hSView.smoothScrollTo(0, 0);
							} else {
								// Snaps a different, previously opened row shut at once so only
								// one stays open.
								if (preHsView != null && prePostion != position) // 此项判断是为了你快速向右滑动另一个item时，让前一个item回到向左滑动之前的状态
								{
									preHsView.scrollTo(0, 0);
								}
								holder.hSView.smoothScrollTo(actionW, 0);
								preHsView = holder.hSView;
								prePostion = position;
							}
	
							// Only the release is consumed; other events return false so the
							// scroll view still handles the drag.
							return true;
						default:
							return false;
					}
	
				}
			});
			
			
			// Tags are rewritten on every bind because recycled views may show a different
			// position.
			holder.delete.setTag(position);
			holder.delete.setOnClickListener(LocationedCurrentLocationActivity.this);
			holder.content.setTag(position);
			holder.content
					.setOnClickListener(LocationedCurrentLocationActivity.this);
			
			GatewayAttribute gs = listBoxes.get(position).getGatewayOtherInfo();
			if (gs != null) {
				// The address language follows the system language check.
				if(SystemUtil.isChineseLanguage(LocationedCurrentLocationActivity.this)){
					holder.addressView.setText(gs.getAddressCN());
				}else{
					holder.addressView.setText(gs.getAddressEN());
				}
			}
			holder.getWayView.setText(listBoxes.get(position).getDeviceInfo()
					.getName());
			// The check mark is shown only for the chosen gateway.
			if (isChoosed.get(position)) {
				holder.flagView.setVisibility(View.VISIBLE);
			} else {
				holder.flagView.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

		private class ViewHolder {
			public TextView addressView;
			public TextView getWayView;
			public ImageView flagView;
			public Button delete;
			public View action, content;
			public HorizontalScrollView hSView;
		}
	}
}
