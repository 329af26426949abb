package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * The wheel picker of the wheel package with the older calls of the timer screens: setAdapter
 * with a number adapter, a label drawn to the right of the selected row (e.g. "hours"), and
 * changing listeners of this package. The selected row is kept highlighted.
 */
public class WheelView extends com.evsabex.ismartandroid2.ui.widget.wheel.WheelView {
	private String label;
	private Paint labelPaint;

	public WheelView(Context context) {
		super(context);
		init();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		labelPaint.setColor(0xFF2A2A2A);
		labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
				getResources().getDisplayMetrics()));
		// The highlighted row follows the selection.
		addChangingListener(new com.evsabex.ismartandroid2.ui.widget.wheel.OnWheelChangedListener() {
			@Override
			public void onChanged(com.evsabex.ismartandroid2.ui.widget.wheel.WheelView wheel, int oldValue, int newValue) {
				if (getViewAdapter() instanceof com.evsabex.ismartandroid2.ui.widget.wheel.AbstractWheelTextAdapter) {
					((com.evsabex.ismartandroid2.ui.widget.wheel.AbstractWheelTextAdapter) getViewAdapter()).setCurrentIndex(newValue);
				}
			}
		});
	}

	/**
	 * Shows the adapter's rows; the current row stays selected (clamped to the new rows).
	 */
	public void setAdapter(com.evsabex.ismartandroid2.ui.widget.wheel.NumericWheelAdapter adapter) {
		setViewAdapter(adapter);
		if (adapter != null) {
			adapter.setCurrentIndex(getCurrentItem());
		}
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public void addChangingListener(final OnWheelChangedListener listener) {
		if (listener == null) {
			return;
		}
		addChangingListener(new com.evsabex.ismartandroid2.ui.widget.wheel.OnWheelChangedListener() {
			@Override
			public void onChanged(com.evsabex.ismartandroid2.ui.widget.wheel.WheelView wheel, int oldValue, int newValue) {
				listener.onChanged(WheelView.this, oldValue, newValue);
			}
		});
	}

	@Override
	public void setCurrentItem(int index) {
		super.setCurrentItem(index);
		if (getViewAdapter() instanceof com.evsabex.ismartandroid2.ui.widget.wheel.AbstractWheelTextAdapter) {
			((com.evsabex.ismartandroid2.ui.widget.wheel.AbstractWheelTextAdapter) getViewAdapter()).setCurrentIndex(getCurrentItem());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (label != null && label.length() > 0) {
			float x = getWidth() / 2f + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
					getResources().getDisplayMetrics());
			float maxX = getWidth() - getPaddingRight() - labelPaint.measureText(label);
			if (x > maxX) {
				x = Math.max(getPaddingLeft(), maxX);
			}
			Paint.FontMetrics fm = labelPaint.getFontMetrics();
			float y = getHeight() / 2f - (fm.ascent + fm.descent) / 2f;
			canvas.drawText(label, x, y, labelPaint);
		}
	}
}
