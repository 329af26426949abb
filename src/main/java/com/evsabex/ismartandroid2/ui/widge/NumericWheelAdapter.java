package com.evsabex.ismartandroid2.ui.widge;

/**
 * Number rows minValue..maxValue for {@link WheelView#setAdapter}, optionally formatted (e.g.
 * "%02d"). The same adapter as the wheel package's, built without a context: the rows take the
 * wheel's context.
 */
public class NumericWheelAdapter extends com.evsabex.ismartandroid2.ui.widget.wheel.NumericWheelAdapter {

	public NumericWheelAdapter() {
		this(0, DEFAULT_MAX_VALUE);
	}

	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		super(null, minValue, maxValue, format);
	}
}
