/*
 * Shows the rooms from RoomManager in a draggable three-column grid that ends with an extra "add"
 * tile, and lets the user reorder, edit, add and delete rooms. Dragging a tile moves it in
 * roomList, and a background thread writes the new order to each Room. The delete button toggles
 * an edit mode where tapping tiles checks them, and a bottom popup offers a delete button that is
 * enabled once a tile is checked. Deleting removes only rooms without devices, along with their
 * image file and background preference. Tapping a tile outside edit mode, or the add tile, opens
 * AddHouseActivity, and a RESULT_OK return rebuilds the list.
 */
package com.evsabex.ismartandroid2.ui.activity.room;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.RoomSettingAdapter;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.widge.DraggableGridView;
import com.evsabex.ismartandroid2.ui.widge.OnRearrangeListener;
import com.tutk.Logger.Glog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RoomSettingActivity extends Activity implements AdapterView.OnItemClickListener {
	private static final String TAG = "RoomSettingActivity";
	private DraggableGridView dgv;
	private RoomSettingAdapter adapter;
	private Button editBtn;
	/**
	 * True while tiles can be checked for deletion; it is flipped by the edit button and again
	 * after a successful delete.
	 */
	private boolean editState = false;
	boolean isMove = false;
	private LinearLayout includeLin;
	/**
	 * Holds one item per room plus the "add" item, which is always last, so its last index is
	 * never treated as a real room.
	 */
	private List<RoomItem> roomList = new ArrayList<RoomItem>();
	// Copy of roomList taken on the UI thread for updateOrder to persist.
	private volatile List<RoomItem> orderItems = new ArrayList<RoomItem>();
	// 要删除的房间个数
	private int deleteRoomSize = 0;

	private SharedPreferences spf;
	private Button delBtn;
	private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_setting);
        // Room images are looked up here as the room name plus ".jpg" when a room is deleted.
        path = Environment.getExternalStorageDirectory().getPath() + "/iSmartAndroid/image/";
        spf = this.getSharedPreferences("CONFIG", MODE_PRIVATE);
        initView();
    }

    private void initView() {
        TextView titleTxt= (TextView)findViewById(R.id.title);
        titleTxt.setText(R.string.houseSetting);
        ImageButton backBtn= (ImageButton)findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
        includeLin = (LinearLayout) findViewById(R.id.includeLin);

        dgv = (DraggableGridView) findViewById(R.id.views);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Each cell is a third of the screen width, so a 1080 px wide screen gives 360 px cells
        // that are 450 px tall.
        dgv.setCellWidth(dm.widthPixels / 3);
        dgv.setCellHeight(dm.widthPixels / 3 + 90);
        dgv.setOnItemClickListener(this);
        dgv.setOnRearrangeListener(new OnRearrangeListener() {
            public void onRearrange(int oldIndex, int newIndex) {
                rearrangeData(oldIndex, newIndex);
            }
        });
        // loadData must fill roomList before the adapter is given that same list.
        loadData();
        adapter = new RoomSettingAdapter(this);
        adapter.setItemData(roomList);
        dgv.setAdapter(adapter);

        editBtn = (Button) findViewById(R.id.editBtn);
        editBtn.setText(R.string.del);
        spf = this.getSharedPreferences("CONFIG", MODE_PRIVATE);
        editBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Entering edit mode shows the popup with delete disabled, because nothing is
                // checked yet.
                editState = !editState;
                editBtn.setText(editState ? getResources().getString(R.string.cancle) : getResources().getString(
                        R.string.del));
                if (editState) {
                    showOutMenu(false);
                }
                changeMode(editState);
            }
        });
    }
    /**
     * Saves the order of the snapshot in orderItems, skipping the last element, which is taken to
     * be the "add" item. It locks on this Runnable, so threads started by quick drags write one at
     * a time.
     */
    Runnable updateOrder = new Runnable() {

        @Override
        public void run() {
            synchronized (this) {
                List<RoomItem> items = orderItems;
                // The loop stops at size - 1. With 4 rooms plus "add", it writes orders 0 to 3.
                for (int i = 0; i < items.size() - 1; i++) {
                    Room room = items.get(i).getRoomModel();
                    room.setOrders(i);
                    room.update(RoomSettingActivity.this, null);
                }
                // Marks the rooms as changed so other screens can rebuild from the new order.
                iSmartApplication.getApp().setRoomFragmentsModify(true);
            }
        }
    };

    /**
     * Wraps a Room for the grid adapter, adding the icon resource, the background path and the
     * edit, check and click flags that drive how the tile is drawn.
     */
    public class RoomItem {
        private Room roomModel;
        private int gridItemIcon;
        private String path;
        private boolean isEditMode;
        private boolean isCheck;
        private boolean isClick;

        public void setRoomModel(Room room) {
            roomModel = room;
        }

        public Room getRoomModel() {
            return roomModel;
        }

        public void setPath(String p) {
            path = p;
        }

        public String getPath() {
            return path;
        }

        public int getBoxId() {
            return roomModel.getBoxId();
        }

        public String getImg() {
            return roomModel.getImg();
        }

        public String getGridViewItemTitle() {
            return roomModel.getName();
        }

        public void setGridViewItemIcon(int imgId) {
            gridItemIcon = imgId;
        }

        public int getGridViewItemIcon() {
            return gridItemIcon;
        }

        public void setEditMode(boolean isEdit) {
            isEditMode = isEdit;
        }

        public boolean getEditMode() {
            return isEditMode;
        }

        public void setCheckMode(boolean ischeck) {
            isCheck = ischeck;
        }

        public boolean getCheckMode() {
            return isCheck;
        }

        public void setClickMode(boolean isclick) {
            isClick = isclick;
        }

        public boolean getClickMode() {
            return isClick;
        }

        public int getRoomId() {
            return roomModel.getId();
        }

        public int getOrder() {
            return roomModel.getOrders();
        }
    }

    /**
     * Keeps roomList in step with the grid's drag. For example, moving index 0 to 2 in [A,B,C,add]
     * gives [B,C,A,add].
     */
    private void rearrangeData(int oldIndex, int newIndex) {
        GLog.v("LZP", "oldIndex:" + oldIndex + " newIndex:" + newIndex);
        RoomItem item = roomList.remove(oldIndex);
        roomList.add(newIndex, item);
        // A fresh copy is published, so the worker thread never iterates the list the UI thread
        // keeps changing.
        orderItems = new ArrayList<RoomItem>(roomList);
        new Thread(updateOrder).start();
    }

    /**
     * Applies the same flag to both edit and check mode on every tile. Leaving edit mode also
     * closes the delete popup if it was ever created.
     */
    private void changeMode(boolean isEdit) {
        adapter.setEditMode(isEdit);
        adapter.setCheckMode(isEdit);
        adapter.notifyDataSetChanged();
        if (!isEdit && window != null) {
            window.dismiss();
        }
    }

    // 底层弹出菜单
    private PopupWindow window = null;

    /**
     * Creates the popup once and reuses it. isSelected only decides whether its delete button can
     * be clicked and which background it shows.
     */
    private void showOutMenu(boolean isSelected) {
        if (window == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.popmenu, null);

            delBtn = (Button) view.findViewById(R.id.del_btn);
            delBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // temp collects every unchecked entry, including the trailing "add" item,
                    // which can never be checked; from a room refused for its devices on, the
                    // rest of the list is kept as is. It becomes the new list only when at least
                    // one room was deleted.
                    ArrayList<RoomItem> temp = new ArrayList<RoomItem>();
                    boolean isDelete = false;
                    for (int j = 0; j < roomList.size(); j++) {
                        if (!roomList.get(j).getCheckMode()) {
                            temp.add(roomList.get(j));
                        } else {
                            // roomList counts the "add" item, so size - 3 is the room count minus
                            // 2. With 4 rooms (size 5), 3 checked rooms exceed 2 and are refused,
                            // while 2 are allowed.
                            if (deleteRoomSize > roomList.size() - 3) {
                                Toast.makeText(RoomSettingActivity.this, "最少保留2个房间", Toast.LENGTH_LONG).show();
                                break;
                            }
                            // checkDevice also sets deleteRoomSize to 0 when it passes, so any
                            // later checked room in the same pass meets the count test with 0.
                            if (!checkDevice(roomList.get(j))) {
                                // A room that still has devices stops deletion, and it and every
                                // entry after it stay in the list unchanged.
                                temp.addAll(roomList.subList(j, roomList.size()));
                                break;
                            } else {
                                RoomManager.getInstance(RoomSettingActivity.this).deleteRoom(
                                        roomList.get(j).getRoomModel(), null);
                                // The image and the preference key are both named after the room
                                // name, so both are removed along with the room.
                                File fileImage = new File(path + roomList.get(j).getGridViewItemTitle() + ".jpg");
                                if (fileImage.exists()) {
                                    fileImage.delete();
                                }
                                SharedPreferences.Editor editor = spf.edit();
                                editor.remove(roomList.get(j).getGridViewItemTitle() + "_bg");
                                editor.commit();
                                isDelete = true;
                            }
                        }
                    }
                    // Nothing on screen changes unless a room was actually removed. Refused
                    // deletions leave the checks and edit mode as they were.
                    if (isDelete) {
                        roomList.clear();
                        // The adapter is pointed at the new list below. Later loadData calls fill
                        // this new list.
                        roomList = temp;
                        for (RoomItem roomItem : roomList) {
                            roomItem.setCheckMode(false);
                        }
                        deleteRoomSize = 0;
                        adapter.setItemData(roomList);
                        adapter.notifyDataSetChanged();
                        // Only the "add" item is left, so there is nothing to delete.
                        if (roomList.size() == 1) {
                            editBtn.setVisibility(View.INVISIBLE);
                        }
                        // editState is true here, so this toggle leaves edit mode and sets the
                        // button back to its delete label.
                        editState = !editState;
                        editBtn.setText(editState ? getResources().getString(R.string.cancle) : getResources()
                                .getString(R.string.del));
                        changeMode(editState);
                        window.dismiss();
                    }
                }
            });
            window = new PopupWindow(view, RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT, true);
            window.setAnimationStyle(R.style.popuStyle);
            window.setFocusable(false);
            window.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    // includeLin is hidden (INVISIBLE) while the popup shows and removed from the
                    // layout (GONE) once it closes.
                    includeLin.setVisibility(View.GONE);
                }
            });
        }
        // While clickable, the delete button has one background; while disabled, it shows another.
        if (isSelected) {
            delBtn.setClickable(true);
            delBtn.setBackgroundResource(R.drawable.zq_scene_del);

        } else {
            delBtn.setClickable(false);
            delBtn.setBackgroundResource(R.drawable.zq_public_red_btn_c);
        }
        includeLin.setVisibility(View.INVISIBLE);
        // 显示窗口
        window.showAtLocation((View) findViewById(R.id.main_layout), Gravity.BOTTOM, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return reloads. loadData rebuilds roomList in place, so the adapter
        // sees the change.
        if (resultCode == RESULT_OK) {
            GLog.d("", "onActivityResult");
            loadData();
            adapter.notifyDataSetChanged();
        }
    }

    // 删除前检查房间内有无设备。无，直接删除；有，返回false，并return。
    private boolean checkDevice(RoomItem roomItem) {
        // Returns true only for a room with no devices, and also resets the checked count.
        // Otherwise it shows a toast and returns false.
        boolean isDelete = false;
        List<Device> deviceModelList = roomItem.getRoomModel().getAllDevice(this);
        if (deviceModelList.size() > 0) {
            Toast.makeText(this, R.string.delete_room_has_device, Toast.LENGTH_SHORT).show();
        } else {
            deleteRoomSize = 0;
            isDelete = true;
        }
        return isDelete;
    }

    /**
     * Rebuilds roomList from RoomManager in place and resets the checked count, then adds an "add"
     * item backed by a new unsaved Room named with the add string.
     */
    private void loadData() {
        deleteRoomSize = 0;
        roomList.clear();
        List<Room> rooms = RoomManager.getInstance(this).getRooms();
        for (Room room : rooms) {
            RoomItem roomItem = new RoomItem();
            roomItem.setRoomModel(room);
            // The tile icon is a drawable resource id looked up from the room's image name.
            roomItem.setGridViewItemIcon(SystemUtil.getDrawableId(room.getImg()));
            String imgPathName = LivingRoomFragment.getRoomBgPath(room, spf);
            roomItem.setPath(imgPathName);
            Glog.I(TAG, "room name:" + room.getName() + " img:" + roomItem.getPath());
            roomList.add(roomItem);
        }
        RoomItem addItem = new RoomItem();
        addItem.setGridViewItemIcon(R.drawable.zq_house_setting_add);
        Room addRoom = new Room();
        addRoom.setName(getResources().getString(R.string.add));
        addItem.setRoomModel(addRoom);
        roomList.add(addItem);
    }

    /**
     * Returns imgstr only when a "<roomName>_bg" preference exists and a file exists at imgstr.
     * Otherwise it returns null.
     */
    private String decodeUriAsBitmap(String imgstr, String roomName) {
        String uri = "";
        String name = spf.getString(roomName + "_bg", null);
        if (name == null) {
            return null;
        } else {
            File file = new File(imgstr);
            if (!file.exists()) {
                return null;
            }
            uri = imgstr;
        }
        return uri;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RoomItem item = roomList.get(position);
        Bundle bundle = null;
        // The last position is the "add" tile, which starts AddHouseActivity with no extras.
        if (position != roomList.size() - 1) {
            final String img = item.getImg();
            String title = item.getGridViewItemTitle();
            int boxId = item.getBoxId();
            int id2 = item.getRoomId();
            if (editState) {
                // Checking is only allowed while RoomManager reports more than one room. Otherwise
                // the tap does nothing in edit mode.
                if (RoomManager.getInstance(this).getRooms().size() > 1) {
                    // The loop only acts at the tapped position and toggles its check while
                    // keeping deleteRoomSize in step.
                    for (int i = 0; i < roomList.size(); i++) {
                        if (i == position) {
                            if (roomList.get(i).getCheckMode()) {
                                roomList.get(i).setCheckMode(false);
                                deleteRoomSize--;
                                if (deleteRoomSize == 0) {
                                    // Dropping back to zero checked rooms disables the delete
                                    // button again. Checking any room enables it.
                                    RoomSettingActivity.this.showOutMenu(false);
                                }
                            } else {
                                roomList.get(i).setCheckMode(true);
                                deleteRoomSize++;
                                RoomSettingActivity.this.showOutMenu(true);
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            } else {
                // 启动编辑状态
                bundle = new Bundle();
                // The extras tell AddHouseActivity which room to edit. Request code 1 brings the
                // result back to onActivityResult.
                bundle.putString("img", img);
                bundle.putString("title", title);
                bundle.putInt("boxID", boxId);
                bundle.putBoolean("editMode", true);
                bundle.putInt("id", id2);
                bundle.putInt("position", position);
                Intent intent = new Intent(this,AddHouseActivity.class);
                intent.putExtras(bundle);
                RoomSettingActivity.this.startActivityForResult(intent, 1);
            }
        } else {
            // This also uses request code 1, so a newly added room shows up through the same
            // reload.
            Intent intentNew= new Intent(this,AddHouseActivity.class);
            RoomSettingActivity.this.startActivityForResult(intentNew, 1);
        }
    }
    
}
