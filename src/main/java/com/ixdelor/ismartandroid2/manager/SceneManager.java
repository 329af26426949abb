/*
 * Provides scene operations as a thin layer over the SceneManagerImp singleton, which it fetches
 * once at construction. Each method forwards its arguments unchanged, so sorting, lookup and
 * listener handling happen in the implementation. Modifying calls report through a
 * DataModifyHandler, while bulk delete and reinit throw checked exceptions.
 */
package com.ixdelor.ismartandroid2.manager;

import android.content.Context;

import com.ixdelor.ismartandroid2.listener.SceneManagerListener;
import com.ixdelor.ismartandroid2.model.Action;
import com.ixdelor.ismartandroid2.model.Scene;

import java.util.List;

public class SceneManager {

    private static volatile SceneManager mInstance;

    private SceneManagerImp managerImp;

    private SceneManager(Context ctx) {
        managerImp = SceneManagerImp.getInstance(ctx);
    }

    /**
     * Double-checked locking means only the first caller's Context reaches SceneManagerImp.
     */
    public static SceneManager getInstance(Context ctx) {
        if (mInstance == null) {
            synchronized (SceneManager.class) {
                if (mInstance == null) {
                    mInstance = new SceneManager(ctx);
                }
            }
        }
        return mInstance;
    }

    public void addSceneManagerListener(SceneManagerListener listener) {
        managerImp.addSceneManagerListener(listener);
    }

    public void removeSceneManagerListener(SceneManagerListener listener) {
        managerImp.removeSceneManagerListener(listener);
    }

    public List<Action> getActionByDeviceType(int deviceType) {
        return managerImp.getActionByDeviceType(deviceType);
    }

    /**
     * Both overloads take a handler for a list of scenes, so adding a single scene also yields a
     * list result.
     */
    public void addScene(Scene model, DataModifyHandler<List<Scene>> handler) {
        managerImp.addScene(model, handler);
    }

    public void addScene(List<Scene> scenes, DataModifyHandler<List<Scene>> handle) {
        managerImp.addScene(scenes, handle);
    }

    public void updateScene(Scene model, DataModifyHandler<Scene> handle) {
        managerImp.updateScene(model, handle);
    }

    public List<Scene> getScenes() {
        return managerImp.getAllSceneSortByOrder();
    }

    public Scene getSceneByName(String name) {
        return managerImp.getSceneByName(name);
    }

    public Scene getSceneById(int id) {
        return managerImp.getSceneById(id);
    }

    public void deleteScene(Scene scene, DataModifyHandler<Scene> handler) {
        // The whole Scene object is forwarded, and the handler receives a single Scene.
        managerImp.deleteSceneById(scene, handler);
    }

    public void deleteAllScene() throws Exception {
        managerImp.deleteAllScene();
    }

    public void reInitData() throws Exception {
        managerImp.reInitData();
    }
}
