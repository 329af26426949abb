/*
 * Decodes one gateway reply packet, choosing the decoder by the function code that Status reads
 * from the packet. Code 0 marks a failure with status 0, -2 reads the switch and validity flags,
 * 84 fills five timer slots, 70 builds a list of found devices and 9 builds a map of per-device
 * index status keyed by short address. Every reply also keeps the destination address, remote
 * flag, source IP, source port, payload and device version. Any other code keeps only those shared
 * fields, and callers read the results through the getters.
 */
package com.ixdelor.ismartandroid2.response;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.device.FoundDevice;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 智能网关回调数据
 * 
 */
public class GatewayResponse extends Status {
	private static final long serialVersionUID = 1714782675235000544L;
	private static final String TAG = "OutletGatewayStatus";
	private boolean isMainOn = false;
	private boolean isSecondaryOn = false;
	private long deviceUtc;
	private boolean isRemote;
	private boolean timerValid = false;
	private boolean utcValid = false;
	private int version;
	private String ip;
	private int  port;
	/**
	 * Holds one timer slot; explainTimmerData writes these fields directly rather than through the
	 * setters.
	 */
	public class AlertTime{
		  //定时的编号
        private byte number;
        //定时的状态
        private byte setStatus;
        //定时的重复标志
        private byte RepeatFlag;
        //定时的星期
        private byte Week;
        //定时的时间
        private long UTCSec;
        //设置定时数据
		public void setNumber(byte number) {
			this.number = number;
		}
		public void setSetStatus(byte setStatus) {
			this.setStatus = setStatus;
		}
	
		public void setRepeatFlag(byte repeatFlag) {
			RepeatFlag = repeatFlag;
		}
		
		public void setWeek(byte week) {
			Week = week;
		}
		public void setUTCSec(long uTCSec) {
			UTCSec = uTCSec;
		}
        //获取定时的编号
		public byte getNumber() {
			return number;
		}
		//获取定时的状态
		public byte getSetStatus() {
			return setStatus;
		}
        //获取定时的重复标志
		public byte getRepeatFlag() {
			return RepeatFlag;
		}
      //获取定时的星期
		public byte getWeek() {
			return Week;
		}
		//获取定时的时间
		public long getUTCSec() {
			return UTCSec;
		}
		
	}
	/**
	 * Filled only for function code 70 and stays empty for every other reply.
	 */
	private List<FoundDevice> deviceFoundList = new ArrayList<FoundDevice>();
    /**
     * Null unless the function code was 84.
     */
    private AlertTime[] timerArr;  

	public static class DeviceIndexStatus{
		private byte deviceType;
		private byte status;
		private int  time;
		private String mac;
		/**
		 * Time is masked with 0xff, so a byte of 0xC8 is stored as 200 rather than -56.
		 */
		public DeviceIndexStatus(String mac,byte deviceType,byte status,byte time){
			this.deviceType  = deviceType;
			this.status      = status;
			this.time        = time&0xff;
			this.mac		 = mac;
		}
		
		public String getMac() {
			return mac;
		}

		public byte getDeviceType(){
			return deviceType;
		}
		public byte getStatus(){
			return status;
		}
		public int getTime(){
			return time;
		}
	}
	private String destMac;
	/**
	 * Filled only for function code 0x09 and keyed by the lower-case short address, so a later
	 * record with the same address replaces the earlier one.
	 */
	Map<String,DeviceIndexStatus> deviceList = new HashMap<String, GatewayResponse.DeviceIndexStatus>();
	public GatewayResponse(Packet pkt) {
		super(pkt);
		destMac = ConvertUtils.boxAddrByteArrayToString(pkt.getDstMac());
		
		isRemote = pkt.isRomete();
		ip       = pkt.getSrcIPString();
		port     = pkt.getSport();
		// The payload is kept in the shared field because the 0x09 branch below reads it from
		// there.
		data     = pkt.getData();
		
		version  = pkt.getDeviceVersion();
		if (func  == 0) {
			status = 0;
		}else if(func == -2){
			explainData(pkt.getData());
		}else if(func == 84){
			explainTimmerData(pkt.getData());
		}else if(func == 70){
			explainDeviceList(pkt.getData());
		}else if(func == 0x09){
			// Records are 5 bytes: a 2-byte short address, device type, status and time, and
			// objectId is the 1-based record position used in the time limit.
			int objectId = 1;
			for(int i = 0;i < data.length;i+=5){
				byte []shortMac = new byte[2];
				shortMac[0] = data[i];
				shortMac[1] = data[i+1];
				if(shortMac[0] == 0 && shortMac[1] == 0){//如果mac == 0000 那么后面直接不用看了
					// Return ends the whole constructor, which stops only this loop because this
					// branch is the last step.
					return ; 
				}
				String mac = ConvertUtils.boxAddrByteArrayToString(shortMac);
				int time = data[i+4]&0xff;
				// A record is kept only if its time is below 5 + 2 * position: the first record
				// needs time under 7 and the third under 11, so a second record with time 9 (limit
				// 9) is dropped.
				if(time < 5+objectId*2){
					DeviceIndexStatus status = new DeviceIndexStatus(mac, data[i+2], data[i+3], data[i+4]);
					deviceList.put(mac.toLowerCase(),status);
				}
				objectId++;
			}
		}
	}

