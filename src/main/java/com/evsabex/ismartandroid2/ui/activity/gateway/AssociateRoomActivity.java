/*
 * Lets the user pick which rooms a newly added gateway will be bound to, then saves the gateway
 * off the main thread. initView turns every room into a grid item: rooms that already have a box
 * id are shown checked, unbound rooms start selected and are counted in ClickSize, and an "add"
 * tile always comes last. Tapping toggles unbound rooms, asks through DelDialog before freeing a
 * bound room, or opens AddHouseActivity to create a room, after which the list is rebuilt. The
 * enter button runs saveRun on a new thread. Its callback binds the selected rooms to the new
 * device id, registers a GatewayStatus with NetworkServiceConnector and posts SAVE_SUCCESS to
 * mHandler. On the main thread, mHandler then starts the location service and returns to
 * MainActivity.
 */
package com.evsabex.ismartandroid2.ui.activity.gateway;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.aidl.GatewayStatus;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.networkingProtocol.DeviceType;
import com.ixdelor.ismartandroid2.service.NetworkServiceConnector;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.MainActivity;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.GridItem;
import com.evsabex.ismartandroid2.adapter.HouseAdapter;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.service.SenceAutoExcuteByLocationService;
import com.evsabex.ismartandroid2.ui.activity.room.AddHouseActivity;
import com.evsabex.ismartandroid2.ui.activity.room.LivingRoomFragment;
import com.evsabex.ismartandroid2.ui.widge.DelDialog;
import com.evsabex.ismartandroid2.ui.widge.laGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AssociateRoomActivity extends Activity implements View.OnClickListener {
    private iSmartApplication isapp;
    private laGridView gridview;
    private Button enterBtn;
    private ImageButton backBtn;
    /**
     * The adapter is built over lstGridItems, so changes to that list show only after
     * notifyDataSetChanged.
     */
    private HouseAdapter dapter;

    // 网关ID和别名
    private String gateaddr;
    private String gateipaddr;
    private int gateport;
    private String boxNameStr;
    private String deviceType;
    private byte deviceVersion;
    // 确认成功
    private static final int SAVE_SUCCESS = 1;
    // 确认失败
    private static final int SAVE_FAILED = 2;

    // 房间集合
    private List<Room> rooms;

    // GridViewItem数据
    private ArrayList<GridItem> lstGridItems = new ArrayList<GridItem>();
    private SharedPreferences spf;
    // 选择房间数目
    private int ClickSize = 0;
    /**
     * Position of the bound room whose replace dialog was opened. The request-110 result reads it,
     * and it stays -1 until a bound room is tapped.
     */
    private int selectPosition = -1;
    /**
     * Directory prefix for room background images. It is built in initView and used when the list
     * is rebuilt after a room is added.
     */
    private String path;


    /**
     * The field is created while the activity is constructed on the main thread, so the handler
     * runs messages posted from the save thread there. Both cases re-enable the enter button that
     * onClick disabled.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SAVE_SUCCESS:
                    enterBtn.setClickable(true);
                    saveSuccess();
                    break;
                case SAVE_FAILED:
                    enterBtn.setClickable(true);
                    Toast.makeText(AssociateRoomActivity.this, R.string.zq_add_camera_failed, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    Runnable saveRun = new Runnable() {

        @Override
        public void run() {
            // The device takes the title typed on the previous screen and the uppercased gateway
            // id. Its type and version are both derived from the deviceType string.
            final Device gateway = new Device(boxNameStr, DeviceType.getDeviceType(deviceType),
                    DeviceType.getDeviceVersion(deviceType, 1), gateaddr);
            gateway.setRctype(deviceType);
            DataModifyHandler<Device> handler = new DataModifyHandler<Device>() {

                @Override
                public void onResult(Device obj, Exception e) {
                    if (e != null) {
                        // A failed add posts SAVE_FAILED so mHandler re-enables the enter button.
                        mHandler.sendEmptyMessage(SAVE_FAILED);
                        return;
                    }
                    BindGateToAllRooms(obj.getId());
                    int gateOnlineStatus = 1;
                    // The status defaults to 1 and becomes -1 only when the gateway's IP string
                    // equals the connector's broadcast IP.
                    if (NetworkServiceConnector.getBroadcastIp().equals(gateipaddr)) {
                        gateOnlineStatus = -1;
                    }
                    AddBoxToBoxesOnlineStatus(gateaddr, gateOnlineStatus,
                            gateipaddr, gateport);
                    // SAVE_SUCCESS is posted to mHandler because navigation and toasts must run on
                    // the main thread, not the save thread.
                    mHandler.sendEmptyMessage(SAVE_SUCCESS);
                }
            };
            // These three device types are added to the application's current room. All others go
            // through RoomManager.addGateway, and both paths report to the same callback.
            if ("GATEWAY_PLUG".equals(deviceType)
                    || "GATEWAY_LOCK".equals(deviceType)
                    || "OpenDoorMachine".equals(deviceType)) {
                isapp.getCurrentRoom().addDevice(isapp, gateway, handler);
            } else {
                RoomManager.getInstance(AssociateRoomActivity.this).addGateway(gateway, handler);
            }

        }
    };

    /**
     * 加网关成功把网关与房间对应起来
     *
     * @param bid
     * @return
     */
    private boolean BindGateToAllRooms(int bid) {
        //遍历所有房间gridview
        for (int i = 0; i < lstGridItems.size(); i++) {
            // Only items still in click mode are bound. Checked items (rooms bound elsewhere) keep
            // their box id, and the add tile is never put in click mode here. Each Room is looked
            // up by the item's stored id and saved with the new box id.
            if (lstGridItems.get(i).getClickMode()) {
                Room room = RoomManager.getInstance(this).getRoomById(lstGridItems.get(i).getDateId());
                room.setBoxId(bid);
                room.update(this, null);
            }
        }

        // Always returns true; the save callback ignores the value.
        return true;
    }

    /**
     * 添加网关到BoxesOnlineStatus
     */
    private void AddBoxToBoxesOnlineStatus(String boxID, int OnlineStatus,
                                           String LocalIP, int LocalPort) {
        GLog.d("TAG", "AddBoxToBoxesOnlineStatus enter.");
        // Carries the gateway id, the status chosen in saveRun, and the local IP and port that
        // came through the extras.
        GatewayStatus boxStatus = new GatewayStatus(boxID, OnlineStatus);
        boxStatus.setLocalIP(LocalIP);
        boxStatus.setLocalPort(LocalPort);
        GLog.d("AddBoxToBoxesOnlineStatus", "isapp.BoxesOnlineStatus.add(boxStatus);");
        NetworkServiceConnector.getInstance().addGateway(boxStatus);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.associate_room_layout);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.boxNameStr = bundle.getString("boxTitle");
            // 网关id
            this.gateaddr = bundle.getString("gateaddr").toUpperCase(Locale.CHINA);
            // 网关ip和端口
            this.gateipaddr = bundle.getString("gateipaddr");
            this.gateport = bundle.getInt("gateport");
            deviceType = bundle.getString("deviceType");
            deviceVersion = (byte) bundle.getInt("deviceVersion");
        }
        initView();
    }

    /**
     * 初始化view
     */
    private void initView() {
        TextView titleTxt = (TextView) findViewById(R.id.mainTitle);

        path = Environment.getExternalStorageDirectory()
                .getPath() + "/iSmartAndroid/image/";
        spf = getSharedPreferences("CONFIG", MODE_PRIVATE);
        isapp = (iSmartApplication) getApplication();
        //获取所有房间
        rooms = RoomManager.getInstance(this).getRooms();
        gridview = (laGridView) findViewById(R.id.gridview);
        enterBtn = (Button) findViewById(R.id.enter_btn);
        backBtn = (ImageButton) findViewById(R.id.backBtn);

        backBtn.setOnClickListener(this);
        enterBtn.setOnClickListener(this);

        titleTxt.setText(boxNameStr);
        // For three rooms where one already has a box id, this gives two selected items and
        // ClickSize 2. The add tile then makes the list four long.
        for (int i = 0; i < rooms.size(); i++) {
            GridItem gridItem = new GridItem();
            gridItem.setGridViewItemIcon(SystemUtil.getDrawableId(rooms.get(i).getImg()));
            gridItem.setGridViewItemTitle(rooms.get(i).getName());
            gridItem.setDateID(rooms.get(i).getId());
            gridItem.setBoxId(rooms.get(i).getBoxId());
            gridItem.setPath(LivingRoomFragment.getRoomBgPath(rooms.get(i), spf));
            if (rooms.get(i).getBoxId() != 0) {
                gridItem.setCheckMode(true);
                lstGridItems.add(gridItem);
            } else {
                gridItem.setClickMode(true);
                lstGridItems.add(gridItem);
                ClickSize++;
            }
        }
        GridItem addItem = new GridItem();
        addItem.setGridViewItemIcon(R.drawable.zq_house_setting_add);
        addItem.setGridViewItemTitle(getResources().getString(R.string.add));
        lstGridItems.add(addItem);
        GLog.d("sky", "clickSize : " + ClickSize);
        // 房间适配器
        dapter = new HouseAdapter(this, lstGridItems);
        gridview.setAdapter(dapter);
        gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // 点击事件监听
        gridview.setOnItemClickListener(new ItemClickListener());
        final ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);
        // The scroll is posted so it runs after layout, leaving the view at the top once the grid
        // has been filled.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });

    }

    /**
     * 设置背景
     *
     * @param pathString
     * @param time
     * @return
     */
    private String decodeUriAsBitmap(String pathString, String time) {
        // Returns the image path only if a "<name>_bg" preference exists and the file is present,
        // otherwise null. For a room named Kitchen the key is "Kitchen_bg" and the file is
        // ".../iSmartAndroid/image/Kitchen.jpg".
        String strtime = spf.getString(time + "_bg", null);

        if (strtime == null) {
            pathString = null;
        } else {
            File file = new File(pathString);
            if (!file.exists()) {
                pathString = null;
            }

        }
        return pathString;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.enter_btn:
                // Disabling the button before starting the thread stops a second tap from starting
                // another save. mHandler turns it back on for either result.
                enterBtn.setClickable(false);
                save();
                break;
            default:
                break;
        }
    }

    /**
     * 在后台线程保存网关
     */
    private void save() {
        // finishBoxActivity is the application hook that AddBoxActivity registered for through
        // setBoxActivity. It is called before the save starts, whatever the save's outcome.
        isapp.finishBoxActivity();
        new Thread(saveRun).start();
    }

    /**
     * 保存网关成功跳转到首页
     */
    private void saveSuccess() {
        // The service receives the gateway id under "gMac", along with the SAVE_GMAC_LOCATION flag
        // set to true.
        Intent Intentservice = new Intent(this, SenceAutoExcuteByLocationService.class);
        Intentservice.putExtra("gMac", gateaddr);
        Intentservice.putExtra("SAVE_GMAC_LOCATION", true);
        startService(Intentservice);

        Intent it = new Intent(AssociateRoomActivity.this, MainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing MainActivity in the
        // task, and this activity also finishes itself.
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(it);
        finish();
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                long arg3) {
            GLog.d("tag", "ItemClickListener");
            // Every position except the last is a room. The last position is always the add tile.
            if (position != lstGridItems.size() - 1) {
                // A room bound to another box is not toggled. Instead DelDialog asks for
                // confirmation, and only its result frees the room.
                if (lstGridItems.get(position).getBoxId() != 0) {
                    changeGatewayTip();
                    selectPosition = position;
                    GLog.d("sky", "boxid is not null");
                } else {
                    if (lstGridItems.get(position).getClickMode()) {
                        lstGridItems.get(position).setClickMode(false);
                        ClickSize--;
                    } else {
                        lstGridItems.get(position).setClickMode(true);
                        ClickSize++;
                    }
                    // The label tracks whether any room is selected. With zero selected, saving
                    // still creates the gateway but binds no rooms.
                    enterBtn.setText(ClickSize > 0 ? R.string.bind_enter : R.string.jumpe);
                    dapter.notifyDataSetChanged();
                }
            } else {
                Intent intent = new Intent(AssociateRoomActivity.this, AddHouseActivity.class);
                intent.putExtra("isAssciateRoom", true);
                startActivityForResult(intent, 1);
                // The count is reset only when a RESULT_OK return rebuilds the list and recounts
                // every room.
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GLog.d("sky", "resultCode=================" + resultCode);
        GLog.d("sky", "requestCode================== " + requestCode);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                GLog.d("sky", "resutl code ==1");
                // After a room is added, the count is reset and the list is rebuilt as in
                // initView: bound rooms are checked, unbound rooms are selected and counted. The
                // background comes from decodeUriAsBitmap rather than
                // getRoomBgPath, and an "add" tile is appended last so the last-position rule in
                // ItemClickListener still holds.
                lstGridItems.clear();
                ClickSize = 0;
                rooms = RoomManager.getInstance(this).getRooms();
                for (int i = 0; i < rooms.size(); i++) {
                    GridItem gridItem = new GridItem();
                    gridItem.setGridViewItemIcon(SystemUtil.getDrawableId(rooms.get(i).getImg()));
                    gridItem.setGridViewItemTitle(rooms.get(i).getName());
                    gridItem.setDateID(rooms.get(i).getId());
                    gridItem.setBoxId(rooms.get(i).getBoxId());
                    gridItem.setPath(decodeUriAsBitmap(path + rooms.get(i).getName() + ".jpg", rooms.get(i).getName()));
                    if (rooms.get(i).getBoxId() != 0) {
                        gridItem.setCheckMode(true);
                        lstGridItems.add(gridItem);
                    } else {
                        gridItem.setClickMode(true);
                        lstGridItems.add(gridItem);
                        ClickSize++;
                    }
                }
                GridItem gridItem = new GridItem();
                gridItem.setGridViewItemIcon(R.drawable.zq_house_setting_add);
                gridItem.setGridViewItemTitle(getResources().getString(R.string.add));
                lstGridItems.add(gridItem);
                enterBtn.setText(ClickSize > 0 ? R.string.bind_enter : R.string.jumpe);
                dapter.setGridItemDate(lstGridItems);
                dapter.notifyDataSetChanged();

            }
        }
        // A confirmed replace frees the room only in the grid item by setting its box id to 0 and
        // selecting it. The stored Room gets the new box id only when BindGateToAllRooms runs
        // during save.
        if (requestCode == 110) {
            if (resultCode == DelDialog.RESULTCODE) {
                lstGridItems.get(selectPosition).setClickMode(true);
                lstGridItems.get(selectPosition).setBoxId(0);
                ClickSize++;
                enterBtn.setText(ClickSize > 0 ? R.string.bind_enter
                        : R.string.jumpe);
                dapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The prompt and both button labels go to DelDialog as extras. Request code 110 ties its
     * result back to the handler in onActivityResult.
     */
    private void changeGatewayTip() {
        Bundle bundle = new Bundle();
        bundle.putString("replaceTip", getResources().getString(R.string.change_gateway_tip));
        bundle.putString("sureText", getResources().getString(R.string.yes));
        bundle.putString("cancleText", getResources().getString(R.string.no));
        Intent intent = new Intent(AssociateRoomActivity.this, DelDialog.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 110);
    }
}
