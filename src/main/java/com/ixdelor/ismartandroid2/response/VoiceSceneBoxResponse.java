/*
 * Parses a voice scene box reply, choosing by func, into a count, a list of supported commands or
 * a configured user string. The constructor lets Status copy the packet and, for a non-zero func,
 * calls parseData, which records func in retrunType and fills the fields. A failed checksum sets
 * retrunType, not status, to STATUS_ERROR. An exception from parseData is only logged and leaves
 * status at STATUS_NORMAL, while a null packet skips parsing and keeps STATUS_ERROR from Status.
 */
package com.ixdelor.ismartandroid2.response;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class VoiceSceneBoxResponse extends Status{

	private static final long serialVersionUID = 1L;
	/**
	 * Holds the reply func, or STATUS_ERROR when the 0x30 or 0x31 checksum fails. It is -2 until a
	 * successful reply is parsed.
	 */
	private int retrunType = -2;
	/**
	 * The first data byte for func -2, or the size of supportOrders after a 0x30 reply.
	 */
	private int number = 0;
	private String configUser = "";
	private List<String> supportOrders = new ArrayList<String>();
	
	public VoiceSceneBoxResponse(Packet pkt){
		super(pkt);
		
		if(pkt != null){
			try
	        {
	            if (pkt.getFunc() == 0x00)
	            {
	            	GLog.d("CallbackManager", "VoiceBoxCallBack回调失败函数 seq:" + seq);
	            	this.status = STATUS_ERROR;
	            }
	            else
	            {
	            	GLog.d("CallbackManager", "VoiceBoxCallBack回调成功函数 seq:" + seq);
	                this.status = STATUS_NORMAL;
	                parseData(pkt);	                
	            }
	        }
	        catch (Exception e)
	        {
	            e.printStackTrace();
	            GLog.d("CallbackManager", "VoiceBoxCallBack解析数据错误 seq:" + seq);
	        }
		}
	}

	public int getReturnType() {
		return retrunType;
	}

	public int getNumber() {
		return number;
	}

	public String getConfigUser() {
		return configUser;
	}
	
	public List<String> getSupportOrders(){
		return supportOrders;
	}
	
	public void setNumber(int number){
		this.number = number;
	}
	
	public void setConfigUser(String configUser){
		this.configUser = configUser;
	}

	public void setSupportOrders(List<String> supportOrders){
		this.supportOrders = supportOrders;
	}

	private void parseData(Packet pkt){
		retrunType = pkt.getFunc();
		
		GLog.d("VoiceBoxResponse", "----func="+pkt.getFunc());
		byte[] bData = pkt.getData();
		switch(pkt.getFunc()){
		case -2:
			// Read as unsigned, so 0xFF gives 255. Null or empty data throws here, and the
			// constructor only logs it.
			number = bData[0] & 0xFF;
			GLog.d("VoiceBoxResponse", "--1--number="+number);
			break;
		case 0x30://返回当前情景语音盒支持的语音命令列表,前N-1位为字符串，最后一位为此N-1位的算术和
			String supportOrder = "";
			if(bData != null && bData.length > 0){
				try {
					byte[] bSupportOrder = new byte[bData.length-1];
					System.arraycopy(bData, 0, bSupportOrder, 0, bSupportOrder.length);
					supportOrder = new String(bSupportOrder,"utf-8");
					//计算校验码
					byte tmpSum = 0;
					for(int i = 0;i < bSupportOrder.length;i++){
						tmpSum += bSupportOrder[i];
					}
					// Both sides are signed values here, so they are equal exactly when the low 8
					// bits match, the same test the 0x31 case makes with unsigned values.
					int checkSum = (int) (bData[bData.length-1]);
					if(tmpSum != checkSum){
						retrunType = STATUS_ERROR;
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}finally{
					// Runs even after an encoding exception. The list is rebuilt only while
					// retrunType is still 0x30, so a checksum mismatch leaves it empty and number
					// unchanged. "a,b" yields two entries, and split drops trailing empty pieces.
					supportOrders.clear();
					if(retrunType == 0x30){
						if(supportOrder.length() > 0){
							String[] orders = supportOrder.split(",");
							if(orders != null && orders.length > 0){
								for(int i=0;i<orders.length;i++){
									supportOrders.add(orders[i]);
								}
							}
						}
						number = supportOrders.size();
					}
				}
				
			}else{
				// With null or empty data the text is empty, so the list ends up empty and number
				// becomes 0.
				supportOrders.clear();
				if(retrunType == 0x30){
					if(supportOrder.length() > 0){
						String[] orders = supportOrder.split(",");
						if(orders != null && orders.length > 0){
							for(int i=0;i<orders.length;i++){
								supportOrders.add(orders[i]);
							}
						}
					}
					number = supportOrders.size();
				}
			}
			
			break;
		case 0x31:
			try {
				if(bData != null && bData.length > 0){
					//前N-1个字节为字符串，最后一个字节为校验码
					byte[] cmd = new byte[bData.length-1];
					System.arraycopy(bData, 0, cmd, 0, cmd.length);
					// Compared as unsigned values; on a mismatch configUser keeps its earlier
					// value, which starts as "".
					int checkSum = bData[bData.length-1] & 0xFF;
					byte tmpSum = 0;
					for(int i = 0;i < cmd.length;i++){
						tmpSum += cmd[i];
					}
					if((tmpSum & 0xFF) != checkSum){
						retrunType = STATUS_ERROR;
					}else{
						configUser = new String(cmd,"utf-8");
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		}

	}

	public JSONObject getModelJSONObj()
	{
		return ConvertUtils.getValueJSONObj(this);
	}
}
