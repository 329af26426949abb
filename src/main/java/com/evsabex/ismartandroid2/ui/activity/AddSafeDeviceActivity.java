/*
 * Adds a safety device read from a scanned barcode to the current room, then opens
 * MatchSafetyDeviceActivity. onCreate decides the type from the intent's deviceType extra (default
 * DOOR) and the barcode's tp, and picks the title. For types looked up in the safety list it binds
 * a type combo box whose current item sets selectedDeviceType. The screen closes at once when the
 * barcode is missing or unreadable, or when a device with the barcode's ad address already exists.
 * On save, checkDeviceName must pass first because it stores the typed name that save uses.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.networkingProtocol.DeviceType;
import com.ixdelor.ismartandroid2.utils.Constant;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.SpinnerListData;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.widge.ComboBox;

import java.util.List;
import java.util.Map;

public class AddSafeDeviceActivity extends Activity {

    /**
     * Safety type entries from SpinnerListData, each with "type" and "name" keys; it stays null
     * for the group, ceiling lamp and custom types, which is what skips the combo box.
     */
    private List<Map<String, String>> typeMaps;
    /**
     * Type code saved with the device; it starts as devicetype and is replaced from typeMaps when
     * the list is loaded or an item is clicked.
     */
    private String selectedDeviceType;
    private String selectedDeviceTypeName;
    private iSmartApplication isapp;
    /**
     * Set by checkDeviceName from the edit box, even when validation fails; save reads it, so save
     * must only run after a passing check.
     */
    private String deviceName;
    /**
     * Requested type; DOOR unless the intent's deviceType extra or a PIR_SENSOR barcode replaces
     * it.
     */
    private String devicetype = "DOOR";
    private TextView textTile;
    /**
     * Parsed barcode; its ad value is the device address used both for the duplicate check and for
     * the new device. Null after parsing means the screen finishes.
     */
    private Map<String, String> barcodeContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_safe_device);
        ImageButton backbtn = (ImageButton) findViewById(R.id.backBtn);
        isapp = (iSmartApplication) this.getApplication();
        backbtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish();
            }
        });
        String TEmp = this.getIntent().getStringExtra("deviceType");
        if (TEmp != null) {
            devicetype = TEmp;
        }
        GLog.d("sky", "Click Device type:" + devicetype);

        String barcode = this.getIntent().getStringExtra("barcode");
        // The barcode is parsed as a JSON object: "tp" holds a type and "ad" the device address.
        // Only a PIR_SENSOR type from the barcode replaces devicetype; any other barcode type
        // keeps the intent or default type.
        // A missing or unreadable barcode closes the screen.
        if (barcode != null) {
            try {
                barcodeContent = (Map) JSON.parse(barcode);
                // A barcode without tp makes toString throw a NullPointerException, and a barcode
                // that is not a JSON object fails the Map cast; both are caught below, so the
                // screen closes.
                String type = barcodeContent.get("tp").toString();
                if (type.equalsIgnoreCase("PIR_SENSOR")
                        )
                        devicetype = type;
            } catch (RuntimeException ex) {
                GLog.e("AddSafeDeviceActivity.onCreate", ex.toString());
                barcodeContent = null;
            }
        }
        if (barcodeContent == null) {
            finish();
            return;
        }
        // Starts from the requested type; only the list branch below may change it.
        selectedDeviceType = devicetype;
        Button savebtn = (Button) findViewById(R.id.editBtn);
        savebtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (checkDeviceName()) {
                    save();
                }
            }
        });

        textTile = (TextView) findViewById(R.id.title_text);

        // The four fixed types keep the requested type and get a fixed title. Any other type is
        // looked up in the safety list, and a type missing from the list falls back to the first
        // entry, e.g. an unknown extra gives index 0.
        if (
                selectedDeviceType.equals("RGBLIGHT_GROUP") || selectedDeviceType.equals("YWLIGHT_GROUP")
                ) {
            textTile.setText(R.string.zq_add_light_group_device);
        } else if (selectedDeviceType.equals("CELLING_LAMP")) {
            textTile.setText(getResources().getString(R.string.add) + getResources().getString(R.string.CELLING_LAMP));
        } else if (selectedDeviceType.equals("SINGLE_CELLING_LAMP")) {
            textTile.setText(getResources().getString(R.string.add) + getResources().getString(R.string.SINGLE_CELLING_LAMP));
        }else if (selectedDeviceType.equals("CUSTOM")) {
            textTile.setText(R.string.add_customer_devices);
        }else {
            typeMaps = SpinnerListData.getSafetyTypes(getApplicationContext());
            int index = getTypeIndex(typeMaps, devicetype);
            selectedDeviceType = typeMaps.get(index).get("type");
            selectedDeviceTypeName = typeMaps.get(index).get("name");
            textTile.setText(getResources().getString(R.string.add) + selectedDeviceTypeName);
        }

        // When the type list is loaded, this sets selectedDeviceType and selectedDeviceTypeName
        // again from typeMaps, so the combo box's initial item decides the saved type.
        if (typeMaps != null) {
            BindDeviceTypeSpinner(devicetype);
        }
        BindRoomsSpinner();
        // Runs after the views are bound; if a device with this address is already stored, a toast
        // is shown and the screen closes.
        boolean deviceExist = checkDeviceMacExist(barcodeContent.get("ad"));
        if (deviceExist)
            finish();
    }

    /**
     * Selects irdevicetype's entry, or the first entry when nothing matches, as the combo box's
     * initial item, and keeps both selected fields in step with later clicks.
     */
    private void BindDeviceTypeSpinner(String irdevicetype) {
        ComboBox comboBox = (ComboBox) this.findViewById(R.id.typeBox);
        int index = getTypeIndex(typeMaps, irdevicetype);
        selectedDeviceTypeName = typeMaps.get(index).get("name");
        selectedDeviceType = typeMaps.get(index).get("type");
        comboBox.setContents(typeMaps, index);
        comboBox.setItemClickListener(new ComboBox.listItemClickListener() {

            // The clicked position indexes typeMaps directly, so this relies on the combo box
            // listing typeMaps in the same order.
            public void onItemClick(AdapterView<?> adapter, View view, int index, long id) {
                selectedDeviceTypeName = typeMaps.get(index).get("name");
                selectedDeviceType = typeMaps.get(index).get("type");
            }
        });

    }

    /**
     * Shows the current room's name only; save adds the device to that same room.
     */
    private void BindRoomsSpinner() {
        TextView roomBox = (TextView) this.findViewById(R.id.roomBox);

        // Room names containing "ixdelor_" are resource names and are resolved to their localized
        // string.
        String room = isapp.getCurrentRoom().getName();
        if (room.contains("ixdelor_")) {
            room = SystemUtil.getStringByName(this, room);
        }
        roomBox.setText(room);
    }

    /**
     * Linear search on each entry's type key; returns the first match, or 0 when none matches.
     */
    private int getTypeIndex(List<Map<String, String>> maps, String name) {
        int index = 0;
        for (int i = 0; i < maps.size(); i++) {
            if (maps.get(i).get("type").equals(name)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Returns true when RoomManager's checkDeviceName(name, 0) returns false; checkDeviceName
     * below treats a true result as a name already taken.
     */
    private boolean getDeviceFromName(String name) {
        return !RoomManager.getInstance(this).checkDeviceName(name, 0);
    }

    /**
     * Looks the address up through RoomManager; a found device shows the same_device toast and
     * returns true.
     */
    private boolean checkDeviceMacExist(String mac) {
        boolean exists = false;
        Device device = RoomManager.getInstance(this).searchDevice(mac);
        if (device != null) {
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.same_device),
                    Toast.LENGTH_SHORT).show();
            exists = true;
        }
        return exists;
    }

    /**
     * Passes only for a non-empty name that Constant.checkDeviceName accepts and getDeviceFromName
     * does not flag. Empty and taken names show a toast here. A name that Constant rejects returns
     * false with no toast from this method, and any exception is logged and gives false.
     */
    private boolean checkDeviceName() {
        boolean result = false;
        boolean isPass = false;
        try {
            EditText et = (EditText) this.findViewById(R.id.device_name_edit);
            String editvalue = et.getText().toString();
            deviceName = editvalue;
            if (!editvalue.equals("")) {
                if (Constant.checkDeviceName(isapp, editvalue)) {
                    if (!getDeviceFromName(editvalue)) {
                        isPass = true;
                    } else {
                        isPass = false;
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.same_device),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    return result;
                }

            } else {
                isPass = false;
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.input_same_device),
                        Toast.LENGTH_SHORT).show();
            }
            result = isPass;
        } catch (Exception ex) {
            GLog.e("AddProductDeviceActivity.Save", ex.toString());
        }

        return result;
    }

    /**
     * Builds the device from the typed name, the selected type code (version for 0) and the
     * barcode address, then adds it to the current room through a callback.
     */
    private void save() {
        Device dev = new Device(deviceName,
                DeviceType.getDeviceType(selectedDeviceType),
                DeviceType.getDeviceVersion(selectedDeviceType, 0),
                barcodeContent.get("ad"));

        // Keeps the type code string on the device alongside the numeric type.
        dev.setRctype(selectedDeviceType);
        isapp.getCurrentRoom().addDevice(this, dev,
                new DataModifyHandler<Device>() {

                    public void onResult(Device obj, Exception e) {
                        if (e != null) {
                            GLog.e("AddSafeDeviceActivity.save", e.toString());
                            // onResult runs on the manager's pool, so the toast is shown on the UI thread.
                            final String msg = e.toString();
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(getApplicationContext(), msg,
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }

                        // On success the match screen gets the type code and the stored device's
                        // address; CLEAR_TOP removes activities above an existing instance of it.
                        Intent it = new Intent(AddSafeDeviceActivity.this,
                                MatchSafetyDeviceActivity.class);
                        it.putExtra("deviceType", selectedDeviceType);
                        it.putExtra("mac", obj.getAddr());
                        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(it);
                        AddSafeDeviceActivity.this.finish();
                    }
                });
    }

}
