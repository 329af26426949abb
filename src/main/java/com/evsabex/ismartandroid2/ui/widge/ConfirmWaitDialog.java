/*
 * A two-step confirm dialog. A HorizontalScrollView shows one page of an inner layout that is two
 * pages wide, holding the prompt and then the waiting text. Sure disables itself, calls the
 * listener with this dialog and scrolls to the waiting page, leaving the dialog open so the
 * listener can close it when the work ends. Cancel calls the listener and dismisses. Touches on
 * the scroll view are swallowed, so only code can move between the pages.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;

/**
 * Description: 提示等待对话框，用于某些操作要等待一定的时间才能完成，确定操作完成之前不能进入其他操作
 */
public class ConfirmWaitDialog extends Dialog implements android.view.View.OnClickListener {
    private OnConfirmWaitDialogListener mListener;
    private String mTxt;
    private String mWaitingTxt;
    /**
     * Width in pixels supplied by the caller; each page is this minus mMargin.
     */
    private int mScreenWidth;
    private int mMargin;

    private Button mCancelBtn;
    private Button mSureBtn;

    private HorizontalScrollView mScrollView;

    public interface OnConfirmWaitDialogListener {
        public void confirm(ConfirmWaitDialog dialog);

        public void cancel(ConfirmWaitDialog dialog);
    }

    /**
     * Constructor
     *
     * @param ctx
     */
    public ConfirmWaitDialog(Context ctx, String txt, String waitingTxt, OnConfirmWaitDialogListener confirmListener,
                             int style, int screenWidth) {
        super(ctx, style);
        this.mTxt = txt;
        this.mWaitingTxt = waitingTxt;
        this.mListener = confirmListener;
        this.mScreenWidth = screenWidth;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_wait_dialog);
        // 20dp on each side converted by SystemUtil.dip2px. Example: if 20dp comes to 60px on a
        // 1080px screen, mMargin is 120, each page is 960 and the inner layout is 1920.
        mMargin = 2 * SystemUtil.dip2px(getContext(), 20);
        TextView tipText = (TextView) findViewById(R.id.tip_text);
        tipText.setText(mTxt);
        // Widths are changed on the existing LayoutParams objects in onCreate, before the views
        // are first laid out.
        ViewGroup.LayoutParams lp = tipText.getLayoutParams();
        lp.width = mScreenWidth - mMargin;
        TextView waiting_tip_text = (TextView) findViewById(R.id.waiting_tip_text);
        waiting_tip_text.setText(mWaitingTxt);
        LinearLayout wl = (LinearLayout) findViewById(R.id.waiting_layout);
        lp = wl.getLayoutParams();
        lp.width = mScreenWidth - mMargin;
        mScrollView = (HorizontalScrollView) findViewById(R.id.scroView);
        lp = mScrollView.getLayoutParams();
        lp.width = mScreenWidth - mMargin;

        LinearLayout ll = (LinearLayout) findViewById(R.id.fliptiptext);
        lp = ll.getLayoutParams();
        // Twice the page width, so each half fills the viewport exactly.
        lp.width = (mScreenWidth - mMargin) * 2;

        mCancelBtn = (Button) findViewById(R.id.btn_cancel);
        mCancelBtn.setOnClickListener(this);
        mSureBtn = (Button) findViewById(R.id.btn_sure);
        mSureBtn.setOnClickListener(this);

        // Consuming every touch stops the user from dragging between pages; only smoothScrollTo
        // moves it.
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_sure:
                // Disabled before the callback so repeated taps cannot call confirm again; nothing
                // here re-enables it.
                mSureBtn.setEnabled(false);
                if (mListener != null) {
                    mListener.confirm(this);
                }
                // Scrolls exactly one page to reveal the waiting text.
                mScrollView.smoothScrollTo(mScreenWidth - mMargin, 0);
                break;
            case R.id.btn_cancel:
                if (mListener != null) {
                    mListener.cancel(this);
                }
                dismiss();
                break;
            default:
                break;
        }

    }
}
