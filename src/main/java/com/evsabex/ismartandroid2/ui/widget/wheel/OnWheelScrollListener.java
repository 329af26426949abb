package com.evsabex.ismartandroid2.ui.widget.wheel;

/**
 * Told when the user starts moving a {@link WheelView} and when it has come to rest on a row.
 */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
