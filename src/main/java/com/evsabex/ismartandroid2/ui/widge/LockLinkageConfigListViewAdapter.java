/*
 * Feeds a ListView with lock linkage entries, one row per entry, showing each entry's time window
 * as start-end and the name of the scene bound to its first helper item. The adapter holds the
 * caller's list as given, and setData swaps it and refreshes the view. getView reuses rows through
 * a ViewHolder tag and looks up each scene name by scanning SceneManager's scenes on every call.
 * setType switches the row look for use inside a dialog.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.model.SmartLockMagicHelperItem;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.model.SmartLockLinkageVo;

import java.util.ArrayList;
import java.util.List;

public class LockLinkageConfigListViewAdapter extends BaseAdapter {
    /**
     * Row style codes for setType; any value other than TYPE_DIALOG keeps the layout's own row
     * background.
     */
    private final int TYPE_ACTIVITY = 1;
    private final int TYPE_DIALOG = 2;
    private int type = TYPE_ACTIVITY;
    private List<SmartLockLinkageVo> SmartLockLinkageVo = new ArrayList<>();
    private List<Scene> mSceneList;
    private Context context;

    /**
     * Keeps a reference to the caller's list, not a copy, so later changes to that list show once
     * the view is refreshed.
     */
    public LockLinkageConfigListViewAdapter(Context context, List<SmartLockLinkageVo> SmartLockLinkageVo) {
        this.context = context;
        this.SmartLockLinkageVo = SmartLockLinkageVo;
        this.mSceneList = SceneManager.getInstance(context).getScenes();
    }

    /**
     * Replaces the backing list and asks the ListView to redraw; setType has no such call, so a
     * type change shows only on the next redraw.
     */
    public void setData(List<SmartLockLinkageVo> SmartLockLinkageVo) {
        this.SmartLockLinkageVo = SmartLockLinkageVo;
        notifyDataSetChanged();
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<SmartLockLinkageVo> getSmartLockLinkageVo() {
        return SmartLockLinkageVo;
    }

    @Override
    public int getCount() {
        return SmartLockLinkageVo.size();
    }

    @Override
    public Object getItem(int position) {
        return SmartLockLinkageVo.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an entry's id changes when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // A row is inflated only when there is no recycled view; on reuse, the ViewHolder stored
        // as the tag saves the findViewById lookups.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = View.inflate(context, R.layout.activity_smartlock_linkage_magic_listview_item, null);
            vh.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.list_item);
            vh.tvTime = (TextView) convertView.findViewById(R.id.time);
            vh.tvScenId = (TextView) convertView.findViewById(R.id.scene_tv);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // In dialog mode the row background drawable is cleared so the row takes the dialog's
        // look.
        if (type == TYPE_DIALOG) {
            vh.relativeLayout.setBackgroundDrawable(null);
        }
        SmartLockLinkageVo smartLockLinkageVo = SmartLockLinkageVo.get(position);
        if (smartLockLinkageVo != null) {
            // Joins the two helper times with a dash, e.g. 08:00 and 18:00 give 08:00-18:00.
            vh.tvTime.setText(smartLockLinkageVo.getSmartLockMagicHelper().getStartTime() + "-" + smartLockLinkageVo.getSmartLockMagicHelper().getEndTime());
            // Only the first helper item's scene is shown; each entry needs at least one helper
            // item, or get(0) throws.
            int selectScene = smartLockLinkageVo.getSmartLockMagicHelperItems().get(0).getLockScenceId();
            vh.tvScenId.setText(getSceneName(selectScene));
        }
        return convertView;
    }

    /**
     * Returns "" when the id is negative or no scene matches. Names starting with "ixdelor_" are
     * passed to SystemUtil.getStringByName to get the displayed text.
     */
    private String getSceneName(int scenceId) {
        String sceneName = "";
        if (scenceId >= 0) {
            // Fetches the scenes on every lookup, so names follow the manager's current list.
            List<Scene> sceneList = SceneManager.getInstance(context).getScenes();
            if (sceneList.size() > 0) {
                for (int i = 0; i < sceneList.size(); i++) {
                    Scene scene = sceneList.get(i);
                    if (scene.getId() == scenceId) {
                        sceneName = scene.getName();
                        if (sceneName.startsWith("ixdelor_")) {
                            sceneName = SystemUtil.getStringByName(context, sceneName);
                        }
                        // Stops at the first id match, so with duplicate ids the earliest scene
                        // wins.
                        break;
                    }
                }
            }
        }
        return sceneName;
    }

    /**
     * Caches one row's child views and is stored as that row's tag.
     */
    private class ViewHolder {
        public RelativeLayout relativeLayout;
        public TextView tvTime;
        public TextView tvScenId;
    }
}
