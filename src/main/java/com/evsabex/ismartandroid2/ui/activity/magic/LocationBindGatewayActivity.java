/*
 * Lets the user tie a location, passed in as coordinates and names, to one of the gateways from
 * RoomManager. onCreate fills an editable address field with the Chinese or English name according
 * to the system language, lists the gateways in a combo box and preselects the first one. A text
 * watcher keeps the saved names in step with the field, and the item listener keeps chooseGateway
 * in step with the combo. On confirm, onClick stores the gateway id in the location scene and
 * writes the coordinates and address through that gateway. On success it returns the gateway id
 * and restarts the location service with a reload flag.
 */
package com.evsabex.ismartandroid2.ui.activity.magic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.MagicManager;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.GatewayAttribute;
import com.ixdelor.ismartandroid2.model.GatewayInfo;
import com.ixdelor.ismartandroid2.model.LocationScene;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.service.SenceAutoExcuteByLocationService;
import com.evsabex.ismartandroid2.ui.widge.ComboCameraBox;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LocationBindGatewayActivity extends Activity implements View.OnClickListener {

	private ComboCameraBox gateWayView;
	/**
	 * These coordinate strings come from the intent extras and are copied unchanged into the
	 * GatewayAttribute on confirm.
	 */
	String longitude;
	String latitude;
	String altitude;
	String nameCN;
	/**
	 * nameSelfCN and nameSelfEN are the names that actually get saved. They start as the passed
	 * names and are overwritten by the text watcher.
	 */
	String nameSelfCN;
	String nameEN;
	String nameSelfEN;
	private EditText locationAddress;
	LocationScene mLocationScene;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_location_bind_get_way);
		mLocationScene = (LocationScene) getIntent().getSerializableExtra("locationScene");
		// These reads go through getExtras(), so the starting intent must carry an extras bundle.
		this.longitude = this.getIntent().getExtras().getString("longitude");
		this.latitude = this.getIntent().getExtras().getString("latitude");
		this.altitude = this.getIntent().getExtras().getString("altitude");
		this.nameCN = this.getIntent().getExtras().getString("nameCN");
		this.nameSelfCN = nameCN;
		this.nameEN = this.getIntent().getExtras().getString("nameEN");
		this.nameSelfEN = nameEN;
		((TextView) findViewById(R.id.title)).setText(R.string.location);
		locationAddress = (EditText) this.findViewById(R.id.loaction);
		// The field shows only one name. Until the user types, both saved names keep their own
		// passed values, even though only one of them is visible.
		if (SystemUtil.isChineseLanguage(this)) {
			locationAddress.setText(nameCN);
		} else {
			locationAddress.setText(nameEN);
		}
		locationAddress.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clearing the field restores the passed names. Any other edit sets both names to
				// the whole field text.
				if (s.length() == 0) {
					nameSelfCN = nameCN;
					nameSelfEN = nameEN;
				} else if (s.length() > 0) {
					nameSelfCN = s.toString();
					nameSelfEN = s.toString();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		Button conpleteView = (Button) findViewById(R.id.editBtn);
		conpleteView.setOnClickListener(this);

		boxes = RoomManager.getInstance(this).getGateways();
		ArrayList<Map<String, String>> gateWayMap = new ArrayList<Map<String, String>>();
		// Each gateway's model map becomes one combo entry, in the same order as boxes, so a combo
		// position indexes boxes directly.
		for (GatewayInfo model : boxes) {
			gateWayMap.add(model.getDeviceInfo().getModelMap());
		}

		gateWayView = (ComboCameraBox) this.findViewById(R.id.setting_distance_standard);
		gateWayView.setContents(this.getResources().getString(R.string.choose_gateway));
		gateWayView.setContents(gateWayMap, 0);

		// Preselects the first gateway, matching the index 0 given to setContents, so confirming
		// without touching the combo uses it. With no gateways, chooseGateway stays null.
		if (gateWayMap.size() > 0) {
			chooseGateway = boxes.get(0);
		}

		gateWayView.setItemClickListener(new ComboCameraBox.listItemClickListenerCamera() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				chooseGateway = boxes.get(position);
			}

		});

	}

	private List<GatewayInfo> boxes;
	private GatewayInfo chooseGateway;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			this.finish();
			break;
		case R.id.editBtn:
			// Confirming needs at least one gateway and a selection. Otherwise only the
			// please_add_a_gateway toast is shown.
			if (boxes.size() >= 1 && chooseGateway != null) {
				final GatewayAttribute boxmodel = new GatewayAttribute();
				boxmodel.setLongitude(longitude);
				boxmodel.setLatitude(latitude);
				boxmodel.setAltitude(altitude);
				// Falls back to the field text when the saved name is null or empty. For example,
				// in a non-Chinese locale with nameCN passed as null and no edits, the field holds
				// nameEN, so the Chinese address is saved as the English name.
				if (nameSelfCN == null || nameSelfCN.equals("")) {
					nameSelfCN = locationAddress.getText().toString();
				}
				boxmodel.setAddressCN(nameSelfCN);
				if (nameSelfEN == null || nameSelfEN.equals("")) {
					nameSelfEN = locationAddress.getText().toString();
				}
				boxmodel.setAddressEN(nameSelfEN);
				// The scene update is requested before the gateway write and with no handler, so
				// this code neither waits for nor checks its outcome.
				mLocationScene.setGatewayId(chooseGateway.getDeviceInfo().getId());
				MagicManager.getInstance(this).updateLocationScene(mLocationScene, null);
				chooseGateway.addOrUpdateGatewayInfo(this, boxmodel, new DataModifyHandler<GatewayAttribute>() {
					@Override
					public void onResult(GatewayAttribute obj, Exception e) {
						if (e != null) {
							// The write runs on the manager's pool thread; a failure is shown, not thrown.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									SystemUtil.toast(LocationBindGatewayActivity.this, R.string.save_failed, Toast.LENGTH_SHORT);
								}
							});
						} else {
							Intent intent = new Intent();
							// The caller receives the chosen gateway's device id under
							// "chooseedGmac". The service is started with NEED_RELOAD_DATA set to
							// true before this screen closes.
							intent.putExtra("chooseedGmac", chooseGateway.getDeviceInfo().getId());
							setResult(RESULT_OK, intent);
							Intent Intentservice = new Intent(LocationBindGatewayActivity.this,
									SenceAutoExcuteByLocationService.class);
							Intentservice.putExtra("NEED_RELOAD_DATA", true);
							startService(Intentservice);
							finish();
						}
					}
				});
			} else {
				Toast.makeText(this, R.string.please_add_a_gateway, Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

}
