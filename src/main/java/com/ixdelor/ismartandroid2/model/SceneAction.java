/*
 * Scene action record that saves its own changes through SceneManagerImp, the same call
 * Scene.updateAction makes, reporting the outcome to the given handler.
 */
package com.ixdelor.ismartandroid2.model;

import android.content.Context;

import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.SceneManagerImp;

public class SceneAction extends SceneActionInfo {

    private static final long serialVersionUID = 7283559725861718717L;

    public void update(Context ctx, DataModifyHandler<SceneAction> handler) {
        SceneManagerImp.getInstance(ctx).updateSceneAction(this, handler);
    }

}
