package com.ixdelor.sdk.voicecontrol;

import com.ixdelor.ismartandroid2.model.DeviceInfo;
import com.ixdelor.ismartandroid2.model.SceneInfo;
import com.ixdelor.sdk.scene.ActionData;

/**
 * Gives VoiceControl the home's scenes and devices, and turns a chosen device command into the
 * ActionData SceneRunner sends.
 */
public interface VoiceControlAdapter {

    int getSceneCount();

    SceneInfo getSceneInfo(int index);

    int getActionCount(SceneInfo scene);

    ActionData getActionData(SceneInfo scene, int index);

    /**
     * Devices of the room with this id; -1 means every room. A multi-channel wall switch is one
     * entry per channel, with DeviceInfo.switchNum set to the channel.
     */
    int getDeviceCount(int roomId);

    DeviceInfo getDeviceInfo(int roomId, int index);

    /**
     * The action sending func with data to the device: the gateway it is reached through, and for
     * an IR remote (type low byte 32) the room's IR box and the key named func (IRKey null when the
     * remote has no such key), for a smart lock its saved password and user id.
     */
    ActionData getActionData(DeviceInfo device, int func, String data);
}
