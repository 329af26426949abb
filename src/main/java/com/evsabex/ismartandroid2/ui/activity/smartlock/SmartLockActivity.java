/*
 * Runs the screen for one smart lock. It builds a SmartLock from the intent's device and gateway
 * and registers itself as that device's listener. It sends open, arm, authorize, time-sync and
 * status commands, and handles the replies in onSuccess and onFail. One PopupWindow is reused for
 * the menu, the password prompt and the three-page authorization pager, so each show method
 * dismisses it and replaces its content. Stored lock data (mOtherInfo) is loaded asynchronously in
 * onCreate; openLock, the password window and onSuccess dereference it, so they rely on that load
 * having delivered a model first.
 */
package com.evsabex.ismartandroid2.ui.activity.smartlock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.SmartLock;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteDeviceControlService;
import com.ixdelor.ismartandroid2.remoteControlService.ifttt.RemoteIFTTTConfigServer;
import com.ixdelor.ismartandroid2.response.SmartLockResponse;
import com.ixdelor.ismartandroid2.utils.AnimationsUtils;
import com.ixdelor.ismartandroid2.utils.Encoder;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.ImageUtil;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.manager.ActivityManager;
import com.evsabex.ismartandroid2.manager.DeviceManager;
import com.evsabex.ismartandroid2.model.SmartLockModel;
import com.evsabex.ismartandroid2.model.UserIdNameModel;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.evsabex.ismartandroid2.ui.activity.LoginActivity;
import com.evsabex.ismartandroid2.ui.widge.ConfirmDialog;
import com.evsabex.ismartandroid2.ui.widge.CustomDialog;
import com.evsabex.ismartandroid2.ui.widge.CustomeImageView;
import com.evsabex.ismartandroid2.ui.widge.StatusButton;

