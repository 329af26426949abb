/*
 * Turns one tap on a room row into a batch of scene actions. When the view is first inflated, the
 * room list is read once into mRooms, which the inner adapter shows. The scene must have been
 * handed in through setScene beforehand. A tap walks the room's devices in ROOM_TYPES order. For
 * each device it looks up the named action of its type, then builds one SceneAction for a plain
 * device or one per named channel of a multi-way switch. Each built action is added to the scene
 * in that order, and a toast reports the count.
 */
package com.evsabex.ismartandroid2.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.Action;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.model.SceneAction;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Third page of AddActionActivity: actions for a whole room. Each room row offers "all on" and
 * "all off"; a tap adds to the scene one "open" (or "close") action for every switchable device
 * of that room (lights, switches with each named channel, ceiling lamps, gateway outlets,
 * curtains), taking the action of the device's type from the action table the same way
 * AddActionDialog does for one device. Devices whose type has no such action are skipped.
 */
public class AddRoomFragment extends Fragment {

    private static final String TAG = "AddRoomFragment";

    /**
     * Matched exactly against Action.getName() in findAction.
     */
    private static final String ACTION_OPEN = "open";
    private static final String ACTION_CLOSE = "close";

    /**
     * Room device kinds a room-wide on/off applies to, in the order their actions are added.
     */
    private static final String[] ROOM_TYPES = {"LIGHT", "SWITCH", "CELLING_LAMP",
            "SINGLE_CELLING_LAMP", "GATEWAY_PLUG", "CURTAIN"};

    private View view;
    private TextView tipView;
    private Scene mScene;
    /**
     * Only used to identify the scene in the log when no Scene object was given.
     */
    private String sceneStr;
    private final List<Room> mRooms = new ArrayList<Room>();

    public AddRoomFragment() {
    }

