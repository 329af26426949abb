/*
 * Lets the user pick individual switch channels of lights, lamp holders and switches across every
 * room, and returns them as NightHelperItem entries. loadDevice expands each device into one entry
 * per channel. onCreate pre-checks entries that match the earlier picks passed in the "data"
 * extra. Taps toggle isChecked, and onSave returns each checked entry as a device id plus channel
 * number.
 */
package com.evsabex.ismartandroid2.ui.activity.magic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.NightHelperItem;
import com.ixdelor.ismartandroid2.model.Room;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.SectionListAdapter;
import com.evsabex.ismartandroid2.ui.activity.LightGroupEditActivity.LightDeviceStatus;
import com.evsabex.ismartandroid2.ui.fragment.LightGroupFragment.StandardArrayAdapter;
import com.evsabex.ismartandroid2.ui.widge.CustomeImageView;
import com.evsabex.ismartandroid2.ui.widge.PinnedHeaderListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectNightHelperDeviceActivity extends Activity implements OnItemClickListener {
    private PinnedHeaderListView listView;
    private StandardArrayAdapter arrayAdapter;
    private SectionListAdapter sectionAdapter;
    /**
     * Holds one entry per channel rather than per device, so a single device id can appear several
     * times with different switchNum values.
     */
    private List<LightDeviceStatus> deviceModelList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_night_helper_device);
        listView = (PinnedHeaderListView) findViewById(R.id.list);

        TextView v = (TextView) this.findViewById(R.id.title);
        v.setText(R.string.start_choose_device);

        loadDevice();

        // A pick must match both the device id and the channel number. Matching the id alone would
        // check every channel of a multi-channel device.
        List<NightHelperItem> nh = (List<NightHelperItem>) this.getIntent().getSerializableExtra("data");
        if (nh != null) {
            for (NightHelperItem item : nh) {
                for (LightDeviceStatus dev : deviceModelList) {
                    if (dev.deviceModel.getId() == item.getDeviceId() && dev.deviceModel.switchNum == item.getNumber()) {
                        dev.isChecked = true;
                        break;
                    }
                }
            }
        }

        listView.setPinnedHeaderView(getLayoutInflater().inflate(R.layout.list_section, listView, false));
        arrayAdapter = new StandardArrayAdapter(this, R.id.text, deviceModelList);
        sectionAdapter = new SectionListAdapter(this, getLayoutInflater(), arrayAdapter);
        listView.setAdapter(sectionAdapter);
        listView.setOnScrollListener(sectionAdapter);
        listView.setOnItemClickListener(this);
    }

    private void loadDevice() {
        // Walks every room, type by type, so the list groups devices by room first and then by
        // type order.
        List<Room> rooms = RoomManager.getInstance(this).getRooms();

        String[] types = {"LIGHT", "LAMPHOLDER", "SWITCH"};

        for (Room room : rooms) {
            for (String type : types) {
                List<Device> devices = room.getDeviceByType(this, type);
                for (Device dev : devices) {
                    String name = dev.getName();
                    // one entry per switch channel; channel names are joined with "&&"
                    String[] names = name.split("&&");

                    // The index i advances even for skipped blanks, so switchNum is the channel's
                    // position in the split name. For example, "Lamp&& &&Hall" gives entries with
                    // channels 0 and 2, and channel 1 is omitted.
                    for (int i = 0; i < names.length; i++) {
                        if (names[i].equals(" ")) {
                            continue;
                        }

                        // A new Device is built for each channel, so the per-channel name and
                        // switchNum never overwrite the shared source device. The identifying
                        // fields are copied so that saving and matching still work by the original
                        // id.
                        Device model = new Device();
                        model.setName(names[i]);
                        model.setId(dev.getId());
                        model.setSystemid(dev.getSystemid());
                        model.setVisible(dev.getVisible());
                        model.setAddr(dev.getAddr());
                        model.setVer(dev.getVer());
                        model.setOrders(dev.getOrders());
                        model.setDevicetype(dev.getDevicetype());
                        model.setRctype(dev.getRctype());
                        model.setRoomId(dev.getRoomId());
                        model.switchNum = i;
                        // Live state starts cleared, because these entries exist only for
                        // selection.
                        model.isOpen = false;
                        model.deviceStatus = 0;

                        LightDeviceStatus lds = new LightDeviceStatus();
                        lds.deviceModel = model;
                        deviceModelList.add(lds);
                    }
                }
            }
        }
    }

    public void back(View v) {
        finish();
    }

    /**
     * Each checked entry becomes a NightHelperItem carrying the device id and channel number. The
     * list is returned under "data" with RESULT_OK, and it is empty if nothing was picked.
     */
    public void onSave(View v) {
        List<NightHelperItem> items = new ArrayList<>();
        for (LightDeviceStatus ls : deviceModelList) {
            if (ls.isChecked) {
                NightHelperItem it = new NightHelperItem();
                it.setDeviceId(ls.deviceModel.getId());
                it.setNumber(ls.deviceModel.switchNum);
                items.add(it);
            }
        }
        Intent data = new Intent();
        data.putExtra("data", (Serializable) items);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // The clicked position indexes deviceModelList directly. Only the tapped row's status icon
        // is updated; the adapter is not notified.
        LightDeviceStatus lds = deviceModelList.get(pos);
        if (lds.isChecked) {
            lds.isChecked = false;
            CustomeImageView deviceIsChoosed = (CustomeImageView) view.findViewById(R.id.status);
            deviceIsChoosed.setImageResource(R.drawable.zq_radius, R.drawable.zq_radius);
        } else {
            lds.isChecked = true;
            CustomeImageView deviceIsChoosed = (CustomeImageView) view.findViewById(R.id.status);
            deviceIsChoosed.setImageResource(R.drawable.zq_setting_ok_icon, R.drawable.zq_setting_ok_icon);
        }
    }
}
