/*
 * Shows and drives a one- or two-curtain screen on top of the base activity, which builds the
 * Curtain objects from the intent extras. onCreate picks the touch views to show by device type,
 * registers this activity as each Curtain's listener and asks each Curtain to sync time. Status
 * replies come in through onSuccess and onFail and are posted to the UI thread. There each reply
 * is matched to curtain one or two by MAC, moves that curtain's view, updates the signal icon and
 * shows or hides the connection notification. Touch views report a final location through
 * returnTouchResult, which sends it to the matching Curtain.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.response.CurtainStatus;
import com.ixdelor.ismartandroid2.utils.AnimationsUtils;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.ImageUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.widge.CurtainFlodingView;
import com.evsabex.ismartandroid2.ui.widge.CurtainRoolTouchView;
import com.evsabex.ismartandroid2.ui.widge.CurtainRoolView;
import com.evsabex.ismartandroid2.ui.widge.CurtainTouchView;
import com.evsabex.ismartandroid2.ui.widge.CurtainViewInterface;

public class CurtainJenerationActivity extends CurtainSecondJenerationActivity
		implements SeekBar.OnSeekBarChangeListener, CurtainViewInterface, DeviceListener<CurtainStatus> {
	
	private static final String TAG = "CurtainJenerationActivity";
	
	/**
	 * FIRST_ELEC and SECOND_ELEC match the 0 and 1 returned by isCurrentDevice; FROM_ONTOUCH and
	 * FROM_OTHER are the from codes that returnTouchResult maps to curtain one and curtain two.
	 */
	public static final int FIRST_ELEC = 0;
	public static final int SECOND_ELEC = 1;
	public static final int FROM_ONTOUCH = 0;
	public static final int FROM_OTHER = 1;
	
	/**
	 * True between the start and stop of a SeekBar drag; while true, setResultSeekBarProgpress
	 * ignores every incoming location.
	 */
	private boolean isUserTouch = false;
	/**
	 * Per-curtain connection flags; the notification is hidden only when both are true.
	 */
	private boolean isConnectedCloth = false;
	private boolean isConnectedSha = false;
	public ImageView imgSignal;
	private LinearLayout notificationLy;
	private TextView notification;
	
	CurtainFlodingView flodingView;
	CurtainFlodingView flodingYarnView;
	CurtainRoolView roolview;
	CurtainRoolView roolYarnView;
	
	CurtainRoolTouchView roolTouchClothView;
	CurtainRoolTouchView roolTouchYarnView;
	
	CurtainTouchView flodingTouchClothView;
	CurtainTouchView flodingTouchYarnView;
	
	private long time = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_curtain_jeneration);
		ImageButton backBtn=(ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override  
			public void onClick(View v) {
				CurtainJenerationActivity.this.finish();				
			}
		});
		TextView mainTitle = (TextView) findViewById(R.id.mainTitle);
		mainTitle.setText(deviceModel.getName());
		notificationLy = (LinearLayout) findViewById(R.id.notificationLayout);
		notification = (TextView) findViewById(R.id.notification);
		imgSignal = (ImageView) findViewById(R.id.img_signal);
		// An address without "&" names a single curtain, so the second flag starts true and
		// callbackSet can hide the notification as soon as curtain one answers.
		String [] address=addressTemp.split("&");
		if (address.length <= 1) {
			isConnectedSha = true;
		}
		
		// Needs deviceModel, which super.onCreate sets, so it must stay after that call.
		initView();
		
		Button timmingBtn = (Button) findViewById(R.id.timing_Btn);
		timmingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CurtainJenerationActivity.this, CurtainTimmingActivity.class);
				Bundle bundle = CurtainJenerationActivity.this.getIntent().getExtras();
				// The timer screen is opened with the same extras this screen received, such as
				// deviceinfo and gateway.
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// Asks each curtain to sync time once the screen is built; mCurtainTwo exists only for the
		// two-curtain types.
		if (mCurtainOne != null) {
			mCurtainOne.setListener(this);
			mCurtainOne.synTime();
		}
		if (mCurtainTwo != null) {
			mCurtainTwo.setListener(this);
			mCurtainTwo.synTime();
		}
	}
	
	private View initView() {  
		// Makes visible only the views for this type: 62530 one roll view, 62786 two roll views,
		// 63042 one folding view, 63298 two folding views. Fields of the unused kind stay null,
		// and returnLocation uses that to pick the second view; any other type leaves every touch
		// field null.
		int dt = deviceModel.getDevicetype();
		if (dt == 62530) {
			roolTouchClothView=(CurtainRoolTouchView) findViewById(R.id.bitmapmesh_second_rool);
			roolTouchClothView.setVisibility(View.VISIBLE);
			roolTouchClothView.setCurtainViewInterface(this);
		} else if (dt == 62786) {
			roolTouchClothView=(CurtainRoolTouchView) findViewById(R.id.bitmapmesh_second_rool);
			roolTouchClothView.setVisibility(View.VISIBLE);
			
			roolTouchYarnView=(CurtainRoolTouchView) findViewById(R.id.bitmapmesh_rool);
			roolTouchYarnView.setVisibility(View.VISIBLE);
			roolTouchYarnView.setCurtainViewInterface(this);
			
			roolTouchClothView.setCurtainViewInterface(this);
		} else if (dt == 63042) {
			flodingTouchClothView=(CurtainTouchView) findViewById(R.id.bitmapmesh_second);
			flodingTouchClothView.setCurtainViewInterface(this);
			flodingTouchClothView.setVisibility(View.VISIBLE);
		} else if (dt == 63298) {
			flodingTouchYarnView=(CurtainTouchView) findViewById(R.id.bitmapmesh);
			flodingTouchClothView=(CurtainTouchView) findViewById(R.id.bitmapmesh_second);
			
			flodingTouchClothView.setCurtainViewInterface(this);
			flodingTouchClothView.setVisibility(View.VISIBLE);
			flodingTouchYarnView.setCurtainViewInterface(this);
			flodingTouchYarnView.setVisibility(View.VISIBLE);
		}
		return null;
	}  

	private void callbackSet(boolean isOk, CurtainStatus status) {
		// Runs first so the connection flags are updated before the both-connected check below. On
		// success the reply's signal level is shown; on failure level 0 is shown along with the
		// notification.
		setResultSeekBarProgpress(isOk, status);
		if (isOk) {
			imgSignal.setImageResource(ImageUtil.signalDrawble(status.getSignal()));
			if(isConnectedCloth && isConnectedSha) {
				AnimationsUtils.hideNotification(notificationLy);
			}
		} else {
			imgSignal.setImageResource(ImageUtil.signalDrawble(0));
			AnimationsUtils.showNotification(notificationLy, -1, 0, true);
		}
	}
	// 设置拖动位置
	private void setResultSeekBarProgpress(boolean isOk, CurtainStatus status) {
		// 0 for curtain one, 1 for curtain two, -1 when the MAC matches neither curtain.
		int number = isCurrentDevice(status);

		if (!isUserTouch) {
			GLog.i(TAG, "位置：" + status.getDestLocation()+"");
			if (number != -1) {
				if (isOk) {
					int deviceType = deviceModel.getDevicetype();
					if (number == FIRST_ELEC) {// 窗帘一
						// A sync flag of 0 in curtain one's reply makes it send the time sync
						// again.
						if(status.getSyncFlag() == 0) {
							GLog.v("LZP","发送同步时间指令");
							mCurtainOne.synTime();
						}
						isConnectedCloth = true;

						// Curtain one drives the roll view on 62530 and 62786 and the folding view
						// on 63042 and 63298.
						if(deviceType==62530){
							roolTouchClothView.setLocation(status.getDestLocation());
						}else if(deviceType==62786){
							roolTouchClothView.setLocation(status.getDestLocation());
						}else if (deviceType==63042) {
							flodingTouchClothView.setLocation(status.getDestLocation());
						} else if (deviceType==63298) {
							flodingTouchClothView.setLocation(status.getDestLocation());
						}
					} else if (number == SECOND_ELEC) {// 窗帘二
						isConnectedSha = true;

						// Only 62786 and 63298 have a second view; for other types a curtain-two
						// reply only sets the flag.
						if(deviceType==62786){
							roolTouchYarnView.setLocation(status.getDestLocation());
						}else if (deviceType==63298) {
							flodingTouchYarnView.setLocation(status.getDestLocation());
						}
					}

				}
			} 
		} 
	}


	// 滑块改变
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Dragging sends nothing; only the start and stop of tracking matter here.
		return;
	}

	// 开始滑动
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		isUserTouch = true;
	}

	// 停止滑动
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		isUserTouch = false;
	}

	@Override
	public void returnLocation(int location,int event) {
		if(roolTouchYarnView != null) {
			
		}else if(flodingTouchYarnView != null) {
			
		}
	}

	@Override
	public void returnTouchResult(int location, int from) {
		// Example: from 0 sends the location to curtain one, from 1 to curtain two; any other
		// value is ignored.
		switch (from) {
		case FROM_ONTOUCH:
			GLog.v("LZP","Send seek"+ "Cloth" + "Bar last Location and set repeat");
			mCurtainOne.setLocation(location);
			break;
		case FROM_OTHER:
			GLog.v("LZP","Send seek_yarn_Bar last Location and set repeat");
			mCurtainTwo.setLocation(location);			
			break;

		default:
			break;
		}

	}

	@Override
	public void returnLocation(int location, MotionEvent event) {
		// Forwards a drag position to the second view, the roll view first and otherwise the
		// folding view; with neither present nothing happens.
		if(roolTouchYarnView != null){
			roolTouchYarnView.setLocation(location, event);
		}else if(flodingTouchYarnView != null){
			flodingTouchYarnView.setLocation(location, event);
		}
	}


	@Override
	public void onSuccess(final CurtainStatus obj) {

    	// View updates happen on the UI thread, so the handling is posted with runOnUiThread.
    	runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
    			// Replies whose MAC matches neither curtain are dropped.
    			if (isCurrentDevice(obj) != -1) {// mac地址对应的设备存在
    				callbackSet(true, obj);
    			}
    		}
    	});
	}

	@Override
	public void onFail(final CurtainStatus obj) {
		
    	runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
    			int number = isCurrentDevice(obj);
    			if (number != -1) {
    				// Clears the flag of the curtain that failed.
    				if(number == FIRST_ELEC) {
    					isConnectedCloth = false;
    				}else if(number == SECOND_ELEC) {
    					isConnectedSha = false;
    				}
    				if (isConnectedCloth && isConnectedSha) {
    					// 这个状态不应该出现
    				} else {
    					callbackSet(false, obj);
    					// Example: on a two-curtain device, if curtain two fails while curtain one
    					// is connected, the text becomes curtain_sha_string without spaces plus
    					// notification_tip; if both are down, only the tip is shown.
    					String value = "";
    					if(!isConnectedCloth && isConnectedSha) {
    						value = getResources().getString(R.string.curtain_cloth_string).replace(" ", "");
    					}else if(!isConnectedSha && isConnectedCloth){
    						value = getResources().getString(R.string.curtain_sha_string).replace(" ", "");
    					}
    					notification.setText(value + getResources().getString(R.string.notification_tip));
    				}
    			}
    		}
    	});
	}
	
	@Override
	public void startStatus(boolean start) {
		
	}

}