    /**
     * Must be called before any row button is tapped; without a scene, addRoomActions only logs.
     */
    public void setScene(Scene scene, String sceneStr) {
        this.sceneStr = sceneStr;
        this.mScene = scene;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.screen_f_add_room_fragment, container, false);
            tipView = (TextView) view.findViewById(R.id.add_room_tip);
            ListView listView = (ListView) view.findViewById(R.id.add_room_list);
            // Rooms are read only on the first inflation, so rooms added later appear only in a
            // new fragment instance.
            mRooms.clear();
            List<Room> rooms = RoomManager.getInstance(getActivity()).getRooms();
            if (rooms != null) {
                mRooms.addAll(rooms);
            }
            listView.setAdapter(new RoomListAdapter(getActivity()));
            // With no rooms the tip tells the user to add devices instead of explaining the on/off
            // buttons.
            tipView.setText(mRooms.isEmpty() ? R.string.add_device_tip : R.string.screens_f_room_action_tip);
        } else if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    /**
     * Adds the room's open or close actions to the scene and tells how many were added.
     */
    private void addRoomActions(Room room, String actionName) {
        // newAction reads the scene id, so without a scene nothing is built.
        if (mScene == null) {
            GLog.e(TAG, "no scene for " + sceneStr);
            return;
        }
        Context ctx = getActivity();
        List<SceneAction> models = buildActions(ctx, room, actionName);
        for (SceneAction model : models) {
            // Actions go into the scene in the order buildActions produced them.
            mScene.addAction(ctx, model, null);
        }
        GLog.i(TAG, "room " + room.getId() + " " + actionName + ": " + models.size() + " actions");
        // Zero means the room has no device with a matching action, which gets its own message.
        if (models.isEmpty()) {
            Toast.makeText(ctx, R.string.screens_f_room_no_device, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(ctx, getString(R.string.screens_f_room_actions_added, models.size()), Toast.LENGTH_SHORT).show();
        }
    }

    private List<SceneAction> buildActions(Context ctx, Room room, String actionName) {
        List<SceneAction> result = new ArrayList<SceneAction>();
        for (String type : ROOM_TYPES) {
            List<Device> devices = room.getDeviceByType(ctx, type);
            // A room without devices of a kind may give null; that kind is skipped.
            if (devices == null) {
                continue;
            }
            for (Device device : devices) {
                Action action = findAction(ctx, device, actionName);
                if (action == null) {
                    continue;
                }
                // Example: a type 26 switch named "Hall&& &&Porch" splits into "Hall", " ",
                // "Porch" and yields actions with data "0" and "2", skipping the blank middle
                // channel.
                int channels = channelCount(device.getDevicetype());
                if (channels == 0) {
                    // -1 marks a whole-device action, so actionData falls back to the action's own
                    // data.
                    result.add(newAction(device, action, actionData(device, action, -1)));
                } else {
                    String[] names = device.getName() != null ? device.getName().split("&&") : new String[0];
                    // Bounded by both counts; String.split drops trailing empty strings, so a type
                    // 27 switch named "A&&B" gives only two actions.
                    for (int i = 0; i < channels && i < names.length; i++) {
                        // A blank segment is an unused channel (no tile in AddDeviceFragment).
                        if (names[i].equals(" ")) {
                            continue;
                        }
                        result.add(newAction(device, action, actionData(device, action, i)));
                    }
                }
            }
        }
        return result;
    }

    /**
     * The action of the device's type with the given name; type 0 actions also have to match the
     * device version kept in their data, and every type whose low byte is 66 shares type 66.
     */
    private Action findAction(Context ctx, Device device, String actionName) {
        int deviceType = device.getDevicetype();
        // Example: type 322 is 0x142, whose low byte is 0x42 = 66, so it is looked up as type 66;
        // type 66 itself maps to itself.
        int lookupType = (deviceType & 0xff) == 66 ? 66 : deviceType;
        List<Action> actions = SceneManager.getInstance(ctx).getActionByDeviceType(lookupType);
        if (actions == null) {
            return null;
        }
        for (Action action : actions) {
            if (!actionName.equals(action.getName())) {
                continue;
            }
            if (deviceType == 0) {
                // Data that is not a number can never match a version, so that action is passed
                // over rather than failing the whole tap.
                try {
                    if (Integer.parseInt(action.getData()) != device.getVer()) {
                        continue;
                    }
                } catch (NumberFormatException e) {
                    continue;
                }
            }
            // The first action that passes the checks wins, so the order of the type's action list
            // decides among duplicates.
            return action;
        }
        return null;
    }

    /**
     * Number of channels of a multi-way wall switch type, 0 for other devices.
     */
    private static int channelCount(int deviceType) {
        // Types pair up by channel count: 24/29 have one, 25/30 two, 26/31 three, and 27/28 four.
        switch (deviceType) {
            case 24:
            case 29:
                return 1;
            case 25:
            case 30:
                return 2;
            case 26:
            case 31:
                return 3;
            case 27:
            case 28:
                return 4;
            default:
                return 0;
        }
    }

    private static String actionData(Device device, Action action, int channel) {
        int deviceType = device.getDevicetype();
        // Multi-channel switches carry the channel index as data; for example, type 25 with
        // channel 1 gives "1". Single-channel 24 and 29 fall through like a plain device.
        if (channel >= 0 && deviceType != 24 && deviceType != 29) {
            return String.valueOf(channel);
        }
        String rctype = device.getRctype();
        // These two remote kinds get empty data instead of the action's data.
        if ("YWLIGHT".equals(rctype) || "YWLIGHTCONTROL".equals(rctype)) {
            return "";
        }
        return action.getData();
    }

    /**
     * Copies identity fields from the device and the action; the scene id comes from mScene, which
     * addRoomActions has already checked for null.
     */
    private SceneAction newAction(Device device, Action action, String data) {
        SceneAction model = new SceneAction();
        model.setDevMac(device.getAddr());
        model.setActionId(action.getId());
        model.setSceneId(mScene.getId());
        model.setActionName(action.getName());
        model.setCmd(action.getCmd());
        model.setDevId(device.getId());
        model.setDevType(device.getDevicetype());
        model.setDevVer(device.getVer());
        model.setData(data);
        return model;
    }

    /**
     * Reads mRooms directly, so it shows whatever the list held when the view was built.
     */
    private class RoomListAdapter extends BaseAdapter {
        private final Context context;

        RoomListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return mRooms.size();
        }

        @Override
        public Object getItem(int position) {
            return mRooms.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position; rooms are reached through getItem.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are rebound below, and both click listeners are replaced, so a reused
            // row always acts on the room now at its position.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.screen_f_add_room_item, parent, false);
            }
            final Room room = mRooms.get(position);
            TextView name = (TextView) convertView.findViewById(R.id.add_room_item_name);
            String roomName = room.getName();
            // Names containing "ixdelor_" are passed to SystemUtil.getStringByName, and its result
            // is shown instead.
            if (roomName != null && roomName.contains("ixdelor_")) {
                roomName = SystemUtil.getStringByName(context, roomName);
            }
            name.setText(roomName);
            Button on = (Button) convertView.findViewById(R.id.add_room_item_on);
            Button off = (Button) convertView.findViewById(R.id.add_room_item_off);
            on.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addRoomActions(room, ACTION_OPEN);
                }
            });
            off.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addRoomActions(room, ACTION_CLOSE);
                }
            });
            return convertView;
        }
    }
}
