package com.evsabex.ismartandroid2.ui.widget.wheel;

/**
 * When the wheel comes to rest, the adapter's highlighted row is set to the wheel's selected row.
 */
public class DefaultWheelScrollListener implements OnWheelScrollListener {
	private AbstractWheelTextAdapter adapter;

	public DefaultWheelScrollListener(AbstractWheelTextAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onScrollingStarted(WheelView wheel) {
	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		if (adapter != null) {
			adapter.setCurrentIndex(wheel.getCurrentItem());
		}
		wheel.invalidateWheel(false);
	}
}
