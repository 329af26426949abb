/*
 * Turns each EnvironmentLinkage into a row inflated from a shared item layout, and reuses rows
 * through a view holder kept as the row's tag. The row text is rebuilt on every getView: the time
 * span, then the scheme and logic texts from EnvironmentlinkageHelperUtil, the optional value, and
 * the scene's display name looked up through SceneManager. The mode chosen with setType only
 * decides whether the row keeps its own background.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.EnvironmentLinkage;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.interaction.EnvironmentlinkageHelperUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists environment linkages, one row each: the start-end time, and the condition (scheme,
 * comparison, value) with the name of the scene it runs.
 */
public class EnviroLinkageConfigListViewAdapter extends BaseAdapter {
	/**
	 * Row modes for setType; the activity mode is the default.
	 */
	public static final int TYPE_ACTIVITY = 1;
	public static final int TYPE_DIALOG = 2;

	private final Context context;
	private List<EnvironmentLinkage> mLinkages = new ArrayList<EnvironmentLinkage>();
	private int type = TYPE_ACTIVITY;

	/**
	 * The caller's list is kept as is, not copied.
	 */
	public EnviroLinkageConfigListViewAdapter(Context context, List<EnvironmentLinkage> linkages) {
		this.context = context;
		if (linkages != null) {
			this.mLinkages = linkages;
		}
	}

	public void setData(List<EnvironmentLinkage> linkages) {
		// Null becomes an empty list, so getCount and getView always have a list to read.
		this.mLinkages = linkages != null ? linkages : new ArrayList<EnvironmentLinkage>();
		notifyDataSetChanged();
	}

	public void setType(int type) {
		this.type = type;
	}

	public List<EnvironmentLinkage> getEnvironmentLinkages() {
		return mLinkages;
	}

	@Override
	public int getCount() {
		return mLinkages.size();
	}

	@Override
	public Object getItem(int position) {
		return mLinkages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// Only a newly inflated row needs its views looked up; a recycled row brings its holder in
		// its tag.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = View.inflate(context, R.layout.activity_smartlock_linkage_magic_listview_item, null);
			vh.item = convertView.findViewById(R.id.list_item);
			vh.tvTime = (TextView) convertView.findViewById(R.id.time);
			vh.tvScene = (TextView) convertView.findViewById(R.id.scene_tv);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// The item view may be absent from the layout, hence the null check before its background
		// is removed.
		if (type == TYPE_DIALOG && vh.item != null) {
			vh.item.setBackgroundDrawable(null);
		}
		EnvironmentLinkage linkage = mLinkages.get(position);
		if (linkage != null) {
			vh.tvTime.setText(linkage.getStartTime() + "-" + linkage.getEndTime());
			// The condition reads scheme, logic, optional value, then two spaces and the scene
			// name, e.g. "S L 30  Home" where S and L are the texts returned for the scheme and
			// the logic.
			StringBuilder condition = new StringBuilder();
			condition.append(EnvironmentlinkageHelperUtil.getSchemeStr(linkage.getScheme(), context));
			condition.append(' ').append(EnvironmentlinkageHelperUtil.getLogicStr(linkage.getLogic(), context));
			if (linkage.getLogicValue() != null) {
				condition.append(' ').append(linkage.getLogicValue());
			}
			// An empty name, from a negative id or an unknown scene, leaves the trailing scene
			// part out.
			String sceneName = getSceneName(linkage.getSceneId());
			if (sceneName.length() > 0) {
				condition.append("  ").append(sceneName);
			}
			vh.tvScene.setText(condition.toString());
		}
		return convertView;
	}

	/**
	 * "" when the id is negative or no scene has it.
	 */
	private String getSceneName(int sceneId) {
		if (sceneId < 0) {
			return "";
		}
		// A linear scan over all scenes each time a row is drawn; the first scene with a matching
		// id wins.
		List<Scene> scenes = SceneManager.getInstance(context).getScenes();
		if (scenes != null) {
			for (Scene scene : scenes) {
				if (scene.getId() == sceneId) {
					String name = scene.getName();
					// A name with this prefix is replaced by what SystemUtil.getStringByName
					// returns for it; any other name is shown as stored.
					if (name != null && name.startsWith("ixdelor_")) {
						name = SystemUtil.getStringByName(context, name);
					}
					// A null name, stored or returned by that lookup, becomes "" so the caller can
					// check its length.
					return name != null ? name : "";
				}
			}
		}
		return "";
	}

	private static class ViewHolder {
		View item;
		TextView tvTime;
		TextView tvScene;
	}
}
