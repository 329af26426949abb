/*
 * Feeds a wheel widget with room names. The room list is read from RoomManager once in the
 * constructor, and its size gives the item count. Each item's text is the room name, localized
 * when the name carries the "ixdelor_" prefix.
 */
package com.evsabex.ismartandroid2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.widget.wheel.AbstractWheelTextAdapter;

import java.util.List;

/**
 * 房间转轮的适配器
 */
public class RoomAdapter extends AbstractWheelTextAdapter {
	private List<Room> mRoomList;
	private Context mCtx;

	public RoomAdapter(Context context) {
		super(context, R.layout.item_wheel);
		setItemTextResource(R.id.tempValue);
		RoomManager roomManager = RoomManager.getInstance(context);
		mRoomList = roomManager.getRooms();
		mCtx = context;
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		return super.getItem(index, cachedView, parent);
	}

	/**
	 * The count follows the list fetched in the constructor, so every index the wheel passes to
	 * getItemText lies in 0..size-1.
	 */
	@Override
	public int getItemsCount() {
		return mRoomList.size();
	}

	@Override
	protected CharSequence getItemText(int index) {
		String roomName = mRoomList.get(index).getName();
		// Names with the "ixdelor_" prefix are replaced by the text SystemUtil.getStringByName
		// returns for that name.
		if (roomName.startsWith("ixdelor_")) {
			roomName = SystemUtil.getStringByName(mCtx, roomName);
		}
		return roomName;
	}
}
