/*
 * Settings screen with vibration and shake switches and an entry that opens the
 * environment-data-standard screen. The two switches read their "disabled" flags from the private
 * "CONFIG" preferences when the screen is built. Each change writes the inverted flag back and
 * copies the enabled value into a field on the application object. The label showing the chosen
 * standard is refreshed on every resume.
 */
package com.evsabex.ismartandroid2.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.widge.Switch;

public class SettingItemActivity extends Activity implements
        OnClickListener {

    private SharedPreferences sharedPreferences;
    public static final String VIBRATOR = "vibrator";
    public static final String SHAKE = "shake";
    private iSmartApplication isapp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setting_item_layout);
        // Must be assigned before initView, which reads both flags from it. UserSettingActivity
        // opens the same "CONFIG" file.
        sharedPreferences = this.getSharedPreferences("CONFIG",
                Activity.MODE_PRIVATE);
        // Kept so the switch listeners can update the application's in-memory flags.
        isapp = (iSmartApplication) this.getApplication();
        initView();

        // Opens EnviromentDataStandardActivity; the label it affects is refreshed in onResume
        // rather than here.
        LinearLayout enviromentChoose = (LinearLayout) findViewById(R.id.enviroment_data_choose);
        enviromentChoose.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingItemActivity.this,EnviromentDataStandardActivity.class);
                startActivity(intent);
            }
        });
    }
    
    @Override
    public void onResume(){
        super.onResume();
        final TextView dataStandardView = (TextView) findViewById(R.id.data_standard);
        String[] arr = getResources().getStringArray(R.array.enviroment_standard_array);
        // Runs on every resume, so the label is re-read each time this screen returns to the
        // front, for example after the standard screen closes. The stored int is an index into
        // enviroment_standard_array and is 0 when nothing was stored, so the first entry shows.
        dataStandardView.setText(arr[sharedPreferences.getInt("EnviromentDataStandard", 0)]);
    }

    private void initView() {
        ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // the stored flags mean "disabled", so the switches show the inverse
        boolean stopVibrator = sharedPreferences
                .getBoolean(VIBRATOR, false);
        Switch switchBtn = (Switch) findViewById(R.id.vibratorBtn);
        // With nothing stored the flag reads false, so the switch starts checked.
        switchBtn.setChecked(!stopVibrator);
        switchBtn
                .setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(Switch switchView,
                            boolean isChecked) {
                        SharedPreferences.Editor editor = sharedPreferences
                                .edit();
                        // Stores the inverse of the switch: turning it on writes false to
                        // "vibrator", which the read in initView turns back into checked. commit
                        // writes synchronously before the in-memory flag is set.
                        editor.putBoolean(VIBRATOR, !isChecked);
                        editor.commit();
                        // The application field keeps the enabled sense (true means vibrate), the
                        // opposite of the stored flag.
                        SettingItemActivity.this.isapp.enableVibrator = isChecked;
                    }
                });

        boolean shake = sharedPreferences.getBoolean(SHAKE,
                false);
        Switch shakeBtn = (Switch) findViewById(R.id.shakeBtn);
        shakeBtn.setChecked(!shake);
        shakeBtn.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(Switch switchView, boolean isChecked) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Same inversion as the vibrator switch: checked writes false to "shake", and
                // enableShake receives the checked value.
                editor.putBoolean(SHAKE, !isChecked);
                editor.commit();
                SettingItemActivity.this.isapp.enableShake = isChecked;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sharedPreferences = null;
        isapp = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }
}
