/*
 * Builds its layout in code, a white padded row holding the spinner and a text view. It keeps that
 * text view, so setText can change the message at any time, before the dialog is shown or while it
 * is.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Wait indicator: a spinning progress wheel and the text of the running operation. It cannot be
 * cancelled by the user; the caller dismisses it when the operation ends.
 */
public class LoadDialog extends Dialog {
	private final TextView mText;

	public LoadDialog(Context context) {
		super(context);
		// Must be requested before setContentView, so it is the first step.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
				context.getResources().getDisplayMetrics());
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.HORIZONTAL);
		root.setGravity(Gravity.CENTER_VERTICAL);
		root.setPadding(pad, pad, pad, pad);
		root.setBackgroundColor(Color.WHITE);
		ProgressBar progress = new ProgressBar(context);
		progress.setIndeterminate(true);
		root.addView(progress, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mText = new TextView(context);
		mText.setTextColor(Color.DKGRAY);
		mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		mText.setPadding(pad, 0, 0, 0);
		root.addView(mText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(root);
		// Together these stop the back key and outside taps from closing it; only dismiss ends it.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	public void setText(String text) {
		mText.setText(text);
	}

	public void setText(int resId) {
		mText.setText(resId);
	}
}
