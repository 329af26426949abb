/*
 * Drives the draggable grid of room icons on the room settings screen. Each getView inflates a
 * fresh cell, loads its image sampled to the house_setting_imageview_width dimension and sets its
 * title, and the adapter's flags then decide the overlay and any blanking. exchange swaps two
 * items and marks the destination for one highlighted redraw, while setRemove and remove first
 * blank and then delete an item. The last item in mItems is treated apart: it is hidden in edit
 * mode and shown otherwise.
 */
package com.evsabex.ismartandroid2.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.ImageCache;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.activity.room.RoomSettingActivity;
import com.evsabex.ismartandroid2.ui.widge.DraggableGridViewAdapter;

import java.util.List;

/**
 * 自定义房间图标的适配器
 */
public class RoomSettingAdapter extends DraggableGridViewAdapter<RoomSettingActivity.RoomItem> {
	private Context context;
	private RelativeLayout perentView;
	private ImageView gridBg;
	private ImageView gridCover;
	private TextView titleText;
	/**
	 * In edit mode each cell shows a check overlay; outside it, the drag and remove highlights
	 * apply instead.
	 */
	private boolean isEditMode = false;
	/**
	 * Works with isChanged: after exchange, the next non-edit drawing of this position blanks its
	 * image and sets it selected and enabled, then clears isChanged so this happens only once.
	 */
	private int holdPosition;
	private boolean isItemShow = false;
	private boolean isChanged = false;
	boolean isVisible = true;
	/**
	 * Index marked by setRemove, with -1 meaning none. getView blanks the image at this index
	 * until remove() deletes the item.
	 */
	public int remove_position = -1;

	public RoomSettingAdapter(Context context) {
		this.context = context;
	}

	public RoomSettingAdapter(Context context, List<RoomSettingActivity.RoomItem> items) {
		this.context = context;
		this.setItemData(items);
	}

	public void setEditMode(boolean editMode) {
		this.isEditMode = editMode;
	}

	/**
	 * Only false has an effect, clearing the check mode of every item; true leaves the items as
	 * they are.
	 */
	public void setCheckMode(boolean check) {
		if (!check) {
			for (int i = 0; i < mItems.size(); i++) {
				mItems.get(i).setCheckMode(false);
			}
		}

	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	/**
	 * Swaps rather than moves: the items at the two positions trade places, so exchange(0, 3) puts
	 * item 3 at index 0 and item 0 at index 3.
	 */
	public void exchange(int startPostion, int endPosition) {
		holdPosition = endPosition;
		RoomSettingActivity.RoomItem startItem = mItems.get(startPostion);
		RoomSettingActivity.RoomItem endItem = mItems.get(endPosition);
		Log.d("LZP", "startPostion=" + startPostion + ";endPosition=" + endPosition);

		mItems.set(endPosition, startItem);
		mItems.set(startPostion, endItem);
		isChanged = true;
		notifyDataSetChanged();
	}

	public void setRemove(int position) {
		remove_position = position;
		notifyDataSetChanged();
	}

	/**
	 * Expects setRemove to have marked a valid index first, and resets the mark to -1 afterwards.
	 */
	public void remove() {
		mItems.remove(remove_position);
		remove_position = -1;
		notifyDataSetChanged();
	}

	public boolean isVisible() {
		return isVisible;
	}

	public void setVisible(boolean visible) {
		this.isVisible = visible;
	}

	public void setShowDropItem(boolean show) {
		isItemShow = show;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A new cell is inflated on every call and the passed view is never reused, so visibility
		// set on one position never carries over to another.
		view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
		        .inflate(R.layout.house_setting_grid_item, null);
		perentView = (RelativeLayout) view.findViewById(R.id.grid_item);
		perentView.setVisibility(View.VISIBLE);
		gridBg = (ImageView) view.findViewById(R.id.grid_bg);
		gridBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		gridCover = (ImageView) view.findViewById(R.id.grid_cover);
		int size = (int) context.getResources().getDimension(R.dimen.house_setting_imageview_width);
		Bitmap bitmap;
		if (mItems.get(position).getPath() != null) {
			GLog.d("", "path:" + mItems.get(position).getPath());
			bitmap = ImageCache.getInstance(context).getSampleBitmapByPath(mItems.get(position).getPath(), size, size);
			gridBg.setImageBitmap(bitmap);
		} else {
			// Without a path, the grid icon value is turned into a string with + "" and used as
			// the file path.
			String filePath = mItems.get(position).getGridViewItemIcon() + "";
			bitmap = ImageCache.getInstance(context).getSampleBitmapByPath(filePath, size, size);
			gridBg.setImageBitmap(bitmap);
		}
		titleText = (TextView) view.findViewById(R.id.text);
		String name = mItems.get(position).getGridViewItemTitle();
		// Uses contains rather than startsWith, so the prefix may appear anywhere in the title.
		if (name.contains("ixdelor_")) {
			name = SystemUtil.getStringByName(context, name);
		}
		titleText.setText(name);
		if (isEditMode) {
			// The last item gets no overlay image, and its cell is hidden in edit mode.
			if (position != mItems.size() - 1) {
				if (mItems.get(position).getCheckMode()) {
					gridCover.setImageResource(R.drawable.zq_scene_cover_b);
				} else {
					gridCover.setImageResource(R.drawable.zq_house_setting_no_select);
				}
			}
			gridCover.setVisibility(View.VISIBLE);
			if (position == mItems.size() - 1) {
				view.setVisibility(View.GONE);
			}
		} else {
			gridBg.setVisibility(View.VISIBLE);
			gridCover.setVisibility(View.INVISIBLE);
			if (position == mItems.size() - 1) {
				view.setVisibility(View.VISIBLE);
			}
			// Skipped while isItemShow is true, which leaves isChanged set until a later redraw
			// without it.
			if (isChanged && (position == holdPosition) && !isItemShow) {
				gridBg.setImageBitmap(null);
				gridBg.setSelected(true);
				gridBg.setEnabled(true);
				isChanged = false;
			}
			// With isVisible false, the last cell is drawn blank and selected.
			if (!isVisible && (position == mItems.size() - 1)) {
				gridBg.setImageBitmap(null);
				gridBg.setSelected(true);
				gridBg.setEnabled(true);
			}
			if (remove_position == position) {
				gridBg.setImageBitmap(null);
			}
		}
		return view;
	}

	@Override
	public boolean setSelect(int postion, View view) {
		ImageView state = (ImageView) view.findViewById(R.id.grid_cover);
		if (mItems.get(postion).getCheckMode()) {
			state.setImageResource(R.drawable.zq_add_choose_selected_icon);
		} else {
			state.setImageResource(R.drawable.zq_scene_unselect_icon);
		}
		return mItems.get(postion).getCheckMode();
	}

	@Override
	public View getStateView(int position, View view) {
		return view.findViewById(R.id.grid_cover);
	}
}
