/*
 * Lets the user pick up to three lights for one notification reminder and switch that reminder on
 * or off. onCreate lists every LIGHT device across all rooms with initData and wires the list and
 * switch in init. If the intent carries a reminder, it then loads that reminder's items. Otherwise
 * it fetches the reminder list: it offers to reuse the first existing reminder, or creates one
 * when there are none. Each row tap immediately adds or deletes a reminder item through
 * MagicManager. mReminder is shared state that gates both taps and switch changes, so neither does
 * anything until it is set.
 */
package com.evsabex.ismartandroid2.ui.activity.magic;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.MagicManager;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Reminder;
import com.ixdelor.ismartandroid2.model.ReminderItem;
import com.ixdelor.ismartandroid2.model.Room;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.SectionListAdapter;
import com.evsabex.ismartandroid2.ui.activity.LightGroupEditActivity;
import com.evsabex.ismartandroid2.ui.fragment.LightGroupFragment;
import com.evsabex.ismartandroid2.ui.widge.ConfirmDialog;
import com.evsabex.ismartandroid2.ui.widge.CustomeImageView;
import com.evsabex.ismartandroid2.ui.widge.PinnedHeaderListView;
import com.evsabex.ismartandroid2.ui.widge.Switch;

import java.util.ArrayList;
import java.util.List;

public class NotificationsActivity extends Activity implements AdapterView.OnItemClickListener {
	private PinnedHeaderListView listView;
	private MagicManager mMagicManager;
	private LightGroupFragment.StandardArrayAdapter arrayAdapter;
	private SectionListAdapter sectionAdapter;

	public final static String PHONE = "PHONE";
	public final static String MESSAGE = "MESSAGE";
	public final static String RGBLIGHT = "RGBLIGHT";
	public final static String WEIXIN = "WEIXIN";
	public final static String QQ = "QQ";

	/**
	 * One entry per light device, in room order. The same list instance backs arrayAdapter, and
	 * onItemClick indexes it directly with the clicked position.
	 */
	private List<LightGroupEditActivity.LightDeviceStatus> deviceModelList = new ArrayList<LightGroupEditActivity.LightDeviceStatus>();
	private Reminder mReminder;

