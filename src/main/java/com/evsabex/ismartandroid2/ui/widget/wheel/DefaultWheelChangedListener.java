package com.evsabex.ismartandroid2.ui.widget.wheel;

/**
 * Keeps the adapter's highlighted row on the wheel's selected row while the wheel moves.
 */
public class DefaultWheelChangedListener implements OnWheelChangedListener {
	private AbstractWheelTextAdapter adapter;

	public DefaultWheelChangedListener(AbstractWheelTextAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (adapter != null) {
			adapter.setCurrentIndex(newValue);
		}
	}
}
