/*
 * A two-button dialog that shows the given text in del_dialog. Either button calls the matching
 * listener method, if a listener was given, and then dismisses the dialog.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;

public class ConfirmDialog extends Dialog implements android.view.View.OnClickListener {
    private OnConfirmDialogListener mListener;
    private String mTxt;

    public interface OnConfirmDialogListener {
        public void confirm();
        public void cancel();
    }

    /**
     * Constructor
     *
     * @param context
     */
    public ConfirmDialog(Context context, String txt, OnConfirmDialogListener confirmListener, int style) {
        // style is a theme resource passed straight to Dialog.
        super(context, style);
        this.mTxt = txt;
        this.mListener = confirmListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.del_dialog);
        TextView tipText = (TextView) findViewById(R.id.tip_text);
        tipText.setText(mTxt);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_sure).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The listener runs before dismiss, so it can still read dialog state.
        switch (view.getId()) {
            case R.id.btn_sure:
                if (mListener != null) {
                    mListener.confirm();
                }
                dismiss();
                break;
            case R.id.btn_cancel:
                if (mListener != null) {
                    mListener.cancel();
                }
                dismiss();
                break;
            default:
                break;
        }

    }
}
