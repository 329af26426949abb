/*
 * Shows a pinned-header list of light devices and lets the user check up to six of them by
 * toggling isChecked on the shared list given to setArgs, which must be called before the view is
 * created. When clicking is disabled through setClickable(false), a click instead records its
 * position and asks for confirmation in a GsmartDialogFragment. The dialog's result comes back
 * through onActivityResult, which checks that device and notifies every registered DialogInterface
 * with the fragment's type. Other code reads the selection back through getDeviceModelList or
 * clears it with clearAllChoosedDevice.
 */
package com.evsabex.ismartandroid2.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.SectionListAdapter;
import com.evsabex.ismartandroid2.ui.activity.LightGroupEditActivity.LightDeviceStatus;
import com.evsabex.ismartandroid2.ui.widge.CustomeImageView;
import com.evsabex.ismartandroid2.ui.widge.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;

public class LightGroupFragment extends Fragment implements
		AdapterView.OnItemClickListener {
	/**
	 * Shared with the adapter, so flag changes made here show up after the adapter is refreshed.
	 */
	private List<LightDeviceStatus> deviceModelList;
	private int type;
	public static final int RGBLight = 1;
	public static final int YELLOWLight = 2;
	/**
	 * Position of the click made while clicking was disabled; the sure result of the warning
	 * dialog checks this entry.
	 */
	private int firstClick;
	private PinnedHeaderListView listView;
	private SectionListAdapter sectionAdapter;
	private boolean clickable = true;
	private StandardArrayAdapter arrayAdapter;
	/**
	 * Listeners told of the dialog's outcome. Duplicates are kept, so a listener registered twice
	 * is called twice, and unregister removes one occurrence.
	 */
	private List<DialogInterface> dialogInterfaceList = new ArrayList<LightGroupFragment.DialogInterface>();

	public void setArgs(List<LightDeviceStatus> deviceModelList, int type) {
		this.type = type;
		this.deviceModelList = deviceModelList;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public interface DialogInterface {
		void onSure(int type);

		void onCancled(int type);
	}

	public void registerInterface(DialogInterface dialogInterface) {
		this.dialogInterfaceList.add(dialogInterface);
	}

	public void unregisterInterface(DialogInterface dialogInterface) {
		this.dialogInterfaceList.remove(dialogInterface);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// The list view is built in code and depends on deviceModelList having been set by setArgs
		// first.
		listView = new PinnedHeaderListView(this.getActivity());
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
		listView.setLayoutParams(layoutParams);
		listView.setPinnedHeaderView(this.getActivity().getLayoutInflater()
				.inflate(R.layout.list_section, listView, false));
		arrayAdapter = new StandardArrayAdapter(getActivity(),
				R.id.text, deviceModelList);
		sectionAdapter = new SectionListAdapter(this.getActivity(),
				this.getActivity().getLayoutInflater(), arrayAdapter);
		listView.setAdapter(sectionAdapter);
		listView.setOnScrollListener(sectionAdapter);
		listView.setOnItemClickListener(this);
		return listView;
	}

	public static class StandardArrayAdapter extends
			ArrayAdapter<LightDeviceStatus> {

		public StandardArrayAdapter(Context context, int textViewResourceId,
				List<LightDeviceStatus> deviceModelList) {
			super(context, textViewResourceId, deviceModelList);
			// items is the same list instance as the fragment's, not a copy.
			this.items = deviceModelList;
		}

		public List<LightDeviceStatus> items;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return super.getView(position, convertView, parent);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		if (clickable) {
			// A checked device is unchecked straight away, and the status icon on the clicked row
			// is updated directly instead of refreshing the adapter.
			if (deviceModelList.get(position).isChecked == true) {
				deviceModelList.get(position).isChecked = false;
				CustomeImageView deviceIsChoosed = (CustomeImageView) view
						.findViewById(R.id.status);
				deviceIsChoosed.setImageResource(R.drawable.zq_radius,
						R.drawable.zq_radius);
			} else {
				// Checking is allowed while fewer than six are checked: with 5 checked, a click
				// makes the sixth. With 6 checked, the click only opens a dialog carrying just the
				// cancel label, so its single button reports RESULT_CANCELED and listeners get
				// onCancled.
				if (getCheckedCount() < 6) {
					deviceModelList.get(position).isChecked = true;
					CustomeImageView deviceIsChoosed = ((CustomeImageView) view
							.findViewById(R.id.status));
					deviceIsChoosed.setImageResource(
							R.drawable.zq_setting_ok_icon,
							R.drawable.zq_setting_ok_icon);
				} else {
					FragmentManager fm = this.getFragmentManager();
					Bundle bundle = new Bundle();
					bundle.putString("replaceTip",
							getResources().getString(R.string.light_group_six));
					bundle.putString("cancleText",
							getResources().getString(R.string.yes));
					GsmartDialogFragment dialog = GsmartDialogFragment
							.createDialog(bundle);
					dialog.setTargetFragment(LightGroupFragment.this,
							GsmartDialogFragment.REQUEST_LIGHT_GROUP);
					dialog.show(fm, GsmartDialogFragment.LIGHT_GROUP_TAG);
				}
			}
			GLog.v("LightGroupFragment", "onItemClick:" + position);
		} else {
			// While not clickable nothing changes yet; the position waits for the user's answer to
			// the warning dialog.
			firstClick = position;
			showWarnTips();
		}
	}

	public int getCheckedCount() {
		int count = 0;
		for (LightDeviceStatus lightDeviceStatus : deviceModelList) {
			if (lightDeviceStatus.isChecked) {
				count++;
			}
		}
		return count;
	}

	private void showWarnTips() {
		FragmentManager fm = LightGroupFragment.this.getFragmentManager();
		Bundle bundle = new Bundle();
		bundle.putString("replaceTip",
				getResources().getString(R.string.change_light_group));
		// Both labels are set, so this dialog shows sure and cancel. It is the only dialog here
		// with a sure button, so RESULT_OK in onActivityResult always follows this path.
		bundle.putString("sureText", getResources().getString(R.string.yes));
		bundle.putString("cancleText", getResources().getString(R.string.no));
		GsmartDialogFragment dialog = GsmartDialogFragment.createDialog(bundle);
		dialog.setTargetFragment(LightGroupFragment.this, GsmartDialogFragment.REQUEST_LIGHT_GROUP);
		dialog.show(fm, GsmartDialogFragment.LIGHT_GROUP_TAG);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == GsmartDialogFragment.REQUEST_LIGHT_GROUP) {
			if (resultCode == Activity.RESULT_OK) {
				// Marks the remembered device and refreshes the list before notifying listeners,
				// so they see the updated flags.
				deviceModelList.get(firstClick).isChecked = true;
				((SectionListAdapter) listView.getAdapter()).notifiDataSetChanged();
				for (DialogInterface dialogInterface : dialogInterfaceList) {
					dialogInterface.onSure(type);
				}
			} else {
				for (DialogInterface dialogInterface : dialogInterfaceList) {
					dialogInterface.onCancled(type);
				}
			}
		}
	}
	
	public List<LightDeviceStatus> getDeviceModelList() {
		return deviceModelList;
	}
	
	/**
	 * Unchecks every device and refreshes the list; this needs onCreateView to have run, since
	 * listView is used.
	 */
	public void clearAllChoosedDevice(){
		for (LightDeviceStatus lightDeviceStatus : deviceModelList) {
			lightDeviceStatus.isChecked = false;
		}
		((SectionListAdapter) listView.getAdapter()).notifiDataSetChanged();
	}

	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}
}
