/*
 * Dialog that shows a fixed message, given at construction, with a single confirm button, reusing
 * the tip dialog layout. The message is applied in onCreate. The optional listener is read at
 * click time, so it may be set before or after showing.
 */
package com.evsabex.ismartandroid2.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;

public class NoticeDialog extends Dialog {

    private String mMsg;
    private Button mBtn;
    private DialogInterface.OnClickListener mListener;

    public NoticeDialog(Context context, int theme, String msg) {
        super(context, theme);
        mMsg = msg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tip_dialog);

        mBtn = (Button) findViewById(R.id.btn_sure);
        mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The listener gets 0 as the button index, and the dialog dismisses after
                    // every click.
                    mListener.onClick(NoticeDialog.this, 0);
                }
                dismiss();
            }
        });

        TextView textView = (TextView) findViewById(R.id.tip_text);
        textView.setText(mMsg);

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Consuming the back key-up keeps the back button from closing the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    public void setOnclickListener(DialogInterface.OnClickListener listener) {
        mListener = listener;
    }
}
