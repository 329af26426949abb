/*
 * Shows two pages, switched by swiping or by radio buttons: rooms with their devices, and the
 * saved scenes. The one the user taps is returned as the result for a touch switch key.
 * loadDevices flattens all rooms into one list in which each room is followed by its offered
 * devices, and it splits multi-key devices into one entry per named key. Both adapters read the
 * shared lists mDevices and mScenes, which are built once in onCreate. onItemClick puts the choice
 * into the "target" extra with x and y screen coordinates and finishes with RESULT_OK; tapping a
 * room header does nothing.
 */
package com.evsabex.ismartandroid2.ui.activity.touchswitch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.BaseModel;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.ImageUtil;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 触摸开关配置时 选择设备／情景的页面，内含devicelist和scenelist
 */
public class TouchSwitchSelectActivity extends Activity implements AdapterView.OnItemClickListener {
	
    private static final String TAG = "TouchSwitchSelectActivity";
    private ViewPager mPager;// 页卡内容
    /**
     * Mixed list for the device page: Room entries act as headers and Device entries as choices,
     * in the order built by loadDevices.
     */
    private List<BaseModel> mDevices = new ArrayList<BaseModel>();
    private ListView mDeviceListView;
    private LayoutInflater mInflater;

    /**
     * These match the values returned by DeviceAdapter.getItemViewType: 0 for a room, 1 for a
     * device.
     */
    private static final int ROW_ROOM = 0;
    private static final int ROW_DEVICE = 1;
    private RadioGroup radioGroup;
	private RadioButton radioDevice;
	private RadioButton radioScene;
	private ListView mSceneListView;
	private List<Scene> mScenes;
	/**
	 * Address of a device to leave out of the multi-key entries; it stays empty unless the
	 * starting intent carries an "addr" extra.
	 */
	private String addr = "";

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.touch_select);
		
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Bundle b = this.getIntent().getExtras();
        if (b != null && b.containsKey("addr")) {
            addr = b.getString("addr");
        }
        GLog.i(TAG, "addr:"+addr);
        initTitle();
        mDeviceListView = new ListView(this);
        mSceneListView = new ListView(this);
        // Scenes are read once here, so the list does not refresh while the screen is open.
        mScenes = SceneManager.getInstance(this).getScenes();
        
        loadDevices();
        mDeviceListView.setAdapter(new DeviceAdapter());
        mDeviceListView.setOnItemClickListener(this);

        mSceneListView.setAdapter(new SceneAdapter());
        mSceneListView.setOnItemClickListener(this);
        
        // Page 0 is the device list and page 1 the scene list. The order of al must match the
        // indexes used by both listeners below.
        mPager = (ViewPager) findViewById(R.id.viewpager);// 得到viewpager
		ArrayList<View> al = new ArrayList<View>();
		al.add(mDeviceListView);
        al.add(mSceneListView);
		mPager.setAdapter(new ViewPagerAdapter(al));// 绑定适配器
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());// 页面变化时的监听器
        radioGroup = (RadioGroup) this.findViewById(R.id.main_radio);
        radioGroup.setOnCheckedChangeListener(checkedChangeListener);
        radioDevice = (RadioButton) findViewById(R.id.radio_brightness);
        radioScene = (RadioButton) findViewById(R.id.radio_color);
	}
    
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int arg0) {
            // Keeps the radio buttons in step when the user swipes; any page other than 0 checks
            // the scene button.
            if (arg0 == 0) {
                radioDevice.setChecked(true);
            } else {
                radioScene.setChecked(true);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        	 
        }
    }
    
	private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// radio_brightness shows page 0 (devices) and radio_color shows page 1 (scenes).
			switch (checkedId) {
			case R.id.radio_color:
				mPager.setCurrentItem(1);
				break;
			case R.id.radio_brightness:
				mPager.setCurrentItem(0);
				break;
			default:
				break;
			}
		}

	};
	
    private void initTitle() {
        ((TextView) findViewById(R.id.title)).setText(R.string.please_choose_devices);
        findViewById(R.id.editBtn).setVisibility(View.GONE);
    }

    /**
     * Clears mDevices before rebuilding it, so calling it again does not duplicate entries. Each
     * room is added before its devices, even when none of them is offered.
     */
    private void loadDevices() {
        mDevices.clear();
        List<Room> listRoom = RoomManager.getInstance(this).getRooms();
        for (int i = 0; i < listRoom.size(); i++) {
            Room room = listRoom.get(i);
            List<Device> devicesData = room.getAllDevice(this);
            mDevices.add(room);
            for (Device device : devicesData) {
                int deviceType = device.getDevicetype();
                // mainType is the low byte of the type; for example, 0x1220 gives 0x20, which is
                // 32, so that device is excluded. The other checks compare the full type value.
                int mainType = deviceType & 0xff;
                    if (mainType == 32 || mainType == 66 || deviceType == 61985 || deviceType == 61986
                            || deviceType == 63264 || deviceType == 63280 || deviceType == 80 || deviceType == 63008
                            || deviceType == 48 || deviceType == 62001 || deviceType == 62257 || deviceType == 51
                            || deviceType == 32 || deviceType == 69 || deviceType == 0 || deviceType == 112
                            || deviceType == 67 || deviceType == 99 || deviceType == 100 || deviceType == 63552
                            || deviceType == 63536) {
                        // these device types are not offered as targets

                    } else {
                        // For these types, the device name holds one name per key, joined by "&&".
                        if (deviceType == 28 || deviceType == 31 || deviceType == 30 || deviceType == 27
                                || deviceType == 26 || deviceType == 25) {
                            // one entry per named key, skipping the device being configured
                            if (!device.getAddr().equals(addr)) {
                                // Each part becomes its own clone with switchNum set to its index.
                                // Parts equal to a single space are skipped but still use up an
                                // index, so "A&& &&C" yields A with 0 and C with 2.
                                String[] names = device.getName().split("&&");
                                for(int j=0;j<names.length;j++){
                                	if(!names[j].equals(" ")){
		                                try {
		                                    // Cloning leaves the room's device untouched while the
		                                    // name and switchNum change; a failed clone drops only
		                                    // that one key.
		                                    Device dev = (Device) device.clone();
		                                    dev.setName(names[j]);
		                                    dev.switchNum=j;
		                                    mDevices.add(dev);
		                                } catch (Exception e) {
		                                    e.printStackTrace();
		                                }
                                	}
                                }
                            }
                        } else {
                            // Single-key devices are offered as they are, under their full name.
                            mDevices.add(device);
                        }
                    }
            }

        }
    }

    private class DeviceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDevices.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types let the list recycle room headers and device rows separately, so a
            // convertView always has the layout its type expects.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {

            BaseModel item = mDevices.get(position);
            return (item instanceof Room) ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled convertView already matches its type, so device rows carry a Holder tag.
            // Room rows use the inflated view itself as a TextView.
            int type = getItemViewType(position);
            if (convertView == null) {
                if (type == ROW_DEVICE) {
                    convertView = mInflater.inflate(R.layout.list_item_simple, parent, false);
                    Holder holder = new Holder();
                    holder.img = (ImageView) convertView.findViewById(R.id.img);
                    holder.txt = (TextView) convertView.findViewById(R.id.txt);
                    convertView.setTag(holder);
                } else {
                    convertView = mInflater.inflate(R.layout.box_list_item_div, parent, false);
                }
            }
            if (type == ROW_DEVICE) {
                Holder holder = (Holder) convertView.getTag();
                Device device = (Device) mDevices.get(position);
                holder.img.setImageResource(ImageUtil.getDeviceIconByType(device.getRctype()));
                holder.txt.setText(device.getName());
            } else {
                // Room
                Room room = (Room) mDevices.get(position);
                String roomStr = room.getName();
                // A room name containing "ixdelor_" is treated as a string resource name.
                if (roomStr.contains("ixdelor_")) {
                    roomStr = SystemUtil.getStringByName(TouchSwitchSelectActivity.this, roomStr);
                }
                ((TextView) convertView).setText(roomStr);
            }
            return convertView;
        }

    }

    private class SceneAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mScenes.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Scene rows always use list_item_simple, so a recycled view always carries a Holder.
			if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.list_item_simple, null);
                    Holder holder = new Holder();
                    holder.img = (ImageView) convertView.findViewById(R.id.img);
                    holder.txt = (TextView) convertView.findViewById(R.id.txt);
                    convertView.setTag(holder);
            }
            Holder holder = (Holder) convertView.getTag();
        	Scene scene = mScenes.get(position);
        	// The scene's icon name is resolved to a drawable id.
        	holder.img.setImageResource(SystemUtil.getDrawableId(scene.getIcon()));
        	String name = scene.getName();
        	// Names starting with "ixdelor_" are resource names and are shown as their localized
        	// text, as on the configuration screen.
        	if(name.startsWith("ixdelor_")){
        		name = SystemUtil.getStringByName(TouchSwitchSelectActivity.this, name);
        	}
        	holder.txt.setText(name);
			return convertView;
		}

	}
    
    /**
     * Finishes without calling setResult, so the caller gets RESULT_CANCELED and keeps its row as
     * it was.
     */
    public void back(View v) {
        this.finish();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        // Room headers return early, so tapping one neither sets a result nor closes the screen.
        if (parent == mDeviceListView) {
        	 GLog.i(TAG, "select device.");
             BaseModel model = mDevices.get(position);
             if(model instanceof Room){
            	 return;
             }
             
             Device device = (Device)model;
             
             bundle.putSerializable("target", device);
        } else if(parent == mSceneListView){
        	GLog.i(TAG, "select scene.");
        	Scene scene = mScenes.get(position);
        	bundle.putSerializable("target", scene);
        }
        
        // x is always the horizontal centre of the screen and y is the top of the tapped row in
        // screen pixels; on a screen 1080 pixels wide, x is 540.
        int []loc = new int[2];
        view.getLocationOnScreen(loc);
        
        DisplayMetrics dm = new DisplayMetrics();
        
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        int screenWidth = dm.widthPixels;
        
        bundle.putInt("x", screenWidth / 2);
        bundle.putInt("y", loc[1]);
        data.putExtras(bundle);
        // The caller reads "target", "x" and "y" from this intent.
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Caches the icon and text views of a list_item_simple row.
     */
    private class Holder {
        public ImageView img;
        public TextView txt;
    }

}
