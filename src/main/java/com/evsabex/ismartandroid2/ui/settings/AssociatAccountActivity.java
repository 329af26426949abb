/*
 * Links the signed-in user to a Google or Amazon account given by email address. The "Flag" extra
 * picks the provider and is also shown as the title, and "ThirdAccount" holds any account already
 * configured. onResume pre-fills that account once and asks the server which users the email is
 * bound to, writing the answer into the hint text. A text watcher keeps mEmail trimmed, enables or
 * disables the OK button, and marks the address as well-formed or not. Saving sends a fresh
 * binding query and then the association request. Both are asynchronous RemoteDeviceControlService
 * calls, and their results reach the screen through runOnUiThread.
 */
package com.evsabex.ismartandroid2.ui.settings;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteDeviceControlService;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.model.ThirdAccountModel;

import java.util.ArrayList;
import java.util.List;

public class AssociatAccountActivity extends Activity implements View.OnClickListener {
    public static final String THIRD_ACCOUNT = "ThirdAccount";
    public static final String FLAG = "Flag";
    /**
     * The two FLAG_ values are matched exactly against the "Flag" extra in saveAccount and
     * queryUser. Any other title makes saveAccount do nothing and makes queryUser send an empty
     * type.
     */
    public static final String FLAG_AMZON = "Amazon Account";
    public static final String FLAG_GOOGLE = "Google Account";

    private String mTitle;
    private String mThirdAccount;
    private iSmartApplication mIsApp;

    private ImageButton mBtBack;
    private TextView mTvTitle;
    private TextView mTvHint;
    private Button mBtEdit;
    private Button mBtOk;
    private EditText mEtEmail;
    private ImageView mImageCheck;
    private String mEmail;
    /**
     * Stops the pre-fill in onResume from running again, so later resumes do not overwrite what
     * the user has typed.
     */
    private boolean mAccountShown;

