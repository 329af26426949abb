package com.ixdelor.sdk.scene;

/**
 * Told by SceneRunner each time an action's send state changes (ActionData.getSendState).
 */
public interface ActionListener {

    void onActionStateChange(ActionData data);
}
