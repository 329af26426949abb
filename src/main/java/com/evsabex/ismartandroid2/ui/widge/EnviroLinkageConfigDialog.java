/*
 * Builds its layout in code: a white padded panel with a centred title, a scrolling list of
 * linkages and a full-width "add" button. The rows come from EnviroLinkageConfigListViewAdapter in
 * its dialog mode, and that adapter shows the caller's list as given, so a row position indexes
 * mLinkages directly. Callers read the outcome through getSelectSmartLockLinkage once the dialog
 * has been dismissed.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.model.EnvironmentLinkage;
import com.evsabex.ismartandroid2.R;

import java.util.List;

/**
 * Offers the environment linkages already stored on the server so the user can adopt one.
 * Tapping a row selects it and closes the dialog; "add" (or back) closes it with nothing
 * selected. getSelectSmartLockLinkage gives the choice after the dialog is dismissed.
 */
public class EnviroLinkageConfigDialog extends Dialog {
	/**
	 * Kept by reference, and read by position at click time, so its order has to match what the
	 * list shows.
	 */
	private final List<EnvironmentLinkage> mLinkages;
	private EnvironmentLinkage mSelected;

	public EnviroLinkageConfigDialog(Context context, List<EnvironmentLinkage> linkages) {
		super(context);
		this.mLinkages = linkages;
		// The no-title feature has to be requested before setContentView, so it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 16 dp in pixels, e.g. 32 px of padding on each side at density 2.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
				context.getResources().getDisplayMetrics());
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);
		root.setBackgroundColor(Color.WHITE);

		TextView title = new TextView(context);
		title.setText(R.string.config);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		title.setTextColor(Color.BLACK);
		title.setGravity(Gravity.CENTER);
		root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		ListView listView = new ListView(context);
		EnviroLinkageConfigListViewAdapter adapter = new EnviroLinkageConfigListViewAdapter(context, mLinkages);
		// Dialog mode removes each row's own background so the rows sit on the white panel.
		adapter.setType(EnviroLinkageConfigListViewAdapter.TYPE_DIALOG);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This position matches mLinkages because the adapter shows that same list in the
				// same order.
				mSelected = mLinkages.get(position);
				dismiss();
			}
		});
		// Height 0 with weight 1 gives the list the space left after the title and the button, so
		// the button stays on screen however many rows there are.
		root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		Button add = new Button(context);
		add.setText(R.string.add);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSelected = null;
				dismiss();
			}
		});
		root.addView(add, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(root);
		// Touches outside do not close it; the back key still cancels it without setting
		// mSelected.
		setCanceledOnTouchOutside(false);
	}

	/**
	 * The linkage the user picked, or null when none was.
	 */
	public EnvironmentLinkage getSelectSmartLockLinkage() {
		return mSelected;
	}
}
