/*
 * Base screen for curtain devices: reads the Device and gateway from the intent extras and builds
 * one Curtain from the first "&"-separated address, plus a second Curtain for types 63298 and
 * 62786. Status polling follows the screen's visibility, started on each curtain in onResume and
 * stopped in onPause. Subclasses call isCurrentDevice to map a status MAC to curtain 0 or 1. They
 * also use the timer helpers to send timer data, to turn a repeat mask into text and to find the
 * next time a given hour and minute comes round.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.os.Bundle;
import android.view.Window;

import com.ixdelor.ismartandroid2.device.Curtain;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.response.CurtainStatus;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;

import java.util.Date;
import java.util.GregorianCalendar;

public class CurtainSecondJenerationActivity extends BaseActivity implements DeviceListener<CurtainStatus>{

	protected Device deviceModel;
	protected  Curtain mCurtainOne;
	protected Curtain mCurtainTwo;
	protected String addressTemp;
	
	iSmartApplication isapp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Bundle bundle=getIntent().getExtras();		
        // The deviceinfo extra is required; its address holds one part or two parts joined by "&".
        deviceModel=(Device) bundle.getSerializable("deviceinfo");
        isapp = (iSmartApplication) this.getApplication();
        addressTemp= deviceModel.getAddr();
		String [] address=addressTemp.split("&");
		mCurtainOne = new Curtain(address[0],bundle.getString("gateway"));
		mCurtainOne.setListener(this);
	
		// 具有2条控制指令的智能窗帘
		if (deviceModel.getDevicetype() == 63298 || deviceModel.getDevicetype() == 62786) {
			mCurtainTwo=new Curtain(address[1],bundle.getString("gateway"));
			mCurtainTwo.setListener(this);
		}
	}

	@Override
	protected void onPause() {
		// onPause stops the status that onResume starts, on each curtain that exists.
		super.onPause();
		if(mCurtainOne != null){
			mCurtainOne.stopStatus();
		}
		if (mCurtainTwo != null) {
			mCurtainTwo.stopStatus();
		}
	}

	@Override
	protected void onResume() {
		super.onResume(); 
		if(mCurtainOne != null){			
			mCurtainOne.startStatus();
		}
		if (mCurtainTwo != null) {
			mCurtainTwo.startStatus();
		}
	}
	
	 //向窗帘发送定时器指令
	 protected void sendCurtainTimerCMD(int index ,byte [] data){
		// Index 0 goes to curtain one; any other index goes to curtain two, which exists only for
		// the two-curtain types.
		if(index==0){
			 mCurtainOne.setCurtainTimmer(data);			
		}else{
			mCurtainTwo.setCurtainTimmer(data);	
		}
	 }
	 
	//判断是哪个设备
		protected int isCurrentDevice(CurtainStatus status) {
			// Matching ignores letter case and checks curtain one first; -1 means no match.
			int number = -1;

			String mac = status.getMac();

			if (mCurtainOne.getDeviceMac().equalsIgnoreCase(mac)) {
				number=0;
			} else if (mCurtainTwo != null) {
				if (mCurtainTwo.getDeviceMac().equalsIgnoreCase(mac)) {
					number=1;
				}
			}

			return number;
		}

		//用户友好显示。若只执行一次，返回"一次"；若是每天，返回"每天"；若是工作日，返回"工作日"；其他情况列出对应的星期。
		protected String getWeeklyInfo(byte repeat,byte weekly){
			// weekly is a bit mask with bit 0 for Sunday up to bit 6 for Saturday, in arrTemp
			// order. repeat 1 takes precedence over weekly. 62 is bits 1 to 5, so it and the same
			// value with bit 7 set give the working-day text. Example: weekly 0x05 sets bits 0 and
			// 2 and gives the Sunday and Tuesday names, each followed by a space.
			int [] arrTemp = new int[]{R.string.sunday_temp,R.string.monday_temp,R.string.tuesday_temp,R.string.wednesday_temp,R.string.thursday_temp,R.string.friday_temp,R.string.saturday_temp};

				String str="";
				if(repeat==1){
					str=getResources().getString(R.string.once_timming);
				}else{
					GLog.v("LZP","weekly:"+weekly+" "+(weekly&0x41));
					GLog.v("LZP","weekly:"+weekly+" "+(weekly&0x3E));
					
					if(weekly==0){
						str="";
					}else if((weekly&127)==127 || (weekly&0xFF)==0xFF ){
						str=getResources().getString(R.string.everyday);
					}
					else if(weekly == 62 || weekly==(byte)(0xBE)){
						str=getResources().getString(R.string.working_day);
					}else {
						for(int i=0 ; i< 7 ;i++){
							if((weekly>>i&1) != 0){
								str += getResources().getString(arrTemp[i])+" ";
							}
						}
					}
				}
				return str;
		}
		
		//获取下一次到达指定时分的时间（秒）
		protected long getZeroZoneTime(int hour,int minus){
			// Builds today's date at hour:minus:00 in the default time zone and returns it as
			// epoch seconds. Example: at 18:00, a request for 07:30 is already past, so tomorrow
			// at 07:30 is returned.
			long currentTimeUTC = System.currentTimeMillis();	
			GLog.v("LZP","currentTimeUTC"+currentTimeUTC);
			GLog.v("LZP","minus"+minus);
			
			Date data = new Date(currentTimeUTC);
			GregorianCalendar  cl = new GregorianCalendar();
			cl.setTime(data);
			GregorianCalendar  clTemp = new GregorianCalendar(cl.get(GregorianCalendar.YEAR) 
					,cl.get(GregorianCalendar.MONTH),cl.get(GregorianCalendar.DATE),hour,minus,0);
			GLog.v("LZP","cl "+cl.get(GregorianCalendar.YEAR)+" "+cl.get(GregorianCalendar.MONTH)+" "+
			cl.get(GregorianCalendar.DATE)+" "+cl.get(GregorianCalendar.HOUR_OF_DAY)+" "+cl.get(GregorianCalendar.MINUTE)+" "+cl.get(GregorianCalendar.SECOND));
			GLog.v("LZP","clTemp "+clTemp.get(GregorianCalendar.YEAR)+" "+clTemp.get(GregorianCalendar.MONTH)+" "+
			clTemp.get(GregorianCalendar.DATE)+" "+clTemp.get(GregorianCalendar.HOUR_OF_DAY)+" "+clTemp.get(GregorianCalendar.MINUTE)+" "+clTemp.get(GregorianCalendar.SECOND));			
			long currentTimeGMT =  cl.getTime().getTime();		
			Date dateTemp = new Date();
			dateTemp.setDate(clTemp.getTime().getDate());
			GLog.v("LZP","data "+data.getYear()+" "+data.getMonth()+" "+data.getDay()+" "+data.getHours()+" "+data.getMinutes()+" 0");
			GLog.v("LZP","dateTemp "+dateTemp.getYear()+" "+dateTemp.getMonth()+" "+dateTemp.getDay()+" "+dateTemp.getHours()+" "+dateTemp.getMinutes()+" 0");

			long answerGMT = clTemp.getTime().getTime();
			GLog.v("LZP","currentTimeGMT:"+currentTimeGMT+" answer:"+answerGMT);
			// now still carries its seconds and milliseconds, so a target in the current minute
			// counts as past; 24*60*60*1000 is 86,400,000 ms.
			if(answerGMT < currentTimeGMT){
				answerGMT += 24*60*60*1000;
			}
					
			return answerGMT/1000;
		}

		/**
		 * Left empty here; the subclass overrides handle the status callbacks.
		 */
		@Override
		public void onSuccess(CurtainStatus obj) {
		
		}

		@Override
		public void onFail(CurtainStatus obj) {
			
		}
}
