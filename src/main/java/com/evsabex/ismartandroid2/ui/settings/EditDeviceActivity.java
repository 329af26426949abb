/*
 * Lets the user rename a device passed in the "DeviceData" extra, using one to four name boxes
 * depending on the device type. onCreate reads the device and the "from" extra and shows the
 * address read-only. init then lays out the boxes and fills them from the stored name, which holds
 * several names joined by "&&". The complete button runs modifyDeviceDisplayName, which checks
 * every visible box and checks each name against earlier boxes and the RoomManager store. It then
 * joins the names with "&&" and hands the result to save, which writes the device through update
 * and closes the screen on success.
 */
package com.evsabex.ismartandroid2.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.utils.Constant;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.PublishHelper;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;

public class EditDeviceActivity extends Activity implements View.OnClickListener {
    private ImageButton back;
    private Button complete;

    /**
     * Name of the calling screen, from the "from" extra. Only the value
     * "SettingCameraDetialActivity" changes behaviour: back then sets RESULT_CANCELED, and save
     * returns a result.
     */
    private String from;
    /**
     * Rows for the second to fourth name boxes. init shows the first deviceTypeNum of them, so a
     * count of 3 reveals all three.
     */
    private RelativeLayout[] rels = new RelativeLayout[3];
    private iSmartApplication isapp;

    /**
     * Number of names beyond the first that this device type needs, 0 to 3. It is set by
     * checkDeviceTypeNum in init and read by every validation step in modifyDeviceDisplayName.
     */
    private int deviceTypeNum = 0;

    /**
     * Name boxes in display order. Box 0 is always validated; box i, for i from 1 to 3, is
     * validated only when deviceTypeNum is at least i.
     */
    private EditText[] edits = new EditText[4];

