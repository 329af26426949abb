package com.evsabex.ismartandroid2.ui.widget.wheel;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.utils.GLog;

/**
 * Wheel adapter whose rows are texts. Subclasses give the row count and the text of each row.
 * A row is inflated from the item layout when one is set and the layout holds the text view
 * (itemTextResource, or the layout root itself if that is a TextView); otherwise a plain
 * TextView is used. The row marked with setCurrentIndex is drawn larger and darker.
 */
public abstract class AbstractWheelTextAdapter extends AbstractWheelAdapter {
	private static final String TAG = "AbstractWheelTextAdapter";

	/** The row is a plain TextView built by the adapter. */
	public static final int TEXT_VIEW_ITEM_RESOURCE = -1;
	/** No resource set. */
	protected static final int NO_RESOURCE = 0;

	public static final int DEFAULT_TEXT_COLOR = 0xFF8C8C8C;
	public static final int CURRENT_TEXT_COLOR = 0xFF2A2A2A;
	public static final int DEFAULT_TEXT_SIZE = 17;
	public static final int CURRENT_TEXT_SIZE = 21;
	private static final int ITEM_PADDING_DP = 8;

	/** May be null (rows then use the wheel's context). */
	protected Context context;
	protected int itemResourceId;
	protected int itemTextResourceId;
	protected int emptyItemResourceId;

	private int textColor = DEFAULT_TEXT_COLOR;
	private int currentTextColor = CURRENT_TEXT_COLOR;
	private int textSize = DEFAULT_TEXT_SIZE;
	private int currentTextSize = CURRENT_TEXT_SIZE;
	private int currentIndex = -1;
	/** Cleared once the item layout turned out not to hold the text view. */
	private boolean itemLayoutUsable = true;

	protected AbstractWheelTextAdapter(Context context) {
		this(context, TEXT_VIEW_ITEM_RESOURCE);
	}

	protected AbstractWheelTextAdapter(Context context, int itemResource) {
		this(context, itemResource, NO_RESOURCE);
	}

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
	}

	/**
	 * Text of row index.
	 */
	protected abstract CharSequence getItemText(int index);

	public int getItemResource() {
		return itemResourceId;
	}

	public void setItemResource(int itemResourceId) {
		this.itemResourceId = itemResourceId;
		this.itemLayoutUsable = true;
	}

	public int getItemTextResource() {
		return itemTextResourceId;
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
		this.itemLayoutUsable = true;
	}

	public int getEmptyItemResource() {
		return emptyItemResourceId;
	}

	public void setEmptyItemResource(int emptyItemResourceId) {
		this.emptyItemResourceId = emptyItemResourceId;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	/**
	 * Marks the row drawn as selected; the wheels showing this adapter redraw their rows.
	 */
	public void setCurrentIndex(int currentIndex) {
		if (this.currentIndex != currentIndex) {
			this.currentIndex = currentIndex;
			notifyDataChangedEvent();
		}
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		Context ctx = context != null ? context : parent.getContext();
		View view = null;
		TextView textView = null;
		if (itemLayoutUsable && itemResourceId != TEXT_VIEW_ITEM_RESOURCE && itemResourceId != NO_RESOURCE) {
			View inflated = LayoutInflater.from(ctx).inflate(itemResourceId, parent, false);
			textView = findTextView(inflated);
			if (textView != null) {
				view = inflated;
			} else {
				// The layout does not hold the text view: fall back to plain text rows.
				itemLayoutUsable = false;
				GLog.d(TAG, "item layout has no text view " + itemTextResourceId + ", using plain rows");
			}
		}
		if (view == null) {
			textView = new TextView(ctx);
			view = textView;
		}
		CharSequence text = getItemText(index);
		textView.setText(text == null ? "" : text);
		configureTextView(textView, index == currentIndex);
		return view;
	}

	@Override
	public View getEmptyItem(View cachedView, ViewGroup parent) {
		if (emptyItemResourceId != NO_RESOURCE) {
			Context ctx = context != null ? context : parent.getContext();
			return LayoutInflater.from(ctx).inflate(emptyItemResourceId, parent, false);
		}
		return null;
	}

	private TextView findTextView(View root) {
		if (itemTextResourceId != NO_RESOURCE) {
			View v = root.findViewById(itemTextResourceId);
			return v instanceof TextView ? (TextView) v : null;
		}
		return root instanceof TextView ? (TextView) root : null;
	}

	/**
	 * Colour, size and centring of a row; the selected row is larger and darker.
	 */
	protected void configureTextView(TextView view, boolean current) {
		view.setTextColor(current ? currentTextColor : textColor);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, current ? currentTextSize : textSize);
		view.setGravity(Gravity.CENTER);
		view.setMaxLines(1);
		view.setEllipsize(TextUtils.TruncateAt.END);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ITEM_PADDING_DP,
				view.getResources().getDisplayMetrics());
		view.setPadding(pad, pad, pad, pad);
	}
}