	private Switch mSwitch;
	/**
	 * Set to true whenever a change is sent to MagicManager.
	 */
	private boolean mIsUpdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notifications_layout);
		mMagicManager = MagicManager.getInstance(this);
		mReminder = (Reminder) getIntent().getSerializableExtra("reminder");
		initData();
		// init must run before the branch below because that branch calls mSwitch.setChecked, and
		// mSwitch is only assigned in init.
		init();
		// With no reminder passed in, addReminderHandler decides whether to reuse an existing
		// reminder or create a new one.
		if (mReminder == null) {
			mMagicManager.getReminderList(addReminderHandler);
		} else {
			mMagicManager.getReminderItemList(mReminder, reminderDetailHandler);
			// A status of 1 means enabled; any other value leaves the switch off.
			mSwitch.setChecked((mReminder.getStatus() == 1 ? true : false));
		}

	}

	/**
	 * Gathers the LIGHT devices of every room and wraps each one in a LightDeviceStatus whose
	 * isChecked keeps its default. The reminder handler marks the linked lights later.
	 */
	private void initData() {
		List<Device> list = new ArrayList<Device>();
		RoomManager rm = RoomManager.getInstance(this);
		List<Room> rooms = rm.getRooms();
		for (int i = 0; i < rooms.size(); i++) {
			list.addAll(rooms.get(i).getDeviceByType(this, "LIGHT"));
		}

		for (Device device : list) {
			LightGroupEditActivity.LightDeviceStatus lds = new LightGroupEditActivity.LightDeviceStatus();
			lds.deviceModel = device;
			deviceModelList.add(lds);
		}
	}

	/**
	 * Counts the selected lights so that onItemClick can enforce the cap. For example, with two
	 * lights checked this returns 2, and a third light may still be added.
	 */
	public int getCheckedCount() {
		int i = 0;
		for (LightGroupEditActivity.LightDeviceStatus lightDeviceStatus : deviceModelList) {
			if (lightDeviceStatus.isChecked) {
				i++;
			}
		}
		return i;
	}

	private void init() {
		listView = (PinnedHeaderListView) findViewById(R.id.list);
		listView.setPinnedHeaderView(getLayoutInflater().inflate(R.layout.list_section, listView, false));
		arrayAdapter = new LightGroupFragment.StandardArrayAdapter(this, R.id.text, deviceModelList);
		sectionAdapter = new SectionListAdapter(this, getLayoutInflater(), arrayAdapter);
		listView.setAdapter(sectionAdapter);
		listView.setOnScrollListener(sectionAdapter);
		listView.setOnItemClickListener(this);
		mSwitch = (Switch) findViewById(R.id.openBtn);
		// The switch acts only once a reminder exists. Checked maps to status 1 and unchecked maps
		// to 2, and the update is sent with a null handler, so its outcome is not observed here.
		mSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(Switch buttonView, boolean isChecked) {
				if (NotificationsActivity.this.mReminder != null) {

					NotificationsActivity.this.mReminder.setStatus(isChecked ? 1 : 2);
					NotificationsActivity.this.mIsUpdate = true;
					NotificationsActivity.this.mMagicManager.updateReminder(NotificationsActivity.this.mReminder, null);
				}

			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		LightGroupEditActivity.LightDeviceStatus lds = deviceModelList.get(position);
		// Taps are ignored until a reminder has been loaded or created, because item changes need
		// a reminder to attach to.
		if (mReminder == null) {
			return;
		}

		if (deviceModelList.get(position).isChecked) {
			lds.isChecked = false;
			mIsUpdate = true;
			// The removal is sent at once with no callback. The icon on the tapped row view is
			// swapped directly instead of refreshing the whole adapter.
			mMagicManager.deleteReminderItem(mReminder, lds.deviceModel.getId(), null);
			CustomeImageView deviceIsChoosed = (CustomeImageView) view.findViewById(R.id.status);
			deviceIsChoosed.setImageResource(R.drawable.zq_radius, R.drawable.zq_radius);

		} else {
			// at most three lights can be chosen
			if (getCheckedCount() < 3) {
				lds.isChecked = true;
				mIsUpdate = true;
				mMagicManager.addReminderItem(mReminder, lds.deviceModel.getId(), null);
				CustomeImageView deviceIsChoosed = (CustomeImageView) view.findViewById(R.id.status);
				deviceIsChoosed.setImageResource(R.drawable.zq_setting_ok_icon, R.drawable.zq_setting_ok_icon);
			}
		}

	}

	/**
	 * Routes the back and save buttons by their view id.
	 */
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.backBtn:
			back();
			break;
		case R.id.save_Btn:
			this.save();
			break;
		}
	}

	private void save() {

	}

	private void back() {
		// Always returns result code 1000 to the caller before closing.
		setResult(1000);
		finish();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;
		// The back key is handled on release: it is routed through back() and consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			result = true;
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}

	/**
	 * Callback for getReminderList. An error is rethrown as RuntimeException. When reminders
	 * exist, a confirm dialog is shown on the UI thread: confirming adopts the first reminder and
	 * loads its items, while cancelling or dismissing closes the screen.
	 */
	private DataModifyHandler<List<Reminder>> addReminderHandler = new DataModifyHandler<List<Reminder>>() {

		@Override
		public void onResult(final List<Reminder> obj, Exception ex) {
			if (ex != null) {
				throw new RuntimeException(ex);
			}
			if (obj.size() > 0) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ConfirmDialog dialog = new ConfirmDialog(NotificationsActivity.this, getResources().getString(R.string.magic_add_notification_tips), new ConfirmDialog.OnConfirmDialogListener() {

							@Override
							public void confirm() {
								mReminder = obj.get(0);
								mMagicManager.getReminderItemList(mReminder, reminderDetailHandler);
								mSwitch.setChecked((mReminder.getStatus() == 1 ? true : false));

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
			} else // no reminder yet, so add one
			{
				// The new reminder starts enabled (status 1) with a fixed name. It is inserted
				// with no callback.
				mReminder = new Reminder();
				mReminder.setStatus(1);
				mReminder.setName("magic_notification");
				mSwitch.setChecked(true);
				mIsUpdate = true;
				mMagicManager.addReminder(mReminder, null);
			}
		}
	};

	/**
	 * Callback for getReminderItemList. It marks the light whose id matches each item's device id,
	 * stopping at the first match, then refreshes the list on the UI thread. For example, items
	 * for device ids 5 and 9, where only 5 is a listed light, check one row; id 9 is skipped.
	 */
	private DataModifyHandler<List<ReminderItem>> reminderDetailHandler = new DataModifyHandler<List<ReminderItem>>() {

		@Override
		public void onResult(List<ReminderItem> obj, Exception ex) {
			if (ex != null) {
				throw new RuntimeException(ex);
			}
			for (ReminderItem reminderItem : obj) {
				int id = reminderItem.getDeviceId();
				for (LightGroupEditActivity.LightDeviceStatus lightDeviceStatus : deviceModelList) {
					if (lightDeviceStatus.deviceModel.getId() == id) {
						lightDeviceStatus.isChecked = true;
						break;
					}
				}
			}
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					sectionAdapter.notifiDataSetChanged();
				}
			});

		}
	};
}