public class SmartLockActivity extends BaseActivity implements DeviceListener<SmartLockResponse>{
	private static final String TAG="SmartLockActivity";
	CustomeImageView mBg;
	HorizontalScrollView mPermissionHorizontalScrollView;
    View notificationLy;  
    /**
     * Signal-strength icon, set from each response's signal value and reset to level 0 in onFail.
     */
    private ImageView imgSignal;; 
	StatusButton mOpenBtn;
	Button mRightBtn;
	/**
	 * Device passed in the "deviceinfo" extra; it is forwarded unchanged to the open-record and
	 * user-id config screens.
	 */
	private Device mDeviceInfo;
	private PopupWindow window;
	private DeviceManager mDeviceManager;
	private SmartLock mSmartLock;
	/**
	 * Hours for a timed authorization, converted to seconds when authorize is called: 2 becomes
	 * 7200 and 12 becomes 43200.
	 */
	private float mHour;
	private String mGw;
	/**
	 * Authorization mode sent as the first authorize argument: 4 once, 5 permanent, 6 timed, as
	 * set by the line_* clicks. It is reset to 4 after every submission.
	 */
	private int mPermissionType=4;
	/**
	 * Open password in plain text, either decrypted from the stored value or typed by the user; it
	 * stays empty until one of those happens.
	 */
	private String mPasswd="";
	/**
	 * First six-digit entry in the authorization flow, sent to authorize together with the second
	 * entry typed in the permission window.
	 */
	private String mAuthPwd;
	TextView mPermissionTypeTV;
	/**
	 * Button that started the password flow; the six-digit handler reads it to choose between
	 * opening the lock and moving on to the permission window.
	 */
	private int mLastClickView;
	private Handler mHandler;
	private SmartLockModel mOtherInfo;
	CheckBox mSavePasswordCK;
	/**
	 * Open-record count taken from func 8 responses and passed to the open-record screen as
	 * "count".
	 */
	int mTotalRecordCount;
	/**
	 * Monitor on which queryAndAddDataToDBSyn waits for each database callback.
	 */
	private byte[] lock=new byte[1];
	/**
	 * Wires up the views, the shared popup and the device, then starts two independent lookups:
	 * stored lock info (user id and password) and remote lock-user names.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler=new Handler();
		setContentView(R.layout.activity_smart_lock);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		// Screen width in pixels, used later to size the popup and its pages to three quarters of
		// the screen.
		mScreenWidth=dm.widthPixels;
		mDeviceManager=DeviceManager.getInstance();
		window=new PopupWindow(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(new BitmapDrawable());
		window.setAnimationStyle(R.style.alphaStyle); 
		window.setFocusable(true); 
		window.setOutsideTouchable(false); 
		window.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
		// The second setSoftInputMode call replaces the value set by the first, so adjust-resize
		// is the mode in effect.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		mOpenBtn=(StatusButton) findViewById(R.id.openBtn);
		mOpenBtn.setPressedImg(R.drawable.smart_lock_close_press);
		mOpenBtn.setOnImg(R.drawable.smart_lock_open);
		mRightBtn=(Button) findViewById(R.id.popBtn);
		notificationLy=findViewById(R.id.notificationLayout);
		mBg=(CustomeImageView) findViewById(R.id.suo);  
     	imgSignal=(ImageView)findViewById(R.id.img_signal);
		mDeviceInfo=(Device) getIntent().getSerializableExtra("deviceinfo");
		mGw=getIntent().getStringExtra("gateway");
		// The built device is cast to SmartLock, and registering this activity routes its
		// responses to onSuccess and onFail.
		mSmartLock=(SmartLock) DeviceFactory.buildDevice(mDeviceInfo, mGw);
		mSmartLock.setListener(this);
		// With no stored record, a default one is created and saved, with user id 1000 and an
		// empty password, so later code always has a model to read.
		mDeviceManager.getSmartLockInfo(mDeviceInfo.getId(), new DataModifyHandler<SmartLockModel>() {
			@Override
			public void onResult(SmartLockModel obj, Exception e) {
				mOtherInfo=obj;
				if(mOtherInfo==null)
				{
					mOtherInfo=new SmartLockModel();
					mOtherInfo.setDeviceId(mDeviceInfo.getId());
					mOtherInfo.setUserId(1000);
					mOtherInfo.setPwd("");
					mDeviceManager.addSmartLockInfo(mOtherInfo, null);
				}
				String pwd=mOtherInfo.getPwd();
				// An empty stored password means none is saved; if decryption throws, mPasswd
				// keeps its previous value, which is empty at this point.
				if(!pwd.equals(""))
				{
					try {
						mPasswd=Encoder.decryptDES(pwd);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				int userId=mOtherInfo.getUserId();
				//invalid userId
				if(userId==1000)
				{
					RemoteDeviceControlService.getinstance().getSmartLockUserId(mDeviceInfo.getAddr(), new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(Throwable throwable, String content) {
							SystemUtil.toast(SmartLockActivity.this, R.string.get_user_id_failed, Toast.LENGTH_SHORT);					
						}
						@Override
						public void onSuccess(int statusCode, String content) {
							JSONObject jo = JSONObject.parseObject(content);
							boolean result = jo.getBoolean("result");
							if (result) {
								int id=jo.getIntValue("value");
								mOtherInfo.setUserId(id);
								mSmartLock.setUserId(id);
								mSmartLock.syncTime();
								mDeviceManager.updateSmartLockInfo(mOtherInfo, null);
							} else {
								// Error number 100004 shows the relogin toast and opens
								// LoginActivity; any other error only shows a toast.
								if(jo.getIntValue("errno") == 100004){
									SystemUtil.toast(SmartLockActivity.this, R.string.relogin, Toast.LENGTH_SHORT);
		    						Intent intent = new Intent(SmartLockActivity.this, LoginActivity.class);
		    						startActivity(intent); 
		    					}else
		    					{
		    						SystemUtil.toast(SmartLockActivity.this, R.string.get_user_id_failed2, Toast.LENGTH_SHORT);
		    					}
							}
						}
					});
				}
				else
				{
					// A stored id is used directly, with no remote call, before the time is
					// synced.
					mSmartLock.setUserId(userId);
					mSmartLock.syncTime();
				}
			}
		});
		TextView title=(TextView) findViewById(R.id.mainTitle);
		title.setText(mDeviceInfo.getName());
		
		// Runs alongside the stored-info lookup. Each returned entry is turned into a
		// UserIdNameModel and stored one at a time through queryAndAddDataToDBSyn; a failed
		// request is ignored.
		RemoteDeviceControlService.getinstance().queryLockIdConfigForLock(mDeviceInfo.getAddr(), new AsyncHttpResponseHandler(){
			@Override
			public void onFailure(Throwable throwable, String content) {
			}
			@Override
			public void onSuccess(int statusCode, String content) {
				JSONObject jo = JSONObject.parseObject(content);
				boolean result = jo.getBoolean("result");
				if (result) {
					JSONArray jsonArray=jo.getJSONArray("value");
					if(jsonArray!=null&&jsonArray.size()>0)
					{
						GLog.i(TAG,"-----jsonArray.size()="+jsonArray.size());
						for(int i=0;i<jsonArray.size();i++)
						{
							JSONObject object = jsonArray.getJSONObject(i);
							UserIdNameModel smartLockUserIdNameModel = new UserIdNameModel();
							smartLockUserIdNameModel.setDeviceAddr(object.getString("deviceAddr"));
							smartLockUserIdNameModel.setLockUserId(object.getString("lockId"));
							smartLockUserIdNameModel.setUserName(object.getString("userName"));
							queryAndAddDataToDBSyn(smartLockUserIdNameModel);
						}
					}
				}
				else
				{
					if(jo.getIntValue("errno") == 100004){
    				}
				}
			}
		});
	}
	
	public void back(View view){
		finish();
	}
	public void onClickRight(View view)
	{
		showClearConfigDialog();
	}
	
	/**
	 * Uses request code 1; onActivityResult acts only when the dialog returns result code 1 for
	 * that request.
	 */
	private void showClearConfigDialog(){
		Intent it = new Intent(this, CustomDialog.class);
        it.putExtra("headTitle", getString(R.string.clear_config));
        it.putExtra("replaceTip", getString(R.string.clear_config_tip));
        it.putExtra("sureText", getResources().getString(R.string.ok));
        it.putExtra("cancleText", getResources().getString(R.string.cancle));
        it.putExtra("target", 3);
        startActivityForResult(it, 1);
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        GLog.i(" requestCode:"+requestCode+"  resultCode:"+resultCode);
        // Deletes custom rules twice for this lock's MAC, once with type 0 and no gateway and once
        // with type 1 and the gateway, using the saved login name. The success toast appears right
        // away because both calls pass no response handler.
        if(requestCode==1 && resultCode==1){
        	SharedPreferences sp = this.getSharedPreferences("CONFIG", MODE_PRIVATE);
    		String userName = sp.getString("login_name", "").trim();
            RemoteIFTTTConfigServer.getinstance().deleteCustomMagic(0,"",userName,mSmartLock.getDeviceMac(),-1,-1,0, null);
            RemoteIFTTTConfigServer.getinstance().deleteCustomMagic(1,mGw,userName,mSmartLock.getDeviceMac(),-1,-1,0, null);
            SystemUtil.toast(this, getString(R.string.successfully), Toast.LENGTH_SHORT);
        	
        }
    }
	/**
	 * Besides the activity's own buttons, the switch covers ids inside the popup layouts (step1 to
	 * step3, line_*), so menu picks and pager navigation all come through here.
	 */
	public void onClick(View view) {
		switch(view.getId())
		{
		case R.id.backBtn://返回
			finish();
			break;
		case R.id.popBtn:
			showPopMenu();
			break;
		case R.id.openBtn://打开门锁
			// Set before openLock so that, if the password prompt appears, the six-digit entry
			// opens the lock instead of starting authorization.
			mLastClickView=R.id.openBtn;
			openLock(true);
			break;
		case R.id.menu_fortification://布防
			GLog.i(TAG,"  menu_fortification  ");
			mSmartLock.fortification();
			break;
		case R.id.menu_permission://授权
			mLastClickView=R.id.menu_permission;
			showPasswordWindow();
			break;
		case R.id.menu_history://持有人查询历史记录
			ActivityManager.gotoActivity(this, "ACTIVITY_SMART_LOCK_HISTORY", null);
			break;
		case R.id.menu_open_history://开锁查询
			Intent it = new Intent();
			it.putExtra("deviceinfo", mDeviceInfo);
			it.putExtra("gateway", mGw);
			it.putExtra("count", mTotalRecordCount);
			ActivityManager.gotoActivity(this, "ACTIVITY_OPEN_RECORD", it);
			break;
		case R.id.menu_cancle://取消密码
			ConfirmDialog dialog=new ConfirmDialog(SmartLockActivity.this,getResources().getString(R.string.cancel_saved_password)+"?" , new ConfirmDialog.OnConfirmDialogListener(){
				@Override
				public void confirm() {
					// Only the stored password is cleared. mPasswd in memory stays, but
					// openLock(true) checks the stored value, so the next open prompts again.
					mOtherInfo.setPwd("");
					mDeviceManager.updateSmartLockInfo(mOtherInfo, null);
				}
				@Override
				public void cancel() {
			    }	
			},R.style.dialog); 
			dialog.show();
			break;
		case R.id.menu_config_user_id://配置userId
			Intent intent = new Intent();
			intent.putExtra("deviceinfo", mDeviceInfo);
			ActivityManager.gotoActivity(this, "ACTIVITY_LOCK_CONFIG_USER_ID", intent);
			break;
		
		case R.id.step1:
			window.dismiss();
			break;
		case R.id.line_save_password:
			mSavePasswordCK.setChecked(mSavePasswordCK.isChecked()? false:true);
			break;
		case R.id.line_select_permission:
			// The pager pages are each as wide as the scroll view, so x = 0, width and 2 × width
			// show the first, second and third page.
			mPermissionHorizontalScrollView.smoothScrollTo(mPermissionHorizontalScrollView.getWidth(), 0);
			break;
		case R.id.step2:
			mPermissionHorizontalScrollView.smoothScrollTo(0, 0);
			break;
		case R.id.line_once:  
			mPermissionType=4;
			mPermissionTypeTV.setText(R.string.mode_once);
			// The scroll back to the first page is posted, so it runs after this click handling
			// returns.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mPermissionHorizontalScrollView.smoothScrollTo(0, 0);
				}
			});
			break;
		case R.id.line_permanence:
			mPermissionType=5;
			mPermissionTypeTV.setText(R.string.mode_permanence);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mPermissionHorizontalScrollView.smoothScrollTo(0, 0);
				}
			});

			break;
		case R.id.line_time:
			// Timed mode moves to the hours page; mHour keeps its previous value until an hour is
			// picked or typed.
			mPermissionType=6;
			mPermissionHorizontalScrollView.smoothScrollTo(mPermissionHorizontalScrollView.getWidth()*2, 0);
			break;
		case R.id.step3:
			mPermissionHorizontalScrollView.smoothScrollTo(mPermissionHorizontalScrollView.getWidth(), 0);
			break;
		case R.id.line_hour_2:
			// Once and permanent choices leave mHour unchanged, and its value is still converted
			// and sent with them.
			mHour=2;
			mPermissionTypeTV.setText("2"+getString(R.string.time_hour));
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mPermissionHorizontalScrollView.smoothScrollTo(0, 0);
				}
			});
			break;
		case R.id.line_hour_12:
			mPermissionTypeTV.setText("12"+getString(R.string.time_hour));
			mHour=12;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mPermissionHorizontalScrollView.smoothScrollTo(0, 0);
				}
			});
			break;
		default:
			break;
		}
	}
	private void openLock(boolean check)
	{
		// With check true, the lock opens only if a password is stored; otherwise the prompt is
		// shown. With check false, the stored check is skipped. Either way the in-memory mPasswd
		// is sent, and the last-open time is saved in seconds.
		if(!check||(mOtherInfo.getPwd()!=null&&!mOtherInfo.getPwd().equals("")))
		{
			mSmartLock.setPassword(mPasswd);
			mSmartLock.turnOn(0);
			mOtherInfo.setLastTime(System.currentTimeMillis()/1000);
			mDeviceManager.updateSmartLockInfo(mOtherInfo, null);
		}
		else
		{
			showPasswordWindow();
		}
	}
	@Override 
	protected void onPause() {
		super.onPause(); 
		// Status polling stops here and restarts in onResume with a fresh time sync, so it runs
		// only while the screen is in front.
		mSmartLock.stopStatus();
	}
	@Override
	protected void onResume() {
		super.onResume();
		mSmartLock.queryStatus();
		mSmartLock.syncTime();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	private void showPopMenu()
	{
		LayoutInflater layoutInflater=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		// The menu view is inflated anew on every call and replaces whatever the shared window
		// held before.
		View view=layoutInflater.inflate(R.layout.smart_lock_pop_menu, null);
		if(window.isShowing())
		{
			window.dismiss();
		}
		window.setWidth(LayoutParams.WRAP_CONTENT);
		window.setContentView(view);
		window.showAsDropDown(mRightBtn);
	}
	int mScreenWidth;
	private void showPermissionWindow()
	{
		if(window.isShowing())
		{
			window.dismiss();
		}
		// Integer division comes first: a 1080-pixel screen gives 1080/4 = 270, times 3 = 810, and
		// 1082 also gives 810.
		window.setWidth(mScreenWidth/4*3);
		LayoutInflater layoutInflater=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View view=layoutInflater.inflate(R.layout.smart_lock_permission_win, null);
		RelativeLayout r=(RelativeLayout)view.findViewById(R.id.step1);
		LayoutParams lp = r.getLayoutParams();
		lp.width=mScreenWidth/4*3;
		r=(RelativeLayout) view.findViewById(R.id.step2);
		lp = r.getLayoutParams();
		lp.width=mScreenWidth/4*3;
		r=(RelativeLayout) view.findViewById(R.id.step3);
		lp = r.getLayoutParams();
		lp.width=mScreenWidth/4*3;
		window.setContentView(view);
		mPermissionHorizontalScrollView=(HorizontalScrollView)view.findViewById(R.id.scrollView);
		// Returning true consumes every touch, so the user cannot swipe between pages; only
		// smoothScrollTo calls in onClick change the page.
		mPermissionHorizontalScrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		mPermissionTypeTV=(TextView) view.findViewById(R.id.permission_type);
		final EditText pwEditText=(EditText) view.findViewById(R.id.password_text);
		pwEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				// Submits on exactly six characters: authorize(type, mAuthPwd, new password,
				// seconds). For a timed mode with 12 hours that is 43200 seconds. Only
				// mPermissionType is reset; mHour carries over.
				if(s.toString().length() == 6){
					pwEditText.clearFocus();
					window.dismiss();
					mSmartLock.authorize(mPermissionType,mAuthPwd,s.toString(),(int)(mHour*60*60));
					mPermissionType=4;
				}
			}
		});;
		final EditText hourText=(EditText) view.findViewById(R.id.permission_time);
		// On Done, the typed hours are parsed as a float, so "1.5" becomes 5400 seconds. Empty
		// text returns false and leaves the page as it is. Text that Float.parseFloat rejects
		// throws NumberFormatException here.
		hourText.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
		    @Override  
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
		        if(actionId == EditorInfo.IME_ACTION_DONE){
		        	InputMethodManager imm=(InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		        	imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                     String time=v.getText().toString();
                     if(!time.equals(""))
                     {
                    	 mHour=Float.parseFloat(time);
                    	 // Focus moves to the new-password field while the pager returns to its
                    	 // first page.
                    	 pwEditText.requestFocus();
                    	 mPermissionTypeTV.setText(time+getString(R.string.time_hour));
                    	 mHandler.post(new Runnable() {
							@Override
							public void run() {
								 mPermissionHorizontalScrollView.smoothScrollTo(0, 0);
							}
						});
                    	 return true;
                     }
		        }
		        return false;  
		    }  
		});  
		window.showAtLocation((View) findViewById(R.id.container), Gravity.CENTER, 0, 0);
			
	}
	/**
	 * Shares the popup with the other windows. Opened from menu_permission, it hides the
	 * save-password row and shows the authorization title; the six-digit handler below uses the
	 * same mLastClickView test.
	 */
	private void showPasswordWindow()
	{
		if(window.isShowing())
		{
			window.dismiss();
		}
		window.setWidth(mScreenWidth/4*3);
		LayoutInflater layoutInflater=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View view=layoutInflater.inflate(R.layout.smart_lock_password_win, null);
		RelativeLayout r=(RelativeLayout) view.findViewById(R.id.step1);
		
		LayoutParams lp = r.getLayoutParams();
		lp.width=mScreenWidth/4*3;
		mSavePasswordCK=(CheckBox) view.findViewById(R.id.checked);
		// The checkbox starts from the "save_lock_pwd" preference and is checked when that
		// preference has never been written.
		mSavePasswordCK.setChecked(getSharedPreferences("CONFIG", MODE_PRIVATE).getBoolean("save_lock_pwd", true));
		if(mLastClickView==R.id.menu_permission)
		{
			view.findViewById(R.id.line_save_password).setVisibility(View.GONE);
			TextView tv=(TextView) view.findViewById(R.id.title);
			tv.setText(R.string.enter_auth_pwd);
		}
		window.setContentView(view);
		
		final EditText pwEditText=(EditText) view.findViewById(R.id.password_text);
		pwEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				if(s.toString().length() == 6){
					pwEditText.clearFocus();
					window.dismiss();
					if(mLastClickView==R.id.openBtn)
					{
						mPasswd=s.toString();
						// When checked, the preference is stored and the password is saved
						// encrypted. If encryption throws, the old stored value is written back
						// unchanged. When unchecked, only the preference changes and any earlier
						// stored password stays.
						if(mSavePasswordCK.isChecked())
						{
							GLog.i(TAG, "保存密码");
							getSharedPreferences("CONFIG", MODE_PRIVATE).edit().putBoolean("save_lock_pwd", true).commit();
							try {
								mOtherInfo.setPwd(Encoder.encryptDES(mPasswd));
							} catch (Exception e) {
								e.printStackTrace();
							}
							mDeviceManager.updateSmartLockInfo(mOtherInfo, null);
						}
						else
						{
							getSharedPreferences("CONFIG", MODE_PRIVATE).edit().putBoolean("save_lock_pwd", false).commit();
						}
						// Passes false because mPasswd was just typed, so the stored-password
						// check is skipped.
						openLock(false);
					}
					else
					{
						// Any starting view other than openBtn lands here: the entry is kept as
						// the authorizing password and the permission pager opens.
						mAuthPwd=s.toString();
						showPermissionWindow();
					}
				}
			}
		});;
		window.showAtLocation((View) findViewById(R.id.container), Gravity.CENTER, 0, 0);
		
	}
	//查询并保存一条UserIdName记录，等待回调完成后返回
	private void queryAndAddDataToDBSyn(final UserIdNameModel smartLockUserIdNameModel){
	    synchronized (lock) {
			DeviceManager.getInstance().getSmartLockUserIDByUserId(smartLockUserIdNameModel.getDeviceAddr(),smartLockUserIdNameModel.getLockUserId(), new DataModifyHandler<UserIdNameModel>() {
				
				@Override
				public void onResult(UserIdNameModel model, Exception e) {
					synchronized (lock) {
						if(model!=null){
							model.setUserName(smartLockUserIdNameModel.getUserName());
							DeviceManager.getInstance().addOrUpdateSmartLockUserIdName(model, null);
						}else {
							DeviceManager.getInstance().addOrUpdateSmartLockUserIdName(smartLockUserIdNameModel, null);
						}
						// Wakes the caller blocked in lock.wait so the next entry can be
						// processed.
						lock.notify();
					}
				}
			});
	    	try { 
				lock.wait();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			} 
		}
	}
	
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back closes an open popup first and is consumed; the screen closes only when no popup is
		// showing.
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			if(window!=null&&window.isShowing())
			{
				window.dismiss();
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}
	@Override
	public void onSuccess(final SmartLockResponse obj) {
		int status=obj.getStatus();
		int func=obj.getFunc();
		GLog.i(TAG, "  onSuccess   func:"+func+"  status:"+status);
		//密码错误
		if(status==4)
		{
			// The in-memory password is cleared in every case, so the next openLock(true) prompts
			// again. The password window reopens with mLastClickView unchanged, so the retry
			// continues the same flow.
			mOtherInfo.setPwd("");
			//a wrong admin password during authorisation (func 4/5/6) keeps the saved open password
			if(func!=4&&func!=5&&func!=6)
				mDeviceManager.updateSmartLockInfo(mOtherInfo, null);
			SystemUtil.toast(this, R.string.pppp_status_pwd_error, Toast.LENGTH_SHORT);
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
				showPasswordWindow();	
				}
			});
		}
		else
		{
			//授权结果
			if(func==4||func==5||func==6)
			{
				String msg=getString(R.string.authorize);
				// Status 6 adds "failed", 5 adds "forbidden" and 3 adds "successfully"; any other
				// status shows only the "authorize" prefix.
				if(status==6)
				{
					msg+=getString(R.string.failed);
				}
				else if(status==5)
				{
					msg+=getString(R.string.forbidden);
				}
				else if(status==3)
				{
					msg+=getString(R.string.successfully);
				}
				SystemUtil.toast(this, msg, Toast.LENGTH_SHORT);
			}
			//开锁记录数量
			else if(func==8)
			{
				mTotalRecordCount=obj.getOpenRecordCount();
			}
		}
		GLog.i(TAG, "lock status:"+obj.getStatus()+" func:"+obj.getFunc());
		// Runs for every response, including password errors: it updates the signal icon and hides
		// the offline banner, toasts on open success (func 3 with status 1) and on arming (func
		// 12).
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				imgSignal.setImageResource(ImageUtil.signalDrawble(obj.getSignal()));
				AnimationsUtils.hideNotification(notificationLy); 
		        if(obj.getFunc()==3&&obj.getStatus()==1) {
		        	SystemUtil.toast(SmartLockActivity.this, R.string.open_lock_success, Toast.LENGTH_SHORT);
		        }else if(obj.getFunc()==12) {
		        	SystemUtil.toast(SmartLockActivity.this, getString(R.string.set_up_defence)+getString(R.string.successfully), Toast.LENGTH_SHORT);
		        }			
			}
		});
	}
	
	@Override
	public void onFail(final SmartLockResponse obj) {
		// Shows the notification banner and sets the signal icon to level 0; only an arming
		// request (func 12) also gets a failure toast.
		GLog.i(TAG, "  onFail  fun:"+obj.getFunc());
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				AnimationsUtils.showNotification(notificationLy, -1.0f, 0.0f, true); 
				imgSignal.setImageResource(ImageUtil.signalDrawble(0));
				if(obj.getFunc()==12) {
			       	SystemUtil.toast(SmartLockActivity.this, getString(R.string.set_up_defence)+getString(R.string.failed), Toast.LENGTH_SHORT);
			    }
			}
		});
		
	}
	
}
