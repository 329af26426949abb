/*
 * Collects a contact email, phone number and problem description and sends them as a support mail,
 * with a file of system data attached. Each field's TextWatcher keeps a trimmed copy of its text
 * in a member string and shows or hides that field's clear button. The send handler reads those
 * cached strings, not the views. A press of send needs a non-blank email, shows a loading dialog
 * and starts a worker thread. That thread writes the SysData JSON to a file named after the user
 * and hands the subject, the form JSON and that file to SendMailManager. The isSend flag blocks a
 * second send until the thread finishes.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.utils.FileOperation;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SendMailManager;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.SysData;
import com.evsabex.ismartandroid2.ui.widge.LoadDialog;

import java.io.BufferedWriter;

/**
 * 发送邮件
 */
public class SendMailActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton mClearName;
    private ImageButton mClearPwd;
    private ImageButton mClearQuestion;
    private EditText emailEt;
    private EditText phoneEt;
    private EditText questionEt;
    /**
     * Stays "" when the activity gets no extras; if extras exist without a "userName" key,
     * Bundle.getString gives null, and string concatenation later turns that into "null.txt".
     */
    private String userName="";
    /**
     * Trimmed copies of the three inputs, each rewritten by its field's afterTextChanged; the
     * worker thread reads these when building the mail body.
     */
    private String email="";
    private String phone = "";
    private String question = "";
    private Button sendBtn;
    private LoadDialog loadDialog;
    /**
     * Set in onClick before the thread starts and cleared by the thread after sendMain returns, so
     * taps in between start nothing.
     */
    private boolean isSend = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sendmail_layout);

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            userName = bundle.getString("userName");
        }
        initView();
    }

    private void initView() {
        ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);

        emailEt = (EditText) findViewById(R.id.account_email);
        phoneEt = (EditText) findViewById(R.id.account_phone);
        questionEt = (EditText) findViewById(R.id.account_question);
        mClearName = (ImageButton) findViewById(R.id.clear1);
        mClearPwd = (ImageButton) findViewById(R.id.clear2);
        mClearQuestion = (ImageButton) findViewById(R.id.clear3);
        mClearName.setOnClickListener(this);
        mClearPwd.setOnClickListener(this);
        mClearQuestion.setOnClickListener(this);

        sendBtn = (Button) findViewById(R.id.sendBtn);
        sendBtn.setOnClickListener(this);

        // Losing focus always hides the clear button; gaining focus shows it only if the trimmed
        // text is non-empty, so a field of spaces keeps it hidden.
        emailEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    mClearName.setVisibility(View.GONE);
                } else if (emailEt.getText().toString().trim().length() > 0){
                    mClearName.setVisibility(View.VISIBLE);
                }
            }
        });

        emailEt.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Also fires for setText("") from the clear button, which resets email to "" and hides
            // the button in the same pass.
            public void afterTextChanged(Editable s) {
                email = s.toString().trim();
                if(email.length() > 0) {
                    mClearName.setVisibility(View.VISIBLE);
                } else {
                    mClearName.setVisibility(View.GONE);
                }
            }

        });

        // Same focus and text pattern as the email field, driving clear2 and the phone string.
        phoneEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    mClearPwd.setVisibility(View.GONE);
                } else if (phoneEt.getText().toString().trim().length() > 0){
                    mClearPwd.setVisibility(View.VISIBLE);
                }
            }
        });

        phoneEt.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                phone = s.toString().trim();
                if(phone.length() > 0) {
                    mClearPwd.setVisibility(View.VISIBLE);
                } else {
                    mClearPwd.setVisibility(View.GONE);
                }
            }
        });

        // Same pattern again, driving clear3 and the question string.
        questionEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    mClearQuestion.setVisibility(View.GONE);
                } else if (questionEt.getText().toString().trim().length() > 0){
                    mClearQuestion.setVisibility(View.VISIBLE);
                }
            }
        });

        questionEt.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                question = s.toString().trim();
                if(question.length() > 0) {
                    mClearQuestion.setVisibility(View.VISIBLE);
                } else {
                    mClearQuestion.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // clear1, clear2 and clear3 only empty their fields; the TextWatchers then update the
        // cached strings and button visibility.
        switch (v.getId()){
            case R.id.backBtn:
                finish();
                break;
            case R.id.clear1:
                emailEt.setText("");
                break;
            case R.id.clear2:
                phoneEt.setText("");
                break;
            case R.id.clear3:
                questionEt.setText("");
                break;
            case R.id.sendBtn:
                // Only the email is required; phone and question may be empty. Because the cached
                // value is trimmed, input like "   " counts as empty and shows the tip toast
                // instead of sending.
                if(email == null || email.isEmpty() || email.length() < 1) {
                    SystemUtil.toast(this, getString(R.string.login_exception_tip_12), 0);
                    break;
                }

                // Created once on the first valid send and reused by later sends.
                if (loadDialog==null){
                    loadDialog = new LoadDialog(this);
                }

                // While a send is running, further taps do nothing and the dialog stays up.
                if (!isSend) {
                    isSend = true;
                    loadDialog.setText(getString(R.string.login_exception_tip_10));
                    loadDialog.show();
                    sendMail();
                }
                break;
        }
    }

    private  void sendMail() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String subject = "技术支持";
                // The mail body: app name, user name and the three form values as one JSON object.
                JSONObject jsonAccount = new JSONObject();

                String app_name = getString(R.string.app_name);
                jsonAccount.put("APP名", app_name);
                jsonAccount.put("用户名", userName);
                jsonAccount.put("邮箱", email);
                jsonAccount.put("电话", phone);
                jsonAccount.put("问题描述", question);

                // Starts as the app's private files directory; the file name is appended inside
                // the try block.
                String path = getApplicationContext().getFilesDir().getAbsolutePath();
                try {
                    SysData sysData = new SysData(SendMailActivity.this);
                    GLog.i("login", "path:"+path);
                    // For a files dir ".../files" and userName "u1" this gives ".../files/u1.txt",
                    // and the attachment name passed to sendMain below is built from the same
                    // userName.
                    path = path+"/"+userName+".txt";
                    GLog.i("login", "path:"+path);

                    // 将json存到指定的文件中
                    BufferedWriter fileBufferedWriter = FileOperation.createWriter(path);
                    // The attached file holds SysData's JSON, which is separate from the form
                    // values in the mail body.
                    FileOperation.writeTxtFile(fileBufferedWriter, sysData.getJSONData());
                    fileBufferedWriter.close();
                } catch (Exception e) {
                    // A failure here is only printed; the mail is still sent with whatever path
                    // holds at this point.
                    e.printStackTrace();
                }
                String text = jsonAccount.toJSONString();
                // Runs on the worker thread, so the time spent sending does not block the UI
                // thread.
                SendMailManager.getInstance().sendMain(subject, text, userName+".txt", path);
                // Cleared only after sendMain returns, which allows the next send.
                isSend = false;
                loadDialog.dismiss();
                SystemUtil.toast(SendMailActivity.this, getString(R.string.login_exception_tip_11), 0);
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
