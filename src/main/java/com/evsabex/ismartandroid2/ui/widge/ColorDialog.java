/*
 * Loads ColorManager's colours into mColors once in onCreate. The inner SwatchAdapter displays
 * that list, and onItemClick reads it by the same position. The layout resource supplies the grid
 * and the cancel button.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.manager.ColorManager;
import com.evsabex.ismartandroid2.model.ColorModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks one of the saved colours (ColorManager), shown as a grid of swatches; a colour with a
 * white part is shown white. Tapping a swatch returns {@link #RESULTCODE} with the extras "red",
 * "green", "blue" and "white" of that colour; cancel or back returns RESULT_CANCELED.
 */
public class ColorDialog extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

	public static final int RESULTCODE = 1;

	private List<ColorModel> mColors = new ArrayList<ColorModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate and setContentView so the dialog theme applies to this
		// window.
		setTheme(android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widge_color_dialog_activity);
		List<ColorModel> saved = ColorManager.getInstance().getAllColor();
		// A null list leaves the grid empty.
		if (saved != null) {
			mColors.addAll(saved);
		}
		GridView grid = (GridView) findViewById(R.id.widge_color_dialog_grid);
		grid.setAdapter(new SwatchAdapter());
		grid.setOnItemClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Indexing by position is valid because the adapter shows mColors in order and the list is
		// not changed after onCreate.
		ColorModel color = mColors.get(position);
		Intent data = new Intent();
		data.putExtra("red", color.getRed());
		data.putExtra("green", color.getGreen());
		data.putExtra("blue", color.getBlue());
		data.putExtra("white", color.getWhite());
		// RESULTCODE is 1, the same value as RESULT_FIRST_USER, so callers must test for this
		// constant and not RESULT_OK.
		setResult(RESULTCODE, data);
		finish();
	}

	@Override
	public void onClick(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}

	private static int displayColor(ColorModel color) {
		// Any positive white value shows pure white whatever the RGB; for example red 255 with
		// white 10 is drawn white.
		if (color.getWhite() > 0) {
			return Color.WHITE;
		}
		return Color.rgb(clamp(color.getRed()), clamp(color.getGreen()), clamp(color.getBlue()));
	}

	private static int clamp(int v) {
		// Keeps Color.rgb inputs in 0..255; for example 300 becomes 255 and -5 becomes 0.
		return v < 0 ? 0 : (v > 255 ? 255 : v);
	}

	private class SwatchAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mColors.size();
		}

		@Override
		public Object getItem(int position) {
			return mColors.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only a newly created swatch needs its 48 dp height set; the colour is reset on every
			// call, since recycled views keep the old one.
			View swatch = convertView;
			if (swatch == null) {
				swatch = new View(ColorDialog.this);
				int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
						getResources().getDisplayMetrics());
				swatch.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
			}
			swatch.setBackgroundColor(displayColor(mColors.get(position)));
			return swatch;
		}
	}
}
