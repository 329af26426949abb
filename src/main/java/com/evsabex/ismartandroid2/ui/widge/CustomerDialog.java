/*
 * Builds its views in onCreate from the texts passed to the constructor, so the texts cannot
 * change once it is shown. Each of the two buttons first dismisses the dialog and then calls the
 * listener, if there is one.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;

/**
 * Question dialog with a title, a message and two buttons. The ensure button calls
 * onDialogEnsure, the cancel button onDialogDismiss; either then closes the dialog. A button
 * whose text is null or empty is hidden.
 */
public class CustomerDialog extends Dialog implements View.OnClickListener {

	public interface onDialog {
		void onDialogEnsure();

		void onDialogDismiss();
	}

	/**
	 * May be null; the buttons then only close the dialog.
	 */
	private final onDialog mListener;
	private final String mTitle;
	private final String mContent;
	private final String mEnsureText;
	private final String mCancelText;

	public CustomerDialog(Context context, onDialog listener, String title, String content, String ensureText,
			String cancelText) {
		super(context);
		this.mListener = listener;
		this.mTitle = title;
		this.mContent = content;
		this.mEnsureText = ensureText;
		this.mCancelText = cancelText;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_dialog);
		// Only a button or the back key closes it.
		setCanceledOnTouchOutside(false);
		TextView title = (TextView) findViewById(R.id.tip_text_title);
		TextView content = (TextView) findViewById(R.id.tip_text);
		Button ensure = (Button) findViewById(R.id.btn_sure);
		Button cancel = (Button) findViewById(R.id.btn_cancel);
		setTextOrHide(title, mTitle);
		// The message is never hidden; null shows as empty text.
		content.setText(mContent != null ? mContent : "");
		setTextOrHide(ensure, mEnsureText);
		setTextOrHide(cancel, mCancelText);
		ensure.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	/**
	 * Empty and null both hide the view, so a dialog with one button passes an empty text for the
	 * other.
	 */
	private static void setTextOrHide(TextView view, String text) {
		if (text == null || text.length() == 0) {
			view.setVisibility(View.GONE);
		} else {
			view.setText(text);
			view.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sure:
			// Closing by the back key calls neither listener method, as only these two buttons
			// reach it.
			dismiss();
			if (mListener != null) {
				mListener.onDialogEnsure();
			}
			break;
		case R.id.btn_cancel:
			dismiss();
			if (mListener != null) {
				mListener.onDialogDismiss();
			}
			break;
		default:
			break;
		}
	}
}
