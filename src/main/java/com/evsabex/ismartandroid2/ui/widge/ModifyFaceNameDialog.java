/*
 * Asks for a face name in a dialog 90% of the display width, reusing the rename layout with its
 * title shown and a face-name tip. Each edit stores the trimmed text in name and runs
 * stringFilter, which sets mIsSave when the text contains one of the listed punctuation marks. OK
 * rejects an empty or flagged name with a toast, and otherwise sets isModify and dismisses.
 * Callers then read isModify and getName.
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

import com.evsabex.ismartandroid2.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ModifyFaceNameDialog extends Dialog {
    private View view = null;
    private Context context;
    private EditText nameTv;
    private TextView cancleTv, okTv, tip, mTitle;
    /**
     * setName seeds this and each edit overwrites it, so getName returns the last trimmed text
     * typed or the preset.
     */
    private String name = "";
    private boolean isModify = false;
    /**
     * True while the current name contains a filtered character; OK then shows a toast and refuses
     * to close.
     */
    private boolean mIsSave = false;

    public ModifyFaceNameDialog(Context context) {
        super(context, R.style.dialog_transparent);
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.modify_name_dialog_layout, null);
        setContentView(view);
        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();

        lp.dimAmount = 0.5f;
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
        tip = (TextView) view.findViewById(R.id.native_tip);
        cancleTv = (TextView) view.findViewById(R.id.cancle);
        okTv = (TextView) view.findViewById(R.id.ok);
        mTitle = (TextView) view.findViewById(R.id.tv_title);
        mTitle.setVisibility(View.VISIBLE);
        tip.setText(context.getString(R.string.face_name));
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
                name = s.toString().trim();
                stringFilter(name);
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
                    // These checks use the stored name, but setName does not run stringFilter, so
                    // mIsSave reflects only typed edits.
                    if (name.equals("")) {
                        Toast.makeText(context.getApplicationContext(), R.string.please_input_name, Toast.LENGTH_SHORT).show();
                    } else if (mIsSave) {
                        Toast.makeText(context, R.string.input_special_toast, Toast.LENGTH_SHORT).show();
                    } else {
                        isModify = true;
                        dismiss();
                    }
                    break;
            }
        }
    };

    private void stringFilter(String str) {
        // A character class of ASCII and full-width punctuation, where find() flags any single
        // occurrence; e.g. Tom! sets mIsSave, while Tom_1 and Tom-1 do not.
        String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        if (m.find()) {
            mIsSave = true;
        } else {
            mIsSave = false;
        }
    }

    public void setName(String name) {
        this.name = name;
        // A preset equal to the placeholder string is shown only as a hint, leaving the field
        // empty, while name still holds the placeholder until the user types.
        if (name.equals(context.getString(R.string.modify_name))) {
            nameTv.setHint(R.string.modify_name);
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