	/**
	 * Byte 0 packs the two switch states in nibbles: 0x11 means both on, 0x10 main only, 0x01
	 * secondary only. A non-empty payload needs at least 4 bytes, since bytes 1 and 3 are read
	 * with no catch around them.
	 */
	private void explainData(byte[] data) {
		if (null == data || data.length == 0) {
			return;
		}
		isSecondaryOn = (data[0] & 0x0f) == 1;
		// The shift keeps the sign, so a byte of 0x80 or above gives a negative value and main
		// reads as off.
		isMainOn = (data[0] >> 4) == 1;
		// Status 1 means main on and 2 means main off; the secondary state does not affect it.
		status = isMainOn ? 1 : 2;
		// Byte 1 is signed, so 0x80 to 0xFF count as not valid.
		timerValid = data[1] > 0 ? true : false;
		utcValid = data[3] == 1 ? true : false;

	}

	/**
	 * The payload is a run of 10-byte records, each decoded by FoundDevice from its record index:
	 * 30 bytes give three devices, while 0 or 25 bytes are logged and leave the list empty.
	 */
	private void explainDeviceList(byte[] data) {
		if (null == data) {
			return;
		}

		final int length = data.length;
		if (0 == length || length % 10 != 0) {
			GLog.v(TAG, "没有搜索到设备或者返回数据错误:" + length);
			return;
		}

		for (int i = 0; i < length / 10; i++) {
			FoundDevice value = new FoundDevice(data, i);
			deviceFoundList.add(value);
		}
	}

	/**
	 * Reads five 8-byte slots after a 4-byte header, so the payload needs at least 44 bytes. Slot
	 * i starts at 4 + 8i: slot 2 takes number, status, repeat flag and week from bytes 20 to 23
	 * and its time from bytes 24 to 27.
	 */
	private AlertTime[] explainTimmerData(byte[] data) {
		if (null == data) {
			return null;
		}

		// Reuses an existing five-slot array and otherwise allocates one; when called from the
		// constructor the array is still null here.
		if (timerArr == null || (timerArr != null && timerArr.length != 5)) {
			timerArr = new AlertTime[] { new AlertTime(), new AlertTime(), new AlertTime(), new AlertTime(), new AlertTime() };
		}

		for (int i = 0; i < timerArr.length; i++) {
			timerArr[i].number = data[i * 8 + 4];
			timerArr[i].setStatus = data[i * 8 + 4 + 1];
			timerArr[i].RepeatFlag = data[i * 8 + 4 + 2];
			timerArr[i].Week = data[i * 8 + 4 + 3];
			byte[] timeArr = new byte[4];
			System.arraycopy(data, i * 8 + 4 + 4, timeArr, 0, 4);
			timerArr[i].UTCSec = TimeUtils.byteToTimeUTC(timeArr);
		}
		return timerArr;
	}

	/**
	 * 获取主路开关状态
	 */
	public boolean isMainOn() {
		return isMainOn;
	}

	public boolean isSecondaryOn() {
		return isSecondaryOn;
	}

	/**
	 * 定时是否有效
	 */
	public boolean isTimerValid() {
		return timerValid;
	}

	/**
	 * 时间是否有效
	 */
	public boolean isUtcValid() {
		return utcValid;
	}

	/**
	 * 获取设备当前时间(UTC)
	 */
	public long getDeviceUtc() {
		return deviceUtc;
	}

	/**
	 * 获取定时数据
	 */
	public AlertTime[] getTimerArr() {
		return timerArr;
	}

	/**
	 * 获取搜索到的设备列表
	 */
	public List<FoundDevice> getDeviceFoundList() {
		return deviceFoundList;
	}
	
	public boolean isRemote() {
		return isRemote;
	}

	public String getdestMac(){
		return destMac;
	}
	
	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}
	
	@Override
	public JSONObject getModelJSONObj() {
		return ConvertUtils.getValueJSONObj(this);
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
    
	public Map<String,DeviceIndexStatus> getDeviceList(){
		return   deviceList;
	}
}
