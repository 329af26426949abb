/*
 * Lets the user pick outlet devices in one room for a constant-humidity setup and hands the picks
 * back to the caller. onCreate reads the room and any earlier picks from the intent, builds the
 * selectable list through loadDevice, and pre-checks the earlier picks. It then shows the list in
 * a sectioned, pinned-header view. Taps flip each entry's isChecked flag, and onSave turns the
 * checked entries into the result.
 */
package com.evsabex.ismartandroid2.ui.activity.magic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.model.ConstantHumidityDevice;
import com.ixdelor.ismartandroid2.model.Device;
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

public class SelectHumidistatDeviceActivity extends Activity implements OnItemClickListener {
    private PinnedHeaderListView listView;
    private StandardArrayAdapter arrayAdapter;
    private SectionListAdapter sectionAdapter;
    /**
     * Backs both the adapter and the handlers; onItemClick and onSave read and change these same
     * objects.
     */
    private List<LightDeviceStatus> deviceModelList = new ArrayList<>();
    private Room mRoom;
    private List<ConstantHumidityDevice> mConstantHumidityDevices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_night_helper_device);
        listView = (PinnedHeaderListView) findViewById(R.id.list);

        TextView v = (TextView) this.findViewById(R.id.title);
        v.setText(R.string.start_choose_device);

        // loadDevice dereferences mRoom, so this extra must be present and must be read before
        // loadDevice runs.
        mRoom = (Room) this.getIntent().getSerializableExtra("room");
        // May be absent; the null check below then leaves every entry unchecked.
        mConstantHumidityDevices = (List<ConstantHumidityDevice>) this.getIntent().getSerializableExtra("constantHumidityDevice");

        loadDevice();

        // Each earlier pick checks the first entry with the same device id, and the break stops
        // the search there; a pick with no matching device is silently dropped.
        if (mConstantHumidityDevices != null) {
            for (ConstantHumidityDevice item : mConstantHumidityDevices) {
                for (LightDeviceStatus dev : deviceModelList) {
                    if (dev.deviceModel.getId() == item.getDeviceId()) {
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
        // With no outlets in the room, the list is hidden and the no-device message is shown
        // instead.
        if (deviceModelList.size() == 0) {
            listView.setVisibility(View.GONE);
            findViewById(R.id.tv_no_device).setVisibility(View.VISIBLE);
        }
    }

    private void loadDevice() {
        // OUTLET devices are appended before OUTLET_V2 ones, which fixes their order in the list.
        String[] types = {"OUTLET", "OUTLET_V2"};
        for (String type : types) {
            List<Device> devices = mRoom.getDeviceByType(this, type);

            for (Device dev : devices) {
                LightDeviceStatus lds = new LightDeviceStatus();
                lds.deviceModel = dev;
                deviceModelList.add(lds);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // The clicked position indexes deviceModelList directly. The row's status icon is swapped
        // in place rather than through the adapter, so the flag and the icon stay in step only
        // through this handler.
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

    public void back(View v) {
        finish();
    }

    /**
     * Builds a fresh ConstantHumidityDevice that carries only the device id for each checked
     * entry. It returns them as a Serializable list under "data" with RESULT_OK. If nothing is
     * checked, the result is an empty list.
     */
    public void onSave(View v) {
        List<ConstantHumidityDevice> items = new ArrayList<>();
        for (LightDeviceStatus ls : deviceModelList) {
            if (ls.isChecked) {
                ConstantHumidityDevice it = new ConstantHumidityDevice();
                it.setDeviceId(ls.deviceModel.getId());
                items.add(it);
            }
        }
        Intent data = new Intent();
        data.putExtra("data", (Serializable) items);
        setResult(RESULT_OK, data);
        finish();
    }
}
