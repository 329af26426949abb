package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Setting row with a caption on the left (setContents(String)) and a drop-down selector of
 * rows on the right (setContents(rows, index)); the selector shows the chosen row's "name".
 */
public class ComboCameraBox extends ComboRoomBox {
	private TextView mTitle;

	public ComboCameraBox(Context context) {
		super(context);
		initTitle(context);
	}

	public ComboCameraBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTitle(context);
	}

	private void initTitle(Context context) {
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		mTitle = new TextView(context);
		mTitle.setTextColor(Color.DKGRAY);
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
				context.getResources().getDisplayMetrics());
		mTitle.setPadding(pad, 0, pad, 0);
		mTitle.setVisibility(GONE);
		addView(mTitle, 0, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// The selector takes the room the caption leaves.
		if (getChildCount() > 1) {
			getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		}
	}

	/**
	 * Caption shown left of the selector.
	 */
	public void setContents(String title) {
		mTitle.setText(title);
		mTitle.setVisibility(title == null || title.length() == 0 ? GONE : VISIBLE);
	}

	@Override
	public void setContents(List<Map<String, String>> maps, int currentItem) {
		super.setContents(maps, currentItem);
	}

	/**
	 * Told about the row picked from the list.
	 */
	public interface listItemClickListenerCamera extends ComboRoomBox.listItemClickListener {
	}
}