    private Device mDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modyfiy_device_name);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mDevice = (Device) bundle.get("DeviceData");
            from = getIntent().getStringExtra("from");
        }
        TextView text = (TextView) findViewById(R.id.mac_text);
        text.setVisibility(View.VISIBLE);
        // 设置显示mac地址：只供用户查看
        text.setText(mDevice.getAddr());
        GLog.v("LZP", mDevice.toString());
        // init reads mDevice, so the device must be taken from the extras before this call.
        init();
        isapp = (iSmartApplication) getApplication();
    }

    private void init() {
        back = (ImageButton) findViewById(R.id.backBtn);
        complete = (Button) findViewById(R.id.editBtn);
        back.setOnClickListener(this);
        complete.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.modify_device_name);

        rels[0] = (RelativeLayout) findViewById(R.id.renamelayout2);
        rels[1] = (RelativeLayout) findViewById(R.id.renamelayout3);
        rels[2] = (RelativeLayout) findViewById(R.id.renamelayout4);
        edits[0] = (EditText) findViewById(R.id.device_name_1);
        edits[1] = (EditText) findViewById(R.id.device_name_2);
        edits[2] = (EditText) findViewById(R.id.device_name_3);
        edits[3] = (EditText) findViewById(R.id.device_name_4);

        // Outside release builds, a debug row shows the raw rctype and device type values side by
        // side.
        if (!PublishHelper.isRelease()) {
            findViewById(R.id.rctypelayout).setVisibility(View.VISIBLE);
            ((EditText) findViewById(R.id.rctype_name)).setText(mDevice
                    .getRctype() + "  " + mDevice.getDevicetype());
        }

        // 判断设备类型，显示或者隐藏相应的RelativeLayout
        deviceTypeNum = checkDeviceTypeNum(mDevice.getDevicetype());
        // For deviceTypeNum 2, rows 0 and 1 become visible, giving three boxes in all. The first
        // box's label is then switched to the multi-name wording.
        if (deviceTypeNum > 0) {
            for (int i = 0; i < deviceTypeNum; i++) {
                rels[i].setVisibility(View.VISIBLE);
            }
            TextView t1 = (TextView) findViewById(R.id.rename1);
            t1.setText(R.string.zq_add_name_1);
        }

        // 设置初始化设备名称
        String[] names = mDevice.getName().split("&&");
        // The stored name is split on "&&". For example, "Lamp&&Fan" fills box 0 with "Lamp" and
        // box 1 with "Fan", while a name without the separator fills only box 0. The cursor is
        // placed at the end of the first box's text.
        for (int i = 0; i < names.length; i++) {
            edits[i].setText(names[i]);
            if (i == 0) {
                edits[i].setSelection(names[i].length());
            }
        }
    }

    @Override
    public void onClick(View v) {
        GLog.d("olife", "v.getId():" + v.getId());
        // Back returns RESULT_CANCELED only to the camera-detail caller; other callers get no
        // explicit result.
        switch (v.getId()) {
            case R.id.backBtn:
                if (from != null) {
                    if (from.equals("SettingCameraDetialActivity")) {
                        setResult(RESULT_CANCELED);
                        finish();
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
                break;
            case R.id.editBtn:
                modifyDeviceDisplayName();
                break;
        }
    }

    /**
     * Validation runs in two passes, and any failure returns before save. The first pass requires
     * every visible box to be non-empty and accepted by Constant.checkDeviceName, so no duplicate
     * check starts until all boxes pass. The second pass checks uniqueness box by box and builds
     * the stored string; for example, boxes "A", "B", "C" with deviceTypeNum 2 give "A&&B&&C".
     */
    public void modifyDeviceDisplayName() {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);

        // All four boxes are read even when hidden. Hidden ones are ignored below because each
        // later check is gated on deviceTypeNum.
        String editvalue = edits[0].getText().toString();
        String editvalue2 = edits[1].getText().toString();
        String editvalue3 = edits[2].getText().toString();
        String editvalue4 = edits[3].getText().toString();

        // 第一个输入框合法性判断
        if (!editvalue.equals("")) {
            if (!Constant.checkDeviceName(isapp, editvalue)) {
                return;
            }
        } else {
            Toast.makeText(getApplicationContext(), // 设备名称不能为空
                    getResources().getString(R.string.input_same_device), Toast.LENGTH_SHORT).show();
            return;
        }
        // 第二个输入框合法性判断
        if (deviceTypeNum > 0) {
            if (!editvalue2.equals("")) {
                if (!Constant.checkDeviceName(isapp, editvalue2)) {
                    return;
                }
            } else {
                Toast.makeText(getApplicationContext(), // 设备名称不能为空
                        getResources().getString(R.string.input_same_device), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // 第三个输入框合法性判断
        if (deviceTypeNum > 1) {
            if (!editvalue3.equals("")) {
                if (!Constant.checkDeviceName(isapp, editvalue3)) {
                    return;
                }
            } else {
                Toast.makeText(getApplicationContext(), // 设备名称不能为空
                        getResources().getString(R.string.input_same_device), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // 第四个输入框合法性判断
        if (deviceTypeNum > 2) {
            if (!editvalue4.equals("")) {
                if (!Constant.checkDeviceName(isapp, editvalue4)) {
                    return;
                }
            } else {
                Toast.makeText(getApplicationContext(), // 设备名称不能为空
                        getResources().getString(R.string.input_same_device), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // 判断名称是否在数据库中重复
        if (checkDeviceName(editvalue, 0)) {
            // The first box passed the uniqueness check. Each further visible box must also pass,
            // against the boxes before it and the stored devices, before its text is appended
            // after "&&".
            String name = editvalue;
            if (deviceTypeNum > 0) {
                if (checkDeviceName(editvalue2, 1)) {
                    name += "&&" + editvalue2;
                } else {
                    Toast.makeText(getApplicationContext(), // 设备名称不能相同
                            getResources().getString(R.string.same_device), Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            if (deviceTypeNum > 1) {
                if (checkDeviceName(editvalue3, 2)) {
                    name += "&&" + editvalue3;
                } else {
                    Toast.makeText(getApplicationContext(), // 设备名称不能相同
                            getResources().getString(R.string.same_device), Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            if (deviceTypeNum > 2) {
                if (checkDeviceName(editvalue4, 3)) {
                    name += "&&" + editvalue4;
                } else {
                    Toast.makeText(getApplicationContext(), // 设备名称不能相同
                            getResources().getString(R.string.same_device), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // Reached only when every visible box passed both the emptiness and the uniqueness
            // pass.
            save(name);
        } else {
            Toast.makeText(getApplicationContext(), // 设备名称不能相同
                    getResources().getString(R.string.same_device), Toast.LENGTH_SHORT).show();
        }
    }

    // 返回设备除第一个名称外还需要的名称个数
    private int checkDeviceTypeNum(int deviceType) {
        // Maps device type codes to the count of extra names: 25 or 30 give 1, 26 or 31 give 2,
        // and 27 or 28 give 3. Any other code gives 0, so only the first box shows.
        int type = 0;
        if (30 == deviceType || 25 == deviceType) {
            type = 1;
        } else if (31 == deviceType || 26 == deviceType) {
            type = 2;
        } else if (28 == deviceType || 27 == deviceType) {
            type = 3;
        }
        return type;
    }

    /**
     * index表示第几个输入框
     */
    private boolean checkDeviceName(String name, int index) {
        // Fails and clears box index when its text equals an earlier box's text ignoring case, for
        // example "Lamp" in box 1 after "lamp" in box 0. Otherwise it asks
        // RoomManager.checkDeviceName with the name and this device's id, and clears the box when
        // that returns false. The result is true only when both checks pass.
        boolean result = false;

        for (int i = index - 1; i >= 0; i--) {
            if (edits[index].getText().toString().equalsIgnoreCase(edits[i].getText().toString())) {
                edits[index].setText("");
                return result;
            }
        }
        if (!RoomManager.getInstance(this).checkDeviceName(name, mDevice.getId())) {
            edits[index].setText("");
        } else {
            result = true;
        }
        return result;
    }

    /**
     * save the new device name
     */
    public void save(String deviceName) {
        // The new name is set on mDevice before update is called; the error branch below does not
        // restore the previous name.
        mDevice.setName(deviceName);
        mDevice.update(isapp, new DataModifyHandler<Device>() {
            @Override
            public void onResult(Device obj, Exception error) {
                // On success, the camera-detail caller receives result code 10 with the first
                // box's text as "cameraName"; other callers just see the screen close. On error
                // the screen stays open so the user can try again.
                if (error == null) {
                    SystemUtil.toast(EditDeviceActivity.this, R.string.modify_success, Toast.LENGTH_SHORT);
                    if(from != null && from.equals("SettingCameraDetialActivity")) {
                        Intent intentData = new Intent();
                        intentData.putExtra("cameraName", edits[0].getText().toString());
                        setResult(10, intentData);
                        finish();
                    } else {
                        finish();
                    }
                } else {
                    SystemUtil.toast(EditDeviceActivity.this, R.string.modify_fail, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view arrays are released when the activity is destroyed.
        rels = null;
        edits = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            // The hardware back key follows the same result rule as the back button, then the
            // event is passed on to the superclass.
            case KeyEvent.KEYCODE_BACK:
                if (from != null) {
                    if (from.equals("SettingCameraDetialActivity")) {
                        setResult(RESULT_CANCELED);
                        finish();
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
