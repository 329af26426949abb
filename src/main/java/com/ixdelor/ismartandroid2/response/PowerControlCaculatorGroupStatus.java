/*
 * Builds the combined reading of a metering socket from one reply packet, and the payload length
 * decides what gets decoded. A 29-byte payload fills the shared general status and a new
 * overload-settings object, and the timer array becomes null. A 44-byte payload fills a five-entry
 * timer array, overload becomes null, and the general status stays as constructed. Every
 * multi-byte value is read as a 4-byte big-endian unsigned number, and each decoded object gets
 * the packet's signal and its upper-cased source MAC.
 */
package com.ixdelor.ismartandroid2.response;

import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.util.Locale;

/**
 * 计量插座的组合状态，主要解析数据
 *
 */
public class PowerControlCaculatorGroupStatus extends Status {
	//计量插座的通用参数
	private PowerControlCaculatorStatus generalStatus;
	//计时信息参数
	private PowerControlCaculatorAlertTime[] alertTimeArray;
	//过载参数设置
	private PowerControlCaculatorOverloadStatus overloadStatus;
	
	
	/**
	 * When func is 0 the reply counts as failed: the general status is forced to 0 and nothing
	 * else is decoded, so the timer array and overload stay null. Any exception during decoding is
	 * caught and logged, and whatever was set before it is kept.
	 */
	public PowerControlCaculatorGroupStatus(Packet pkt) {
		super(pkt);
		generalStatus = new PowerControlCaculatorStatus(pkt);
		try {
			if (pkt.getFunc() == 0) {
				GLog.d("CallbackManager", "powerControlCaculatorCallBack回调失败函数 seq:" + seq);
				generalStatus.setDeviceStatu(0);
			}else{
				GLog.d("CallbackManager", "powerControlCaculatorCallBack回调成功函数 seq:" + seq);
				explainData(pkt);
			}
		} catch (Exception e) {
			e.printStackTrace();
			GLog.d("CallbackManager", "powerControlCaculatorCallBack解析数据出错 seq:" + seq);
		}
	}

	/**
	 * 获取计量插座的通用状态
	 * @return
	 */
	public PowerControlCaculatorStatus getGeneralStatus() {
		return generalStatus;
	}

	/**
	 * 获取计量插座的计时数组信息    length = 5
	 * @return
	 */
	public PowerControlCaculatorAlertTime[] getAlertTimeArray() {
		return alertTimeArray;
	}
	
	
	public void setAlertTimeArray(
			PowerControlCaculatorAlertTime[] alertTimeArray) {
		this.alertTimeArray = alertTimeArray;
	}

	/**
	 * 获取计量插座的过载参数信息
	 * @return
	 */
	public PowerControlCaculatorOverloadStatus getOverloadStatus() {
		return overloadStatus;
	}
	
	
	public void setOverloadStatus(
			PowerControlCaculatorOverloadStatus overloadStatus) {
		this.overloadStatus = overloadStatus;
	}

	/**
	 * 解析数据,将每个信息保存到对应的字段中
	 * @param dataPacket
	 */
	public void explainData(Packet dataPacket){
		// The return value is ignored because generalStatus is filled in place; for any length
		// other than 29 it keeps what the constructor gave it.
		explainPowerControlStatus(generalStatus,dataPacket);
		// The array starts as five nulls, so the parser creates each entry itself; for a payload
		// that is not 44 bytes the result is null.
		PowerControlCaculatorAlertTime[] timeArr = new PowerControlCaculatorAlertTime[5];
		timeArr = explainTimmingData(timeArr,dataPacket);
		setAlertTimeArray(timeArr);
		PowerControlCaculatorOverloadStatus data = new PowerControlCaculatorOverloadStatus();
		data = explainOverLoadData(data, dataPacket);
		setOverloadStatus(data);
		// The group's own mac and signal are set last, so an exception in any parser above skips
		// them.
		mac = ConvertUtils.boxAddrByteArrayToString(dataPacket.getSrcMac()).toUpperCase(Locale.CHINA);
		setSignal(dataPacket.getSignal());
	}
	
	/**
	 * 解析返回来的信息，
	 * @param status
	 * @param dataPacket
	 */
	private PowerControlCaculatorStatus explainPowerControlStatus(PowerControlCaculatorStatus status, Packet dataPacket){
		byte[] data = dataPacket.getData();
		// Only a 29-byte payload is decoded; for any other length the caller's object is left
		// untouched and null is returned.
		if( status == null || data ==null || data.length !=29){
			status = null;
			return status;
		}
		byte[] time;
		status.setSignal(dataPacket.getSignal());
		status.setMac(ConvertUtils.boxAddrByteArrayToString(dataPacket.getSrcMac()).toUpperCase(Locale.CHINA));
		status.setDeviceStatu(data[0]);
		// The group's inherited status mirrors the device state byte, widened to int with sign
		// extension.
		this.status = data[0];
		status.setDeviceAlertStatus(data[1]);
		// Bit 1 of the alarm byte marks clock sync, so 0x03 gives true and 0x01 gives false.
		status.setSynTime((data[1] & 0x02) == 0x02);
		status.setOverVolAlarm(data[4]);
		status.setUnderVolAlarm(data[5]);
		status.setOverLoadAlarm(data[6]);
		status.setUnderLoadAlarm(data[7]);
		status.setLoadLoseAlarm(data[8]);

		// Bytes 9 to 28 hold five consecutive 4-byte values: voltage, current, power, energy and
		// total energy.
		time = new byte[4];
		System.arraycopy(data, 9, time, 0, 4);
		status.setVolVal(byteToLong(time));

		time = new byte[4];
		System.arraycopy(data, 13, time, 0, 4);
		status.setCurVal(byteToLong(time));

		time = new byte[4];
		System.arraycopy(data, 17, time, 0, 4);
		status.setPowerVal(byteToLong(time));

		time = new byte[4];
		System.arraycopy(data, 21, time, 0, 4);
		status.setEnergyVal(byteToLong(time));
		
		time = new byte[4];
		System.arraycopy(data, 25, time, 0, 4);
		status.setTotalEnergy(byteToLong(time));
		return status;
	}
	
