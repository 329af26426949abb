package com.evsabex.ismartandroid2.ui.activity.scene;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.listener.SceneManagerListener;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.model.SceneAction;
import com.ixdelor.ismartandroid2.utils.GConstant;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.ixdelor.sdk.android.network.NetworkManager;
import com.ixdelor.sdk.scene.ActionData;
import com.ixdelor.sdk.scene.ActionListener;
import com.ixdelor.sdk.scene.SceneAdapter;
import com.ixdelor.sdk.scene.SceneRunner;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.manager.SceneActionManager;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.evsabex.ismartandroid2.ui.widge.CustomerDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Runs one scene and shows the send state of each of its actions. The scene comes in the
 * serializable extra "scene" (SceneListAdapter, ActivityManager.ACTIVITY_SCENE_DETAIL) or by id
 * in the int extra "sceneId". When the intent also carries "devicesData" (a map of action id to
 * send state, from the notification of SenceAutoExcuteByLocationService) the scene has already
 * run and only that outcome is shown. From here actions can be added (AddActionActivity) or
 * removed, and the scene run again.
 */
public class PerformSceneActivity extends BaseActivity implements View.OnClickListener,
        ActionListener, SceneAdapter, SceneManagerListener {

    private static final String TAG = "PerformSceneActivity";

    private static final int REQUEST_ADD_ACTION = 1;

    /**
     * One stored action of the scene together with the data SceneRunner sends for it; status
     * carries the send state.
     */
    public static class ActionView {
        public SceneAction action;
        public ActionData status;

        public ActionView(SceneAction action, ActionData status) {
            this.action = action;
            this.status = status;
        }
    }

    private Scene mScene;
    private final List<ActionView> mActionViews = new ArrayList<ActionView>();
    private SceneRunner mRunner;
    private ActionListAdapter mAdapter;
    private TextView summaryView;
    private Button runBtn;
    private boolean reported;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_f_perform_scene);

        mScene = readScene(getIntent());
        if (mScene == null) {
            GLog.e(TAG, "no scene in the intent");
            finish();
            return;
        }

        TextView title = (TextView) findViewById(R.id.perform_scene_title);
        title.setText(displayName(mScene.getName()));
        ImageButton back = (ImageButton) findViewById(R.id.perform_scene_back);
        back.setOnClickListener(this);
        runBtn = (Button) findViewById(R.id.perform_scene_run);
        runBtn.setOnClickListener(this);
        Button addBtn = (Button) findViewById(R.id.perform_scene_add);
        addBtn.setOnClickListener(this);
        summaryView = (TextView) findViewById(R.id.perform_scene_summary);

        ListView listView = (ListView) findViewById(R.id.perform_scene_list);
        mAdapter = new ActionListAdapter(this);
        listView.setAdapter(mAdapter);

        mRunner = new SceneRunner();
        mRunner.setAdapter(this);
        mRunner.setListener(this);

        SceneManager.getInstance(this).addSceneManagerListener(this);

        loadActions();

        Serializable result = getIntent().getSerializableExtra("devicesData");
        if (result instanceof Map) {
            showResult((Map<?, ?>) result);
        } else {
            runScene();
        }
    }

    /**
     * The scene of the intent, read again from the scene DB by its id so that a copy serialized
     * before a rename or a change of actions is not used.
     */
    private Scene readScene(Intent intent) {
        Scene scene = null;
        Serializable extra = intent.getSerializableExtra("scene");
        if (extra instanceof Scene) {
            scene = (Scene) extra;
        }
        int id = scene != null ? scene.getId() : intent.getIntExtra("sceneId", -1);
        if (id < 0 && scene == null) {
            return null;
        }
        Scene stored = SceneManager.getInstance(this).getSceneById(id);
        return stored != null ? stored : scene;
    }

    private String displayName(String name) {
        if (name != null && name.startsWith("ixdelor_")) {
            return SystemUtil.getStringByName(this, name);
        }
        return name;
    }

    /**
     * Builds the action rows from the scene's stored actions; every row starts in STATUS_INIT.
     */
    private void loadActions() {
        mActionViews.clear();
        mActionViews.addAll(SceneActionManager.getInstance(this).loadActions(mScene));
        GLog.d(TAG, "scene " + mScene.getId() + " has " + mActionViews.size() + " actions");
        reported = false;
        mAdapter.notifyDataSetChanged();
        updateSummary();
    }

    /**
     * Sends the actions one after another through the gateway: over the LAN on WiFi, through the
     * cloud relay otherwise.
     */
    private void runScene() {
        if (mRunner.isRunning()) {
            return;
        }
        if (mActionViews.isEmpty()) {
            summaryView.setText(R.string.screens_f_scene_no_action);
            return;
        }
        for (ActionView view : mActionViews) {
            view.status.setSendState(ActionData.STATUS_INIT);
        }
        reported = false;
        boolean remote = NetworkManager.getInstance(this).getNetworkType() != GConstant.NetworkType.WifiConnected;
        GLog.i(TAG, "run scene " + mScene.getId() + " remote:" + remote);
        mRunner.execute(remote);
        mAdapter.notifyDataSetChanged();
        updateSummary();
    }

    /**
     * Applies the send states reported by the location service, matched by action id.
     */
    private void showResult(Map<?, ?> states) {
        for (ActionView view : mActionViews) {
            Object state = states.get(view.status.getActionId());
            if (state instanceof Integer) {
                view.status.setSendState((Integer) state);
            }
        }
        reported = true;
        mAdapter.notifyDataSetChanged();
        updateSummary();
    }

    private void updateSummary() {
        int success = 0;
        int failed = 0;
        for (ActionView view : mActionViews) {
            int state = view.status.getSendState();
            if (state == ActionData.STATUS_SUCCESS) {
                success++;
            } else if (state >= ActionData.STATUS_FAILED) {
                failed++;
            }
        }
        if (mActionViews.isEmpty()) {
            summaryView.setText(R.string.screens_f_scene_no_action);
        } else {
            summaryView.setText(getString(R.string.screens_f_scene_summary, success, failed, mActionViews.size()));
        }
        runBtn.setEnabled(!mRunner.isRunning());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.perform_scene_back:
                finish();
                break;
            case R.id.perform_scene_run:
                runScene();
                break;
            case R.id.perform_scene_add: {
                Intent intent = new Intent(this, AddActionActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", mScene.getName());
                bundle.putSerializable("sceneInfo", mScene);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_ADD_ACTION);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADD_ACTION && !mRunner.isRunning()) {
            loadActions();
        }
    }

    private void confirmDelete(final int position) {
        if (mRunner.isRunning() || position >= mActionViews.size()) {
            return;
        }
        final ActionView view = mActionViews.get(position);
        String text = String.format(getString(R.string.are_you_sure_delete_no_effect), 1);
        CustomerDialog dialog = new CustomerDialog(this, new CustomerDialog.onDialog() {
            @Override
            public void onDialogEnsure() {
                mActionViews.remove(view);
                mAdapter.notifyDataSetChanged();
                updateSummary();
                mScene.removeAction(PerformSceneActivity.this, view.action, null);
            }

            @Override
            public void onDialogDismiss() {
            }
        }, getString(R.string.zq_nitoce_title), text, getString(R.string.ok), getString(R.string.cancle));
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        SceneManager.getInstance(this).removeSceneManagerListener(this);
        if (mRunner != null && mRunner.isRunning()) {
            mRunner.stop();
        }
        super.onDestroy();
    }

    // SceneAdapter: the rows SceneRunner sends, in list order.

    @Override
    public int getActionCount() {
        return mActionViews.size();
    }

    @Override
    public ActionData getActionData(int index) {
        return index < mActionViews.size() ? mActionViews.get(index).status : null;
    }

    // ActionListener: comes from the gateway reply threads.

    @Override
    public void onActionStateChange(ActionData data) {
        GLog.d(TAG, "action " + data.getActionId() + " state " + data.getSendState());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
                updateSummary();
                if (!mRunner.isRunning() && !reported && !isFinishing()) {
                    reported = true;
                    Toast.makeText(PerformSceneActivity.this, R.string.scene_execution_completed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // SceneManagerListener: actions added or removed for this scene elsewhere.

    @Override
    public void didAddScene(Scene scene) {
    }

    @Override
    public void didUpdateScene(final Scene scene) {
        if (scene.getId() == mScene.getId()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mScene.setName(scene.getName());
                    mScene.setIcon(scene.getIcon());
                    TextView title = (TextView) findViewById(R.id.perform_scene_title);
                    title.setText(displayName(scene.getName()));
                }
            });
        }
    }

    @Override
    public void didRemoveScene(Scene scene) {
        if (scene.getId() == mScene.getId()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }

    @Override
    public void didAddSceneAction(Scene scene, SceneAction action) {
        reloadIfIdle(scene);
    }

    @Override
    public void didRemoveSceneAction(Scene scene, SceneAction action) {
        reloadIfIdle(scene);
    }

    private void reloadIfIdle(Scene scene) {
        if (scene == null || scene.getId() != mScene.getId()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!mRunner.isRunning() && !isFinishing()) {
                    loadActions();
                }
            }
        });
    }

    private String stateText(int state) {
        switch (state) {
            case ActionData.STATUS_SENDING:
                return getString(R.string.screens_f_state_sending);
            case ActionData.STATUS_SUCCESS:
                return getString(R.string.screens_f_state_success);
            case ActionData.STATUS_FAILED:
                return getString(R.string.send_failed);
            case ActionData.STATUS_NO_KEY:
                return getString(R.string.screens_f_state_no_key);
            case ActionData.STATUS_NO_IRBOX:
                return getString(R.string.screens_f_state_no_irbox);
            case ActionData.STATUS_STOP:
                return getString(R.string.stop);
            default:
                return getString(R.string.screens_f_state_waiting);
        }
    }

    /**
     * "device name: action name"; the action name is shown as the string resource of that name
     * when one exists (open, close, set_up_defence...).
     */
    private String actionText(SceneAction action) {
        String deviceName = null;
        RoomManager roomManager = RoomManager.getInstance(this);
        Device device = action.getDevMac() != null && action.getDevMac().length() > 0
                ? roomManager.searchDevice(action.getDevMac()) : null;
        if (device == null) {
            device = roomManager.searchDevice(action.getDevId());
        }
        if (device != null && device.getName() != null) {
            deviceName = displayName(device.getName().split("&&")[0]);
        }
        String actionName = action.getActionName();
        if (actionName != null) {
            int id = getResources().getIdentifier(actionName, "string", getPackageName());
            if (id != 0) {
                actionName = getString(id);
            }
        } else {
            actionName = "";
        }
        return deviceName == null ? actionName : deviceName + ": " + actionName;
    }

    private class ActionListAdapter extends BaseAdapter {
        private final Context context;

        ActionListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return mActionViews.size();
        }

        @Override
        public Object getItem(int position) {
            return mActionViews.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.screen_f_perform_scene_item, parent, false);
            }
            ActionView view = mActionViews.get(position);
            TextView name = (TextView) convertView.findViewById(R.id.perform_scene_item_name);
            TextView state = (TextView) convertView.findViewById(R.id.perform_scene_item_state);
            Button delete = (Button) convertView.findViewById(R.id.perform_scene_item_delete);
            name.setText(actionText(view.action));
            state.setText(stateText(view.status.getSendState()));
            delete.setEnabled(!mRunner.isRunning());
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDelete(position);
                }
            });
            return convertView;
        }
    }
}
