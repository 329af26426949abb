/*
 * Supplies a wheel widget with scene names read from SceneManager at construction. It also maps
 * between wheel positions, scene names and scene ids.
 */
package com.evsabex.ismartandroid2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.widget.wheel.AbstractWheelTextAdapter;

import java.util.List;

/**
 * 情景转轮的适配器
 */
public class SceneWheelAdapter extends AbstractWheelTextAdapter {
	private List<Scene> mSceneList;
	private Context context;

	public SceneWheelAdapter(Context context) {
		super(context, R.layout.item_wheel);
		this.context = context;
		SceneManager sceneManager = SceneManager.getInstance(context);
		mSceneList = sceneManager.getScenes();
		this.setItemTextResource(R.id.tempValue);
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		return super.getItem(index, cachedView, parent);
	}

	@Override
	public int getItemsCount() {
		return mSceneList.size();
	}

	@Override
	public CharSequence getItemText(int index) {
		String name = mSceneList.get(index).getName();
		if (name.startsWith("ixdelor_")) {
			name = SystemUtil.getStringByName(context, name);
		}
		return name;
	}

	/**
	 * Returns a list position, not a scene id: the index of the last scene whose stored name
	 * equals name, or -1 when none does. The raw name is compared, so a localized "ixdelor_" label
	 * does not match.
	 */
	public int getSceneId(String name) {
		int index = -1;
		for (int i = 0; i < mSceneList.size(); i++) {
			Scene scene = mSceneList.get(i);
			if (scene != null && scene.getName().equals(name)) {
				index = i;
			}
		}
		return index;
	}

	/**
	 * Converts a wheel position to that scene's id, returning -1 when cur is out of range.
	 */
	public int getSceneId(int cur) {
		int sceneId = -1;
		if (cur >= 0 && cur < mSceneList.size()) {
			Scene scene = mSceneList.get(cur);
			sceneId = scene.getId();
		}
		return sceneId;
	}

	/**
	 * Here id is a list position. A negative one yields null, and the raw name is returned without
	 * localization.
	 */
	public String getSceneName(int id) {
		String sceneName = null;
		if (id >= 0) {
			sceneName = mSceneList.get(id).getName();
		}
		return sceneName;
	}
}
