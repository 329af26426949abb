/*
 * Adds an infrared-controlled device or starts creating a light group, depending on the
 * "irdevicetype" extra the activity is launched with. onCreate limits the name field's length,
 * sets the title, and fills the type label and room selector; these steps fill selectedDeviceType,
 * selectedDeviceTypeName and selectedRooms. The save button reads those fields. For
 * "RGBLIGHT_GROUP" it checks the name and hands name, room and version to LightGroupEditActivity.
 * For every other type, Save builds a Device, gives it a generated address, and adds it to the
 * chosen room through RoomManager, returning to MainActivity when that succeeds.
 */
package com.evsabex.ismartandroid2.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.networkingProtocol.DeviceType;
import com.ixdelor.ismartandroid2.utils.Constant;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.MainActivity;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.SpinnerListData;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.activity.AddProductDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.LightGroupEditActivity;
import com.evsabex.ismartandroid2.ui.widge.ComboBox;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddIRDeviceActivity extends Activity {
    private iSmartApplication isapp;
    private List<Map<String, String>> roomMaps;
    private List<Map<String, String>> typeMaps;
    private String lightGroupName;
    private EditText editName;
    private TextView textTile;

    /**
     * Passed both to the light-group screen and to DeviceType.getDeviceVersion when a device is
     * built.
     */
    public int version;
    /**
     * Id of the room the device goes into. It starts as the current room and changes when the user
     * picks another room in the room selector.
     */
    public int selectedRooms;
    public String selectedDeviceType;
    public String selectedDeviceTypeName;
    public String devicetype;
    public String moteaddr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_device_irremote);

        isapp = (iSmartApplication) getApplication();
        ImageButton backbtn = (ImageButton) findViewById(R.id.backBtn);
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        editName = (EditText) findViewById(R.id.device_name_edit);
        // The limit counts bytes, not characters: with UTF-8 a name of 24 ASCII letters fits, but
        // only 8 characters that each take three bytes.
        InputFilter[] filters = {new NameLengthFilter(24)};
        editName.setFilters(filters);

        Bundle bundle = getIntent().getExtras();
        devicetype = bundle.getString("irdevicetype");
        GLog.d("sky", "device light group" + devicetype);
        selectedDeviceType = devicetype;
        Button savebtn = (Button) findViewById(R.id.editBtn);
        savebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The light-group branch checks the raw extra, not selectedDeviceType, because
                // BindDeviceTypeSpinner may have replaced selectedDeviceType by the time the
                // button is pressed.
                if ("RGBLIGHT_GROUP".equals(devicetype)) {
                    GLog.d("sky", "light_group_flag");

                    if (checkDeviceName()) {
                        GLog.d("sky", "light_group_flag  checkDeviceName");
                        Bundle bundle = new Bundle();
                        bundle.putString("deviceName", lightGroupName);
                        bundle.putInt("selectRooms", selectedRooms);
                        bundle.putInt("version", version);
                        Intent it = new Intent(AddIRDeviceActivity.this, LightGroupEditActivity.class);
                        it.putExtras(bundle);
                        // CLEAR_TOP removes any activities above an existing
                        // LightGroupEditActivity. finish() then takes this screen off the back
                        // stack.
                        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(it);
                        finish();
                        return;
                    }
                    return;
                }
                Save();
            }
        });

        textTile = (TextView) this.findViewById(R.id.title_text);

        // The first four special types get a fixed title. Any other code is looked up in the IR
        // type list, which also gives the display name used in the title.
        if (selectedDeviceType.equals("RGBLIGHT_GROUP")) {
            textTile.setText(R.string.zq_add_light_group_device);
        } else if (selectedDeviceType.equals("CELLING_LAMP")) {
            textTile.setText(getResources().getString(R.string.add) + getResources().getString(R.string.CELLING_LAMP));
        } else if (selectedDeviceType.equals("SINGLE_CELLING_LAMP")) {
            textTile.setText(getResources().getString(R.string.add) + getResources().getString(R.string.SINGLE_CELLING_LAMP));
        } else if (selectedDeviceType.equals("CUSTOM")) {
            textTile.setText(R.string.add_customer_devices);
        } else {
            typeMaps = SpinnerListData.getIRTypes(getApplicationContext());
            int index = getTypeIndex(typeMaps, devicetype);
            selectedDeviceType = typeMaps.get(index).get("type");
            selectedDeviceTypeName = typeMaps.get(index).get("name");
            textTile.setText(getResources().getString(R.string.add) + selectedDeviceTypeName);
        }

        // Runs after the title branch and sets selectedDeviceType and selectedDeviceTypeName again
        // from the IR type list. If devicetype is not in that list, both fall back to the first
        // entry.
        BindDeviceTypeSpinner(devicetype);
        BindRoomsSpinner();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void BindRoomsSpinner() {
        ComboBox comboBox = (ComboBox) this.findViewById(R.id.roomBox);
        roomMaps = new ArrayList<Map<String, String>>();
        List<Room> list = RoomManager.getInstance(this).getRooms();
        for (int i = 0; i < list.size(); i++) {
            Room room = list.get(i);
            Map<String, String> map = room.getModelMap();
            String roomName = room.getName();
            // Room names containing "ixdelor_" are replaced for display by the string looked up
            // under that name.
            if (roomName.contains("ixdelor_")) {
                map.put("name", SystemUtil.getStringByName(isapp, roomName));
            }
            roomMaps.add(map);
        }
        // The selector first shows the application's current room, and selectedRooms is set to
        // match it so that saving without touching the selector uses that room.
        int index = AddProductDeviceActivity.getRoomIndex(roomMaps, isapp.getCurrentRoom().getId());
        selectedRooms = isapp.getCurrentRoom().getId();
        comboBox.setContents(roomMaps, index);
        comboBox.setItemClickListener(new ComboBox.listItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each room map carries its id as a string, so it is parsed back to the int key
                // that getRoomById expects.
                selectedRooms = Integer.parseInt(roomMaps.get(position).get("id"));
            }
        });
    }

    private void BindDeviceTypeSpinner(String irdevicetype) {
        TextView text = (TextView) this.findViewById(R.id.typeBox);
        typeMaps = SpinnerListData.getIRTypes(getApplicationContext());
        int index = getTypeIndex(typeMaps, irdevicetype);
        selectedDeviceType = typeMaps.get(index).get("type");
        selectedDeviceTypeName = typeMaps.get(index).get("name");
        text.setText(selectedDeviceTypeName);
    }

    /**
     * Get the index of the device type code list by the device type code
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
     * Save devices
     */
    private void Save() {
        // Every exception is caught and only logged, so a failure while saving leaves the user on
        // this screen with no message.
        try {
            String name = selectedDeviceTypeName;
            String editvalue = editName.getText().toString();
            // An empty name shows a toast and stops, so whenever the code gets past this check the
            // device name is the edited text rather than the type name.
            if (!editvalue.equals("")) {
                // There are two name checks. Constant.checkDeviceName is expected to show its own
                // feedback, because a false result here returns without a toast. A name that
                // getDeviceFromName reports as taken gets the "same device" toast.
                if (Constant.checkDeviceName(isapp, editvalue)) {
                    boolean res = getDeviceFromName(editvalue);
                    if (!res) {
                        name = editvalue;
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.same_device), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    return;
                }
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.input_same_device), Toast.LENGTH_SHORT).show();
                return;
            }
            String addr;
            // Ceiling lamps get a random address and need no IR box. Every other type takes its
            // address from RoomManager, and the room must already hold at least one "IR_BOX"
            // device, or the save stops with a toast.
            if (selectedDeviceType.equals("CELLING_LAMP") || selectedDeviceType.equals(("SINGLE_CELLING_LAMP"))) {
                addr = getCellingLampAddress();
            } else {
                addr = getIRAddress(selectedDeviceType);
                List<Device> infrareds = RoomManager.getInstance(isapp).getRoomById(selectedRooms).getDeviceByType(isapp, "IR_BOX");
                if (infrareds.size() == 0) {
                    Toast.makeText(this, R.string.you_have_not_add_infrared_devices, Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            Device deviceModel = new Device();
            deviceModel.setName(name);
            deviceModel.setDevicetype(DeviceType.getDeviceType(selectedDeviceType));
            deviceModel.setRctype(selectedDeviceType);
            deviceModel.setVer(DeviceType.getDeviceVersion(selectedDeviceType, version));
            deviceModel.setAddr(addr);
            // System id "0" and visibility 1 are fixed for every device added from this screen.
            deviceModel.setSystemid("0");
            deviceModel.setVisible(1);

            RoomManager.getInstance(isapp).getRoomById(selectedRooms).addDevice(isapp, deviceModel, new DataModifyHandler<Device>() {
                @Override
                public void onResult(Device device, Exception err) {
                    // When adding fails, the error is only logged and the screen stays open. When
                    // it succeeds, the app returns to MainActivity with CLEAR_TOP.
                    if (err != null) {
                        GLog.e("AddProductDeviceActivity.Save", err.toString());
                        return;
                    }
                    Intent it = new Intent(AddIRDeviceActivity.this, MainActivity.class);
                    it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(it);
                }
            });
        } catch (Exception err) {
            GLog.e("AddProductDeviceActivity.Save", err.toString());
            GLog.d("coco", "exception " + err.toString());
        }
    }

    /**
     * Builds two random hex bytes joined by a dash. Each value is padded to two digits, so with
     * values 10 and 200 the address is "0a-c8". Math.random()*255 gives 0 to 254, so "ff" never
     * appears.
     */
    private String getCellingLampAddress() {
        String addr = "";
        String x = Integer.toHexString((int) (Math.random() * 255) & 0xff);
        if (x.length() < 2) {
            x = "0" + x;
        }
        String y = Integer.toHexString((int) (Math.random() * 255) & 0xff);
        if (y.length() < 2) {
            y = "0" + y;
        }
        addr = addr + x;
        addr = addr + "-" + y;
        return addr;
    }

    /**
     * get address by device type
     */
    private String getIRAddress(String selectedDeviceType) {
        return RoomManager.getInstance(isapp).generateDeviceAddress(selectedDeviceType);
    }

    /**
     * Returns true when RoomManager.checkDeviceName(name, 0) fails; both Save and checkDeviceName
     * treat that result as a duplicate name.
     */
    private boolean getDeviceFromName(String name) {
        RoomManager roomManger = RoomManager.getInstance(this);
        if (roomManger.checkDeviceName(name, 0)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Check device names
     */
    private boolean checkDeviceName() {
        boolean isPass = false;
        try {
            lightGroupName = selectedDeviceTypeName;
            String editvalue = editName.getText().toString();
            if (!editvalue.equals("")) {
                boolean res = getDeviceFromName(editvalue);
                if (!res) {
                    lightGroupName = editvalue;
                    isPass = true;
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.same_device), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.input_same_device), Toast.LENGTH_SHORT).show();
                isPass = false;
            }
        } catch (Exception err) {
            GLog.e("AddProductDeviceActivity.Save", err.toString());
        }
        return isPass;
    }

    /**
     * Rejects input that would make the text exceed the byte limit
     **/
    public static class NameLengthFilter implements InputFilter {
        int MAX_EN;

        public NameLengthFilter(int mAX_EN) {
            MAX_EN = mAX_EN;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            int destCount = dest.toString().getBytes().length
                    - dest.subSequence(dstart, dend).toString().getBytes().length;
            int sourceCount = source.subSequence(start, end).toString().getBytes().length;
            if (destCount + sourceCount > MAX_EN) {
                return "";
            }
            return null;
        }


    }
}
