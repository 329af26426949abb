/*
 * Shows the scene list and keeps it in step with the scene store. The fragment registers with the
 * SceneManager and the default EventBus in onCreate and drops both in onDestroy. Every change it
 * hears of, whether a manager callback, a posted Scene, a resume or a successful add, ends in
 * loadScenes(). That method refills the one mScenes list the adapter was built on and switches the
 * empty text. The view is inflated once and reused, so the list, adapter and drag controller live
 * as long as the fragment.
 */
package com.evsabex.ismartandroid2.ui.activity.scene;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.listener.SceneManagerListener;
import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.model.SceneAction;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.manager.ActivityManager;
import com.evsabex.ismartandroid2.ui.widge.DragSortController;
import com.evsabex.ismartandroid2.ui.widge.DragSortListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The Scene tab of MainActivity. Lists the scenes of the scene DB in their saved order through
 * SceneListAdapter (tap a row to run it in PerformSceneActivity, swipe for rename / delete, drag
 * to reorder) and opens EditSceneActivity to create a new one. The list is reloaded when the
 * scene manager reports a change and when ModifySceneNameActivity posts a renamed scene.
 */
public class SceneFragment extends Fragment implements View.OnClickListener, SceneManagerListener {

    private static final String TAG = "SceneFragment";

    /**
     * Request code of EditSceneActivity; it answers with result code 1 when a scene was added.
     */
    private static final int REQUEST_ADD_SCENE = 1;
    /**
     * Compared with the result code of the request above; any other answer from the edit screen
     * leaves the list as it is.
     */
    private static final int RESULT_SCENE_ADDED = 1;

    private View root;
    private DragSortListView listView;
    private TextView emptyView;
    private SceneListAdapter adapter;
    /**
     * Final and refilled in place, so it stays the same list object that is passed to the adapter
     * in onCreateView.
     */
    private final List<Scene> mScenes = new ArrayList<Scene>();

    /**
     * The page index is only stored in the arguments under "position"; nothing in this class reads
     * it back.
     */
    public static SceneFragment instantiation(int position) {
        SceneFragment fragment = new SceneFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both registrations are undone in onDestroy, so notifications reach this fragment for its
        // whole life, including while its view is detached.
        SceneManager.getInstance(getActivity()).addSceneManagerListener(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept across view recreations, so the list and adapter are built
        // once per fragment instance.
        if (root == null) {
            root = inflater.inflate(R.layout.screen_f_scene_fragment, container, false);
            listView = (DragSortListView) root.findViewById(R.id.scene_fragment_list);
            emptyView = (TextView) root.findViewById(R.id.scene_fragment_empty);
            Button addBtn = (Button) root.findViewById(R.id.scene_fragment_add);
            addBtn.setOnClickListener(this);

            // The screen width in pixels goes to the adapter, which gets it at construction.
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            adapter = new SceneListAdapter(getActivity(), mScenes, dm.widthPixels);
            listView.setAdapter(adapter);
            // The adapter also receives drops, so the reorder result is handled next to the data
            // it shows.
            listView.setDropListener(adapter);
            // A long press on a row lifts it; dropping it elsewhere saves the new order.
            DragSortController controller = new DragSortController(listView, 0, DragSortController.ON_LONG_PRESS, 0);
            listView.setFloatViewManager(controller);
            listView.setOnTouchListener(controller);
        } else if (root.getParent() instanceof ViewGroup) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
        return root;
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Hides the page's view while the fragment is not the shown page; before onCreateView
        // there is no view, so nothing is done.
        if (this.getView() != null) {
            this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every return, which also picks up changes made by screens opened from this
        // page.
        loadScenes();
    }

    @Override
    public void onDestroy() {
        SceneManager.getInstance(getActivity()).removeSceneManagerListener(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Reads the scenes again (sorted by their orders) and shows them, or the empty text.
     */
    private void loadScenes() {
        // Before the view exists there is nothing to show, and the list is loaded on resume
        // anyway.
        if (adapter == null) {
            return;
        }
        List<Scene> scenes = SceneManager.getInstance(getActivity()).getScenes();
        mScenes.clear();
        // A null result from the manager is treated like an empty store, which shows the empty
        // text.
        if (scenes != null) {
            mScenes.addAll(scenes);
        }
        GLog.d(TAG, "scenes:" + mScenes.size());
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(mScenes.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Manager callbacks are not assumed to arrive on the main thread, so the reload is posted
     * there.
     */
    private void reloadOnUiThread() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The fragment can be detached between posting and running, and loadScenes would
                // then use a missing activity.
                if (isAdded()) {
                    loadScenes();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.scene_fragment_add) {
            Intent intent = new Intent();
            // The new scene goes to the end of the list.
            intent.putExtra("orders", mScenes.size());
            ActivityManager.gotoActivityForResult(this, ActivityManager.ACTIVITY_SCENE_EDIT, intent, REQUEST_ADD_SCENE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADD_SCENE && resultCode == RESULT_SCENE_ADDED) {
            loadScenes();
        }
    }

    /**
     * A scene renamed in ModifySceneNameActivity.
     */
    public void onEventMainThread(Scene scene) {
        // Under EventBus's naming rule this runs on the main thread for every posted Scene, so it
        // may reload directly.
        GLog.d(TAG, "scene changed:" + scene.getId());
        loadScenes();
    }

    @Override
    public void didAddScene(Scene scene) {
        // Adds, updates and removals all simply rebuild the whole list.
        reloadOnUiThread();
    }

    @Override
    public void didUpdateScene(Scene scene) {
        reloadOnUiThread();
    }

    @Override
    public void didRemoveScene(Scene scene) {
        reloadOnUiThread();
    }

    /**
     * Changes to a scene's actions do not change the list rows, so nothing is reloaded.
     */
    @Override
    public void didAddSceneAction(Scene scene, SceneAction action) {
    }

    @Override
    public void didRemoveSceneAction(Scene scene, SceneAction action) {
    }
}
