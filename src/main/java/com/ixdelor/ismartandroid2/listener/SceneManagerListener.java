/*
 * Lets a screen react to scene edits; each action callback also passes the scene the action
 * belongs to.
 */
package com.ixdelor.ismartandroid2.listener;

import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.model.SceneAction;

/**
 * Told by SceneManagerImp about scene and scene action changes.
 */
public interface SceneManagerListener {

    void didAddScene(Scene scene);

    void didUpdateScene(Scene scene);

    void didRemoveScene(Scene scene);

    void didAddSceneAction(Scene scene, SceneAction action);

    void didRemoveSceneAction(Scene scene, SceneAction action);
}
