package com.ixdelor.sdk.scene;

/**
 * Gives SceneRunner the actions of the scene it runs, by position.
 */
public interface SceneAdapter {

    int getActionCount();

    ActionData getActionData(int index);
}
