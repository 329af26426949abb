/*
 * Settings screen whose rows open other activities or start a gateway search, with several rows
 * hidden in initView. onCreateView only inflates the layout, and onViewCreated then gets the
 * application and the "CONFIG" preferences and runs initView, which sends every row's clicks to
 * onClick. onClick picks the action from the view id, choosing between login and user settings by
 * whether a session user exists. Each onResume refreshes the shown login name and swaps the
 * version text for a hint when the application flags a new version.
 */
package com.evsabex.ismartandroid2.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.MainActivity;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.manager.ActivityManager;
import com.evsabex.ismartandroid2.ui.activity.AboutActivity;
import com.evsabex.ismartandroid2.ui.activity.LoginActivity;
import com.evsabex.ismartandroid2.ui.activity.SyncActivity;
import com.evsabex.ismartandroid2.ui.activity.VersionUpdateActivity;
import com.evsabex.ismartandroid2.ui.activity.room.RoomSettingActivity;
import com.evsabex.ismartandroid2.ui.settings.DeviceManageActivity;
import com.evsabex.ismartandroid2.ui.settings.SettingItemActivity;
import com.evsabex.ismartandroid2.ui.settings.UserSettingActivity;

/**
 * 设置界面
 *
 */
public class SettingFragment extends Fragment implements View.OnClickListener {

	private int RESULT_FLAG = 1;
	private final int COMMIT_CONFIG = 2;

	/**
	 * Static, so all instances of this fragment share one dialog field.
	 */
	private static ProgressDialog progressDialog;
	private iSmartApplication isapp;
	private String userName;
	private String userPassword;

	private RelativeLayout updateVersionLayout;// 检查更新
	private RelativeLayout accountLayout;
	private RelativeLayout syncLayout;
	private RelativeLayout redBoxLayout;
	private RelativeLayout marketLayout;
	private RelativeLayout settingLayout;
	private RelativeLayout aboutLayout;
	private RelativeLayout searchLayout;
	private TextView loginNameText;
	private TextView versionText;
	private ImageView versionHint;
	private int bindBoxSize = 0;
    private SharedPreferences loginPreferences;
	public SettingFragment() {
	}

