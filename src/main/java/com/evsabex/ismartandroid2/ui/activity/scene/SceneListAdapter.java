/*
 * Adapts a caller-owned list of scenes to rows that swipe sideways to reveal edit and delete
 * actions. The same list object is read and changed in place by row taps, drag-and-drop and
 * deletes, so the caller sees every change. Only one row's menu stays open, because opening a menu
 * hides the one that was open before. Dropping a row rewrites the stored order of every scene.
 * Deleting first asks for confirmation, then calls the remote service before removing the scene
 * locally.
 */
package com.evsabex.ismartandroid2.ui.activity.scene;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteDeviceControlService;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.manager.ActivityManager;
import com.evsabex.ismartandroid2.ui.widge.ConfirmWaitDialog;
import com.evsabex.ismartandroid2.ui.widge.CustomeImageView;
import com.evsabex.ismartandroid2.ui.widge.CustomerDialog;
import com.evsabex.ismartandroid2.ui.widge.DragSortListView;
import com.evsabex.ismartandroid2.ui.widge.MenuHorizontalScrollView;

import java.util.List;

/**
 * The superclass gets no list, so getCount and getView work on mItems alone.
 */
public class SceneListAdapter extends ArrayAdapter<Scene> implements
		MenuHorizontalScrollView.MenuHorizontalScrollViewListener, View.OnClickListener,
		DragSortListView.DropListener {

	private static final String TAG = "SceneListAdapter";

	/**
	 * Row whose action menu was opened most recently, used to close it when another row opens.
	 */
	private MenuHorizontalScrollView preScrollView;
	private Activity mContext;

	private List<Scene> mItems;
	/**
	 * Width given to the constructor; used for each row's content area and for the delete dialog.
	 */
	private int mScreenWidth;

	public SceneListAdapter(Activity context, List<Scene> list,int width) {
		super(context, R.layout.scene_item);
		this.mContext = context;
		this.mItems = list;
		this.mScreenWidth = width;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Scene item = mItems.get(position);
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A holder is built only when a row view is first inflated; recycled views reuse its
			// listeners and only get new tags.
			convertView = inflater.inflate(R.layout.scene_item, null);
			TextView name = (TextView) convertView.findViewById(R.id.scene_name);
			CustomeImageView scene_icon = (CustomeImageView) convertView.findViewById(R.id.scene_img);
			
			ViewHolder holder = new ViewHolder();
			holder.name = name;
			holder.icon = scene_icon;
			holder.layout = (MenuHorizontalScrollView) convertView.findViewById(R.id.hsv);
			holder.layout.setListener(this);
			holder.content = convertView.findViewById(R.id.ll_content);
			ViewGroup.LayoutParams lp = holder.content.getLayoutParams();
			// Makes the content as wide as the width given to the constructor.
			lp.width = mScreenWidth;
			holder.content.setOnClickListener(this);
			holder.layout.setMenuId(R.id.ll_action);
			holder.edit = (Button)convertView.findViewById(R.id.modify);
			holder.edit.setOnClickListener(editListener);
			holder.delete = (Button) convertView.findViewById(R.id.del_btn);
			holder.delete.setOnClickListener(deleteListener);
		
			convertView.setTag(holder);
		}
		
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// Positions are stored as tags on every bind, because a recycled view may now stand for a
		// different index.
		holder.content.setTag(position);
		holder.edit.setTag(position);
		holder.delete.setTag(position);
		
		String icon = item.getIcon();
		int iconId = SystemUtil.getDrawableId(icon);
		// getDrawableId returning 0 means no drawable matched the icon name, so a default icon is
		// used.
		if(iconId == 0){
			iconId = R.drawable.zq_scene_icon1;
		}
		holder.icon.setImageResource(iconId);
		holder.name.setText(replaceName(item.getName()));
		// Resets the horizontal scroll so a recycled row does not show the menu state of its
		// previous scene.
		holder.layout.scrollTo(0, 0);
		return convertView;
	}
	
	private String replaceName(String name){
		// Names with this prefix are treated as the name of a string resource and looked up; other
		// names are shown as stored.
		if(name.startsWith("ixdelor_")){
			return SystemUtil.getStringByName(mContext, name);
		}else{
			return name;
		}
	}

	private class ViewHolder {
		CustomeImageView icon;
		TextView name;
		View content;
		MenuHorizontalScrollView layout;
		Button delete;
		Button edit;
	}

	/**
	 * 显示删除按钮
	 */
	@Override
	public void onShowMenu(MenuHorizontalScrollView view) {
		// Opening the same row again does not hide it.
		if (preScrollView != null && preScrollView != view) {
			preScrollView.hideMenu();
		}
		preScrollView = view;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The tag holds the position set in getView; parsing fails with an exception if a view
		// without a numeric tag reaches here.
		int idx = Integer.parseInt(v.getTag().toString());
		if( id == R.id.ll_content){
			Intent intent = new Intent();
			intent.putExtra("scene", mItems.get(idx));
			ActivityManager.gotoActivity(mContext, "ACTIVITY_SCENE_DETAIL", intent);
		}else if(id == R.id.del_btn){
			String shotTest = mContext.getString(R.string.are_you_sure_delete_no_effect);
			shotTest = String.format(shotTest, 1);
			final CustomerDialog dialog = new CustomerDialog(mContext, new CustomerDialog.onDialog() {
				@Override
				public void onDialogEnsure() {
					// Removes by the index captured when the row was clicked, then deletes locally
					// with no remote call.
					Scene s = mItems.remove(idx);
					SceneManager.getInstance(mContext).deleteScene(s, null);
					notifyDataSetChanged();
				}
				@Override
				public void onDialogDismiss() {
				}
			}, mContext.getString(R.string.zq_nitoce_title), shotTest, mContext.getString(R.string.ok),
					mContext.getString(R.string.cancle));
			dialog.show();
		}
	}

	@Override
	public void drop(int from, int to) {
		if( from == to ){
			return;
		}
		// Removing before inserting shifts indices: with [A, B, C], moving 0 to 2 gives [B, C, A].
		Scene f = mItems.remove(from);
		mItems.add(to, f);
		// All scenes are renumbered 0..n-1 and each one is saved, not just the moved one, so
		// stored orders match list positions.
		for( int i=0;i<mItems.size();i++){
			Scene s = mItems.get(i);
			s.setOrders(i);
			s.update(mContext, null);
		}
		
		notifyDataSetChanged();
	}
	
	private View.OnClickListener editListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int position = Integer.valueOf(v.getTag().toString());
			Scene s = mItems.get(position);
			Intent intent = new Intent(mContext,ModifySceneNameActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("sceneData", s);
			intent.putExtras(bundle);
			mContext.startActivity(intent);
		}
	};
	
	private View.OnClickListener deleteListener = new View.OnClickListener() {
		
		@Override
		public void onClick(final View v) {
			String shotTest = mContext.getString(R.string.are_you_sure_delete_no_effect);
			shotTest = String.format(shotTest, 1);
			ConfirmWaitDialog cwd = new ConfirmWaitDialog(mContext, shotTest, mContext.getString(R.string.deleting), new ConfirmWaitDialog.OnConfirmWaitDialogListener() {
				
				@Override
				public void confirm(final ConfirmWaitDialog dialog) {
					// The index is read when the user confirms, so it matches the row's current
					// tag.
					final int idx = Integer.parseInt(v.getTag().toString());
					
					final Scene s = mItems.get(idx);
					
					// The remote call gets the scene id; the scene is deleted locally only after
					// it succeeds.
					RemoteDeviceControlService.getinstance().deleteSceneTimeBySceneId(s.getId(), new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, String content) {
							SceneManager.getInstance(mContext).deleteScene(s, null);
							try {
								// The pause runs on the callback thread, before the UI-thread
								// update is posted.
								Thread.sleep(300);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							mContext.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Removes by object rather than index, so a list that changed
									// meanwhile still loses the right scene.
									mItems.remove(s);
									dialog.dismiss();
									notifyDataSetChanged();
								}
								
							});
						}
	
						@Override
						public void onFailure(Throwable error, String content) {
							try {
								Thread.sleep(300);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// On failure the scene stays in the list and in local storage; only a
							// message is shown and the dialog closed.
							SystemUtil.toast(mContext, R.string.save_to_server_failed, Toast.LENGTH_SHORT);
							mContext.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									dialog.dismiss();
								}
								
							});
						}
					});
				}
				
				@Override
				public void cancel(ConfirmWaitDialog dialog) {
				}
			}, R.style.dialog, mScreenWidth);
			cwd.show();
		}
	};
	
}
