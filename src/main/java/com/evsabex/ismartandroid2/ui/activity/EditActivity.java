/*
 * Shows an edit menu with a back button that closes it. The brand row opens BrandActivity with two
 * prompt strings as extras, and the study row closes the screen with result code 1 so the caller
 * can react.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.activity.ir.BrandActivity;

import java.util.Map;

public class EditActivity extends Activity implements View.OnClickListener {

    private LinearLayout brandLyt;
    private TextView brandText;
    private RelativeLayout studyLyt;
    private iSmartApplication isapp;

    private LinearLayout delDeviceLyt;
    private Map<String, String> device;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.edit_layout);
        isapp = (iSmartApplication) this.getApplication();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        brandLyt = (LinearLayout) super.findViewById(R.id.brand_layout);
        studyLyt = (RelativeLayout) super.findViewById(R.id.study_layout);
        delDeviceLyt = (LinearLayout) findViewById(R.id.del_device_layout);
        brandText = (TextView) findViewById(R.id.choose_equipment);
        brandLyt.setOnClickListener(this);
        studyLyt.setOnClickListener(this);
        delDeviceLyt.setOnClickListener(this);

        //init back button
        ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.brand_layout:
                gotoActivity(BrandActivity.class);
                break;
            case R.id.study_layout:
                // Result code 1 is the only thing passed back to the caller; no data intent is
                // attached.
                setResult(1);
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Starts cls with replaceTip and sureText extras taken from the login_no_title and login_go
     * string resources, without waiting for a result.
     */
    private void gotoActivity(Class<?> cls) {
        Intent mainIntent = new Intent(this, cls);
        Bundle bundle = new Bundle();
        bundle.putString("replaceTip", getResources().getString(R.string.login_no_title));
        bundle.putString("sureText", getResources().getString(R.string.login_go));
        mainIntent.putExtras(bundle);
        this.startActivity(mainIntent);
    }
}
