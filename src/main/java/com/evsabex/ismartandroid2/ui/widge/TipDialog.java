/*
 * Shows a tip message taken from the launching intent's extras, and closes on its button or on
 * back. onCreate wires the button once. initData runs on every resume to copy the extras into
 * fields and set the text, so extras that onNewIntent stores are shown on the following resume. On
 * a press, the stored success flag picks the result code.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.model.DoorBell;
import com.evsabex.ismartandroid2.ui.activity.doorbell.DoorBellMiniDetailInfoActivity;

/**
 * 自定义对话框
 */
public class TipDialog extends Activity {

    /**
     * 消息字符串
     */
    private String message = null;

    /**
     * Copied from the "success" extra; it decides between SUCCESS and FAIL as the result.
     */
    private boolean status = false;

    public static int SUCCESS = 1;
    public static int FAIL = 2;
    public static final String DOOR_BELL = "doorbell";

    private TextView tip_text;
    private Button ok;
    private Bundle bundle;
    private String mType;
    private DoorBell doorBell = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tip_dialog);
        bundle = getIntent().getExtras();
        initView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        bundle = intent.getExtras();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    private void initView() {
        ok = (Button) findViewById(R.id.btn_sure);
        tip_text = (TextView) findViewById(R.id.tip_text);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_sure:
                        // With no message, no result is set and the dialog just closes. For
                        // example, success true with a door bell gives result 1 and starts the
                        // detail screen, while success false gives 2.
                        if (message != null) {
                            if (status){
                                setResult(SUCCESS);
                                if (doorBell != null) {
                                    startDoorBellDetailInfoActivity();
                                }
                            }
                            else{
                                setResult(FAIL);
                            }
                        }
                        finish();
                        break;
                }
            }
        });
    }

    public void initData() {
        // When the extras are null the fields keep their earlier values, so a new intent without
        // extras shows the previous message again.
        if (bundle != null) {
            message = bundle.getString("TipMessage");
            status = bundle.getBoolean("success");
            mType = bundle.getString("type");
            doorBell = (DoorBell) bundle.getSerializable("doorbell");
        }
        if (message != null) {
            // Door bell tips are left-aligned and vertically centred; other tips keep the layout's
            // gravity.
            if (DOOR_BELL.equals(mType)) {
                tip_text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            }
            tip_text.setText(message);
        }
    }

    private void startDoorBellDetailInfoActivity() {
        Intent intent = new Intent(this, DoorBellMiniDetailInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("doorbell", doorBell);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Back closes the screen without setting a result.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
