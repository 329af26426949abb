/*
 * Decodes a smart-lock reply, using the data and func fields inherited from Status. The
 * sub-command in data[1] replaces func, and for command replies the state byte in data[2] is
 * mapped to a status code. A status query yields the lock state and a record count, while a record
 * query yields a list of unlock records. Empty or null data leaves every field at its default.
 */
package com.ixdelor.ismartandroid2.response;

import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.device.SmartLock;

import java.util.ArrayList;
import java.util.List;

public class SmartLockResponse extends Status {
	int mOpenRecordCount;
	List<SmartLock.OpenRecord> mOpenRecords;

	public SmartLockResponse(Packet p) {
		super(p);
		if(data != null && data.length != 0) {
			func = data[1];
            final int state = data[2]; //门锁的状态字，用于识别远程指令操作结果
			// Commands 1 and 3 share one mapping: state 1 gives status 1, state 2 gives status 4,
			// and anything else gives 0.
			if (func == 0x01 || func == 0x03) {
				if(state == 0x01) {
					status = 1;
				} else if(state == 0x02) {
					status = 4;
				} else {
					status = 0;
				}
			} else if (func == 0x02) {
				if(state == 0x01) {
					status = 2;
				} else  if(state == 0x02) {
					status = 4;
				} else {
					status = 0;
				}
			} else if(func == 0x06 || func == 0x04 || func == 0x05) {
				if(state == 0x01) {
					status = 3;
				} else if(state == 0x03) {
					status = 5;
				} else if(state == 0x02) {
					status = 6;
				} else if(state == 0x04) {
					status = 4;
				} else {
					status = 0;
				}
			} else if(func == 0x08) {
                // In a status reply, the lock state sits at data[9] and the record count is
                // big-endian at data[6..7], so bytes 0x01,0x02 give 258.
                final int lockState = data[9];
                mOpenRecordCount = ((data[6]&0xff) << 8) + (data[7]&0xff);
				if(lockState == 0x01) {
					status = 1;
				} else if(lockState == 0x02) {
					status = 2;
				} else {
					status = 0;
				}
			} else if(func == 0x09) {
				mOpenRecords = new ArrayList<SmartLock.OpenRecord>();
				// Each record is 20 bytes with its fields starting 6 bytes into the block. For
				// example, record 1 begins at pos 20, so its year comes from data[32..33]. The
				// count uses the whole array length, so if the final block is short, indexing past
				// the end throws.
				int recordCount = data.length/20;
				for(int i=0;i<recordCount;i++) {
					SmartLock.OpenRecord r = new SmartLock.OpenRecord();
					int pos = i * 20; 
                    byte way1 = data[6+pos]; //开锁方式 
                    byte way2 = data[7+pos];//开锁方式 
                    int user1 = ((data[8+pos]&0xff) << 8) + (data[9+pos]&0xff);//用户1  
                    int user2 = ((data[10+pos]&0xff) << 8) + (data[11+pos]&0xff);//用户2 
                    int year = ((data[12+pos]&0xff) << 8) + (data[13+pos]&0xff);//时间戳  
                    // These bytes are read signed, so a value above 127 would become negative.
                    int month = data[14+pos];
                    int day = data[15+pos];
                    int hour = data[16+pos];
                    int minus = data[17+pos];
                    int second = data[18+pos];
                    r.openWay1 = way1;
                    r.openWay2 = way2;
                    r.user1 = user1;
                    r.user2 = user2;
					
					// Time parts are zero-padded to two digits (hour 7 gives "07"), but month and
					// day are not, so month 5 and day 7 end the date as "-5-7".
					String hours = hour+"";
					if(hour<10) {
						hours = "0" + hours;
					}
					String minuss = minus+"";
					if(minus<10) {
						minuss = "0" + minuss;
					}
					String seconds = second + "";
					if(second<10) {
						seconds = "0" + seconds;
					}
					r.time = hours + ":" + minuss + ":" +seconds;
					r.date = year + "-" +month+"-" + day;
					mOpenRecords.add(r);
				}
			}
		}

	}

	public List<SmartLock.OpenRecord> getOpenRecords() {
		return mOpenRecords;
	}
	public int getOpenRecordCount() {
		return mOpenRecordCount;
	}

}
