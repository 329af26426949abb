/*
 * Lets the user name a new gateway and passes that name and the gateway details on to
 * AssociateRoomActivity. onCreate copies the gateway id, IP, port, type and version from the
 * incoming extras into fields, and gotoActivity sends them onward unchanged, together with the
 * chosen title. An empty field falls back to a default name, and a name that fails validation or
 * is already taken keeps the user on this page. The activity registers itself with the
 * application, and AssociateRoomActivity later calls finishBoxActivity on the application.
 */
package com.evsabex.ismartandroid2.ui.activity.gateway;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.utils.Constant;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;

public class AddBoxActivity extends Activity implements View.OnClickListener {

	// 网关id
	private String gateaddr;
	private Button nextBtn;
	private EditText boxEditText;
	// 网关ip和端口
	private String gateipaddr;
	private int gateport;
	private int bindBoxSize = 0;
	private String deviceType;
	private byte deviceVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_box_layout);

		iSmartApplication app = (iSmartApplication) getApplication();
		app.setBoxActivity(this);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// 网关id
			this.gateaddr = bundle.getString("gateaddr");
			// 网关ip和端口
			this.gateipaddr = bundle.getString("gateipaddr");
			this.gateport = bundle.getInt("gateport");
			deviceType = bundle.getString("deviceType");
			// The int extra is narrowed to a byte, so values above 127 wrap: 200 becomes -56.
			// gotoActivity widens it back to int with the sign kept, so -56 is what the next
			// screen receives.
			deviceVersion = (byte) bundle.getInt("deviceVersion");

			GLog.d("TAG", "gateaddr ======= " + gateaddr + "  gateipaddr==== "
					+ gateipaddr
					+ "   gateport===== " + gateport + " bindBoxSize===" + bindBoxSize);
		}
		initView();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		nextBtn = (Button) findViewById(R.id.next_btn);
		nextBtn.setOnClickListener(this);

		boxEditText = (EditText) findViewById(R.id.box_name_edit);

		TextView skip = (TextView) findViewById(R.id.ignore_gateway);
		skip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Skipping closes this page without starting AssociateRoomActivity, so no gateway
				// is saved from this path.
				finish();
			}
		});

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.next_btn:
			gotoActivity();
			break;
		default:
			break;
		}

	}

	/**
	 * 输入网关名跳到下一页面
	 */
	private void gotoActivity() {
		String boxTitle;
		Bundle bundle = new Bundle();
		// Only a truly empty field takes the default name. Whitespace-only input goes to the else
		// branch and is judged by Constant.checkDeviceName.
		if (boxEditText.getText().toString().equals("")) {
			boxTitle = getResources().getString(R.string.default_gate);
			if (isHasBoxName(boxTitle)) {
				Toast.makeText(
						AddBoxActivity.this,
						getResources().getString(R.string.same_device),
						Toast.LENGTH_SHORT).show();
				return;
			}
			bundle.putString("boxTitle", boxTitle);

		} else {
			boxTitle = boxEditText.getText().toString();
			// On a failed check this method just returns, with no navigation and no toast of its
			// own.
			if (!Constant.checkDeviceName(this, boxTitle)) {
				return;
			}
			if (isHasBoxName(boxTitle)) {
				Toast.makeText(
						AddBoxActivity.this,
						getResources().getString(R.string.same_device),
						Toast.LENGTH_SHORT).show();
				return;
			}
			bundle.putString("boxTitle", boxTitle);
		}
		bundle.putString("gateaddr", gateaddr);
		bundle.putString("gateipaddr", gateipaddr);
		bundle.putInt("gateport", gateport);
		bundle.putString("deviceType",deviceType);
		bundle.putInt("deviceVersion", deviceVersion);
		Intent intent = new Intent(this, AssociateRoomActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 检测名称是否存在
	 * 
	 * @param deviceName
	 * @return
	 */
	private boolean isHasBoxName(String deviceName) {
		// checkDeviceName's result is negated, so this returns true exactly when RoomManager's
		// check rejects the name, which the callers treat as a duplicate.
		return !RoomManager
						.getInstance(this).checkDeviceName(deviceName,
								0);
	}


}
