/*
 * Shows a simple confirmation dialog whose tip, title and button labels come from the arguments
 * Bundle the caller passes through createDialog. A button whose label is missing is hidden. Each
 * click reports RESULT_OK or RESULT_CANCELED to the target fragment's onActivityResult with the
 * target request code, then dismisses the dialog.
 */
package com.evsabex.ismartandroid2.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;

public class GsmartDialogFragment extends DialogFragment implements
		View.OnClickListener {
	/**
	 * Request code that LightGroupFragment uses as the target code for both of its dialogs.
	 */
	public final static int REQUEST_LIGHT_GROUP = 1;
	public static final String LIGHT_GROUP_TAG = "lightGroup";
	private String title = "";
	private String sureText = "";
	private String cancleText = "";
	private String headTitle;

	public static GsmartDialogFragment createDialog(Bundle bundle) {
		GsmartDialogFragment dialog = new GsmartDialogFragment();

		dialog.setArguments(bundle);

		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.dialog);
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.customer_dialog, null);
		Bundle bundle = getArguments();
		// These keys must match what the caller put in the Bundle: replaceTip for the tip text,
		// sureText and cancleText for the buttons, headTitle for the heading. A missing key gives
		// null.
		title = bundle.getString("replaceTip");
		sureText = bundle.getString("sureText");
		cancleText = bundle.getString("cancleText");
		headTitle = bundle.getString("headTitle");
		init(view);
		dialog.setContentView(view);
		return dialog;
	}

	private void init(View view) {
		Button btnOK = ((Button) view.findViewById(R.id.btn_sure));
		Button btnCancle = ((Button) view.findViewById(R.id.btn_cancel));
		btnOK.setOnClickListener(this);
		btnCancle.setOnClickListener(this);
		LinearLayout layout = ((LinearLayout) view
				.findViewById(R.id.button_view));
		TextView tipText = (TextView) view.findViewById(R.id.tip_text);
		View line = view.findViewById(R.id.line);
		TextView headTitleView = (TextView) view
				.findViewById(R.id.tip_text_title);
		if (headTitle != null) {
			headTitleView.setText(headTitle);
		}
		if (title != null) {
			tipText.setText(title);
		}

		// hide the divider unless both buttons are shown
		if (sureText == null || cancleText == null) {
			line.setVisibility(View.GONE);
		}
		// A null label hides its button. For example, a Bundle with only cancleText yields a
		// one-button dialog with no divider.
		if (sureText != null) {
			btnOK.setText(sureText);
		} else {
			btnOK.setVisibility(View.GONE);
		}
		if (cancleText != null) {
			btnCancle.setText(cancleText);
		} else {
			btnCancle.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sure:
			// The target fragment is dereferenced without a check, so the dialog must be shown
			// after setTargetFragment.
			getTargetFragment().onActivityResult(getTargetRequestCode(),
					Activity.RESULT_OK, null);
			this.dismiss();
			break;
		case R.id.btn_cancel:
			getTargetFragment().onActivityResult(getTargetRequestCode(),
					Activity.RESULT_CANCELED, null);
			this.dismiss();
			break;
		default:
			// Any other clicked view counts as a cancel.
			getTargetFragment().onActivityResult(getTargetRequestCode(),
					Activity.RESULT_CANCELED, null);
			this.dismiss();
		}
	}
}
