package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view for a value that is still being fetched: until a non-empty text is set it shows
 * an animated "..." in place of the value.
 */
public class LoadTextView extends TextView {
	private static final long STEP_MS = 400;
	private boolean mLoading;
	private int mDots = 0;
	private boolean mInternalSet;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			if (!mLoading) {
				return;
			}
			mDots = mDots % 3 + 1;
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < mDots; i++) {
				sb.append('.');
			}
			mInternalSet = true;
			setText(sb);
			mInternalSet = false;
			postDelayed(this, STEP_MS);
		}
	};

	public LoadTextView(Context context) {
		super(context);
		startLoading();
	}

	public LoadTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (getText() == null || getText().length() == 0) {
			startLoading();
		}
	}

	public LoadTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		if (getText() == null || getText().length() == 0) {
			startLoading();
		}
	}

	/**
	 * Shows the loading dots again until the next value arrives.
	 */
	public void startLoading() {
		mLoading = true;
		removeCallbacks(mTick);
		post(mTick);
	}

	public boolean isLoading() {
		return mLoading;
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if (!mInternalSet && text != null && text.length() > 0) {
			// A real value ends the loading state.
			mLoading = false;
			removeCallbacks(mTick);
		}
		super.setText(text, type);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mLoading) {
			removeCallbacks(mTick);
			post(mTick);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mTick);
		super.onDetachedFromWindow();
	}
}
