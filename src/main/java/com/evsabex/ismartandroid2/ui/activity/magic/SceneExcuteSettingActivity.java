/*
 * Edits a location-triggered scene: the trigger distance, the home gateway location, and separate
 * scene configs for arriving home and leaving home. A LocationScene comes from the intent or from
 * getLocationSceneList. When none exist, one is created at distance 80 together with two configs,
 * schema type 1 for entering and 2 for leaving. When some exist, the user is asked to reuse the
 * first. setData fills the distance box and home address from the scene and its gateway, and
 * setScene shows the on/off state of the two configs. Sub-screens report back through
 * onActivityResult, which updates the shared fields and mIsUpdate; back() turns that flag into
 * result 1001.
 */
package com.evsabex.ismartandroid2.ui.activity.magic;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.MagicManager;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.GatewayInfo;
import com.ixdelor.ismartandroid2.model.LocationScene;
import com.ixdelor.ismartandroid2.model.LocationSceneConfig;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.service.SenceAutoExcuteByLocationService;
import com.evsabex.ismartandroid2.ui.widge.ComboCameraBox;
import com.evsabex.ismartandroid2.ui.widge.ConfirmDialog;
import com.tutk.Logger.Glog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SceneExcuteSettingActivity extends Activity implements View.OnClickListener {
	private static final String TAG = SceneExcuteSettingActivity.class.getSimpleName();
	/**
	 * Comes from the scene or from the location picker. A value of 0 blocks opening the enter and
	 * leave editors.
	 */
	private int gwId;// gateway id
	private ComboCameraBox distance;
	/**
	 * Three distance choices. Each map holds a display "name" and a numeric string "type" that
	 * setData matches against the scene distance.
	 */
	private ArrayList<Map<String, String>> locationMap;
	private GatewayInfo boxModel;
	private TextView homeLocationText;
	private MagicManager mMagicManager;
	private LocationScene mLocationScene;
	private LocationSceneConfig mEnterConfig;
	private LocationSceneConfig mLeaveConfig;
	/**
	 * When set, back() returns result 1001; otherwise it closes without setting a result.
	 */
	private boolean mIsUpdate;

	public final static int REQUEST_GET_LOCATION = 1;
	public final static int REQUEST_SET_ENTER_SCENE = 2;
	public final static int REQUEST_SET_LEAVE_SCENE = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sence_excute_setting);
		mMagicManager = MagicManager.getInstance(this);

		LinearLayout backMode = (LinearLayout) findViewById(R.id.back_data_choose);
		backMode.setOnClickListener(this);
		LinearLayout leaveMode = (LinearLayout) findViewById(R.id.leave_data_choose);
		leaveMode.setOnClickListener(this);
		LinearLayout homeLocation = (LinearLayout) findViewById(R.id.home_location_choose);
		homeLocation.setOnClickListener(this);
		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);

		homeLocationText = (TextView) findViewById(R.id.home_location_standard);

		((TextView) findViewById(R.id.title)).setText(R.string.sence_auto_excute_string);
		((Button) findViewById(R.id.editBtn)).setVisibility(View.INVISIBLE);
		distance = (ComboCameraBox) findViewById(R.id.setting_distance_standard);
		distance.setContents(getResources().getString(R.string.setting_distance));

		// Must run before setData, which searches locationMap.
		initDistanceData();
		mLocationScene = (LocationScene) getIntent().getSerializableExtra("locationScene");
		if (mLocationScene == null) {
			mMagicManager.getLocationSceneList(locationSceneDataHandler);
		} else {
			setData();
			mMagicManager.getLocationcSceneConfigList(mLocationScene, configDataHandler);
		}
	}

	/**
	 * Callback for getLocationSceneList. An error is rethrown as RuntimeException. An empty list
	 * leads to inserting a default scene, and a non-empty list leads to a confirm dialog on the UI
	 * thread. Confirming adopts the first scene and loads its configs; cancelling or dismissing
	 * finishes the screen.
	 */
	private DataModifyHandler<List<LocationScene>> locationSceneDataHandler = new DataModifyHandler<List<LocationScene>>() {

		@Override
		public void onResult(final List<LocationScene> obj, Exception ex) {
			if (ex != null) {
				throw new RuntimeException(ex);
			}
			if (obj.size() == 0) // 没有位置情景就去添加
			{
				mLocationScene = new LocationScene();
				// 80 matches the "80m" entry in locationMap, so setData will select index 2.
				mLocationScene.setDistance(80);
				mLocationScene.setName("magic_location");
				mMagicManager.addLocationScene(mLocationScene, insertLocationSceneHandler);

			} else {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ConfirmDialog dialog = new ConfirmDialog(SceneExcuteSettingActivity.this, getResources().getString(R.string.location_scene_exist_tip), new ConfirmDialog.OnConfirmDialogListener() {

							@Override
							public void confirm() {
								mLocationScene = obj.get(0);
								setData();
								mMagicManager.getLocationcSceneConfigList(mLocationScene, configDataHandler);

							}

							@Override
							public void cancel() {
								finish();

							}
						}, R.style.dialog);
						dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								finish();

							}
						});
						dialog.show();
					}
				});
			}
		}
	};

	/**
	 * Stores configs with schema type 1 as the enter config and any other type as the leave
	 * config. If several share a type, the last one wins. The labels are then redrawn on the UI
	 * thread.
	 */
	private DataModifyHandler<List<LocationSceneConfig>> configDataHandler = new DataModifyHandler<List<LocationSceneConfig>>() {

		@Override
		public void onResult(List<LocationSceneConfig> obj, Exception ex) {
			if (ex != null) {
				throw new RuntimeException(ex);
			}
			for (LocationSceneConfig locationSceneConfig : obj) {
				if (locationSceneConfig.getSchemaType() == 1) {
					mEnterConfig = locationSceneConfig;
				} else {
					mLeaveConfig = locationSceneConfig;
				}
			}
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					setScene();
				}
			});

		}
	};

	/**
	 * After the scene insert, the views are refreshed from mLocationScene, the object passed to
	 * addLocationScene. Then one enter config (type 1) and one leave config (type 2) are inserted,
	 * both reporting to insertConfigHandler.
	 */
	private DataModifyHandler<LocationScene> insertLocationSceneHandler = new DataModifyHandler<LocationScene>() {

		@Override
		public void onResult(final LocationScene obj, Exception ex) {
			if (ex != null) {
				throw new RuntimeException(ex);
			}
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					setData();
				}
			});

			mIsUpdate = true;
			LocationSceneConfig lsc = new LocationSceneConfig();
			lsc.setSchemaType(1);
			GLog.i(TAG, "locationSceneId:" + mLocationScene.getId());
			mMagicManager.addLocationSceneConfig(SceneExcuteSettingActivity.this.mLocationScene, lsc, insertConfigHandler);
			LocationSceneConfig lscLeave = new LocationSceneConfig();
			lscLeave.setSchemaType(2);
			mMagicManager.addLocationSceneConfig(mLocationScene, lscLeave, insertConfigHandler);
		}
	};

	/**
	 * Called once for each of the two config inserts. Each result fills the slot that matches its
	 * schema type, then the labels are refreshed.
	 */
	private DataModifyHandler<LocationSceneConfig> insertConfigHandler = new DataModifyHandler<LocationSceneConfig>() {

		@Override
		public void onResult(LocationSceneConfig obj, Exception ex) {

			if (obj.getSchemaType() == 1) {
				mEnterConfig = obj;
			} else {
				mLeaveConfig = obj;
			}
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					setScene();
				}
			});

		}
	};

	/**
	 * Converts the scene distance to text and selects the locationMap entry whose "type" equals
	 * it. For example, 200 becomes "200", which selects index 1. A value with no match, such as
	 * 150, leaves index 0, the 400m choice.
	 */
	private void setData() {
		String distanceTemp = mLocationScene.getDistance() + "";

		int id = 0;
		for (int i = 0; i < locationMap.size(); i++) {
			if (locationMap.get(i).get("type").equals(distanceTemp)) {
				id = i;
			}
		}

		distance.setContents(locationMap, id);
		distance.setItemClickListener(new ComboCameraBox.listItemClickListenerCamera() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Parses the chosen "type" string, for example "80" to 80, and saves it with no
				// callback. It then passes the new distance to SenceAutoExcuteByLocationService
				// under UPDATE_DISTANCE.
				mLocationScene.setDistance(Integer.valueOf(locationMap.get(position).get("type")));
				mMagicManager.updateLocationScene(mLocationScene, null);
				mIsUpdate = true;
				Intent Intentservice = new Intent(SceneExcuteSettingActivity.this, SenceAutoExcuteByLocationService.class);
				Intentservice.putExtra("UPDATE_DISTANCE", mLocationScene.getDistance());
				startService(Intentservice);

			}
		});
		// The gateway is resolved in two steps: the device by gwId, then the gateway by that
		// device's id. If the device is not found, boxModel is null and the address is cleared.
		gwId = mLocationScene.getGatewayId();
		Glog.I(TAG, "gwid:" + gwId);
		RoomManager roomManager = RoomManager.getInstance(this);
		Device gwd = roomManager.searchDevice(gwId);
		if (gwd != null) {

			boxModel = roomManager.getGateway(gwd.getId());
		} else {
			boxModel = null;
		}

		if (boxModel != null) {
			// Shows the Chinese or English gateway address depending on the system language.
			if (SystemUtil.isChineseLanguage(SceneExcuteSettingActivity.this)) {
				homeLocationText.setText(boxModel.getGatewayOtherInfo().getAddressCN());
			} else {
				homeLocationText.setText(boxModel.getGatewayOtherInfo().getAddressEN());
			}

		} else {
			homeLocationText.setText("");
		}
	}

	/**
	 * Each label is updated only when its config has loaded. A status of 1 shows open, and any
	 * other value shows close.
	 */
	private void setScene() {
		GLog.i(TAG, "setScene,enter:" + mEnterConfig + " leave:" + mLeaveConfig);
		if (mEnterConfig != null) {
			int selectedBack = mEnterConfig.getStatus();
			TextView back = (TextView) findViewById(R.id.flag_back_text);
			back.setText((selectedBack == 1 ? R.string.open : R.string.close));
		}

		if (mLeaveConfig != null) {
			int selectedLeave = mLeaveConfig.getStatus();
			TextView leave = (TextView) findViewById(R.id.flag_leave_text);
			leave.setText((selectedLeave == 1 ? R.string.open : R.string.close));
		}

	}

	private void initDistanceData() {
		locationMap = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("name", "400m");
		map.put("type", "400");
		locationMap.add(map);
		Map<String, String> map1 = new HashMap<String, String>();
		map1.put("name", "200m");
		map1.put("type", "200");
		locationMap.add(map1);
		Map<String, String> map2 = new HashMap<String, String>();
		map2.put("name", "80m");
		map2.put("type", "80");
		locationMap.add(map2);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		Intent intent;

		switch (v.getId()) {
		case R.id.backBtn:
			back();
			break;
		case R.id.home_location_choose:
			intent = new Intent();
			intent.setClass(this, LocationedCurrentLocationActivity.class);
			// The gateway id is sent under the key "gMac", together with the current scene.
			intent.putExtra("gMac", gwId);
			intent.putExtra("locationScene", mLocationScene);
			startActivityForResult(intent, REQUEST_GET_LOCATION);
			break;
		case R.id.back_data_choose:
			// The enter editor opens only when a gateway id is set and the gateway resolved;
			// otherwise a toast asks for a location. The leave branch below applies the same
			// check.
			if (gwId != 0 && boxModel != null) {
				intent = new Intent();
				intent.setClass(this, SenceAutoExcuteModelActivity.class);
				intent.putExtra("mode", R.string.back_home_model);
				intent.putExtra("locationSceneConfig", mEnterConfig);
				startActivityForResult(intent, REQUEST_SET_ENTER_SCENE);

			} else {
				Toast.makeText(this, R.string.please_choose_a_location, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.leave_data_choose:
			if (gwId != 0 && boxModel != null) {
				intent = new Intent();
				intent.setClass(this, SenceAutoExcuteModelActivity.class);
				intent.putExtra("mode", R.string.leave_home_model);
				intent.putExtra("locationSceneConfig", mLeaveConfig);
				startActivityForResult(intent, REQUEST_SET_LEAVE_SCENE);

			} else {
				Toast.makeText(this, R.string.please_choose_a_location, Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	private void back() {
		if (mIsUpdate) {
			setResult(1001);
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result that carries no data intent is ignored for every request code.
		if (data == null) {
			return;
		}
		switch (requestCode) {
		case REQUEST_GET_LOCATION:
			// A missing "gwId" extra yields 0, which keeps the enter and leave editors blocked.
			// setData then re-resolves the gateway and address.
			gwId = data.getIntExtra("gwId", 0);
			mLocationScene.setGatewayId(gwId);
			mIsUpdate = true;
			setData();
			break;
		case REQUEST_SET_ENTER_SCENE:
			// A result without a "data" config keeps the current enter config.
			if (data.getSerializableExtra("data") == null) {
				break;
			}
			mEnterConfig = (LocationSceneConfig) data.getSerializableExtra("data");
			setScene();
			mIsUpdate = true;
			break;
		case REQUEST_SET_LEAVE_SCENE:
			if (data.getSerializableExtra("data") == null) {
				break;
			}
			mLeaveConfig = (LocationSceneConfig) data.getSerializableExtra("data");
			setScene();
			mIsUpdate = true;
			break;
		}

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;
		// The back key is handled on release: it goes through back(), so the result code reflects
		// mIsUpdate, and the key is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			result = true;
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}

}
