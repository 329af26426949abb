/*
 * Main tabbed screen: each tab's fragment is swapped into one container through a
 * FragmentPagerAdapter keyed by radio button id. On creation it starts the network services and
 * subscribes to download, network, EventBus and broadcast events. When the application's
 * isJustOpen flag is set, it searches the LAN for a gateway; an unbound gateway opens the add-box
 * screen, otherwise a notice may appear. On Wi-Fi, a stored version code higher than the installed
 * one triggers an apk download and one update dialog. currentTabId, set by clicks and EventBus
 * bundles, decides which tab onResume rechecks.
 */
package com.evsabex.ismartandroid2;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.dps.ppcs_api.DPS_Service;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.Gateway;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.response.GatewayResponse;
import com.ixdelor.ismartandroid2.utils.GConstant;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.sdk.android.network.NetworkManager;
import com.evsabex.ismartandroid2.controlService.PublicNetworkService;
import com.evsabex.ismartandroid2.manager.ActivityManager;
import com.evsabex.ismartandroid2.manager.DownloadManager;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.evsabex.ismartandroid2.ui.activity.SyncActivity;
import com.evsabex.ismartandroid2.ui.activity.gateway.AddBoxActivity;
import com.evsabex.ismartandroid2.ui.activity.room.HomeContentfragment;
import com.evsabex.ismartandroid2.ui.activity.scene.SceneFragment;
import com.evsabex.ismartandroid2.ui.fragment.SettingFragment;
import com.evsabex.ismartandroid2.ui.widge.CustomDialog;
import com.evsabex.ismartandroid2.ui.widge.CustomerDialog;
import com.iflytek.cloud.SpeechUtility;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;

public class MainActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener,View.OnClickListener,DeviceListener<GatewayResponse>,DownloadManager.DownloadListener,NetworkManager.NetworkListener{
	iSmartApplication isapp;
	public CompoundButton currentButtonView;
	private final static String TAG = "MainActivity";
	/**
	 * Dialog supplied by the caller of RefreshGateOnlineStatus; the gateway callbacks act only
	 * while it is null or still showing, so a dialog the user already closed makes the search
	 * result ignored.
	 */
	private ProgressDialog progressDialog;
	/**
	 * When true, a finished search that finds no new gateway shows the network notice once, after
	 * which the flag is cleared.
	 */
	private boolean showToast;
	/**
	 * Keeps one search from opening the add-box screen more than once; reset at the start of each
	 * search.
	 */
	private boolean isAlreadIntentAddBoxPage = false;
	/**
	 * Limits the update dialog to the first completed download for this activity instance.
	 */
	private boolean hasShowUpdate;
	SharedPreferences spf;
	/**
	 * Target apk path built in getNewVersion and passed to the update dialog as "data".
	 */
	private String mAppPath;
	
	/**
	 * Radio button id of the last chosen tab; it starts at 0, which falls into the default branch
	 * of onResume and selects home.
	 */
	private int currentTabId;
	
	private RadioButton tabHome;
	private RadioButton tabScene;
	private RadioButton tabSetting;
	private RadioButton tabVoice;
    private RadioButton tabMagic;
	
	private FrameLayout mContainer;
	private LinearLayout Llayout_Home;
	private LinearLayout Llayout_Set;
	
	private DownloadManager mDownloadManager;
	private NetworkManager mNetworkManager;
	
