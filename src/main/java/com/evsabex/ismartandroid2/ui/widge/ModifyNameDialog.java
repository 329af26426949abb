/*
 * Asks for a device name in a dialog 90% of the display width. The text watcher stores the trimmed
 * text in name. On OK the name is checked first by Constant.checkDeviceName and then against
 * RoomManager for duplicates, and only when both checks pass does the dialog set isModify and
 * dismiss. Cancel dismisses with isModify left false, and callers read isModify and getName
 * afterwards.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.utils.Constant;
import com.evsabex.ismartandroid2.R;

public class ModifyNameDialog extends Dialog {
    private View view = null;
    private Context context;
    private EditText nameTv;
    private TextView cancleTv, okTv;
    private String name = "";
    /**
     * Becomes true only after both checks pass on OK and is never reset, so a reused instance
     * keeps reporting true.
     */
    private boolean isModify = false;

    public ModifyNameDialog(Context context) {
        super(context, R.style.dialog_transparent);
        this.context = context;
        // 窗口的布局
        view = LayoutInflater.from(context).inflate(R.layout.modify_name_dialog_layout, null);
        // 窗口的布局内容
        setContentView(view);
        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();

        lp.dimAmount = 0.5f;
        // The width is 90% of the display, e.g. a 1080 px wide display gives 972.
        lp.width = (int) (d.getWidth() * 0.9);
        getWindow().setAttributes(lp);

        initView();
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    private void initView() {
        nameTv = (EditText) view.findViewById(R.id.native_name);
        cancleTv = (TextView) view.findViewById(R.id.cancle);
        okTv = (TextView) view.findViewById(R.id.ok);
        cancleTv.setOnClickListener(onClickListener);
        okTv.setOnClickListener(onClickListener);
        nameTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the trimmed text is stored, so a name of spaces counts as empty on OK.
                name = s.toString().trim();
            }
        });
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cancle:
                    dismiss();
                    break;
                case R.id.ok:
                    if (name.equals("")) {
                        // An empty name shows the input_same_device string and keeps the dialog
                        // open.
                        Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.input_same_device), Toast.LENGTH_SHORT).show();
                    } else {
                        // When this check returns false, this listener shows no toast and the
                        // dialog stays open.
                        if (Constant.checkDeviceName(context.getApplicationContext(), name)) {
                            //判读设备名称有否重复
                            boolean checkRedevice = RoomManager.getInstance(context).checkDeviceName(name, 0);
                            // A false result counts as a duplicate: the same_device toast is shown
                            // and the dialog stays open.
                            if (!checkRedevice) {
                                Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.same_device), Toast.LENGTH_SHORT).show();
                            } else {
                                isModify = true;
                                dismiss();
                            }
                        }
                    }
                    break;
            }
        }
    };

    public void setName(String name) {
        this.name = name;
        // A name matching the add_name string is shown only as a hint while name keeps that
        // string, so pressing OK without typing sends the placeholder through the checks.
        if (name.equals(context.getString(R.string.add_name))) {
            nameTv.setHint(R.string.add_name);
        } else {
            nameTv.setText(name);
            nameTv.setSelection(name.length());
        }
    }

    public boolean isModify() {
        return isModify;
    }

    public String getName() {
        return name;
    }
}
