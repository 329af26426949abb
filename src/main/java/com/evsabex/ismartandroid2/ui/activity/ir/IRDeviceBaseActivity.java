/*
 * Drives the screen of one infrared-controlled device: it finds the room's first IR box, builds
 * the matching IRemoteBase driver and registers itself as that driver's DeviceListener, with
 * status polling tied to resume and pause. Key taps become numeric key ids, the stored IRKey for
 * that id is looked up, and it is sent through the box if its code type suits the box. In learning
 * mode a dialog walks the user through capturing a code; the captured code arrives in onSuccess
 * and is either stored for the tapped key or sent to the cloud matching service. A cloud result is
 * saved whole, offered as a list to pick from, or shown as a failure. The dialog's progress is
 * held in shared fields (matchFlag, isSave, isDimss, isSelect, countAnim) that the fade
 * animations' end listeners read to pick the next panel, and the dialog's dismiss listener resets
 * them all.
 */
package com.evsabex.ismartandroid2.ui.activity.ir;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.IRemoteBase;
import com.ixdelor.ismartandroid2.manager.KeyManager;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.IRKey;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteDeviceControlService;
import com.ixdelor.ismartandroid2.response.IRemoteResponse;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.utils.AnimationsUtils;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.ImageUtil;
import com.ixdelor.ismartandroid2.utils.InteractionUtils;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.ItemAdapter;
import com.evsabex.ismartandroid2.adapter.MyArrayAdapter;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.model.CustomModel;
import com.evsabex.ismartandroid2.service.ArrayAdapterService;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.nineoldandroids.view.ViewHelper;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Meant to be extended: createIRView, setRadioButton, setReStudyMode and irClick are protected
 * hooks, and the activity itself is the listener the IR driver reports status and learned codes
 * to.
 */