	String webFragmentTag;
    /**
     * The position handed to this adapter is a radio button id rather than an index, so each tab's
     * fragment is stored under its own id and getItem runs only when no fragment for that id
     * exists yet; unknown ids fall back to the home fragment.
     */
    private FragmentPagerAdapter mFragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case R.id.radio_home:
                    return HomeContentfragment.instantiation(1);
                case R.id.radio_magic:
                    return  Fragment.instantiate(MainActivity.this,"com.evsabex.ismartandroid2.ui.activity.magic.MagicListFragment");
                case R.id.radio_scene: {
                    return SceneFragment.instantiation(2);
                }
                case R.id.radio_setting: {
                    return SettingFragment.instantiation(3);
                }
                default: {
                    return HomeContentfragment.instantiation(1);
                }
            }
        }

        @Override
        public int getCount() {
            return 4;
        }
    };
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passing null instead of the saved state means previously saved fragments are not
		// restored and tabs are rebuilt from scratch.
		super.onCreate(null);
		GLog.i(TAG,"----onCreate-----");
		// Must come before setContentView, or the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		isapp = (iSmartApplication) getApplication();
		setContentView(R.layout.activity_main);
		initView();
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		registerLanguageChange();
		spf = getSharedPreferences("CONFIG", MODE_PRIVATE);
		mDownloadManager = DownloadManager.getInstance();
		mDownloadManager.addDownloadListener(this);
		mNetworkManager = NetworkManager.getInstance(this);
		mNetworkManager.addListener(this);
		// A pending local change prompts the user to open the sync screen.
		if(spf.getBoolean("localDataChanged", false)){
		    showUpLoadLocalData();
		}	
		startService(new Intent(this,PublicNetworkService.class));
		startService(new Intent(this, DPS_Service.class));
		//启动
		SpeechUtility.createUtility(isapp, "appid="+getString(R.string.app_id));
		 DisplayMetrics dm = new DisplayMetrics();
		 getWindowManager().getDefaultDisplay().getMetrics(dm);
		 int screenWidth = dm.widthPixels;
		 RadioGroup rg = (RadioGroup) findViewById(R.id.radioGroup);
		 ViewGroup.LayoutParams lp = rg.getLayoutParams();
		 lp.width = screenWidth;
		 // The tab bar height scales with screen width; for a 1080 px wide screen the height
		 // becomes 231 px.
		 lp.height = (int) (0.21388888888888888888888888888888*screenWidth);
		 
		 // Registration is what lets onEventMainThread receive posted Bundles; it is undone in
		 // onDestroy.
		 EventBus.getDefault().register(this);
	}	

	@Override
	protected void onStart() { 
		super.onStart();
		GLog.i(TAG, "----onStart----currentTabId="+currentTabId);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainActivity"); //统计页面
		MobclickAgent.onResume(this);
		// The gateway search runs only while the application flag is set, and the flag is cleared
		// so later resumes skip it.
		if(isapp.isJustOpen){
			RefreshGateOnlineStatus(null,false);
			isapp.isJustOpen = false;
		}
		GLog.d(TAG, "onresume");
		// Checked on every resume; the download starts only on Wi-Fi with a newer stored version.
		getNewVersion();
		// Scene and magic only recheck their button and leave the highlight backgrounds as they
		// were; only home and setting repaint them.
		switch (currentTabId) {
			default:
				tabHome.setChecked(true);
				Llayout_Home.setBackgroundResource(R.color.background_red);
				Llayout_Set.setBackgroundResource(R.color.black);
				break;
			case R.id.radio_setting:
				tabSetting.setChecked(true);
				Llayout_Home.setBackgroundResource(R.color.black);
				Llayout_Set.setBackgroundResource(R.color.background_red);
				break;
			case R.id.radio_scene:
				tabScene.setChecked(true);
				break;
			case R.id.radio_magic:
			    tabMagic.setChecked(true);
			    break;			
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainActivity");
		MobclickAgent.onPause(this);
		GLog.d("sky", "onpause");
	}

	private void initView() {
		tabHome = (RadioButton) findViewById(R.id.radio_home);
		tabScene = (RadioButton) findViewById(R.id.radio_scene);
		tabSetting = (RadioButton) findViewById(R.id.radio_setting);
		tabMagic =(RadioButton)findViewById(R.id.radio_magic);
		tabVoice =(RadioButton)findViewById(R.id.radio_voice);
		
		mContainer = (FrameLayout)findViewById(R.id.container);
		Llayout_Home = (LinearLayout) findViewById(R.id.Llayout_home);
		Llayout_Set = (LinearLayout) findViewById(R.id.Llayout_set);
		
		tabHome.setOnCheckedChangeListener(this);
		tabScene.setOnCheckedChangeListener(this);
		tabSetting.setOnCheckedChangeListener(this);
		tabMagic.setOnCheckedChangeListener(this);
		
		tabHome.setOnClickListener(this);
		tabScene.setOnClickListener(this);
		tabSetting.setOnClickListener(this);
		tabVoice.setOnClickListener(this);
		tabMagic.setOnClickListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked){
			   Fragment fragment = (Fragment) mFragmentPagerAdapter.instantiateItem(mContainer,buttonView.getId());
	            mFragmentPagerAdapter.setPrimaryItem(mContainer, 0, fragment);
	            mFragmentPagerAdapter.finishUpdate(mContainer);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.radio_home:
			currentTabId = R.id.radio_home;
			tabSetting.setChecked(false);
			tabHome.setChecked(true);
			// If home was already checked, setChecked fires no change event, so this direct call
			// still shows the home fragment.
			onCheckedChanged(tabHome, true);
			Llayout_Home.setBackgroundResource(R.color.background_red);
			Llayout_Set.setBackgroundResource(R.color.black);
			break;

		case R.id.radio_voice:
			ActivityManager.gotoActivity(MainActivity.this,
					"ACTIVITY_VOICE", null);
			overridePendingTransition(R.anim.voice_activity_enter_anim,
					R.anim.home_activity_exit_anim);
			break;

		case R.id.radio_scene:
			currentTabId = R.id.radio_scene;
			break;

		case R.id.radio_setting:
			tabSetting.setChecked(true);
			tabHome.setChecked(false);
			currentTabId = R.id.radio_setting;
			onCheckedChanged(tabSetting, true);
			Llayout_Set.setBackgroundResource(R.color.background_red);
			Llayout_Home.setBackgroundResource(R.color.black);
			break;
			
		case R.id.radio_magic:
		    currentTabId=R.id.radio_magic;
		    break;

		default:
			break;
		}
	}
	
	/**
	 * EventBus delivers posted Bundles here on the main thread; a "TabId" of 0 or more is stored
	 * for the next onResume, while a missing key yields -1 and changes nothing.
	 */
	public void onEventMainThread(Bundle data) {
		if(data!=null){
			int tabId = data.getInt("TabId", -1);
			GLog.i(TAG, "----onStart----tabId="+tabId);
			if(tabId > -1){
				currentTabId = tabId;
			}
		}
		
	}
	
	
	
	@Override
	protected void onDestroy() {
		GLog.i(TAG, "main activity ondestroy.");
		super.onDestroy();
		// Pairs with the registration made in onCreate by registerLanguageChange.
		unregisterReceiver(languageReceiver);
		mDownloadManager.removeDownloadListenr(this);
		mNetworkManager.removeListener(this);
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Time of the last back press that showed the exit hint; starting at 0 makes the first press
	 * always show it.
	 */
	private long firstime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// A second back press within 3000 ms sends the task to the background instead of finishing
		// it; presses at 10000 and 12000 ms move it back (gap 2000), while 10000 and 14000 ms show
		// the hint again and restart the window.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long secondtime = System.currentTimeMillis();
			if (secondtime - firstime > 3000) {
				Toast.makeText(this, getResources().getString(R.string.exit_tip), Toast.LENGTH_SHORT).show();
				firstime = secondtime;
			} else {
				moveTaskToBack(true);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * Stores the dialog and toast choice read by the gateway callbacks, then starts the LAN
	 * search; it always returns true, and the outcome arrives later through onSuccess or onFail.
	 */
	public boolean RefreshGateOnlineStatus(ProgressDialog progressDialog, boolean showToast) {
		this.progressDialog = progressDialog;
		this.showToast = showToast;
		isAlreadIntentAddBoxPage = false;
		sentAckToBox();
		return true;
	}

	private void noNewGateway() {
		// Same guard as GetBoxSuccessed: skip everything once a supplied dialog is no longer
		// showing.
		if (null == progressDialog || progressDialog.isShowing()) {
			if (null != progressDialog) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (showToast) {
				mHandler.sendEmptyMessage(1);
				showToast = false;
			}
		}
	}
	
	/**
	 * Created on the main thread, so message 1 opens the network notice dialog activity on that
	 * thread whatever thread sent it.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
				{
						
					  Bundle bundle = new Bundle();
					  bundle.putString("headTitle", getResources().getString(R.string.zq_nitoce_title));
					  bundle.putString("replaceTip", getResources().getString(R.string.no_check_network));
					  bundle.putString("cancleText",getResources().getString(R.string.ok)); 
					  Intent intent = new Intent(getApplicationContext(),CustomDialog.class);
					  intent.putExtras(bundle);
					  startActivity(intent);
					}
					break;
				default: break;	
				}
			
		};
	};

	private void showUpdateDialog(){
		Bundle bundle = new Bundle();      
		bundle.putBoolean("isUpdateVersion", true);
        SharedPreferences mPreferences = getSharedPreferences("CONFIG", MODE_PRIVATE);
		// A stored description replaces literal backslash-n sequences with real line breaks;
		// without one, the default new-version text is used.
		bundle.putString("replaceTip", mPreferences.getString("description", getResources().getString(R.string.zq_has_new_version)).replace("\\n", "\n"));
        bundle.putString("cancleText",getResources().getString(R.string.next_time));
        bundle.putString("sureText",getResources().getString(R.string.update_now));
        bundle.putString("headTitle", getResources().getString(R.string.zq_has_new));
        bundle.putString("data", mAppPath);
        Intent intent = new Intent(getApplicationContext(),CustomDialog.class);      
        intent.putExtras(bundle);      
        startActivity(intent);
	}
	public void showUpLoadLocalData(){
		// Confirming opens the sync screen with startNow set; dismissing does nothing.
		CustomerDialog dialog = new CustomerDialog(this, new CustomerDialog.onDialog(){

			@Override
			public void onDialogEnsure() {
				Intent i = new Intent();
				i.setClass(isapp, SyncActivity.class);
				i.putExtra("startNow", true);
				startActivity(i);
			}

			@Override
			public void onDialogDismiss() {
			}
			
		}, getResources().getString(R.string.zq_nitoce_title), getResources().getString(R.string.local_data_modified), getResources().getString(R.string.goto_sys), getResources().getString(R.string.next_time));
		dialog.show();
	}
	
	private void sentAckToBox() {
		GLog.d("", "发送查找网关请求");
		// A new Gateway object is used for each search, with this activity as its result listener.
		Gateway gw = new Gateway();
		gw.setListener(this);
		gw.searchGatewayInLan();
		
	}

	private boolean isBoxInBinddingList(String gateaddr) {
		// A gateway counts as bound when the room manager already holds a device with that
		// address.
		Device gateway = RoomManager.getInstance(this).searchDevice(gateaddr);
		if(gateway!=null){
			return true;
		}
		return false;
	}

	/**
	 * An unbound gateway closes the caller's dialog and opens AddBoxActivity once with its
	 * address, IP, port, type and version; a bound one is handled like finding no new gateway.
	 */
	private void GetBoxSuccessed(String gateaddr, String gateipaddr, int gateport, String deviceType, int deviceVersion) {
		GLog.d("sxx", "GetBoxSuccessed enter.");
		if (null == progressDialog || progressDialog.isShowing()) {
			if (!isBoxInBinddingList(gateaddr)) {
				GLog.d("GetBoxSuccessed", "isBoxInBinddingList(gateaddr) = false");
				if (null != progressDialog) {
					progressDialog.dismiss();
					progressDialog = null;

				}
				GLog.v("LZP", "isAlreadIntentAddBoxPage:" + isAlreadIntentAddBoxPage);
				if (!isAlreadIntentAddBoxPage) {
					isAlreadIntentAddBoxPage = true;
					Bundle bundle = new Bundle();
					bundle.putString("gateaddr", gateaddr);
					bundle.putString("gateipaddr", gateipaddr);
					bundle.putString("deviceType", deviceType);
					bundle.putInt("deviceVersion", deviceVersion);
					bundle.putInt("gateport", gateport);
					Intent intent = new Intent(MainActivity.this, AddBoxActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			} else {
				GLog.d("sxx", "GetBoxSuccessed  noNewGateway");
				noNewGateway();
			}

		}
	}

	/**
	 * 监听语言变更及密码变更消息，收到后关闭主页面
	 */
	private void registerLanguageChange() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_LOCALE_CHANGED);
		filter.addAction("com.ixdelor.user.passwordchange");
		registerReceiver(languageReceiver, filter);
	}

	/**
	 * Closes this activity on either registered broadcast, without checking which action arrived.
	 */
	private BroadcastReceiver languageReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			GLog.i(TAG, "ACTION_LOCALE_CHANGED");
			finish();
		}
	};

	@Override
	public void onSuccess(GatewayResponse e) {
		String src_mac = e.getMac();
		String gateipaddr = e.getIp();
		int gateport = e.getPort();
		String deviceType;
		
		// The reported version picks the type string, for example 0x30 gives "GATEWAY_INTEL_BOX"
		// and unlisted values give "GATEWAY"; version 0x20 is treated as a failed search.
		switch (e.getVersion()){
		case 0x10:
			deviceType = "GATEWAY_PLUG";
			break;
		case 0x30:
			deviceType = "GATEWAY_INTEL_BOX";
			break;
		case 0x20:
			onFail(null);
			return;
		default:
			deviceType = "GATEWAY";
			break;
		}
		
		GetBoxSuccessed(src_mac, gateipaddr, gateport, deviceType, e.getVersion());
	}

	@Override
	public void onFail(GatewayResponse e) {
		noNewGateway();
	}

	@Override
	public void onDownloadComplete(String path) {
		// Only the first completion shows the dialog; the path is saved under "updatePath" and the
		// application is flagged with a new version.
		if(!hasShowUpdate){
			hasShowUpdate = true;
			GLog.i(TAG, "onDownloadComplete");
			isapp.newVersion = true;
			spf.edit().putString("updatePath", path).commit();
			showUpdateDialog();
		}
	}
	
	private void getNewVersion(){
		// Runs only on Wi-Fi: a stored "verCode" (default 0) above the installed versionCode
		// starts a download from the stored "url"; for example, stored 12 against installed 10
		// downloads to the external cache as the app name plus "-12.apk".
		if(mNetworkManager.getNetworkType() == GConstant.NetworkType.WifiConnected){
    		try {
    			int ver = spf.getInt("verCode", 0);
				PackageManager manager = getApplication().getPackageManager();
	            PackageInfo info = manager.getPackageInfo(getApplication().getPackageName(), 0);
	            int verCode =info.versionCode;
	            GLog.i(TAG,"versionCode:"+verCode);
	            if(ver>verCode){
	            	File cache = getExternalCacheDir();
	            	// Without an external cache directory, no path is built and nothing is
	            	// downloaded.
	            	if(cache != null){
	            		mAppPath = cache.getAbsolutePath()+File.separator+getString(R.string.app_name)+"-"+ver+".apk";
	            		String url = spf.getString("url", "");
	            		mDownloadManager.download(url,mAppPath);
	            	}
	            }
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
    	} 
	}

	@Override
	public void onNetworkStateChange(GConstant.NetworkType state) {
		// Mobile data or no network stops the current download; any other state retries
		// getNewVersion, which still downloads only on Wi-Fi.
		if(state == GConstant.NetworkType.MobileConnected || state == GConstant.NetworkType.NoNetwork){
			mDownloadManager.stop();
		}else{
			getNewVersion();
		}
	}
}
