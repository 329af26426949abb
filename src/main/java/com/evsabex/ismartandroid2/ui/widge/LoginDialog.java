/*
 * Shows a modal credential dialog with a name field, a password field and a submit button, 85% of
 * the display width over a half-dimmed backdrop. Text watchers copy the trimmed field texts into
 * strName and strPwd and call checkString, which makes the button clickable only when both are
 * non-empty. A button click sets isLogin and dismisses, and callers then read getLogin, getAccount
 * and getPassword. The two-argument constructor with type 1 swaps the title, hints and button text
 * for other string resources.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;

public class LoginDialog extends Dialog implements View.OnClickListener {
    private View view = null;
    private Context context;
    private TextView titleTv;
    private EditText nameEt;
    private EditText passwordEt;
    private Button loginBtn;
    private ImageButton mClearName;
    private ImageButton mClearPwd;

    /**
     * Trimmed copies of the field texts, kept in step by the watchers; getAccount and getPassword
     * return these rather than the raw EditText contents.
     */
    private String strName = "";
    private String strPwd = "";

    /**
     * Only the submit button sets this; it stays true after dismissal until setunLogin resets it.
     */
    private boolean isLogin = false;

    public LoginDialog(Context context) {
        super(context, R.style.dialog_transparent);
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.login_dialog_layout, null);
        setContentView(view);
        // Touches outside do not close the dialog, but back still cancels it, which leaves isLogin
        // false.
        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();

        lp.dimAmount = 0.5f;
        // The width is 85% of the display, e.g. a 1080 px wide display gives 918.
        lp.width = (int) (d.getWidth() * 0.85);
        getWindow().setAttributes(lp);

        initView();
    }

    /**
     * Does the same setup as the one-argument constructor; type 1 then relabels the fields, and
     * any other value keeps the login texts.
     */
    public LoginDialog(Context context, int type) {
        super(context, R.style.dialog_transparent);
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.login_dialog_layout, null);
        setContentView(view);
        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();

        lp.dimAmount = 0.5f;
        lp.width = (int) (d.getWidth() * 0.85);
        getWindow().setAttributes(lp);

        initView();
        if(type == 1){
            initConnectdialog();
        }
    }

    private void initConnectdialog() {
        titleTv.setText(R.string.gateway_wifi_connect);
        nameEt.setHint(R.string.ssid);
        passwordEt.setHint(R.string.password);
        loginBtn.setText(R.string.connect);

    }

    /**
     * The order matters: an empty account makes the name watcher clear the password, and the
     * following setText then refills it. Each setText fires the watchers, which update the stored
     * strings and the button state, and the cursor is placed at the end of each field.
     */
    public void setAccountInfo(String account, String pwd) {
        strName = account;
        strPwd = pwd;

        nameEt.setText(strName);
        nameEt.setSelection(strName.length());
        passwordEt.setText(pwd);
        passwordEt.setSelection(pwd.length());
    }

    private void initView() {
        titleTv = (TextView) view.findViewById(R.id.title_tv);
        nameEt = (EditText) view.findViewById(R.id.gateway_account);
        passwordEt = (EditText) view.findViewById(R.id.gateway_passward);
        // The name field is disabled, so users edit only the password, and the name comes from
        // setAccountInfo.
        nameEt.setEnabled(false);

        mClearName = (ImageButton) view.findViewById(R.id.clear1);
        mClearPwd = (ImageButton) view.findViewById(R.id.clear2);

        mClearName.setOnClickListener(this);
        mClearPwd.setOnClickListener(this);

        loginBtn = (Button) view.findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(this);

        nameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    mClearName.setVisibility(View.GONE);
                } else {
                    if (nameEt.getText().toString().trim().length() > 0) {
                        mClearName.setVisibility(View.GONE);
                    }
                }
            }
        });

        nameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s == null || s.length() == 0){
                    passwordEt.setText("");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                strName = s.toString().trim();
                if (strName.length() > 0) {
                    mClearName.setVisibility(View.GONE);
                } else {
                    mClearName.setVisibility(View.GONE);
                }

                // Passes the stored strPwd, because this watcher only sees the name text.
                checkString(strName, strPwd);
            }
        });
        passwordEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    mClearPwd.setVisibility(View.GONE);
                } else {
                    if (passwordEt.getText().toString().trim().length() > 0) {
                        mClearPwd.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        passwordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed, so a password of only spaces counts as empty and keeps the
                // button disabled.
                strPwd = s.toString().trim();

                if (strPwd.length() > 0) {
                    mClearPwd.setVisibility(View.VISIBLE);
                } else {
                    mClearPwd.setVisibility(View.GONE);
                }
                checkString(strName, strPwd);
            }
        });
    }

    public void setTitle(String title) {
        titleTv.setText(title);
    }

    /**
     * An empty name or password makes the button unclickable with the _c background, and two
     * non-empty values restore the normal one; e.g. name admin with an empty password stays
     * disabled. This runs only from the watchers, so before any text change the button keeps its
     * state from the layout.
     */
    private void checkString(String name, String pwd) {
        if (name.equals("") || pwd.equals("")) {
            loginBtn.setClickable(false);
            loginBtn.setBackgroundResource(R.drawable.zq_public_green_btn_c);
        } else {
            loginBtn.setClickable(true);
            loginBtn.setBackgroundResource(R.drawable.zq_public_green_btn);
        }
    }

    public String getAccount() {
        return strName;
    }

    public String getPassword() {
        return strPwd;
    }

    /**
     * Lets the caller clear the flag before showing the same dialog again.
     */
    public void setunLogin() {
        this.isLogin = false;
    }

    public boolean getLogin() {
        return this.isLogin;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loginBtn:
                // The flag is set before dismissing, so code reacting to the dismissal reads true.
                isLogin = true;
                dismiss();
                break;
            case R.id.clear1:
                nameEt.setText("");
                break;

            case R.id.clear2:
                passwordEt.setText("");
                break;
        }

    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
