package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Small bubble above a seek bar showing the value being dragged. Each show moves it to the thumb
 * and updates the value; it hides itself once no show came for the given number of
 * milliseconds.
 */
public class ProgressPopupWindow extends PopupWindow {
	private final TextView mText;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mHideRunnable = new Runnable() {
		@Override
		public void run() {
			if (isShowing()) {
				dismiss();
			}
		}
	};

	public ProgressPopupWindow(Context context) {
		super(context);
		int padH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
		int padV = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
		mText = new TextView(context);
		mText.setTextColor(Color.WHITE);
		mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mText.setGravity(Gravity.CENTER);
		mText.setPadding(padH, padV, padH, padV);
		GradientDrawable bubble = new GradientDrawable();
		bubble.setColor(0xCC333333);
		bubble.setCornerRadius(padH);
		mText.setBackgroundDrawable(bubble);
		setContentView(mText);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setTouchable(false);
		setFocusable(false);
		setBackgroundDrawable(null);
	}

	/**
	 * Shows progress above anchor with the bubble centred on x (pixels from the anchor's left
	 * content edge), hiding again after duration ms without a further show.
	 */
	public void show(View anchor, int x, int progress, int duration) {
		mText.setText(String.valueOf(progress));
		mText.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int w = mText.getMeasuredWidth();
		int h = mText.getMeasuredHeight();
		int xoff = anchor.getPaddingLeft() + x - w / 2;
		int yoff = -(anchor.getHeight() + h);
		if (isShowing()) {
			update(anchor, xoff, yoff, -1, -1);
		} else if (anchor.getWindowToken() != null) {
			showAsDropDown(anchor, xoff, yoff);
		}
		mHandler.removeCallbacks(mHideRunnable);
		mHandler.postDelayed(mHideRunnable, duration);
	}

	/**
	 * Same, placing the bubble by progress along the anchor's width (the anchor's max is used
	 * when it is a ProgressBar, 100 otherwise).
	 */
	public void show(View anchor, int progress, int duration) {
		int max = anchor instanceof ProgressBar ? ((ProgressBar) anchor).getMax() : 100;
		if (max <= 0) {
			max = 100;
		}
		int contentWidth = anchor.getWidth() - anchor.getPaddingLeft() - anchor.getPaddingRight();
		int x = contentWidth * Math.max(0, Math.min(progress, max)) / max;
		show(anchor, x, progress, duration);
	}
}
