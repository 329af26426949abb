package com.evsabex.ismartandroid2.ui.widge;

/**
 * Told every time the selected row of a {@link WheelView} changes.
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
