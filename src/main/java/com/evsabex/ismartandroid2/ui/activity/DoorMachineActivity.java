/*
 * Drives a door machine screen: the device and gateway from the intent build an OpenDoorMachine
 * that reports to this activity, and status reporting runs only between onResume and onPause. Two
 * radio buttons send open or close commands. Whether opening also asks the device to close on its
 * own is kept as the ISCHECK boolean in the isAutoClose preferences; the check image or its row
 * toggles it, and it is read again at each open. Replies arrive in onSuccess and onFail, which
 * post each view change to the UI thread to set the signal icon, door picture and radio state.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.OpenDoorMachine;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.response.OpenDoorMachineStatus;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.ImageUtil;
import com.evsabex.ismartandroid2.R;

public class DoorMachineActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, DeviceListener<OpenDoorMachineStatus> {

    private static final String TAG = DoorMachineActivity.class.getSimpleName();


    private Device mDevice;
    private String mGw;
    private OpenDoorMachine mOpenDoorMachine;

    private RadioButton mOpenDoor;
    private RadioButton mCloseDoor;
    private ImageView mIV_Door;


    private int state;
    private ImageView mImgSignal;
    private ImageView mCheckBox;
    private LinearLayout mll_cb;
    private SharedPreferences sp;
    /**
     * Cached copy of the ISCHECK preference, loaded in onCreate to draw the first check image and
     * reloaded at the start of each onClick.
     */
    boolean flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_machine);

        Intent it = getIntent();
        mDevice = (Device) it.getSerializableExtra("deviceinfo");
         mGw = it.getStringExtra("gateway");
        // The cast assumes buildDevice returns an OpenDoorMachine for this device; mDevice is also
        // read later for the title.
        mOpenDoorMachine = (OpenDoorMachine) DeviceFactory.buildDevice(mDevice, mGw);
        // The listener is set here, before onResume calls startStatus, so every reply reaches
        // onSuccess or onFail.
        mOpenDoorMachine.setListener(this);
        sp = getSharedPreferences("isAutoClose", MODE_WORLD_READABLE);
        flag = sp.getBoolean("ISCHECK", false);
        initView();
    }


    @Override
    protected void onPause() {

        super.onPause();
        // Stops status reporting while the screen is hidden; onResume starts it again, so
        // reporting runs once per visible period.
        mOpenDoorMachine.stopStatus();

    }

    @Override
    protected void onResume() {

        super.onResume();
        mOpenDoorMachine.startStatus();

    }

    private void initView() {

        findViewById(R.id.timing_Btn).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.mainTitle)).setText(mDevice.getName());
        mImgSignal = (ImageView) findViewById(R.id.img_signal);
        mIV_Door = (ImageView) findViewById(R.id.IV_Door);
        mCloseDoor = (RadioButton) findViewById(R.id.radio_close);

        mCloseDoor.setOnCheckedChangeListener(this);
        mOpenDoor = (RadioButton) findViewById(R.id.radio_open);
        mOpenDoor.setOnCheckedChangeListener(this);

        mCheckBox = (ImageView) findViewById(R.id.checkBox);
        mCheckBox.setOnClickListener(this);
        mll_cb = (LinearLayout) findViewById(R.id.ll_cb);
        mll_cb.setOnClickListener(this);
        // Only the checked look needs drawing; onClick shows the unchecked look by clearing the
        // image with resource 0.
        if (flag)
            mCheckBox.setImageResource(R.drawable.door_machine_cb_check);
        //init back button
        ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


        // isPressed limits commands to user touches: onSuccess calls setChecked on these buttons,
        // and without this test each status reply would send a new open or close command.
        // isChecked skips the call for the button being unchecked.
        if (isChecked && buttonView.isPressed()) {

            switch (buttonView.getId()) {
                case R.id.radio_close:
                    mOpenDoorMachine.turnOff(0);
                    GLog.i("mt", " 关门:");
                    break;
                case R.id.radio_open:
                    GLog.i("mt", " 开门TrueOrFalse:" + sp.getBoolean("ISCHECK", false));

                    // The preference is read at tap time rather than taken from flag, so the
                    // latest toggle chooses between turnOn(0) and turnOnAutoClose.
                    if (!sp.getBoolean("ISCHECK", false)) {
                        mOpenDoorMachine.turnOn(0);
                        GLog.i("mt", " 开门:" + flag);
                    } else if (sp.getBoolean("ISCHECK", false)) {
                        mOpenDoorMachine.turnOnAutoClose();
                        GLog.i("mt", " 开门并自动关门:" + flag);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {

        GLog.i("mt", "oclick");
        // Reloaded so the toggle below starts from the stored value rather than a stale field.
        flag = sp.getBoolean("ISCHECK", false);
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.checkBox:
            case R.id.ll_cb:
                // Checked clears the image and stores false; unchecked shows the check drawable
                // and stores true. commit writes synchronously, so the next open tap reads the new
                // value.
                if (flag) {
                    mCheckBox.setImageResource(0);

                    sp.edit().putBoolean("ISCHECK", false).commit();
                    GLog.i("mt", " state:" + flag);


                } else {
                    mCheckBox.setImageResource(R.drawable.door_machine_cb_check);
                    sp.edit().putBoolean("ISCHECK", true).commit();
                    GLog.i("mt", " state:" + flag);


                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onSuccess(final OpenDoorMachineStatus openDoorMachineStatus) {
        runOnUiThread(new Runnable() {
            public void run() {
                // ImageUtil.signalDrawble turns the reported level into an icon; onFail passes 0
                // to the same method.
                mImgSignal.setImageResource(ImageUtil.signalDrawble(openDoorMachineStatus.getSignal()));

            }
        });

        GLog.i("mt", "查询返回：成功： openDoorMachineStatus.getDoorStatus()" + openDoorMachineStatus.getDoorStatus() + "查询还是操作:openDoorMachineStatus.getFunc() " + openDoorMachineStatus.getFunc());

        // func 1 shows the door open and func 2 shows it closed; other values leave the door views
        // as they are here. The two radios are set as a pair so only one stays checked, and these
        // setChecked calls reach onCheckedChanged without sending a command because the buttons
        // are not pressed.
        switch (openDoorMachineStatus.getFunc()) {
            case 1:
                runOnUiThread(new Runnable() {
                    public void run() {
                        mIV_Door.setImageResource(R.drawable.door_machine_open);
                        mOpenDoor.setChecked(true);
                        mCloseDoor.setChecked(false);
                        GLog.i("mt", "操作返回：开状态");
                    }
                });
                break;
            case 2:
                runOnUiThread(new Runnable() {
                    public void run() {
                        mIV_Door.setImageResource(R.drawable.door_machine_close);
                        mCloseDoor.setChecked(true);
                        mOpenDoor.setChecked(false);
                        GLog.i("mt", "操作返回：关状态");
                    }
                });
                break;
            default:
                break;
        }

        GLog.i("mt", "查询还是操作：" + openDoorMachineStatus.getFunc());
        // For func -2 the door state comes from isOn(0) instead, with the same open or closed view
        // updates as above.
        if (openDoorMachineStatus.getFunc() == -2) {
            runOnUiThread(new Runnable() {
                public void run() {

                    if (openDoorMachineStatus.isOn(0)) {
                        mIV_Door.setImageResource(R.drawable.door_machine_open);
                        mOpenDoor.setChecked(true);
                        mCloseDoor.setChecked(false);
                        GLog.i("mt", "查询返回：开状态");
                    } else {
                        mIV_Door.setImageResource(R.drawable.door_machine_close);
                        mCloseDoor.setChecked(true);
                        mOpenDoor.setChecked(false);
                        GLog.i("mt", "查询返回：关状态");
                    }
                }
            });
        }
    }

    @Override
    public void onFail(OpenDoorMachineStatus devStatus) {

        runOnUiThread(new Runnable() {
            public void run() {
                // A failed reply shows the level-0 signal icon; the door picture and radios keep
                // their last state.
                mImgSignal.setImageResource(ImageUtil.signalDrawble(0));
            }
        });

        if (devStatus.getFunc() == 0xfe) {
            GLog.i("mt", "查询返回：失败");

        }
    }


}
