/*
 * Shows a two-item grid for choosing how a robot is added, over the local network or by QR code,
 * and starts the matching activity. Items are ItemAdapter entries in gridList, rendered by
 * MyArrayAdapter, which hands each cell's binding to adapterService. The chosen item's vendor id,
 * empty for both items, is forwarded in the intent extras under "vendorId".
 */
package com.evsabex.ismartandroid2.robot;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.ItemAdapter;
import com.evsabex.ismartandroid2.adapter.MyArrayAdapter;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.service.ArrayAdapterService;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class RobotSelectActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private static final String TAG = RobotSelectActivity.class.getSimpleName();
	private GridView gridView;
	private Context context;
	private iSmartApplication app;
	private List<ItemAdapter> gridList = new ArrayList<ItemAdapter>();
	private MyArrayAdapter myArrayAdapter;

	/**
	 * Binds the icon and title of the item at position into a cell inflated from
	 * grid_item_add_device.
	 */
	private ArrayAdapterService adapterService = new ArrayAdapterService() {
		@Override
		public void getView(List<ItemAdapter> adapterList, int position,
				View v, ViewGroup parent) {
			ItemAdapter itemAdapter = adapterList.get(position);
			ImageView img = (ImageView) v.findViewById(R.id.type_img);
			TextView text = (TextView) v.findViewById(R.id.type_text);
			img.setImageResource(itemAdapter.getBgId());
			text.setText(itemAdapter.getTitle());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_device);
		app = (iSmartApplication) getApplication();
		context = this;
		initViewAndData();
	}

	private void initViewAndData() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.ROBOT));
		TextView tip = (TextView) findViewById(R.id.tips);
		tip.setText(getString(R.string.select_robot_sync_style));
		// List order matters: position 0 is the network item and position 1 the QR code item,
		// matching the switch in onItemClick.
		ItemAdapter udpItem = new ItemAdapter(
				getString(R.string.robot_lan_network), "ROBOT",
				R.drawable.rebot_add_selector, "");
		ItemAdapter zxingItem = new ItemAdapter(getString(R.string.qrCode),
				"ROBOT", R.drawable.rebot_add_selector, "");
		gridList.add(udpItem);
		gridList.add(zxingItem);

		myArrayAdapter = new MyArrayAdapter(getApplicationContext(),
				R.layout.grid_item_add_device, gridList, adapterService);

		gridView = (GridView) findViewById(R.id.gridView);
		// A color value of 0 is fully transparent, which hides the default selection highlight.
		gridView.setSelector(new ColorDrawable(0));
		gridView.setAdapter(myArrayAdapter);
		gridView.setOnItemClickListener(this);

		ImageButton backbtn = (ImageButton) findViewById(R.id.backBtn);
		backbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		Intent intent = null;

		// Position 1 opens RobotZXingActivity; any other position, including 0, opens
		// RobotUDPFindActivity.
		switch (position) {
		case 1:
			intent = new Intent(this, RobotZXingActivity.class);
			break;

		default:
			intent = new Intent(this, RobotUDPFindActivity.class);
			break;
		}

		// The grid position indexes gridList directly, because the adapter was built from this
		// same list.
		ItemAdapter selectItem = gridList.get(position);
		Bundle bundle = new Bundle();
		bundle.putString("vendorId", selectItem.getVendorId());
		intent.putExtras(bundle);

		startActivity(intent);

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

}
