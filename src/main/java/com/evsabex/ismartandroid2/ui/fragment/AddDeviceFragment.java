/*
 * Builds a per-room list of devices that the user can add to a scene, and opens AddActionDialog
 * for the device tapped. initData runs once, because the inflated view is cached. For each room it
 * fills an entry list through getDevicesData and addSwitchView, adds a heading and a grid, and
 * keeps the list in listAllItem. A grid's id (room index plus 200) is how onItemClick finds that
 * list again. The tap handler copies the chosen Device and puts it in a bundle with the scene
 * values stored by setScene. So setScene should be called before the user taps a device.
 */
package com.evsabex.ismartandroid2.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.utils.Constant;
import com.ixdelor.ismartandroid2.utils.ImageUtil;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.model.DeviceStatus;
import com.evsabex.ismartandroid2.ui.activity.scene.AddActionDialog;
import com.evsabex.ismartandroid2.ui.widge.laGridView;

import java.util.ArrayList;
import java.util.List;

public class AddDeviceFragment extends Fragment implements AdapterView.OnItemClickListener {

    private View view;
    private LinearLayout containLy;
    private TextView tipLy;

    /**
     * listgrids and listAllItem grow by one entry per room, in room order. Index i of listAllItem
     * holds the entries shown in the grid whose id is i + 200.
     */
    private List<laGridView> listgrids = new ArrayList<laGridView>();
    private List<List<DeviceStatus>> listAllItem = new ArrayList<List<DeviceStatus>>();
    private List<Room> mRooms;
    private Scene mScene;
    /**
     * sceneStr and mScene are null until setScene is called. onItemClick puts them unchanged into
     * every bundle it builds.
     */
    private String sceneStr;
    public AddDeviceFragment() {
    }


