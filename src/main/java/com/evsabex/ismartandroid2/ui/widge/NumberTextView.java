package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view for sensor readings: bold, digits of equal width, centred; a reading that is only
 * a number (with an optional unit) is drawn larger than words such as "reading...".
 */
public class NumberTextView extends TextView {
	private float mBaseSize;

	public NumberTextView(Context context) {
		super(context);
		init();
	}

	public NumberTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public NumberTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		mBaseSize = getTextSize();
		setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
		setGravity(android.view.Gravity.CENTER);
		applySize(getText());
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
		applySize(text);
	}

	private void applySize(CharSequence text) {
		if (mBaseSize <= 0) {
			return;
		}
		boolean numeric = text != null && text.toString().trim().matches("[-+]?\\d+(\\.\\d+)?\\D{0,4}");
		float size = numeric ? mBaseSize * 1.5f : mBaseSize;
		if (getTextSize() != size) {
			setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, size);
		}
	}
}