    private List<ThirdAccountModel> thirdAccounts = new ArrayList<ThirdAccountModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_associat_account);
        init();
        initData();
    }

    private void initData() {
        mTitle = getIntent().getStringExtra(FLAG);
        mThirdAccount = getIntent().getStringExtra(THIRD_ACCOUNT);
        mTvTitle.setText(mTitle);
        // Reads whatever the field holds at this point so that the OK button starts in the
        // matching enabled or disabled state.
        mEmail = mEtEmail.getText().toString().trim();
        checkBtn(mEmail);
    }

    private void init() {
        mIsApp = (iSmartApplication) getApplicationContext();
        mBtBack = (ImageButton) findViewById(R.id.backBtn);
        mTvTitle = (TextView) findViewById(R.id.title);
        mTvHint = (TextView) findViewById(R.id.tv_hint);
        mBtEdit = (Button) findViewById(R.id.editBtn);
        mEtEmail = (EditText) findViewById(R.id.emailEditText);
        mImageCheck = (ImageView) findViewById(R.id.emailCheck);
        mBtOk = (Button) findViewById(R.id.ok);

        mBtBack.setOnClickListener(this);
        mEtEmail.addTextChangedListener(new TextWatcherListener(mEtEmail.getId()));
        mBtEdit.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Handles three ids: back closes the screen, the check icon clears the field, and OK saves
        // the trimmed mEmail.
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.emailCheck:
                mEtEmail.setText("");
                break;
            case R.id.ok:
                saveAccount(mEmail);
                break;
        }

    }

    /**
     * Associated with the saved account
     *
     * @param email
     */
    private void saveAccount(String email) {
        // Both requests are sent one after the other without waiting. The binding query only
        // updates the hint, so association goes ahead whatever that query reports.
        switch (mTitle) {
            case FLAG_GOOGLE:
                queryUser();
                associateUser(TypeEmail.Google.toString(), mEmail);
                break;
            case FLAG_AMZON:
                queryUser();
                associateUser(TypeEmail.Amazon.toString(), mEmail);
                break;
        }
    }

    /**
     * Enable the OK button only when the input is not empty
     *
     * @param check
     */
    private void checkBtn(String check) {
        // Enabling means setting the button clickable and giving it the green background.
        // Disabling swaps in the alternate drawable.
        if (!check.equals("")) {
            mBtOk.setClickable(true);
            mBtOk.setBackgroundResource(R.drawable.zq_public_green_btn);
        } else {
            mBtOk.setClickable(false);
            mBtOk.setBackgroundResource(R.drawable.zq_public_green_btn_c);
        }
    }

    /**
     * The enum constants' names, "Google" and "Amazon", are the provider tags sent to the server.
     */
    public enum TypeEmail {Google, Amazon;}

    private void associateUser(String thirdTag, String thirdAccount) {
        GLog.i(thirdTag);
        RemoteDeviceControlService.getinstance().associatedUser(thirdTag, thirdAccount,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(Throwable arg0, String arg1) {
                        AssociatAccountActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AssociatAccountActivity.this, AssociatAccountActivity.this.getString(R.string.save_failed), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onSuccess(int arg0, String arg1) {
                        // A null body is ignored. Otherwise "result" true shows the success toast,
                        // and false shows the server's "err" text as the toast.
                        if (arg1 != null) {
                            JSONObject object = JSONObject.parseObject(arg1);
                            boolean result = object.getBoolean("result");
                            if (result) {
                                AssociatAccountActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(AssociatAccountActivity.this, AssociatAccountActivity.this.getString(R.string.save_successful), Toast.LENGTH_SHORT).show();
                                    }
                                });

                            } else {
                                final String err = object.getString("err");
                                AssociatAccountActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(AssociatAccountActivity.this, err, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }
                });

    }

    /**
     * Inquire about whether e-mail has been the binding
     */
    private boolean queryUser() {
        String type = "";

        final String thirdAccount = mEtEmail.getText().toString();
        // The user name is read before the request so that the callback compares bindings against
        // the user signed in when the query was sent.
        final String username = mIsApp.getIsmartuser().getUserName();
        switch (mTitle) {
            case FLAG_AMZON:
                type = TypeEmail.Amazon.toString();
                break;
            case FLAG_GOOGLE:
                type = TypeEmail.Google.toString();
                break;
        }

        RemoteDeviceControlService.getinstance().queryThirdPartyInfoByAccount(type, thirdAccount, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable arg0, String arg1) {
            }

            @Override
            public void onSuccess(int arg0, String arg1) {
                if (arg1 != null) {
                    JSONObject object = JSONObject.parseObject(arg1);
                    boolean result = object.getBoolean("result");
                    if (result) {
                        JSONArray valueArray = object.getJSONArray("value");
                        thirdAccounts = JSONArray.parseArray(valueArray.toString(), ThirdAccountModel.class);
                        // Each enabled binding posts its own update, in list order, so the last
                        // enabled entry decides the hint. A binding to this user shows "has been
                        // bound", and a binding to anyone else shows that user's name. Disabled
                        // entries leave the hint as it is.
                        for (final ThirdAccountModel model : thirdAccounts) {
                            AssociatAccountActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (model.getEnable() == 1 && model.getUserName().equals(username)) {
                                        mTvHint.setText(R.string.has_been_bound);
                                    } else if (model.getEnable() == 1 && !model.getUserName().equals(username)) {
                                        mTvHint.setText(String.format(getString(R.string.associate_hint_bound), model.getUserName()));
                                    }
                                }
                            });
                        }
                    }

                }
            }
        });
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The no_config string is the marker for "no account yet". In that case only the
        // explanatory hint is shown and no query is sent.
        if (mThirdAccount.equals(getString(R.string.no_config))) {
            mTvHint.setText(R.string.associat_hint);
        } else {
            if (!mAccountShown) {
                mEtEmail.setText(mThirdAccount);
                mAccountShown = true;
            }
            queryUser();
        }
    }

    /**
     * Monitor incoming text boxes
     */
    private class TextWatcherListener implements TextWatcher {
        private int id;

        public TextWatcherListener(int id) {
            super();
            this.id = id;
        }

        @Override
        public void afterTextChanged(Editable arg0) {
            // Runs after onTextChanged for the same edit. It uses the trimmed text, so a field
            // holding only spaces hides the check icon and disables OK even though onTextChanged
            // just showed the icon.
            mEmail = arg0.toString().trim();
            if (mEmail.length() > 0) {
                mImageCheck.setVisibility(View.VISIBLE);
            } else {
                mImageCheck.setVisibility(View.INVISIBLE);
            }
            checkBtn(mEmail);
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            switch (id) {
                case R.id.emailEditText:
                    mImageCheck.setVisibility(View.VISIBLE);
                    if (!mEtEmail.getText().toString().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9]+\\.+[a-zA-Z]+") &&
                            !mEtEmail.getText().toString().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9]+\\.+[a-zA-Z]+\\.+[a-zA-Z]+") ||
                            mEtEmail.getText().length() <= 0) {
                        mImageCheck.setClickable(true);
                        mImageCheck.setBackgroundResource(R.drawable.zq_setting_erro_icon);
                    } else {
                        mImageCheck.setClickable(false);
                        mImageCheck.setBackgroundResource(R.drawable.zq_setting_ok_icon);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
