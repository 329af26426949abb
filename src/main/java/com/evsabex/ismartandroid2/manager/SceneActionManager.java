package com.evsabex.ismartandroid2.manager;

import android.content.Context;

import com.evsabex.ismartandroid2.model.SmartLockModel;
import com.evsabex.ismartandroid2.ui.activity.scene.PerformSceneActivity;
import com.ixdelor.ismartandroid2.manager.KeyManager;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.manager.SceneManagerImp;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.GatewayInfo;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.model.SceneAction;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.sdk.scene.ActionData;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a scene's stored actions into the action views a SceneRunner runs, and keeps the list it
 * loaded last so an action can be removed from it by position.
 */
public class SceneActionManager {

    private static final String TAG = "SceneActionManager";

    private static volatile SceneActionManager mInstance;

    private final Context mContext;

    private Scene mScene;
    private final List<SceneAction> mActions = new ArrayList<SceneAction>();
    private final List<PerformSceneActivity.ActionView> mActionViews =
            new ArrayList<PerformSceneActivity.ActionView>();

    private SceneActionManager(Context ctx) {
        Context app = ctx.getApplicationContext();
        mContext = app != null ? app : ctx;
    }

    public static SceneActionManager getInstance(Context ctx) {
        if (mInstance == null) {
            synchronized (SceneActionManager.class) {
                if (mInstance == null) {
                    mInstance = new SceneActionManager(ctx);
                }
            }
        }
        return mInstance;
    }

    /**
     * One action view per action of the scene, in the scene's order, each with its ActionData in
     * the initial send state. The list becomes the loaded one for deleteActionView.
     */
    public synchronized List<PerformSceneActivity.ActionView> loadActions(Scene scene) {
        mScene = scene;
        mActions.clear();
        mActionViews.clear();
        for (SceneAction action : scene.getActions(mContext)) {
            mActions.add(action);
            mActionViews.add(new PerformSceneActivity.ActionView(action, buildActionData(action)));
        }
        GLog.d(TAG, "scene " + scene.getId() + " loaded " + mActionViews.size() + " actions");
        return new ArrayList<PerformSceneActivity.ActionView>(mActionViews);
    }

    /**
     * Removes the action at index of the last loaded list, from the list and from its scene. An
     * index outside the list changes nothing.
     */
    public synchronized void deleteActionView(int index) {
        if (mScene == null || index < 0 || index >= mActions.size()) {
            return;
        }
        SceneAction action = mActions.remove(index);
        mActionViews.remove(index);
        SceneManagerImp.getInstance(mContext).deleteSceneActionById(mScene, action, null);
    }

    /**
     * The action as SceneRunner sends it: the device type, version and address stored with the
     * action, the gateway of the device's room (or the gateway the device is bound to), and for an
     * IR remote the room's IR box and the stored key, for a smart lock its user and password.
     */
    private ActionData buildActionData(SceneAction action) {
        RoomManager roomManager = RoomManager.getInstance(mContext);
        Device device = action.getDevMac() != null ? roomManager.searchDevice(action.getDevMac()) : null;
        if (device == null) {
            device = roomManager.searchDevice(action.getDevId());
        }
        String gatewayMac = null;
        Room room = null;
        if (device != null) {
            room = roomManager.getRoomById(device.getRoomId());
            GatewayInfo gateway = room != null ? room.getGateway(mContext) : null;
            if (gateway == null) {
                gateway = device.getBindedGateway(mContext);
            }
            if (gateway != null && gateway.getDeviceInfo() != null) {
                gatewayMac = gateway.getDeviceInfo().getAddr();
            }
        } else {
            GLog.i(TAG, "device of action " + action.getId() + " not found");
        }
        ActionData data = new ActionData(action.getSceneId(), action.getActionId(),
                action.getDevType(), action.getDevVer(), action.getDevMac(), action.getCmd(),
                action.getData(), false, gatewayMac);
        if (device == null) {
            return data;
        }
        if ((action.getDevType() & 0xff) == 32) {
            if (room != null) {
                List<Device> irBoxes = room.getDeviceByType(mContext, "IR_BOX");
                if (irBoxes != null && !irBoxes.isEmpty()) {
                    data.setIrboxMac(irBoxes.get(0).getAddr());
                }
            }
            data.setIrKey(KeyManager.getInstance(mContext).getIRKey(device.getId(), action.getCmd()));
        } else if (action.getDevType() == 112) {
            SmartLockModel lock = DeviceManager.getInstance().getSmartLockInfoSyn(device.getId());
            if (lock != null) {
                data.setPwd(lock.getPwd());
                data.setUserId(lock.getUserId());
            }
        }
        return data;
    }
}
