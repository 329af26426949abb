/*
 * Holds the value being edited in the Calendar selected, the last confirmed value in chosen and
 * the allowed range in startCal and endCal, and builds the dialog on the first show. One wheel per
 * field from year to minute shows a RangeAdapter whose rows are min to max. When a wheel changes,
 * onFieldChanged writes the value into selected and refreshFrom recomputes every lower field's
 * range, since a field's bounds depend on whether all higher fields equal those of the start or
 * end. The updating flag silences the wheel listeners while refreshFrom moves the wheels itself.
 * OK copies selected into chosen; Cancel only closes, so the next show starts again from chosen.
 */
package com.evsabex.ismartandroid2.ui.widget.timeselector;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.widget.timeselector.Utils.DateUtil;
import com.evsabex.ismartandroid2.ui.widget.wheel.AbstractWheelTextAdapter;
import com.evsabex.ismartandroid2.ui.widget.wheel.OnWheelChangedListener;
import com.evsabex.ismartandroid2.ui.widget.wheel.WheelView;

import java.util.Calendar;
import java.util.Date;

/**
 * Date (or date and time) picker shown as a dialog at the bottom of the screen. Its wheels only
 * offer moments between startDate and endDate (both in the given format). OK hands the chosen
 * moment, written in that format, to the ResultHandler.
 */
public class TimeSelector {

	/**
	 * Receives the confirmed moment already formatted with the constructor's format.
	 */
	public interface ResultHandler {
		void handle(String time);
	}

	/** YMD: year, month and day; YMDHM adds hour and minute. */
	public enum MODE {
		YMD, YMDHM
	}

	/**
	 * Field indices also index wheels and adapters, ordered from most to least significant, which
	 * samePrefix and refreshFrom depend on.
	 */
	private static final int YEAR = 0;
	private static final int MONTH = 1;
	private static final int DAY = 2;
	private static final int HOUR = 3;
	private static final int MINUTE = 4;

	private final Context context;
	private final ResultHandler handler;
	private final String format;
	private final Calendar startCal = Calendar.getInstance();
	private final Calendar endCal = Calendar.getInstance();
	/**
	 * Value being edited; chosen keeps the last one confirmed with OK.
	 */
	private final Calendar selected = Calendar.getInstance();
	private final Calendar chosen = Calendar.getInstance();

	private MODE mode = MODE.YMDHM;
	private boolean isLoop = true;

	/**
	 * Null until the first show.
	 */
	private Dialog dialog;
	private final WheelView[] wheels = new WheelView[5];
	private final RangeAdapter[] adapters = new RangeAdapter[5];
	private boolean updating = false;

	public TimeSelector(Context context, ResultHandler resultHandler, String startDate, String endDate, String format) {
		this.context = context;
		this.handler = resultHandler;
		this.format = format;
		// A null parse result falls back to the current time.
		Date start = DateUtil.parse(startDate, format);
		Date end = DateUtil.parse(endDate, format);
		Date now = new Date();
		startCal.setTime(start != null ? start : now);
		endCal.setTime(end != null ? end : now);
		// An end before the start collapses the range to the start moment.
		if (endCal.before(startCal)) {
			endCal.setTime(startCal.getTime());
		}
		selected.setTime(startCal.getTime());
		chosen.setTime(startCal.getTime());
	}

	public void setMode(MODE mode) {
		this.mode = mode;
		// Before the dialog exists applyMode does nothing, and buildDialog applies the mode later.
		applyMode();
	}

	/**
	 * Whether the wheels wrap around at their ends.
	 */
	public void setIsLoop(boolean isLoop) {
		this.isLoop = isLoop;
		for (WheelView wheel : wheels) {
			// Wheels are null before the first show; buildDialog then reads isLoop.
			if (wheel != null) {
				wheel.setCyclic(isLoop);
			}
		}
	}

