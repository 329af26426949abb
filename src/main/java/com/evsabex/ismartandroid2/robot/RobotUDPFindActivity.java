/*
 * Searches the local network for robots by asking a RobotUDPClientServer to send a find request
 * for vendorId every five seconds while the screen is visible, and lists each distinct robot by
 * serial number. A Timer thread drives the requests. Each reply reaches robotUdpResult, is decoded
 * by paserRbot, and is added on the main thread to robotList, the same list object the adapter
 * reads. Tapping an entry opens RobotTCPSyncActivity with that robot's IP in the "ip" extra. The
 * search starts in onResume and stops in onStop; the timer and the client are released in
 * onDestroy.
 */
package com.evsabex.ismartandroid2.robot;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.utils.Encoder;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.robot.server.Packet;
import com.evsabex.ismartandroid2.robot.server.RobotUDPClientServer;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RobotUDPFindActivity extends BaseActivity implements RobotUDPClientServer.RobotUdpResultListener,AdapterView.OnItemClickListener,View.OnClickListener {
	
	private static final String TAG = RobotUDPFindActivity.class.getSimpleName();
	private RobotUDPClientServer udpClientServer ;
	/**
	 * This list is shared by reference with MyAdapter, so adding to it and calling
	 * notifyDataSetChanged is enough to refresh the rows. It is only changed on the main thread.
	 */
	private List<RobotDevice> robotList;
	private ListView listView;
	private MyAdapter adapter;
	/**
	 * One Timer lives for the whole activity, and each startSearch schedules a fresh TimerTask on
	 * it.
	 */
	private Timer timer;
	private TimerTask task;
	/**
	 * Defaults to an empty string. When extras are present it takes the "vendorId" extra, which is
	 * null if that key is absent.
	 */
	private String vendorId = "";
	private ImageView gear1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_robot_find_layout);
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			vendorId = bundle.getString("vendorId");
		}
		
		robotList = new ArrayList<>();
		
		udpClientServer = new RobotUDPClientServer();
		udpClientServer.setRobotUdpResultListener(this);
		
		//创建定时器
        timer = new Timer();
		
		initView();
	}

	private void initView() {
		
		gear1 = (ImageView) findViewById(R.id.gear1);
		  //设置一个旋转动画
		 RotateAnimation rotateAnimationThree = new RotateAnimation(0.0f, 360.0f,
				 Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		  // With a linear interpolator and a four-second duration, the gear turns at a steady 90
		  // degrees per second.
		  rotateAnimationThree.setRepeatCount(10000);
		 rotateAnimationThree.setDuration(4 * 1000);
		 rotateAnimationThree.setInterpolator(new LinearInterpolator());
		 rotateAnimationThree.setFillAfter(true);
		 gear1.setAnimation(rotateAnimationThree);
		
		//List
		listView = (ListView) findViewById(R.id.robotList);
		
		adapter = new MyAdapter(robotList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		startSearch();
	}

	/**
	 * 开始查找设备
	 */
	public void startSearch() {
		//---定时查找-----------------------
		//定时器参数
        long delay = 0;
        long intevalPeriod = 5 * 1000;
        // Cancelling the previous task first means a repeated call, such as onResume after onStop,
        // never leaves two tasks sending requests at once.
        if (task != null) {
        	task.cancel();
        }
        // schedules the task to be run in an interval   
        task = new TimerTask() {  
            @Override
            public void run() {
            	// Runs on the Timer thread, not on the main thread.
            	udpClientServer.findRobot(vendorId);
            }  
        };

        // A zero delay sends the first request immediately, then one every 5000 ms. At a fixed
        // rate, a run that starts late is followed by catch-up runs.
        timer.scheduleAtFixedRate(task, delay, intevalPeriod);
	}
	
	public void stopSearch(){
		// Only the task is cancelled; the Timer stays alive so startSearch can reuse it on the
		// next onResume.
		task.cancel();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		stopSearch();
	}

	@Override
	public void robotUdpResult(Packet pkt) {
		// Decoding happens on the calling thread; only the list change and the refresh are posted
		// to the main thread.
		final RobotDevice robot = paserRbot(pkt);
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A reply is dropped when decoding gave no device, no serial number, or a serial
				// that is already listed. This way the repeated replies from every five-second
				// round add each robot only once.
				if(robot!=null&&robot.sn!=null&&!judgeSnExist(robot.sn)){
					robotList.add(robot);
				}
				GLog.i(TAG,"---robotList"+robotList.size());
				adapter.notifyDataSetChanged();
			}
		});
		
	}
	
	/**
	 * 判断sn是否存在列表中
	 * @param sn 设备序列号
	 * @return true 代表已存在
	 */
	private boolean judgeSnExist(String sn){
		for (RobotDevice robot : robotList) {
			// The comparison ignores case, so ABC123 and abc123 count as one robot. Only devices
			// with a non-null sn are ever added, so this call is never made on null.
			if(robot.sn.equalsIgnoreCase(sn)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 解析
	 * @param pkt 收到的数据包
	 * @return 解析出的设备，无数据时为null
	 */
	private RobotDevice paserRbot(Packet pkt){

		GLog.i(TAG,"---ip"+pkt.getSrcIPString());
			RobotDevice robot = null;
		try {
			// An empty payload yields null. Any non-empty payload yields a device that carries at
			// least the sender IP.
			if (pkt.getData()!=null&&pkt.getData().length>0) {
				robot = new RobotDevice();
				robot.ip = pkt.getSrcIPString();
				String str = new String(pkt.getData(),"utf-8");
				String[] valuses = str.split(",");
				// Exactly three comma-separated fields are expected: vendorId, sn and deviceId, in
				// that order. For "x,y" the length is 2, so nothing is decoded, sn stays null and
				// the caller drops the device. split also discards trailing empty strings, so
				// "x,y," has length 2 as well.
				if (valuses!=null&&valuses.length==3) {
					try {
						robot.vendorId = Encoder.decryptDES(valuses[0]);
						robot.sn = Encoder.decryptDES(valuses[1]);
						robot.deviceId = Encoder.decryptDES(valuses[2]);
						GLog.i(TAG,"---robot.sn"+robot.sn+"---robot.vendorId:"+robot.vendorId+"-- robot.deviceId:"+robot.deviceId);
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return robot;
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes robotList directly, which matches the rows because the adapter
		// holds the same list.
		RobotDevice robot = robotList.get(position);
		GLog.i(TAG,"---position"+position+"           ip:"+robot.ip);
		Intent intent = new Intent(this, RobotTCPSyncActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("ip", robot.ip);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After timer.cancel no task can be scheduled on this Timer again, so the search cannot
		// restart once the activity is destroyed.
		udpClientServer.destory();
		//关闭定时查询服务
		timer.cancel();
	}
	
	/**
	 * Plain holder filled by paserRbot. Only ip and sn are read elsewhere in this class.
	 */
	private class RobotDevice{
		String ip;
		String sn;
		String vendorId;
		String deviceId;
	}
	
	/**
     * 搜索结果适配器
     */
    private class MyAdapter extends BaseAdapter {

    	private List<RobotDevice> robotList;
    	
        public MyAdapter(List<RobotDevice> robotList){
        	this.robotList = robotList;
        }

        @Override
        public int getCount() {
            return robotList.size();
        }

        @Override
        public Object getItem(int position) {
            return robotList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id. Rows never reorder because the list is only ever
            // appended to.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            SearchResultViewHolder viewHolder = null;
            // Rows are inflated once and then recycled. The holder stored in the tag avoids
            // repeating findViewById on every bind.
            if (convertView == null) {
                viewHolder = new SearchResultViewHolder();
                convertView = LayoutInflater.from(RobotUDPFindActivity.this).inflate(R.layout.adapte_item_robot_layout, null);

                viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
                viewHolder.snTv = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (SearchResultViewHolder) convertView.getTag();
            }
            
            RobotDevice robot = robotList.get(position);
            viewHolder.image.setImageResource(R.drawable.zq_setting_icon_rebot);
            viewHolder.snTv.setText(robot.sn);
            
            return convertView;
        }

        private class SearchResultViewHolder {
        	public ImageView image;
            public TextView snTv;
        }
    }
	
}
