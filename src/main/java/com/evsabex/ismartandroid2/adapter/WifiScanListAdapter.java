/*
 * Keeps the networks found by a camera's WiFi scan in a list without duplicates. addWifiScan may
 * be called from any thread, and it moves every change to the main thread, where the list is
 * edited and observers are notified. This keeps edits on the thread where the ListView reads the
 * rows.
 */
package com.evsabex.ismartandroid2.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;
import com.ipcamer.demo.WifiScanBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Networks a camera found in its WiFi scan, one row each showing the SSID and signal strength.
 * Scan results arrive on the camera's thread; they are added on the main thread, and a network
 * reported again (same SSID) replaces its earlier row.
 */
public class WifiScanListAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<WifiScanBean> mWifiList = new ArrayList<WifiScanBean>();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public WifiScanListAdapter(Context context) {
		this.mContext = context;
	}

	public void addWifiScan(final WifiScanBean wifiScan) {
		if (wifiScan == null) {
			return;
		}
		// Runs at once when already on the main thread; otherwise the add is posted to the main
		// looper.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			addOnMain(wifiScan);
		} else {
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					addOnMain(wifiScan);
				}
			});
		}
	}

	private void addOnMain(WifiScanBean wifiScan) {
		for (int i = 0; i < mWifiList.size(); i++) {
			// A network seen again replaces its row in place, so rows keep their order; the new
			// signal value shows on the next redraw.
			if (sameNetwork(mWifiList.get(i), wifiScan)) {
				mWifiList.set(i, wifiScan);
				notifyDataSetChanged();
				return;
			}
		}
		mWifiList.add(wifiScan);
		notifyDataSetChanged();
	}

	private static boolean sameNetwork(WifiScanBean a, WifiScanBean b) {
		// An entry already in the list with a null SSID never matches, so every result without an
		// SSID is appended as a new row.
		return a.getSsid() != null && a.getSsid().equals(b.getSsid());
	}

	public WifiScanBean getWifiScan(int position) {
		return mWifiList.get(position);
	}

	public void clearWifi() {
		mWifiList.clear();
	}

	@Override
	public int getCount() {
		return mWifiList.size();
	}

	@Override
	public Object getItem(int position) {
		return mWifiList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against the parent for its layout params but not attached, because the
			// ListView adds the row itself.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.wifi_list_item_layout, parent, false);
		}
		TextView ssid = (TextView) convertView.findViewById(R.id.ssid);
		WifiScanBean bean = mWifiList.get(position);
		String name = bean.getSsid() != null ? bean.getSsid() : "";
		// SSID "Home" with dbm0 -45 shows as "Home  (-45)"; a null SSID shows only the number.
		ssid.setText(name + "  (" + bean.getDbm0() + ")");
		return convertView;
	}
}