    public void setScene(Scene scene,String sceneStr) {
        this.sceneStr=sceneStr;
        this.mScene = scene;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only once per fragment instance, so later calls return the same
        // view and initData never adds a second set of grids and headings to containLy.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_add_device_layout, container, false);
            containLy = (LinearLayout) view.findViewById(R.id.ContentView);
            tipLy = (TextView) view.findViewById(R.id.tip_ly);
            initData();
        }
        return view;
    }

    private void initData() {
        mRooms = RoomManager.getInstance(getActivity()).getRooms();
        // deviceSize counts rooms that have at least one entry, not devices. It only decides which
        // tip text is shown at the end.
        int deviceSize = 0;
        for (int i = 0; i < mRooms.size(); i++) {
            Room room = mRooms.get(i);
            laGridView gridview = (laGridView) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.grid, null).findViewById(R.id.gridview);
            gridview.setBackgroundColor(Color.WHITE);
            // The id offset is how onItemClick maps a tap back to a room: a tap in the grid with
            // id 202 reads listAllItem.get(2).
            gridview.setId(i + 200);
            listgrids.add(gridview);
            // listgrids.get(i) is the grid added just above, since listgrids gains exactly one
            // element per iteration.
            listgrids.get(i).setOnItemClickListener(this);
            List<DeviceStatus> devices = getDevicesData(room);
            if (devices.size() > 0) {
                deviceSize++;
            }
            DeviceListAdapter adapter = new DeviceListAdapter(getActivity(), devices);
            gridview.setAdapter(adapter);

            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            TextView title = new TextView(getActivity());
            title.setBackgroundColor(getResources().getColor(R.color.background_color));
            title.setPadding(0, 10, 0, 0);
            title.setTextSize(17);
            String roomName = room.getName();
            // A room name containing "ixdelor_" is replaced by the string
            // SystemUtil.getStringByName returns for it. Other names are shown unchanged.
            if (roomName.contains("ixdelor_")) {
                roomName = SystemUtil.getStringByName(getActivity(), roomName);
            }
            title.setText("  "+roomName);
            // A room with no entries still gets an empty grid and a hidden heading, which keeps
            // grid index equal to room index for the id lookup.
            if (devices.size() == 0) {
                title.setVisibility(View.GONE);
            }
            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            containLy.addView(title, lp2);
            // The heading is added before its grid, so in containLy each room's name sits directly
            // above that room's devices.
            containLy.addView(gridview, lp1);
            listAllItem.add(devices);
        }
        tipLy.setText(deviceSize == 0 ?  R.string.add_device_tip: R.string.add_action_tip);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracting the offset set in initData gives the room index into listAllItem.
        int gridViewIndex = parent.getId() - 200;
        List<DeviceStatus> lists = listAllItem.get(gridViewIndex);
        Device deviceInfo = null;
        try {
            DeviceStatus ds = lists.get(position);
            // The clone, not the listed Device, receives the entry's switch number. The listed
            // Device itself is still passed unchanged under the "DeviceMap" key.
            deviceInfo = (Device) ds.deviceMap.clone();
            deviceInfo.switchNum = ds.switchNum;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        int devicetype = deviceInfo.getDevicetype();
        Bundle bundle = new Bundle();
        bundle.putString("scene", sceneStr);
        bundle.putSerializable("deviceInfo", deviceInfo);
        bundle.putSerializable("sceneInfo", mScene);
        bundle.putSerializable("DeviceMap", lists.get(position).deviceMap);
        // Every branch opens AddActionDialog with the same bundle. The listed device types go
        // through gotoActivity, and all other types start the dialog directly.
        if (devicetype == 61728 || devicetype == 64032) {
            gotoActivity(bundle, Constant.tvTagStr);
        } else if (devicetype == 62496) {
            gotoActivity(bundle, Constant.tvBoxTagStr);
        } else if (devicetype == 62240) {
            gotoActivity(bundle, Constant.dvdTagStr);
        } else if (devicetype == 62752) {
            gotoActivity(bundle, Constant.fanTagStr);
        } else if (devicetype == 61984) {
            gotoActivity(bundle, Constant.airTagStr);
        } else {
            Intent intent = new Intent(getActivity(), AddActionDialog.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Starts AddActionDialog with the given bundle as its extras.
     */
    private void gotoActivity(Bundle bundle, String[] TagStr) {
        Intent intent = new Intent(getActivity(), AddActionDialog.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Collects the room's devices in a fixed category order, which becomes the cell order of the
     * room's grid: one security device, then lights, switches, the lamp types, gateway locks and
     * plugs, smart locks, IR devices other than type 63008, and curtains.
     */
    private List<DeviceStatus> getDevicesData(Room room) {
        List<Device> devices = new ArrayList<>();
        List<Device> security = room.getDeviceByType(getActivity(), "SECURITY");
        if (security.size() > 0) {
            // Only the first security device found is kept. Its id is set to -1 and its type to
            // 62322 so that the loop below can recognise it.
            Device safe = security.get(0);
            safe.setId(-1);
            safe.setDevicetype(62322);
            devices.add(safe);
        }
        devices.addAll(room.getDeviceByType(getActivity(), "LIGHT"));
        devices.addAll(room.getDeviceByType(getActivity(), "SWITCH"));
        devices.addAll(room.getDeviceByType(getActivity(), "CELLING_LAMP"));
        devices.addAll(room.getDeviceByType(getActivity(), "SINGLE_CELLING_LAMP"));
        devices.addAll(room.getDeviceByType(getActivity(), "GATEWAY_LOCK"));
        devices.addAll(room.getDeviceByType(getActivity(), "GATEWAY_PLUG"));
        devices.addAll(room.getDeviceByType(getActivity(), "SMART_LOCK"));
        List<Device> irList = room.getDeviceByType(getActivity(), "IR");
        for (Device d : irList) {
            if (d.getDevicetype() != 63008)
                devices.add(d);
        }
        devices.addAll(room.getDeviceByType(getActivity(), "CURTAIN"));
        List<DeviceStatus> deviceStatus = new ArrayList<>();
        boolean hadLoadSafetyDevice = false;
        for (Device map : devices) {
            // Each device becomes either one entry per named switch, added by addSwitchView, or a
            // single entry with switch number 0 and no name of its own.
            if (!addSwitchView(deviceStatus, map)) {
                if (62322 == map.getDevicetype()) {
                    // At most one entry of type 62322 is added per room, even if another category
                    // also returns that type. That entry's name is replaced by the smart_security
                    // string.
                    if (hadLoadSafetyDevice)
                        continue;
                    hadLoadSafetyDevice = true;
                    map.setName(getResources().getString(R.string.smart_security));
                }
                DeviceStatus deviceOj = new DeviceStatus(0, map, null);
                deviceStatus.add(deviceOj);
            }
        }
        return deviceStatus;
    }

    /**
     * Returns true for types 24/29 (1 switch), 25/30 (2), 26/31 (3) and 27/28 (4), even if it adds
     * no entry. Returns false for any other type and adds nothing. The device name is split on
     * "&&", and each part that is not a single space becomes an entry with its index as the switch
     * number. For example, type 25 named "Hall&&Porch" adds (0, "Hall") and (1, "Porch").
     */
    private boolean addSwitchView(List<DeviceStatus> deviceStatus, Device selectDevice) {
        boolean result = false;
        int size = 0;
        switch (selectDevice.getDevicetype()) {
            case 30:
            case 25:
                size = 2;
                break;
            case 29:
            case 24:
                size = 1;
                break;
            case 28:
            case 27:
                size = 4;
                break;
            case 31:
            case 26:
                size = 3;
                break;
            default:
                break;
        }
        if (size != 0) {
            result = true;
            String[] names = selectDevice.getName().split("&&");
            for (int i = 0; i < size; i++) {
                if (names[i].equals(" ")) {
                    continue;
                } else {
                    DeviceStatus deviceOj = new DeviceStatus(i, selectDevice, names[i]);
                    // switchNum on the shared Device is overwritten on each pass and ends at the
                    // last added index. Each DeviceStatus keeps its own switch number, and
                    // onItemClick reads that one.
                    selectDevice.switchNum = i;
                    deviceStatus.add(deviceOj);
                }
            }
        }
        return result;
    }

    /**
     * Feeds one room's entries to its grid. Each cell shows an icon and a label, plus a delete
     * mark controlled by isShowDelete.
     */
    public class DeviceListAdapter extends BaseAdapter {
        private Context context;
        private final List<DeviceStatus> devices;
        private boolean isShowDelete;

        public DeviceListAdapter(Context context, List<DeviceStatus> devices) {
            this.context = context;
            this.devices = devices;
        }

        /**
         * Shows or hides the delete mark on every cell. It then redraws the grid through
         * notifyDataSetChanged.
         */
        public void setIsShowDelete(boolean isShowDelete) {
            this.isShowDelete = isShowDelete;
            this.notifyDataSetChanged();
        }

        public int getCount() {
            return this.devices.size();
        }

        public Object getItem(int index) {
            return this.devices.get(index);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled cell through the ViewHold stored in its tag. The icon is picked from
         * the device type, its version and the entry's switch number. The label is the entry's own
         * switch name when set, otherwise the device name.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHold viewHold;
            if (convertView == null) {
                viewHold = new ViewHold();
                convertView = LayoutInflater.from(this.context).inflate(R.layout.griditem_action, null);
                viewHold.img = (ImageView) convertView.findViewById(R.id.itemImage);
                viewHold.name = (TextView) convertView.findViewById(R.id.itemName);
                viewHold.deleteView = convertView.findViewById(R.id.delete_markView);
                convertView.setTag(viewHold);
            } else {
                viewHold = (ViewHold) convertView.getTag();
            }

            viewHold.deleteView.setVisibility(isShowDelete ? View.VISIBLE : View.GONE);

            Device dev = this.devices.get(position).deviceMap;
            int resIDArr = ImageUtil.getDeviceIcon(dev.getDevicetype(), dev.getVer(), this.devices.get(position).switchNum, 0);

            viewHold.img.setImageResource(resIDArr);
            viewHold.name.setText(this.devices.get(position).name == null ? dev.getName().toString() : this.devices.get(position).name);
            return convertView;
        }

        public class ViewHold {
            ImageView img;
            TextView name;
            View deleteView;

        }
    }

}
