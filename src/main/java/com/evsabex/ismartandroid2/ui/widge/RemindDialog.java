/*
 * Builds a small notice dialog entirely in code. The layout is a white vertical column: a fixed
 * notice title, a content line, and a full-width OK button that dismisses the dialog.
 * setRemindContent fills the content line from a string resource or plain text and can be called
 * before or after show.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;

/**
 * Notice with one OK button that closes it; the text is set with setRemindContent.
 */
public class RemindDialog extends Dialog {
	private final TextView mContent;

	public RemindDialog(Context context) {
		super(context);
		// Window features must be requested before setContentView, which is why this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 16 dp is used for the outer padding and again above and below the content text.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
				context.getResources().getDisplayMetrics());
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);
		root.setBackgroundColor(Color.WHITE);
		TextView title = new TextView(context);
		title.setText(R.string.zq_notice);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		title.setTextColor(Color.BLACK);
		title.setGravity(Gravity.CENTER);
		root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mContent = new TextView(context);
		mContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		mContent.setTextColor(Color.DKGRAY);
		mContent.setPadding(0, pad, 0, pad);
		root.addView(mContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Button ok = new Button(context);
		ok.setText(R.string.ok);
		// OK only dismisses; the dialog has no callback for it.
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		root.addView(ok, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(root);
	}

	/**
	 * Takes a string resource id; the String overload sets the text as given.
	 */
	public void setRemindContent(int resId) {
		mContent.setText(resId);
	}

	public void setRemindContent(String text) {
		mContent.setText(text);
	}
}