	/**
	 * Opens the picker on the last chosen moment (the start of the range the first time).
	 */
	public void show() {
		if (dialog == null) {
			buildDialog();
		}
		// Drops edits that were never confirmed with OK.
		selected.setTime(chosen.getTime());
		// Moves the wheels to selected, clamped into the range.
		refreshAll();
		dialog.show();
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	// ------------------------------------------------------------------ building

	private void buildDialog() {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button cancel = new Button(context);
		cancel.setText(R.string.cancle);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button ok = new Button(context);
		ok.setText(R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Copies the value before calling the handler, so the next show opens on it.
				chosen.setTime(selected.getTime());
				if (handler != null) {
					handler.handle(DateUtil.format(selected.getTime(), format));
				}
			}
		});
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		buttons.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout wheelRow = new LinearLayout(context);
		wheelRow.setOrientation(LinearLayout.HORIZONTAL);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
				context.getResources().getDisplayMetrics());
		wheelRow.setPadding(pad, pad, pad, pad);
		String[] suffixes = {"", "", "", "", ""};
		for (int i = 0; i < wheels.length; i++) {
			final int field = i;
			// The year is printed plainly and every other field with two digits, e.g. 2024 and 03.
			adapters[i] = new RangeAdapter(context, field == YEAR ? "%d" : "%02d", suffixes[i]);
			WheelView wheel = new WheelView(context);
			wheel.setVisibleItems(5);
			wheel.setCyclic(isLoop);
			wheel.setViewAdapter(adapters[i]);
			wheel.addChangingListener(new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView w, int oldValue, int newValue) {
					// Keeps the highlighted row in step with the wheel, even during a refresh.
					adapters[field].setCurrentIndex(newValue);
					// Only changes the user makes reach onFieldChanged; refreshFrom sets updating
					// while it moves wheels.
					if (!updating) {
						onFieldChanged(field, adapters[field].valueAt(newValue));
					}
				}
			});
			wheels[i] = wheel;
			wheelRow.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,
					field == YEAR ? 1.4f : 1f));
		}
		root.addView(wheelRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.setContentView(root);
		Window window = dialog.getWindow();
		if (window != null) {
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		applyMode();
	}

	private void applyMode() {
		// In YMD the hour and minute wheels are only hidden; refreshFrom still ranges and clamps
		// those fields.
		int visibility = mode == MODE.YMDHM ? View.VISIBLE : View.GONE;
		// The wheels are null until buildDialog, and hour and minute are always created together.
		if (wheels[HOUR] != null) {
			wheels[HOUR].setVisibility(visibility);
			wheels[MINUTE].setVisibility(visibility);
		}
	}

	// ------------------------------------------------------------------ ranges

	private static int get(Calendar c, int field) {
		// Month is returned from 1 to 12 while Calendar counts from 0.
		switch (field) {
		case YEAR:
			return c.get(Calendar.YEAR);
		case MONTH:
			return c.get(Calendar.MONTH) + 1;
		case DAY:
			return c.get(Calendar.DAY_OF_MONTH);
		case HOUR:
			return c.get(Calendar.HOUR_OF_DAY);
		default:
			return c.get(Calendar.MINUTE);
		}
	}

	private void set(int field, int value) {
		switch (field) {
		case YEAR:
		case MONTH: {
			// The day is kept, or moved to the last day of a shorter month (31 Mar -> 30 Apr).
			int day = selected.get(Calendar.DAY_OF_MONTH);
			// Moving to day 1 first keeps a lenient Calendar from rolling a day 31 into the
			// following month when the year or month changes.
			selected.set(Calendar.DAY_OF_MONTH, 1);
			if (field == YEAR) {
				selected.set(Calendar.YEAR, value);
			} else {
				selected.set(Calendar.MONTH, value - 1);
			}
			selected.set(Calendar.DAY_OF_MONTH, Math.min(day, selected.getActualMaximum(Calendar.DAY_OF_MONTH)));
			break;
		}
		case DAY:
			// Callers pass a day within maxOf, which is at most the month's length.
			selected.set(Calendar.DAY_OF_MONTH, value);
			break;
		case HOUR:
			selected.set(Calendar.HOUR_OF_DAY, value);
			break;
		default:
			selected.set(Calendar.MINUTE, value);
			break;
		}
	}

	/**
	 * True when the selection equals bound in every field above field.
	 */
	private boolean samePrefix(Calendar bound, int field) {
		// For YEAR the loop body never runs, so the prefix always matches.
		for (int f = YEAR; f < field; f++) {
			if (get(selected, f) != get(bound, f)) {
				return false;
			}
		}
		return true;
	}

	private int minOf(int field) {
		// Example: start 2024-03-15 10:30 and a selection in 2024-03 give a day minimum of 15,
		// while 2024-04 gives 1; hour and minute otherwise start at 0.
		if (samePrefix(startCal, field)) {
			return get(startCal, field);
		}
		return field == MONTH || field == DAY ? 1 : 0;
	}

	private int maxOf(int field) {
		// Example: end 2025-02-10 and a selection in 2025-02 give a day maximum of 10, while
		// 2024-02 gives 29 from the selected month's length.
		if (samePrefix(endCal, field)) {
			return get(endCal, field);
		}
		switch (field) {
		case MONTH:
			return 12;
		case DAY:
			return selected.getActualMaximum(Calendar.DAY_OF_MONTH);
		case HOUR:
			return 23;
		default:
			return 59;
		}
	}

	private void onFieldChanged(int field, int value) {
		set(field, value);
		// The minute has no lower fields to refresh.
		if (field < MINUTE) {
			refreshFrom(field + 1);
		}
	}

	private void refreshAll() {
		refreshFrom(YEAR);
	}

	/**
	 * Rebuilds the rows of field and the fields below it, keeping each value within its range.
	 */
	private void refreshFrom(int first) {
		// Before the dialog is built there are no wheels; show refreshes once it builds them.
		if (dialog == null) {
			return;
		}
		updating = true;
		try {
			if (first == YEAR) {
				// Clamps the year first, since every lower range depends on it.
				int year = Math.max(get(startCal, YEAR), Math.min(get(endCal, YEAR), get(selected, YEAR)));
				set(YEAR, year);
			}
			for (int field = first; field <= MINUTE; field++) {
				int min = field == YEAR ? get(startCal, YEAR) : minOf(field);
				int max = field == YEAR ? get(endCal, YEAR) : maxOf(field);
				// Keeps the range from being empty so the adapter always has at least one row.
				if (max < min) {
					max = min;
				}
				int value = get(selected, field);
				if (value < min) {
					value = min;
				} else if (value > max) {
					value = max;
				}
				set(field, value);
				// The range is set before the index so the index refers to the new rows.
				adapters[field].setRange(min, max);
				adapters[field].setCurrentIndex(value - min);
				// This fires the wheel's changing listener, which the updating flag keeps from
				// calling onFieldChanged.
				wheels[field].setCurrentItem(value - min);
			}
		} finally {
			// The flag is cleared even when a step throws, so user changes are not silenced for
			// good.
			updating = false;
		}
	}

	/**
	 * Rows min..max of one field.
	 */
	private static class RangeAdapter extends AbstractWheelTextAdapter {
		/**
		 * Starts as a single row for 0 until refreshFrom sets a range.
		 */
		private int min = 0;
		private int max = 0;
		private final String numberFormat;
		private final String suffix;

		RangeAdapter(Context context, String numberFormat, String suffix) {
			super(context);
			this.numberFormat = numberFormat;
			this.suffix = suffix;
		}

		void setRange(int min, int max) {
			// Notifies only when the bounds really change.
			if (this.min != min || this.max != max) {
				this.min = min;
				this.max = max;
				notifyDataChangedEvent();
			}
		}

		/**
		 * Example: min 15 and index 3 give 18.
		 */
		int valueAt(int index) {
			return min + index;
		}

		@Override
		public int getItemsCount() {
			return max - min + 1;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return String.format(numberFormat, min + index) + suffix;
		}
	}
}