@SuppressWarnings({"deprecation", "deprecation"})
public class IRDeviceBaseActivity extends BaseActivity implements
		DeviceListener<Status> {

	private boolean reStudyMode = false;
	// When true, a code captured during learning goes to cloud matching instead of being stored
	// for the tapped key; irClick and the "manual" button on the failure panel reset it to false.
	protected boolean cloudsStudy = false;

	private Button btnOk;

	// Comes from the "deviceinfo" intent extra; its id is the key under which all IR keys of this
	// device are stored and looked up.
	protected Device deviceModel;
	private String mGwMac;
	private RadioButton manualBtn;

	// At most one learning dialog exists; cloudsManualInit creates it lazily, and the dismiss
	// listener sets it and every cached child view back to null, so a null value means no dialog
	// is open.
	private Dialog dialogClouds;
	private LinearLayout linItem;
	private ImageView imgState, imgYun, imgArrow, imgRemote, imgSignal;
	private TextView textManual, textRmote;

	private RelativeLayout relThree;

	private Animation alphAnimOpen, alphAnimClose;
	private Toast mToast;
	// Picks the offset added to small button tags in irbtnClickListener: 200 when true, 100 when
	// false.
	public boolean coolState = true;
	// Set once a learning command has been sent; on dismiss, a true value makes the listener send
	// exitLearningCMD, and onSuccess clears it as soon as a code arrives.
	private boolean isSendStudyCmd = false;
	// Once set, the next end of the fade-out animation shows the success panel instead of the
	// waiting prompt.
	private boolean isSave = false;
	// Set when the success panel is shown; the next end of the fade-in animation then dismisses
	// the dialog after 1200 ms.
	private boolean isDimss = false;
	// True while the cloud candidate list is on screen; the OK button then saves the checked
	// candidate instead of cancelling or starting learning.
	private boolean isSelect = false;
	// Tells the fade-out end listener what to show next: 1 is the failure panel, 2 the candidate
	// list, 0 the default path; each case sets it back to 0.
	private int matchFlag = 0;
	// Counts how many createAnimation fades have ended, so each end reveals the next hint view in
	// turn; only the dismiss listener resets it.
	private int countAnim = 0;
	// Rows of the candidate list; row i stands for element i of jArray, and the OK button relies
	// on that matching order.
	List<ItemAdapter> list = new ArrayList<ItemAdapter>();
	private MyArrayAdapter adapter;
	// Set by irClick and reStudyKeyCustom; a manually learned code is stored under this number.
	private int btn;// 当前按键的ID
	// Candidate code sets from the cloud response; each element is itself an array of key objects
	// that saveDataBase stores.
	private JSONArray jArray;

	iSmartApplication isapp;
	protected View mLoadingView;
	protected View mNotificationView;
	// Every IR_BOX device of the device's room; only its first entry is used.
	protected List<Device> mIRBoxList;
	// Stays null when the room has no IR box; setAlpha and the lifecycle methods check for null
	// before use.
	protected IRemoteBase irdev;
	protected View clickBtnView;// 选中的按键view
	protected KeyManager mKeyManager;
	protected TabHost tabHost;
	protected FragmentTransaction transaction;
	protected boolean isIrmote = false; // 是否存在remote设备
	// When true, irClick opens the learning dialog instead of sending the stored code.
	protected boolean learingModel = false; // 是否强制进入学习模式
	RadioGroup radioGroup;

	// True for an IR box of rctype IRMOTE_V2 or IRMOTE_PLUG; manually learned keys are then stored
	// with code type 1 instead of 0.
	protected boolean isIRMOTE_V2 = false;

	public boolean isLearingModel() {
		return learingModel;
	}

	protected void setRadioButton(RadioButton mButton) {
		manualBtn = mButton;
	}

	protected void setReStudyMode(boolean studymode) {
		reStudyMode = studymode;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature has to be requested before any content view is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		mKeyManager = KeyManager.getInstance(this);
		// Expects a Serializable "deviceinfo" Device and a "gateway" string among the extras.
		Bundle bundle = getIntent().getExtras();
		deviceModel = (Device) bundle.getSerializable("deviceinfo");
		mGwMac = bundle.getString("gateway");

		// 获取红外遥控器
		mIRBoxList = RoomManager.getInstance(this)
				.getRoomById(deviceModel.getRoomId())
				.getDeviceByType(this, "IR_BOX");

		// The driver is built from the controlled device and the gateway, with the first IR box
		// attached; that box's rctype decides the code type of learned keys.
		if (mIRBoxList.size() > 0) {
			isIrmote = true;
			Device irBox = mIRBoxList.get(0);
			irdev = (IRemoteBase) DeviceFactory
					.buildDevice(deviceModel, mGwMac);
			irdev.setIRBox(irBox);
			irdev.setListener(this);
			if (irBox.getRctype().equals("IRMOTE_V2") || irBox.getRctype().equals("IRMOTE_PLUG")) {
				isIRMOTE_V2 = true;
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Polling stops while the screen is hidden; onResume starts it again.
		if (irdev != null) {
			irdev.stopStatus();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (irdev != null) {
			irdev.startStatus();
		}
		// These views are looked up only here, so they stay null before the first resume; their
		// users all check for null.
		mNotificationView = findViewById(R.id.notificationLayout);
		mLoadingView = findViewById(R.id.loading);
	}

	/**
	 * 创建公共view 方法
	 */
	protected void createIRView() {
		// Subclasses call this after setting their layout; besides the title, back button and
		// signal icon it builds the two shared fade animations whose end listeners move the
		// learning dialog from one step to the next.
		if (null == isapp) {
			isapp = (iSmartApplication) getApplication();
		}
		TextView mainTitle = (TextView) findViewById(R.id.mainTitle);
		if (null != mainTitle) {
			mainTitle.setText(deviceModel.getName());
		}

		ImageButton backbtn = (ImageButton) findViewById(R.id.backBtn);
		if (null != backbtn) {
			backbtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		imgSignal = (ImageView) findViewById(R.id.img_signal);
		// A detached ImageView stands in when the layout has no signal icon, so onSuccess and
		// onFail can always set its image.
		if (imgSignal == null) {
			imgSignal = new ImageView(getApplicationContext());
		}
		alphAnimOpen = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.zq_alpha_in_dialog);// 淡入效果
		LinearInterpolator linearInterpolator = new LinearInterpolator();
		alphAnimOpen.setInterpolator(linearInterpolator);
		alphAnimOpen.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {

				// After the success panel fades in, the dialog stays up 1.2 seconds before it is
				// dismissed.
				if (isDimss) {
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							if (dialogClouds != null && dialogClouds.isShowing()) {
								dialogClouds.dismiss();
							}
						}
					}, 1200);
				}
			}
		});
		// 淡出效果
		alphAnimClose = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.zq_alpha_out_dialog);
		alphAnimClose.setInterpolator(linearInterpolator);
		// Fill-after keeps the faded-out views transparent once the animation is over.
		alphAnimClose.setFillAfter(true);
		alphAnimClose.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				boolean ended = arg0.hasEnded();
				if (!ended) {
					// Case 1 swaps the step panel for the result panel, whose failure text
					// noMatchData has already set; case 2 swaps it for the candidate list and
					// relabels the button OK; the default path shows the success panel once isSave
					// is set, or during cloud study with a cancel button resets the waiting prompt
					// and fades it in again.
					switch (matchFlag) {
					case 1:// 匹配失败
						linItem.setVisibility(View.GONE);
						linItem.clearAnimation();
						relThree.startAnimation(alphAnimOpen);
						relThree.setVisibility(View.VISIBLE);
						matchFlag = 0;
						break;
					case 2:
						linItem.setVisibility(View.GONE);
						linItem.clearAnimation();
						LinearLayout linList = (LinearLayout) dialogClouds
								.findViewById(R.id.clounds_dialog_list);
						linList.startAnimation(alphAnimOpen);
						linList.setVisibility(View.VISIBLE);
						btnOk.setText(R.string.ok);
						matchFlag = 0;
						isSelect = true;
						break;
					default:
						if (isSave) { // 保存成功
							linItem.setVisibility(View.GONE);
							linItem.clearAnimation();
							linList = (LinearLayout) dialogClouds
									.findViewById(R.id.clounds_dialog_list);
							linList.setVisibility(View.GONE);
							linList.clearAnimation();
							relThree.startAnimation(alphAnimOpen);
							relThree.setVisibility(View.VISIBLE);
							isDimss = true;
						} else {
							if (cloudsStudy) {
								if (btnOk.getText().toString().equals(getString(R.string.cancle))) {
									imgState.setVisibility(View.GONE);
									imgState.clearAnimation();
									textManual.setText(R.string.zq_wait_key);
									imgYun.setImageResource(R.drawable.zq_activation_yun_icon);
									textRmote.setText(R.string.zq_please_remote_control_box);
									textManual.startAnimation(createAnimation(0f, 1f));
								}
							}
						}
						break;
					}
				}
			}
		});
	}

	/**
	 * 创建公共alphaAnimation 方法
	 * 
	 * @param fromAlpha
	 *            初始透明度
	 * @param toAlpha
	 *            结果透明度
	 */
	private AlphaAnimation createAnimation(float fromAlpha, float toAlpha) {
		// A 300 ms fade whose end starts the next fade in a chain: textManual, then imgYun when
		// countAnim reaches 1, imgArrow at 2, imgRemote at 3, textRmote at 4; later ends start
		// nothing.
		AlphaAnimation animation = new AlphaAnimation(fromAlpha, toAlpha);
		animation.setDuration(300);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				countAnim++;
				switch (countAnim) {
				case 1:
					imgYun.startAnimation(createAnimation(0f, 1f));
					imgYun.setVisibility(View.VISIBLE);
					break;
				case 2:
					imgArrow.startAnimation(createAnimation(0f, 1f));
					imgArrow.setVisibility(View.VISIBLE);
					break;
				case 3:
					imgRemote.startAnimation(createAnimation(0f, 1f));
					imgRemote.setVisibility(View.VISIBLE);
					break;
				case 4:
					textRmote.startAnimation(createAnimation(0f, 1f));
					textRmote.setVisibility(View.VISIBLE);
					break;

				default:
					break;
				}
			}
		});

		return animation;
	}

	/**
	 * 云匹配和手工匹配初始化页面
	 */
	private void cloudsManualInit() {
		// Builds the dialog only when none is open and caches its child views in fields so the
		// animation listeners and callbacks can reach them.
		if (dialogClouds == null) {
			dialogClouds = new Dialog(this, R.style.dialog);
			dialogClouds.setContentView(R.layout.r_clouds_dialog);
			dialogClouds.getWindow().setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			linItem = (LinearLayout) dialogClouds
					.findViewById(R.id.clounds_dialog_item);
			imgState = (ImageView) dialogClouds
					.findViewById(R.id.img_match_state);
			textManual = (TextView) dialogClouds
					.findViewById(R.id.text_manual);
			imgYun = (ImageView) dialogClouds.findViewById(R.id.img_yun);
			imgArrow = (ImageView) dialogClouds.findViewById(R.id.img_arrow);
			imgRemote = (ImageView) dialogClouds.findViewById(R.id.img_remote);
			textRmote = (TextView) dialogClouds.findViewById(R.id.text_remote);
			btnOk = (Button) dialogClouds.findViewById(R.id.btn_ok);
			relThree = (RelativeLayout) dialogClouds
					.findViewById(R.id.clounds_dialog_three);

			// Any result other than -1 means the key already has stored data, so the prompt says
			// so.
			if (mKeyManager.checkKeyExist(deviceModel.getId(), btn) != -1) {
				textManual.setText(R.string.zq_your_device_exist_manual);// 该按键存在数据
			}

			// The button has three roles chosen by state: with isSelect it saves the checked
			// candidate; labelled cancel it closes the dialog; otherwise it fades out the steps
			// and starts learning on the box.
			btnOk.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isSelect) {
						try {
							// Only the first checked row is saved; selectList and the row click
							// listener keep exactly one row checked.
							for (int i = 0; i < list.size(); i++) {
								ItemAdapter itemAdapter = list.get(i);
								if (itemAdapter.getState()) {
									saveDataBase(jArray.getJSONArray(i));// 保存IR码数据到数据库
									break;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						if (btnOk.getText().toString()
								.equals(getString(R.string.cancle))) {
							dialogClouds.dismiss();
						} else {
							cloudsDialogSure();
							// 匹配-手动
							if (irdev.sendLearningCMD()) {
								isSendStudyCmd = true;
							} else {
								mToast.setText(R.string.current_room_no_irmote);
								mToast.show();
								dialogClouds.dismiss();
							}
						}
					}
				}
			});

			// Restarts status polling, ends learning if a command is still pending, then resets
			// every flag and drops every view reference so the next cloudsManualInit builds a
			// fresh dialog.
			dialogClouds.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface arg0) {
					irdev.startStatus();
					if (isSendStudyCmd) {
						irdev.exitLearningCMD();
					}
					isSendStudyCmd = false;
					countAnim = 0;
					matchFlag = 0;
					isSave = false;
					isDimss = false;
					isSelect = false;
					dialogClouds = null;
					linItem = null;
					imgState = null;
					textManual = null;
					imgYun = null;
					imgArrow = null;
					imgRemote = null;
					textRmote = null;
					btnOk = null;
					jArray = null;
					relThree = null;
				}
			});
		}
	}

	/**
	 * dialog中“确定”按钮逻辑
	 */
	private void cloudsDialogSure() {
		// All step views share alphAnimClose, so its end listener decides what the dialog shows
		// next; the label change to cancel feeds that decision.
		imgState.startAnimation(alphAnimClose);
		imgYun.startAnimation(alphAnimClose);
		imgArrow.startAnimation(alphAnimClose);
		textManual.startAnimation(alphAnimClose);
		imgRemote.startAnimation(alphAnimClose);
		textRmote.startAnimation(alphAnimClose);
		btnOk.setText(R.string.cancle);
	}

	/**
	 * dialog手动匹配 弹窗
	 */
	private void maunalStudyDialogShow() {
		// Every step view is hidden first and the dialog shown, then the fade on textManual starts
		// the reveal chain of createAnimation.
		cloudsManualInit();
		imgState.setVisibility(View.GONE);
		imgState.clearAnimation();
		textManual.setText(R.string.zq_wait_key);
		imgYun.setVisibility(View.INVISIBLE);
		imgArrow.setVisibility(View.INVISIBLE);
		textManual.setVisibility(View.INVISIBLE);
		imgRemote.setVisibility(View.INVISIBLE);
		textRmote.setVisibility(View.INVISIBLE);
		btnOk.setText(R.string.cancle);
		textRmote.setText(R.string.zq_please_remote_control_box);
		dialogClouds.show();
		textManual.startAnimation(createAnimation(0f, 1f));
		textManual.setVisibility(View.VISIBLE);
	}

	/**
	 * dialog 云匹配弹窗
	 */
	private void cloudsDialogShow() {
		dialogClouds.show();
	}

	/**
	 * 深度定制过程中，响应按键点击事件，重新学习该按键
	 * 
	 * @param child
	 */
	public void reStudyKeyCustom(View child) {
		// The view's tag must be a CustomModel, whose tag is taken as the key number; status
		// polling is stopped before the learning command and started again when that command is
		// refused.
		clickBtnView = child;
		@SuppressWarnings("unchecked")
		CustomModel map = (CustomModel) child.getTag();
		btn = map.getTag();
		InteractionUtils.vibrator(this);

		if (!isIrmote) {
			Toast.makeText(getApplicationContext(),
					R.string.current_room_no_irmote, Toast.LENGTH_SHORT).show();
		} else {
			irdev.stopStatus();
			if (irdev.sendLearningCMD()) { // 匹配-手动
				maunalStudyDialogShow();
				isSendStudyCmd = true;
			} else {
				Toast.makeText(getApplicationContext(),
						R.string.please_add_a_new_remote_first,
						Toast.LENGTH_SHORT).show();
				irdev.startStatus();
			}
		}
	}

	/**
	 * 深度定制中响应按键点击事件
	 */
	public void irbtnClickListenerCustom(View child) {
		if (!isIrmote) {
			Toast.makeText(getApplicationContext(),
					R.string.please_add_a_new_remote_first, Toast.LENGTH_SHORT)
					.show();
		} else {
			clickBtnView = child;
			@SuppressWarnings("unchecked")
			CustomModel map = (CustomModel) child.getTag();;
			String btn = map.getTag()+"";
			InteractionUtils.vibrator(this);
			irClick(btn);
		}

	}
	/**
	 * 子面板按钮处理
	 * @param btn
	 */
	protected void irClick(String btn) {
		// Null or empty ids are ignored; any other id must parse as an int, or parseInt throws.
		if (btn != null && !btn.equals(""))
				{
			// 先判断是否在学习状态

			this.btn = Integer.parseInt(btn);
			cloudsStudy = false;

			// In learning mode a tap opens the dialog only when none is open, so further taps
			// while it is showing do nothing.
			if (learingModel) {
				if (dialogClouds == null) {
					if (mIRBoxList.size()>0) {
						maunalStudyDialogShow();
						isSendStudyCmd = true;
						
						// The dialog is shown before polling stops and the learning command goes
						// out; the command's result is not checked on this path.
						irdev.stopStatus();
						irdev.sendLearningCMD();
					} else {//未连接
						Toast.makeText(getApplicationContext(),
								R.string.please_add_a_new_remote_first,
								Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				if (mIRBoxList.size() == 0) {
					// 遥控器没连接
					Toast.makeText(getApplicationContext(),
							R.string.please_add_a_new_remote_first,
							Toast.LENGTH_SHORT).show();
				} else {
					// 遥控器链接
					Device irBox = mIRBoxList.get(0);
					// The stored key is found by device id and key number; when none exists, the
					// user is told the button has no code.
					KeyManager keymgr = KeyManager.getInstance(isapp);
					IRKey key = keymgr.getIRKey(
							deviceModel.getId(), this.btn);
					if (key == null) {
						noKeyToast(this.btn);
					} else {
						// The key's code type must suit the box's device type and version before
						// it is sent; the loading view then stays up until onSuccess or onFail
						// hides it.
						if(mKeyManager.checkKeyMatch(
								irBox.getDevicetype(), irBox.getVer(),
								key.getCodeType())){// IR码类型匹配正常
							if (mLoadingView != null) {
								mLoadingView.setVisibility(View.VISIBLE);
							}
							irdev.sendIRKey(key);
						}else{// IR码与遥控器类型不匹配
							Toast.makeText(getApplicationContext(),
									R.string.did_not_match_ir_box,
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}
	}

	/**
	 * 按钮处理
	 * 
	 * @param child
	 */
	public void irbtnClickListener(View child) {
		clickBtnView = child;
		InteractionUtils.vibrator(this);
		
		if (!isIrmote) {
			Toast.makeText(getApplicationContext(),
					R.string.please_add_a_new_remote_first, Toast.LENGTH_SHORT)
					.show();
		} else {
			// Tags below 99 are shifted by the coolState offset: tag 5 becomes 205 when coolState
			// is true and 105 when false, while tag 120 passes unchanged.
			int tag = Integer.parseInt(child.getTag().toString());
			if (tag < 99) {
				int add = coolState ? 200 : 100;
				tag += add;
			}
			irClick(tag+"");

			}

	}

	// Swaps the waiting prompt for the matching texts and posts the captured code, with the
	// device's rctype, to the cloud matching service.
	private void matchIrCodes(String irCode) {
		textManual.setVisibility(View.INVISIBLE);
		textRmote.setVisibility(View.INVISIBLE);
		textManual.setText(R.string.zq_match_codesing);
		textRmote.setText(R.string.zq_match_time_5s);
		textManual.startAnimation(alphAnimOpen);
		textRmote.startAnimation(alphAnimOpen);
		textManual.setVisibility(View.VISIBLE);
		textRmote.setVisibility(View.VISIBLE);
		GLog.d("xw", "send http request:" + irCode + "deviceType :" + deviceModel.getDevicetype());
		RemoteDeviceControlService.getinstance().matchIRCodes(irCode,
				deviceModel.getRctype(), new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String content) {
						// Every outcome is applied 800 ms later and only if the dialog is still
						// showing; a request failure shows the network error text.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								if (dialogClouds != null && dialogClouds.isShowing()) {
									noMatchData(false);
								}

							}
						}, 800);
					}

					@Override
					public void onSuccess(int statusCode, String content) {

						GLog.d("xw", "ircode request resutl: " + content);
						try {
							JSONObject jsonObject = new JSONObject(content);
							boolean result = jsonObject.getBoolean("result");
							FileOutputStream txtFile = null;
							try {
								// The raw response body is also written to the private file
								// IRDataResult.txt, overwriting it; a write error only prints a
								// trace.
								txtFile = openFileOutput(
										"IRDataResult.txt", Context.MODE_PRIVATE);
								txtFile.write(content.getBytes());
								txtFile.flush();
							} catch (Exception e1) {
								e1.printStackTrace();
							} finally {
								if (txtFile != null) {
									try {
										txtFile.close();
									} catch (Exception e2) {
										e2.printStackTrace();
									}
								}
							}
							if (result) {
								JSONObject json = new JSONObject(content);
								final JSONArray jsonArray = json.getJSONArray("value");

								// With result true, an empty "value" array means no match, exactly
								// one set is saved at once, and two or more are offered as a list.
								if (jsonArray.length() == 0) {
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											if (dialogClouds != null && dialogClouds.isShowing()) {
												noMatchData(true);
											}
										}
									}, 800);
								} else if (jsonArray.length() == 1) {

									new Handler().postDelayed(new Runnable() {

										@Override
										public void run() {
											if (dialogClouds != null && dialogClouds.isShowing()) {
												try {
													saveDataBase(jsonArray.getJSONArray(0));
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										}
									}, 800);
								} else {
									new Handler().postDelayed(new Runnable() {

										@Override
										public void run() {
											if (dialogClouds != null && dialogClouds.isShowing()) {
												selectList(jsonArray);
											}
										}
									}, 800);

								}
							}
						} catch (JSONException e) {
							// A response that does not parse as expected is reported as no match
							// rather than as a network error.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									if (dialogClouds != null && dialogClouds.isShowing()) {
										noMatchData(true);
									}
								}
							}, 800);
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 调用手动匹配界面的成功页
	 */
	private void showManualStudySuccess() {
		// The tapped button regains full opacity since it now has a code, and learning is ended on
		// the box.
		ViewHelper.setAlpha(clickBtnView, 1.0f);
		irdev.exitLearningCMD();

		Button rematch = (Button) dialogClouds
				.findViewById(R.id.btn_rematch);
		Button remanual = (Button) dialogClouds
				.findViewById(R.id.btn_manual);
		ImageView imgState = (ImageView) dialogClouds
				.findViewById(R.id.img_result);
		TextView textView = (TextView) dialogClouds
				.findViewById(R.id.text_resultText);
		TextView textresult = (TextView) dialogClouds
				.findViewById(R.id.text_result);
		
		remanual.setVisibility(View.GONE);
		rematch.setVisibility(View.GONE);
		imgState.setImageResource(R.drawable.zq_setting_ok_icon);
		textView.setText(R.string.zq_study_ok);
		textresult.setText(R.string.zq_match_text);

		// With isSave set, the fade-out end shows the success panel and then arms the delayed
		// dismissal; hiding the OK button stops further clicks meanwhile.
		isSave = true;
		linItem.startAnimation(alphAnimClose);
		btnOk.setVisibility(View.INVISIBLE);
		btnOk.setClickable(false);
	}

	private void saveDataBase(final JSONArray jsonArray) {
		isSave = true;
		// Every key of the device is deleted first, so a cloud set replaces the whole device's
		// keys, not only the tapped one.
		mKeyManager.deleteDeviceKeys( deviceModel.getId());
		// Inserts run on a new thread while the dialog is updated at once without waiting; entries
		// with an empty CodeData are skipped, KeyName becomes the key number and the code type is
		// 0.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				for (int i = 0; i < jsonArray.length(); i++) {// 获取所有IR码存入数据库
					try {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						String code = jsonObject.getString("CodeData");
						if (jsonObject.getString("CodeData") != null
								&& jsonObject.getString("CodeData").length() > 0) {
							IRKey key = new IRKey();
							key.setCode(code);
							key.setCodeType(0);
							key.setDeviceId(deviceModel.getId());
							key.setName(jsonObject.getInt("KeyName"));
							mKeyManager.addIRKey(key);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();

		Button rematch = (Button) dialogClouds
				.findViewById(R.id.btn_rematch);
		Button remanual = (Button) dialogClouds
				.findViewById(R.id.btn_manual);
		ImageView imgState = (ImageView) dialogClouds
				.findViewById(R.id.img_result);
		TextView textView = (TextView) dialogClouds
				.findViewById(R.id.text_resultText);
		TextView textresult = (TextView) dialogClouds
				.findViewById(R.id.text_result);
		LinearLayout linList = (LinearLayout) dialogClouds.findViewById(R.id.clounds_dialog_list);

		remanual.setVisibility(View.GONE);
		rematch.setVisibility(View.GONE);
		imgState.setImageResource(R.drawable.zq_setting_ok_icon);
		textView.setText(R.string.zq_match_ok);
		textresult.setText(R.string.zq_match_text);

		// Whichever panel is showing, the step panel or the candidate list, is the one faded out.
		if (linItem.getVisibility() == View.VISIBLE) {
			linItem.startAnimation(alphAnimClose);
		}else {
			linList.startAnimation(alphAnimClose);
		}
		
		btnOk.setVisibility(View.INVISIBLE);
		btnOk.setClickable(false);
	}

	/**
	 * 匹配失败处理页面
	 * @param isOk
	 */
	private void noMatchData(boolean isOk) {
		// matchFlag 1 makes the fade-out end show the result panel; isOk true gives the
		// match-failed text and false the network error text.
		matchFlag = 1;
		linItem.startAnimation(alphAnimClose);
		TextView textView = (TextView) dialogClouds
				.findViewById(R.id.text_resultText);
		if (isOk) {
			textView.setText(R.string.zq_match_err);
		}else {
			textView.setText(R.string.net_err);
		}
		Button rematch = (Button) dialogClouds
				.findViewById(R.id.btn_rematch);
		Button remanual = (Button) dialogClouds
				.findViewById(R.id.btn_manual);
		// Rematch restores the waiting step and sends the learning command again, so the same
		// cloud flow repeats with a new capture.
		rematch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				imgState.setVisibility(View.GONE);
				imgState.clearAnimation();
				textManual.setText(R.string.zq_wait_key);
				imgYun.setImageResource(R.drawable.zq_activation_yun_icon);
				textRmote.setText(R.string.zq_please_remote_control_box);
				relThree.setVisibility(View.GONE);
				linItem.startAnimation(alphAnimOpen);
				linItem.setVisibility(View.VISIBLE);
				irdev.sendLearningCMD();
			}
		});

		remanual.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The flag is stored under the device address followed by "cloud" and set false;
				// the manual radio button set through setRadioButton is then clicked.
				SharedPreferences config = getSharedPreferences("CONFIG",
						Context.MODE_PRIVATE);
				Editor editor = config.edit();
				editor.putBoolean(deviceModel.getAddr() + "cloud", false)
						.commit();
				cloudsStudy = false;
				dialogClouds.dismiss();
				manualBtn.performClick();
			}
		});
	}

	// Builds one row per candidate, titled from the first key object's DisplayName and ModelID;
	// the first row starts checked.
	private void selectList(JSONArray jsonArray) {
		jArray = jsonArray;
		list.clear();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				ItemAdapter itemAdapter = new ItemAdapter();
				// A candidate missing these fields ends the loop, so the list keeps only the rows
				// built before it.
				JSONObject jsonObject = jsonArray.getJSONArray(i).getJSONObject(0);
				itemAdapter.setTitle(jsonObject.getString("DisplayName")
						+ jsonObject.getString("ModelID"));
				if (i == 0) {
					itemAdapter.setState(true);
				}
				list.add(itemAdapter);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ListView listView = (ListView) dialogClouds.findViewById(R.id.list);
		adapter = new MyArrayAdapter(getApplicationContext(),
				R.layout.r_clouds_dialog_list_item, list, adapterService);
		listView.setAdapter(adapter);

		imgState.setVisibility(View.GONE);
		imgState.clearAnimation();
		
		// matchFlag 2 makes the fade-out end show the list, and isSelect turns the OK button into
		// the save action.
		matchFlag = 2;
		isSelect = true;
		linItem.startAnimation(alphAnimClose);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clearing every row before checking the tapped one keeps exactly one candidate
				// selected.
				for (ItemAdapter adapter : list) {
					adapter.setState(false);
				}
				list.get(position).setState(true);
				adapter.notifyDataSetChanged();
			}
		});
	}

	// Binds each row's title and shows its check image only for the selected row.
	private ArrayAdapterService adapterService = new ArrayAdapterService() {

		@Override
		public void getView(List<ItemAdapter> list, int position,
				View convertView, ViewGroup parent) {
			TextView textView = (TextView) convertView
					.findViewById(R.id.text_name);
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.img_state);
			textView.setText(list.get(position).getTitle());
			imageView.setVisibility(list.get(position).getState() ? View.VISIBLE
					: View.INVISIBLE);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (irdev != null) {
			// Stops the driver's timer when the screen is destroyed.
			irdev.cancleTimer();
		}

	}

	// With enSet true the view is dimmed to half opacity when its key has no stored code or there
	// is no driver; the tag may be a CustomModel or a numeric string; enSet false restores full
	// opacity.
	protected void setAlpha(View view, boolean enSet) {
		if (enSet) {
			Object tag = view.getTag();
			int key ;
			if (tag instanceof CustomModel) {
				key = ((CustomModel)tag).getTag();
			}else {
				key = Integer.parseInt(tag.toString());
			}
			// 按钮无数据时显示半透明
			if (irdev != null) {
				if (mKeyManager.checkKeyExist(deviceModel.getId(), key) == -1) {
					ViewHelper.setAlpha(view, 0.5f);
				}
			} else {
				ViewHelper.setAlpha(view, 0.5f);
			}
		} else {
			ViewHelper.setAlpha(view,1.0f);
		}
	}

	@Override
	public void onSuccess(final Status msg) {
		// The work is posted to the UI thread because every branch changes views.
		runOnUiThread(new Runnable() {
			public void run() {
				IRemoteResponse obj = (IRemoteResponse) msg;
				int func = obj.getFunc();
				String extdata = obj.getIrdata();
				imgSignal.setImageResource(ImageUtil.signalDrawble(obj.getSignal()));
				// A func of -2 means learning mode was entered; it clears a "no device" prompt
				// that onFail may have left.
				if(func == -2){
					if(dialogClouds!=null && dialogClouds.isShowing()){
						
						GLog.d("", "进入学习状态成功");
						if(textManual.getText().toString().equals(getString(R.string.zq_no_device_please_check))){
							textManual.setText(R.string.zq_wait_key);
						}
					}
				}
				else if ( (func==2 || func==18 || func==34 || func==18 || func ==66)
						&& extdata != null && extdata.length()>10) {
					// A learned code is one of these func values with more than 10 characters of
					// data, and it is ignored unless the dialog is showing.
					if (dialogClouds == null || !dialogClouds.isShowing()) {
						return;
					}
					isSendStudyCmd = false;//这里放在前面
					if (cloudsStudy) {// 云匹配
						// 匹配码
						matchIrCodes(extdata);

						// Returning here leaves the notification and loading views as they are.
						return;
					} else {// 手动匹配
						
						// 将学习数据存入数据库
						int codeType = 0;
						if (isIRMOTE_V2) {
							codeType = 1;
						}
						// Any earlier code for the same key number is removed first so the device
						// holds one code per key; if the insert fails the dialog keeps waiting.
						mKeyManager.deleteDeviceKey(deviceModel.getId(), btn);
						IRKey key = new IRKey(btn,deviceModel.getId(), extdata, -1,codeType);
						boolean issaved = mKeyManager.addIRKey(key);
						if (issaved) {
							showManualStudySuccess();
						}

					}

				}
				if (mNotificationView != null) {
					AnimationsUtils.hideNotification(mNotificationView);
				}
				if (mLoadingView != null) {
					mLoadingView.setVisibility(View.GONE);
				}
			}
		});

	}

	@Override
	public void onFail(final Status obj) {
				// While the dialog is open its prompt is replaced by the "no device" text, which a
				// later func -2 clears; the signal shows level 0 and the notification is shown.
				runOnUiThread(new Runnable() {
			public void run() {
				if(dialogClouds!=null && dialogClouds.isShowing()){
					GLog.d("", "进入学习状态失败");
					if(!textManual.getText().toString().equals(getString(R.string.zq_no_device_please_check))){
						
					}
			    textManual.setText(R.string.zq_no_device_please_check);
				}

				imgSignal.setImageResource(ImageUtil.signalDrawble(0));
				if (mNotificationView != null) {
					AnimationsUtils.showNotification(mNotificationView);
				}
				if (mLoadingView != null) {
					mLoadingView.setVisibility(View.GONE);
				}
			}
		});
	}

	// Shows the same message whatever index is passed.
	public void noKeyToast(int index) {
		Toast.makeText(getApplicationContext(), R.string.current_button_has_no_ircode,
				Toast.LENGTH_SHORT).show();
	}


}
