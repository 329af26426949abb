package com.evsabex.ismartandroid2.ui.widget.wheel;

/**
 * Told every time the selected row of a {@link WheelView} changes, while dragging as well as
 * after setCurrentItem.
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
