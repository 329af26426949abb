/*
 * Scene model whose action list is read and edited through the SceneManagerImp singleton; edits
 * report through DataModifyHandler, while reads return directly using the inherited scene id.
 */
package com.ixdelor.ismartandroid2.model;

import android.content.Context;

import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.SceneManagerImp;

import java.util.List;

public class Scene extends SceneInfo {

    private static final long serialVersionUID = -6234773755318212149L;

    public void addAction(Context ctx, SceneAction action, DataModifyHandler<SceneAction> handler) {
        SceneManagerImp.getInstance(ctx).addSceneAction(this, action, handler);
    }

    /**
     * Updates by the action alone; this scene is not passed to the manager.
     */
    public void updateAction(Context ctx, SceneAction action, DataModifyHandler<SceneAction> handler) {
        SceneManagerImp.getInstance(ctx).updateSceneAction(action, handler);
    }

    public void removeAction(Context ctx, SceneAction action, DataModifyHandler<SceneAction> handler) {
        SceneManagerImp.getInstance(ctx).deleteSceneActionById(this, action, handler);
    }

    /**
     * Deletes all actions of this scene in one call; the handler receives a list rather than a
     * single action.
     */
    public void removeAllAction(Context ctx, DataModifyHandler<List<SceneAction>> handler) {
        SceneManagerImp.getInstance(ctx).deleteSceneActionBySceneId(this, handler);
    }

    /**
     * Returns whatever the manager yields for the id, with no null-to-empty substitution as
     * DeviceGroup.getMembers does.
     */
    public List<SceneAction> getActions(Context ctx) {
        return SceneManagerImp.getInstance(ctx).getSceneActionBySceneId(id);
    }

    public void update(Context ctx, DataModifyHandler<Scene> handler) {
        SceneManagerImp.getInstance(ctx).updateScene(this, handler);
    }
}
