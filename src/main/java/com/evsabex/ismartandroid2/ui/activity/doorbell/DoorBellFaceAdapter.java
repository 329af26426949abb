/*
 * List adapter for the faces stored on one doorbell, identified by mMac, where each row shows a
 * picture and a name and has a swipe-out menu with delete and rename buttons. Each button carries
 * its row position as a tag, and the click listeners parse it to find the FaceModel in list.
 * Delete asks for confirmation, calls deleteUser and removes the entry on success. Rename opens a
 * dialog, calls updateUser and changes the stored name on success. preScrollView tracks the open
 * menu, so only one row's menu stays open and the handlers can close it afterwards.
 */
package com.evsabex.ismartandroid2.ui.activity.doorbell;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteDeviceControlService;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.ImageLoaderUtil;
import com.ixdelor.ismartandroid2.utils.NumberUtil;
import com.ixdelor.ismartandroid2.utils.PublishHelper;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.model.FaceModel;
import com.evsabex.ismartandroid2.ui.widge.ConfirmWaitDialog;
import com.evsabex.ismartandroid2.ui.widge.DragSortListView;
import com.evsabex.ismartandroid2.ui.widge.MenuHorizontalScrollView;
import com.evsabex.ismartandroid2.ui.widge.ModifyFaceNameDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DoorBellFaceAdapter extends ArrayAdapter<FaceModel> implements DragSortListView.DropListener, MenuHorizontalScrollView.MenuHorizontalScrollViewListener{

    private static final String TAG = "DoorBellFaceAdapter";
    private Activity mContext;
    /**
     * Rows are read from this list by getCount and getView, and it is changed by setData, remove
     * and the delete callback.
     */
    private List<FaceModel> list;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;
    /**
     * Given to each row's content area as its width in getView, and passed to ConfirmWaitDialog.
     */
    private int mScreenWidth;
    /**
     * Row whose menu was opened most recently; set in onShowMenu and closed by the delete and
     * rename handlers when they finish.
     */
    private MenuHorizontalScrollView preScrollView;
    private RefreshListener refreshListener;
    /**
     * Device address sent with every deleteUser and updateUser request.
     */
    private String mMac;

    public DoorBellFaceAdapter(@NonNull Activity context, @NonNull List<FaceModel> people,int mScreenWidth, String mac) {
        super(context, R.layout.adapter_face_item,people);
        this.mContext = context;
        this.list = people;
        this.mImageLoader = ImageLoader.getInstance();
        this.mOptions = ImageLoaderUtil.getImageOption(R.drawable.doorbell_deault);
        this.mScreenWidth = mScreenWidth;
        this.mMac = mac;
    }

    /**
     * Stores the given list reference, so later changes to it show up on the next redraw.
     */
    public void setData(List<FaceModel> list){
        this.list = list;
        notifyDataSetChanged();
    }
    @Override
    public void drop(int from, int to) {

    }

    @Override
    public void onShowMenu(MenuHorizontalScrollView scrollView) {
        // Compared by reference: opening row B while row A is open hides A, while reopening A
        // itself leaves it open.
        if(preScrollView!=null&&preScrollView!=scrollView){
            preScrollView.hideMenu();
        }
        preScrollView = scrollView;
    }

    @Override
    public int getCount() {
        // Counted from list instead of the superclass's storage, so a list passed to setData sets
        // the row count.
        return list.size();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (null == convertView) {
            convertView = LayoutInflater.from(this.mContext).inflate(R.layout.adapter_face_item, null);
            viewHolder = new ViewHolder();
            viewHolder.mDeleteButton = (Button) convertView.findViewById(R.id.del_btn);
            viewHolder.btEditor = (Button) convertView.findViewById(R.id.modify);
            viewHolder.mImagVisitor = (ImageView) convertView.findViewById(R.id.doorlbell_people_img);
            viewHolder.mTvVisitorName = (TextView) convertView.findViewById(R.id.doorbell_msg);
            viewHolder.mLinearLayout = (LinearLayout) convertView.findViewById(R.id.ll_content);
            viewHolder.layout = (MenuHorizontalScrollView)convertView.findViewById(R.id.hsv);
            // Listener and menu id are set once per inflated view; recycled views keep them.
            viewHolder.layout.setListener(this);
            viewHolder.layout.setMenuId(R.id.ll_action);

            viewHolder.mDeleteButton.setOnClickListener(onDeleteClickListener);
            viewHolder.btEditor.setOnClickListener(onEditorClickListener);

            ViewGroup.LayoutParams params = viewHolder.mLinearLayout.getLayoutParams();
            // Writes the width into the existing params object before the new row is first laid
            // out.
            params.width = mScreenWidth;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Tags are rewritten on every bind because a recycled view still holds its old position,
        // e.g. a view reused from row 7 for row 2 must now report 2.
        viewHolder.mLinearLayout.setTag(position);
        viewHolder.mDeleteButton.setTag(position);
        viewHolder.btEditor.setTag(position);
        FaceModel visitor = this.list.get(position);
        String str = "http://"+PublishHelper.getControlServerIP()+visitor.getImagePath();
        mImageLoader.displayImage(str, viewHolder.mImagVisitor, mOptions);
        viewHolder.mTvVisitorName.setText(visitor.getUserInfo());
        // Scrolls the row back to its start so a recycled view does not show the previous row's
        // open menu.
        viewHolder.layout.scrollTo(0, 0);
        return convertView;
    }



    private View.OnClickListener onDeleteClickListener = new View.OnClickListener(){

        @Override
        public void onClick(final View v) {
            String file = mContext.getString(R.string.are_you_sure_delete_face);
            final ConfirmWaitDialog cwd = new ConfirmWaitDialog(mContext, file, mContext.getString(R.string.deleting), new ConfirmWaitDialog.OnConfirmWaitDialogListener() {
                  @Override
                  public void confirm(final ConfirmWaitDialog dialog) {
                      // Position is read when the user confirms, from the tag of the delete button
                      // that was pressed.
                      final int idx = Integer.parseInt(v.getTag().toString());

                      String uid = list.get(idx).getUid();
                      String mac = mMac;
                      RemoteDeviceControlService.getinstance().deleteUser(mac, uid, new AsyncHttpResponseHandler(){
                          @Override
                          public void onSuccess(int statusCode, String content) {
                              // Changes to the list and notifyDataSetChanged are posted to the UI
                              // thread, where Android requires adapter updates to run.
                              mContext.runOnUiThread(new Runnable(){
                                  @Override
                                  public void run() {
                                      // Removing by index shifts later entries down one place, and
                                      // the redraw then gives them new tags.
                                      list.remove(idx);
                                      dialog.dismiss();
                                      notifyDataSetChanged();
                                      preScrollView.hideMenu();
                                  }
                              });
                          }
                          @Override
                          public void onFailure(Throwable error, String content) {
                              mContext.runOnUiThread(new Runnable(){
                                  @Override
                                  public void run() {
                                      dialog.dismiss();
                                      preScrollView.hideMenu();
                                  }
                              });
                          }
                      });
                  }
                @Override
                public void cancel(ConfirmWaitDialog dialog) {
                    preScrollView.hideMenu();
                }
              }, R.style.dialog, mScreenWidth);
            cwd.show();
        }
        
    };

    private View.OnClickListener onEditorClickListener = new View.OnClickListener(){

        @Override
        public void onClick(final View v) {
            // Position of the tapped row, taken from the rename button's tag.
            final int idx = Integer.parseInt(v.getTag().toString());
            FaceModel faceModel = list.get(idx);
            final String path = faceModel.getImagePath();
            final String uid = faceModel.getUid();

            final ModifyFaceNameDialog modifyNameDialog = new ModifyFaceNameDialog(mContext);
            String nameStr = mContext.getString(R.string.modify_name);
            modifyNameDialog.setName(nameStr);
            modifyNameDialog.setName(faceModel.getUserInfo());
            modifyNameDialog.show();
            // The dialog reports through isModify whether a new name was confirmed; only then is a
            // request sent.
            modifyNameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                  @Override
                  public void onDismiss(DialogInterface arg0) {
                      if(modifyNameDialog.isModify()){
                            // loading() is shown before the request, and refresh() ends it after
                            // any reply or a request failure.
                            refreshListener.loading();
                          preScrollView.hideMenu();
                            String name = modifyNameDialog.getName();
                          NumberUtil.removeIpAdd(path);
                          String mac = mMac;
                          // idx is passed on so that a successful reply updates the same entry
                          // that was edited.
                          updateUser(mac, uid, name,idx);
                      } else {
                          preScrollView.hideMenu();
                      }
                  }
              });

        }
        
    };

    /**
     * Removes by position from the adapter's own list and redraws.
     */
    public void remove(int arg0){
        list.remove(arg0);
        notifyDataSetChanged();
    }

    /**
     * 修改人脸名称
     * @param MAC
     * @param uid
     * @param m_userInfo
     */
    private void updateUser(String MAC,final  String uid,final String m_userInfo,final int idx) {
        GLog.i(TAG, "updateUser");
        // Every outcome (failure, success, or face not found) ends with refreshListener.refresh on
        // the UI thread, which balances the earlier loading call.
        RemoteDeviceControlService.getinstance().updateUser(MAC, uid, m_userInfo, new AsyncHttpResponseHandler(){
            @Override
            public void onFailure(Throwable error, String content) {
                GLog.v(TAG, "onFailure:" + content);
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext,mContext.getString(R.string.save_failed),Toast.LENGTH_SHORT).show();
                        refreshListener.refresh();
                    }
                });
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                // Parses the reply with fastjson and reads "result" as a string; Boolean.valueOf
                // gives true only for "true" in any letter case, so {"result":false} or a missing
                // field shows the not-found message.
                String result = JSON.parseObject(content).getString("result");
                GLog.v(TAG, "onSuccess:" + content+ "result:"+result);
                if (Boolean.valueOf(result)) {
                    GLog.v(TAG, "" + result);
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, mContext.getString(R.string.save_successful), Toast.LENGTH_SHORT).show();
                            // The local name is changed only after the server confirms, so the
                            // list matches the device.
                            list.get(idx).setUserInfo(m_userInfo);
                            notifyDataSetChanged();
                            refreshListener.refresh();
                        }
                    });

                } else {
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, mContext.getString(R.string.Door_Bell_Face_no_found), Toast.LENGTH_SHORT).show();
                            refreshListener.refresh();
                        }
                    });

                }
            }
        });
    }

    /**
     * Needs to be called before any rename, because the rename flow calls loading and refresh
     * without a null check.
     */
    public void setRefreshListener(RefreshListener refreshListener){
        this.refreshListener = refreshListener;
    }
    /**
     * Host screen's hooks for the busy state during a rename; nothing else in the adapter calls
     * them.
     */
    public interface RefreshListener{
        void refresh();
        void loading();
    }
    /**
     * Holds each row's views, looked up once when the row is inflated and kept as the view's tag.
     */
    static class ViewHolder {
        Button mDeleteButton;
        Button btEditor;
        MenuHorizontalScrollView layout;
        ImageView mImagVisitor;
        TextView mTvVisitorName;
        LinearLayout mLinearLayout;
    }
}
