/*
 * RecyclerView adapter for a list of DoorBell events. Each row sits in a MenuHorizontalScrollView
 * that reveals a delete button. Binding picks an icon and texts from the event's fun value,
 * formats its time with DATE_FORMAT, and shows a reminder badge when the event's server id appears
 * in pushId. Tapping a row's content opens DoorBellMiniDetailInfoActivity and removes that id from
 * pushId; tapping delete passes the row position to the OnDeleteListener. onShowMenu keeps only
 * the most recently opened row menu visible.
 */
package com.evsabex.ismartandroid2.ui.activity.doorbell;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.utils.ImageLoaderUtil;
import com.ixdelor.ismartandroid2.utils.TimeUtils;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.model.DoorBell;
import com.evsabex.ismartandroid2.ui.widge.CustomeImageView;
import com.evsabex.ismartandroid2.ui.widge.MenuHorizontalScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class DoorbellRecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements MenuHorizontalScrollView.MenuHorizontalScrollViewListener, View.OnClickListener {
  /**
   * Pattern of hour:minute:second followed by year/month/day, used when each row's time is
   * formatted.
   */
  public static final String DATE_FORMAT = "HH:mm:ss yyyy/MM/dd";
  private static final int TYPE_FOOTER = 0;
  private static final int TYPE_ITEM = 1;
  private List<DoorBell> doorBellList;
  private Context context;
  private int totalCount = 1;//总共数量
  private DisplayImageOptions options;
  private ImageLoader mImageLoader;
  private MenuHorizontalScrollView mScrollView;
  private int mScreenWidth;
  /**
   * Server ids whose rows get the reminder badge. The caller's list object is kept, not copied, so
   * the removals made on row click also change the caller's list.
   */
  private ArrayList<String> pushId;

  /**
   * With this constructor pushId stays null, so no row shows a badge and row clicks never set
   * updateMsg.
   */
  public DoorbellRecycleViewAdapter(Context context) {
    this.context = context;
    mImageLoader = ImageLoader.getInstance();
    options = ImageLoaderUtil.getImageOption(R.drawable.doorbell_deault);
    DisplayMetrics dm = context.getResources().getDisplayMetrics();
    mScreenWidth = dm.widthPixels;
  }

  public DoorbellRecycleViewAdapter(Context context, ArrayList<String> pushId) {
    this.context = context;
    this.pushId = pushId;
    mImageLoader = ImageLoader.getInstance();
    options = ImageLoaderUtil.getImageOption(R.drawable.doorbell_deault);
    DisplayMetrics dm = context.getResources().getDisplayMetrics();
    mScreenWidth = dm.widthPixels;
  }

  /**
   * Stores the caller's list reference and redraws every row. It must be called before the
   * RecyclerView asks for the item count, which reads this list.
   */
  public void setData(List<DoorBell> doorBellList) {
    this.doorBellList = doorBellList;
    notifyDataSetChanged();
  }

  public void remove(int position) {
    doorBellList.remove(position);
    notifyItemRemoved(position);
    // Rows after the removed one must be rebound, because their tags hold positions set at bind
    // time. For example, removing index 1 of 5 leaves 4 items, and the range (1, 3) rebinds
    // positions 1 to 3 with their new indices.
    notifyItemRangeChanged(position, doorBellList.size() - position);
  }

  public void clearAll() {
    doorBellList.clear();
    notifyDataSetChanged();
  }

  public String getItemDateID(int positon) {
    return doorBellList.get(positon).getServerId();
  }

  @Override
  public int getItemCount() {
    return doorBellList.size();
  }

  @Override
  public long getItemId(int position) {
    return super.getItemId(position);
  }

  @Override
  public int getItemViewType(int position) {
    return super.getItemViewType(position);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    if (viewHolder instanceof ItemHolder) {
      // With an empty list nothing is bound.
      if (doorBellList.size() == 0)
        return;

      ViewGroup.LayoutParams lp = ((ItemHolder) viewHolder).linearLayout.getLayoutParams();
      // Sets the row content to the full screen width inside the horizontal scroll view.
      lp.width = mScreenWidth;
      ((ItemHolder) viewHolder).mScrollView.setMenuId(R.id.ll_action);
      ((ItemHolder) viewHolder).mScrollView.setListener(this);
      ((ItemHolder) viewHolder).deleteBt.setOnClickListener(this);
      ((ItemHolder) viewHolder).deleteBt.setTag(position);
      ((ItemHolder) viewHolder).linearLayout.setTag(position);
      DoorBell doorBell = doorBellList.get(position);
      mImageLoader.displayImage(doorBell.getPath(), ((ItemHolder) viewHolder).doorbellSrcIv, options);
      // A fun value of 2 selects the warning icon and texts; any other value selects the arrival
      // icon and texts.
      if (doorBell.getFun() == 2) {
        ((ItemHolder) viewHolder).doorbellMsgIv.setImageResource(R.drawable.ic_doorbell_warning);
        ((ItemHolder) viewHolder).doorbellMsgTv.setText(context.getString(R.string.doorbell_tip_2));
        ((ItemHolder) viewHolder).doorbellMsgDesTv.setText(context.getString(R.string.doorbell_time_tip_3));
      } else {
        ((ItemHolder) viewHolder).doorbellMsgIv.setImageResource(R.drawable.ic_doorbell_come);
        ((ItemHolder) viewHolder).doorbellMsgTv.setText(context.getString(R.string.doorbell_time_tip_1));
        ((ItemHolder) viewHolder).doorbellMsgDesTv.setText(context.getString(R.string.doorbell_time_tip_2));
      }

      // The badge is toggled explicitly in both directions, because recycled holders keep the
      // visibility set by their previous binding.
      if (searchPushId(pushId, doorBell.getServerId())) {
        ((ItemHolder) viewHolder).doobellMsgReminderIv.setVisibility(View.VISIBLE);
      } else {
        ((ItemHolder) viewHolder).doobellMsgReminderIv.setVisibility(View.GONE);
      }

      ((ItemHolder) viewHolder).doorbellMsgTimeTv.setText(TimeUtils.getTime(new Date(doorBell.getTime()), DATE_FORMAT));
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    // The view is inflated without a parent, so explicit layout params are set: match the parent's
    // width, wrap the content's height.
    View view = LayoutInflater.from(context).inflate(R.layout.adapter_doorbell_item_layout, null);
    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    return new ItemHolder(view);
  }

  @Override
  public void onShowMenu(MenuHorizontalScrollView view) {
    // Hides a previously opened menu only when it belongs to a different row, then remembers the
    // new one.
    if (mScrollView != null && mScrollView != view)
      mScrollView.hideMenu();
    this.mScrollView = view;
  }

  /**
   * Content-row click: it reads the position from the tag and passes the DoorBell as a
   * Serializable extra under "doorbell". It then removes every matching id from pushId through the
   * iterator, which avoids a ConcurrentModificationException. updateMsg is set to true only when
   * at least one id was removed.
   */
  private View.OnClickListener onClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      int position = (Integer) view.getTag();
      Intent intent = new Intent(context, DoorBellMiniDetailInfoActivity.class);
      Bundle bundle = new Bundle();
      bundle.putSerializable("doorbell", (Serializable) doorBellList.get(position));
      if (pushId != null) {
        Iterator<String> iter = pushId.iterator();
        while (iter.hasNext()) {
          if (iter.next().equals(doorBellList.get(position).getServerId())) {
            iter.remove();
            bundle.putBoolean("updateMsg", true);
          }
        }
      }

      intent.putExtras(bundle);
      context.startActivity(intent);
    }
  };

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.del_btn:
        // The tag is the Integer set at bind time; it is read back through its string form.
        int position = Integer.parseInt(v.getTag().toString());
        onDeleteListener.onDelete(v, position);
        break;
    }
  }

  public void hideMenu() {
    // Acts on the last row menu reported through onShowMenu.
    mScrollView.hideMenu();
  }

  public interface OnDeleteListener {
     void onDelete(View v, int position);
  }

  private OnDeleteListener onDeleteListener;

  public void setOnDeleteListener(OnDeleteListener listener) {
    onDeleteListener = listener;
  }

  /**
   * Linear search that returns false for a null list. It compares with the list entry's equals, so
   * a null target is simply never matched.
   */
  private boolean searchPushId(ArrayList<String> ids, String targetValue) {
    boolean result = false;

    if (ids != null) {
      for (String str : ids) {
        if (str.equals(targetValue)) {
          result = true;
          break;
        }
      }

    }
    return result;
  }

  /**
   * Caches one row's views. The content click listener is attached once, when the holder is
   * created, while the delete listener and the position tags are refreshed on every bind.
   */
  private class ItemHolder extends RecyclerView.ViewHolder {
    private View view;
    private ImageView doorbellSrcIv;
    private ImageView doorbellMsgIv;
    private TextView doorbellMsgTv;
    private TextView doorbellMsgDesTv;
    private TextView doorbellMsgTimeTv;
    private CustomeImageView doobellMsgReminderIv;
    private LinearLayout linearLayout;
    private MenuHorizontalScrollView mScrollView;
    private Button deleteBt;

    public ItemHolder(View view) {
      super(view);
      this.view = view;
      doorbellSrcIv = (ImageView) view.findViewById(R.id.doorlbell_people_img);
      doorbellMsgIv = (ImageView) view.findViewById(R.id.doorlbell_img);
      doorbellMsgTv = (TextView) view.findViewById(R.id.doorbell_msg);
      doorbellMsgDesTv = (TextView) view.findViewById(R.id.doorbell_msg_time_des);
      doorbellMsgTimeTv = (TextView) view.findViewById(R.id.doorbell_msg_time);
      doobellMsgReminderIv = (CustomeImageView) view.findViewById(R.id.versionHint);
      linearLayout = (LinearLayout) view.findViewById(R.id.linear_content);
      mScrollView = (MenuHorizontalScrollView) view.findViewById(R.id.menu_scroll_view);
      deleteBt = (Button) view.findViewById(R.id.del_btn);
      linearLayout.setOnClickListener(onClickListener);
    }
  }

}