	/**
	 * Stores position in the arguments under the "position" key.
	 */
	public static SettingFragment instantiation(int position) {
		SettingFragment fragment = new SettingFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.setting_layout, container, false);
	}

	private void initView(View view) {
		accountLayout = (RelativeLayout) view.findViewById(R.id.account_layout);
		syncLayout = (RelativeLayout) view.findViewById(R.id.sync_layout);
		redBoxLayout = (RelativeLayout) view.findViewById(R.id.redbox_layout);
		marketLayout = (RelativeLayout) view
				.findViewById(R.id.house_setting_layout);
		// Hidden rows still get click listeners in initView, so making one visible again makes it
		// work at once.
		marketLayout.setVisibility(View.GONE);
		settingLayout = (RelativeLayout) view.findViewById(R.id.setting_layout);
		settingLayout.setVisibility(View.GONE);
		updateVersionLayout = (RelativeLayout) view
				.findViewById(R.id.updateVersion_layout);
		aboutLayout = (RelativeLayout) view.findViewById(R.id.about_layout);
		searchLayout = (RelativeLayout) view
				.findViewById(R.id.network_search_layout);
		searchLayout.setVisibility(View.GONE);
		loginNameText = (TextView) view.findViewById(R.id.login_name);
		versionText = (TextView) view.findViewById(R.id.versionText);
		versionHint = (ImageView) view.findViewById(R.id.versionHint);

		view.findViewById(R.id.network_conf_layout).setOnClickListener(this);
		// The network configuration row is wired to onClick but hidden here.
		view.findViewById(R.id.network_conf_layout).setVisibility(View.GONE);

		accountLayout.setOnClickListener(this);
		syncLayout.setOnClickListener(this);
		redBoxLayout.setOnClickListener(this);
		marketLayout.setOnClickListener(this);
		settingLayout.setOnClickListener(this);
		searchLayout.setOnClickListener(this);
		updateVersionLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Set after the view exists and before onResume, which reads both isapp and
		// loginPreferences.
		isapp = (iSmartApplication) getActivity().getApplication();
		loginPreferences = getActivity().getSharedPreferences("CONFIG",
				Context.MODE_PRIVATE);
		initView(view);
	}
	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		if (this.getView() != null) {
			// Hides the whole view while the fragment is not menu-visible; before the view exists,
			// only the flag is passed on.
			this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
		}
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.account_layout:
			// With no session user the account row opens login; otherwise it opens user settings.
			if (isapp.getIsmartuser() == null) {
				gotoActivity(LoginActivity.class);
			} else {
				gotoActivity(UserSettingActivity.class);
			}
			break;
		case R.id.sync_layout:
			gotoActivity(SyncActivity.class);
			break;
		case R.id.network_search_layout:
			checkNetWork();
			break;
		case R.id.network_conf_layout:
			// This row is opened through ActivityManager by a string key, not by class.
			ActivityManager.gotoActivity(getActivity(),
					"ACTIVITY_WIFI_GATEWAY_CONF", null);
			break;
		case R.id.redbox_layout:
			//我的设备
			gotoActivity(DeviceManageActivity.class);
			break;
		case R.id.house_setting_layout:
			gotoActivity(RoomSettingActivity.class);
			break;
		case R.id.setting_layout:
			gotoActivity(SettingItemActivity.class);
			break;
		case R.id.about_layout:
			gotoActivity(AboutActivity.class);
			break;
		case R.id.updateVersion_layout:
			gotoActivity(VersionUpdateActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Falls back to an empty string when no name has been stored.
		userName = loginPreferences.getString("login_name", "");

		// The stored name is shown only while a session user exists, so a name kept from an
		// earlier login stays hidden after the user is cleared.
		if (isapp.getIsmartuser() != null) {
			loginNameText.setText(userName);
			loginNameText.setVisibility(View.VISIBLE);
		} else {
			loginNameText.setVisibility(View.GONE);
		}

		// When the application flags a new version, the hint icon replaces the version text.
		if (isapp.newVersion) {
			versionHint.setVisibility(View.VISIBLE);
			versionText.setVisibility(View.GONE);
		} else {
			versionHint.setVisibility(View.GONE);
			versionText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void gotoActivity(Class<?> cls) {
		Intent mainIntent = new Intent(getActivity(), cls);
		startActivity(mainIntent);
	}

	/**
	 * 网关搜索
	 */
	private void checkNetWork() {
		// Indeterminate dialog with the gateway_search title and please_wait message, then set to
		// cancel on an outside touch.
		progressDialog = ProgressDialog.show(getActivity(),
				getActivity().getResources()
						.getString(R.string.gateway_search), getActivity()
						.getResources().getString(R.string.please_wait), true,
				false);
		progressDialog.setCanceledOnTouchOutside(true);
		// The dialog goes to MainActivity along with the refresh; nothing in this fragment
		// dismisses it.
		RefreshGateOnlineStatus(progressDialog);
	}


	private boolean RefreshGateOnlineStatus(ProgressDialog progressDialog) {
		GLog.d("RefreshGateOnlineStatus", "gateStatusRefreshSteps == GateStatusRefreshSteps.SEND_ACK_TO_LAN_BOX");
		// The host activity must be a MainActivity, or this cast throws ClassCastException.
		MainActivity mainActivity = (MainActivity) getActivity();
		mainActivity.RefreshGateOnlineStatus(progressDialog,true);
		// Always true, whatever MainActivity does.
		return true;
	}

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Returning true from onDown lets a GestureDetector keep passing the rest of the gesture,
         * such as the tap-up, to this listener.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }

    }
}