	/**
	 * 解析计时信息
	 * @param dataPacket
	 */
	private PowerControlCaculatorAlertTime[] explainTimmingData(PowerControlCaculatorAlertTime[] timerArr ,Packet dataPacket){
		byte[] data = dataPacket.getData();
		// Exactly 44 bytes are needed: a 4-byte header that is skipped, then five 8-byte timer
		// records.
		if( data ==null || data.length !=44 ){
			return null;
		}
		
		// A missing or wrongly sized array is replaced by five new entries, so a successful decode
		// always returns length 5.
		if(timerArr == null || timerArr.length != 5){
			timerArr = new PowerControlCaculatorAlertTime[]{
				new PowerControlCaculatorAlertTime(),
				new PowerControlCaculatorAlertTime(),
				new PowerControlCaculatorAlertTime(),
				new PowerControlCaculatorAlertTime(),
				new PowerControlCaculatorAlertTime(),
			};
		}
		byte[] time;
		for( int i = 0;i < timerArr.length;i ++)
		{
			//集合数据
			if(timerArr[i] == null){
				timerArr[i] = new PowerControlCaculatorAlertTime();
			}
			timerArr[i].setSingal(dataPacket.getSignal());		
			timerArr[i].setDeviceMac(ConvertUtils.boxAddrByteArrayToString(dataPacket.getSrcMac()).toUpperCase(Locale.CHINA));	
			
			//解析和拆分数据
			timerArr[i].setNumber(data[i * 8 + 4]);
			timerArr[i].setSetStatus(data[i * 8 + 4 +1]);
			timerArr[i].setRepeatFlag(data[i * 8 + 4 + 2]);
			timerArr[i].setWeek(data[i * 8 + 4 + 3]);
			
			time = new byte[4];
			System.arraycopy(data,( i * 8 + 4) + 4, time, 0, 4);
			timerArr[i].setUTCSec(byteToLong(time));
		}
		return timerArr;
	}
	
	/**
	 * 解析过载信息
	 * @param dataPacket
	 */
	private PowerControlCaculatorOverloadStatus explainOverLoadData(PowerControlCaculatorOverloadStatus overLoadData ,Packet dataPacket){
		byte[] data = dataPacket.getData();
		// Reads the same 29-byte payload with a different layout: five groups, each a setting byte
		// followed by a 4-byte value, starting at offsets 4, 9, 14, 19 and 24.
		if( overLoadData ==null || data == null || data.length != 29 ){
			overLoadData = null ;
			return overLoadData;
		}
		
		byte[] time;
		
		overLoadData.setSingal(dataPacket.getSignal());
		overLoadData.setDeviceMac(ConvertUtils.boxAddrByteArrayToString(dataPacket.getSrcMac()).toUpperCase(Locale.CHINA));
		
		overLoadData.setOverVolSet(data[4]);
		time = new byte[4];
		System.arraycopy(data, 5, time, 0, 4);
		overLoadData.setOverVolVal(byteToLong(time));
		
		overLoadData.setUnderVolSet(data[9]);
		time = new byte[4];
		System.arraycopy(data, 10, time, 0, 4);
		overLoadData.setUnderVolVal(byteToLong(time));
	
		overLoadData.setOverLoadSet(data[14]);
		time = new byte[4];
		System.arraycopy(data, 15, time, 0, 4);
		overLoadData.setOverLoadVal(byteToLong(time));
		
		overLoadData.setUnderLoadSet(data[19]);
		time = new byte[4];
		System.arraycopy(data, 20, time, 0, 4);
		overLoadData.setUnderLoadVal(byteToLong(time));
		
		overLoadData.setLoadLoseSet(data[24]);
		time = new byte[4];
		System.arraycopy(data, 25, time, 0, 4);
		overLoadData.setLoadLoseVal(byteToLong(time));
		
		return overLoadData;
	}
	
    /** 
     * 将byte数据转换为long型数据 (高位在前)
     *  
     * @param b 
     * @return 
     */  
    private static long byteToLong(byte[] b) {  
        long s = 0;  
        for (int i = 0; i < b.length; i++) {  
            s = 256L * s + (b[i] & 0xff);  
        }  
        return s;  
    }  

    /** 
     * 将long数据转换为4字节的byte数组 
     *  
     * @param time 
     * @return 
     */  
    private static byte[] longToByteArr(long time) {  
        byte[] timeArr = new byte[4];  
        byte[] timeArrTemp = new byte[4];  
        int i = 0;  
        GLog.v("PowerControlCaculator"," time:"+time);  
        while (time / 256 > 0) {  
            timeArrTemp[i++] = (byte) (time % 256);  
            time = time / 256;  
        }  
        timeArrTemp[i] = (byte) (time % 256);  
        GLog.v("PowerControlCaculator"," " + timeArrTemp[i]);  
        for (int j = 0; j < timeArr.length; j++) {  
            timeArr[j] = timeArrTemp[timeArr.length - j - 1];  
        }  
        return timeArr;  
    }  

}
