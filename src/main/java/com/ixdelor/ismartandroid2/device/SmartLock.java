/*
 * Builds lock command frames and sends them through sendCMD. Each frame starts with 0x3A, has a
 * command byte at index 1, the low 16 bits of userId big-endian at 3 and 4, and a fixed byte at 5.
 * It ends with the check byte from getCheckCode. Call setPassword before turnOn or turnOff, which
 * send nothing without a password; userId defaults to 0 until setUserId is called.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.response.SmartLockResponse;
import com.ixdelor.ismartandroid2.response.Status;

import java.util.Calendar;

public class SmartLock extends SmartDevice<SmartLockResponse> {

    /**
     * Default-charset bytes from the last setPassword call. This is null until then, and turnOn
     * and turnOff refuse to send while it is null or longer than 12 bytes.
     */
    private byte[] mPassword;
    private int mAuthorizeSeqH;

    private int userId; // 开锁用户id

    public SmartLock(String deviceMac, String gatewayMac) {
        super(0x70, 0x00, deviceMac, gatewayMac);
    }

    /**
     * Both callbacks only forward to callbackInterface, skipping setCMD and addResponse, so lock
     * replies never touch the gateway device list or the stored status.
     */
    @Override
    public void callbackFail(SmartLockResponse obj) {
        if (callbackInterface != null)
            callbackInterface.onFail(obj);
    }

    @Override
    public void callbackSuccess(SmartLockResponse obj) {
        if (callbackInterface != null)
            callbackInterface.onSuccess(obj);
    }

    @Override
    public int turnOn(int index) {
        // Returns 0 with nothing sent, so 0 also serves as the refusal value.
        if (mPassword == null || mPassword.length > 12)
            return 0;
        int seq = netService.getSeq(seqH);
        byte[] sendData = new byte[23];
        sendData[0] = 0x3A;
        sendData[1] = 0x03;
        // userId is written big-endian: 0x0102 gives 0x01 at index 3 and 0x02 at index 4, and bits
        // above 16 are dropped.
        sendData[3] = (byte) (userId >> 8);
        sendData[4] = (byte) userId;
        sendData[5] = 0x10;
        // The password fills bytes 10 to 21 at most, and unused bytes stay zero. The checksum
        // covers indices 0 to 21 and is written to 22.
        System.arraycopy(mPassword, 0, sendData, 10, mPassword.length);
        int count = sendData.length - 1;
        sendData[count] = getCheckCode(sendData, count);
        sendCMD(false, (byte) 0x01, seq, sendData, null);
        return seq;
    }

    @Override
    public int turnOff(int index) {
        if (mPassword == null || mPassword.length > 12)
            return 0;
        // Same frame as turnOn except that byte 1 is 0x02 and the sequence comes from offSeqH. The
        // sendCMD command byte is still 0x01.
        int seq = netService.getSeq(offSeqH);
        byte[] sendData = new byte[23];
        sendData[0] = 0x3A;
        sendData[1] = 0x02;
        sendData[3] = (byte) (userId >> 8);
        sendData[4] = (byte) userId;
        sendData[5] = 0x10;
        System.arraycopy(mPassword, 0, sendData, 10, mPassword.length);
        int count = sendData.length - 1;
        sendData[count] = getCheckCode(sendData, count);
        sendCMD(false, (byte) 0x01, seq, sendData, null);
        return seq;
    }

    public void fortification() {
        // Draws a new sequence group on every call instead of using seqH, and returns nothing, so
        // a caller has no seq to match a reply against.
        int seq = netService.getSeq(netService.getSeqH());
        byte[] data = new byte[21];
        data[0] = 0x3A;
        data[1] = 0x0C;
        data[3] = (byte) (userId >> 8);
        data[4] = (byte) userId;
        data[5] = 0x0E;
        data[6] = 0x05;

        // Local date and time go into bytes 13 to 19: the year as two bytes, high byte first, then
        // month, day, hour, minute and second at one byte each.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        data[13] = (byte) (year >> 8);
        data[14] = (byte) year;

        // Calendar.MONTH counts from 0, so 1 is added to send January as 1.
        int month = 1 + calendar.get(Calendar.MONTH);
        data[15] = (byte) month;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        data[16] = (byte) day;
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        data[17] = (byte) hour;
        int minute = calendar.get(Calendar.MINUTE);
        data[18] = (byte) minute;
        int second = calendar.get(Calendar.SECOND);
        data[19] = (byte) second;

        int count = data.length - 1;
        data[count] = getCheckCode(data, count);

        sendCMD(false, (byte) 0x0C, seq, data, null);
    }

    /**
     * 同步设备和智能锁的时间
     */
    public int syncTime() {
        byte[] data = new byte[18];
        int seq = netService.getSeq(netService.getSeqH());
        data[0] = 0x3A;
        data[1] = 0x0B;
        data[3] = (byte) (userId >> 8);
        data[4] = (byte) userId;
        data[5] = 0x0B;
        // Seconds since the epoch, low 32 bits only, big-endian in bytes 6 to 9. The calendar
        // fields follow in bytes 10 to 16, and the checksum sits at 17.
        long time = System.currentTimeMillis() / 1000;
        data[6] = (byte) (time >> 24);
        data[7] = (byte) (time >> 16);
        data[8] = (byte) (time >> 8);
        data[9] = (byte) (time);

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        data[10] = (byte) (year >> 8);
        data[11] = (byte) year;

        int month = 1 + calendar.get(Calendar.MONTH);
        data[12] = (byte) month;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        data[13] = (byte) day;
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        data[14] = (byte) hour;
        int minute = calendar.get(Calendar.MINUTE);
        data[15] = (byte) minute;
        int second = calendar.get(Calendar.SECOND);
        data[16] = (byte) second;

        int count = data.length - 1;
        data[count] = getCheckCode(data, count);

        sendCMD(false, (byte) 0xFB, seq, data, null);
        return seq;
    }

    /**
     * 授权设置/取消
     * 
     * @param updateOrRemove 命令类型
     * @param password 写入第10字节起的密码
     * @param authorizePwd 写入第22字节起的密码
     * @param time 秒数，仅在命令类型为6时写入
     */
    public int authorize(int updateOrRemove, String password, String authorizePwd, int time) {
        // password goes to bytes 10–21 and authorizePwd to bytes 22–33, with the checksum at 34. If
        // either is longer than 12 bytes, 0 is returned and nothing is sent.
        byte[] data = new byte[35];

        data[0] = 0x3A;
        data[1] = (byte) updateOrRemove;;
        data[3] = (byte) (userId >> 8);
        data[4] = (byte) userId;
        data[5] = 0x1C;
        // time is written only for command type 6; for other types, bytes 6 to 9 stay zero.
        if (updateOrRemove == 6) {
            data[6] = (byte) (time >> 24);
            data[7] = (byte) (time >> 16);
            data[8] = (byte) (time >> 8);
            data[9] = (byte) time;
        }
        // String.getBytes uses the platform default charset, so the 12-byte limit counts encoded
        // bytes, not characters. data[1] is already set when a too-long password returns 0.
        byte[] oldBytes = password.getBytes();
        if (oldBytes.length > 12)
            return 0;
        System.arraycopy(oldBytes, 0, data, 10, oldBytes.length);
        byte[] newBytes = authorizePwd.getBytes();
        if (newBytes.length > 12)
            return 0;
        System.arraycopy(newBytes, 0, data, 22, newBytes.length);

        int count = data.length - 1;
        data[count] = getCheckCode(data, count);

        // 0 marks a group that has not been fetched yet. The first call fetches one, and later
        // calls reuse it.
        if (mAuthorizeSeqH == 0) {
            mAuthorizeSeqH = netService.getSeqH();
        }
        int seq = netService.getSeq(mAuthorizeSeqH);
        sendCMD(false, (byte) updateOrRemove, seq, data, null);
        return seq;
    }

    @Override
    public int executeCMD(int func, String para) {
        // para is discarded, so the index is always 0; the turnOn and turnOff here ignore it
        // anyway.
        para = null;
        return super.executeCMD(func, para);
    }

    @Override
    protected void setCMD(Status status) {
        super.setCMD(status);
    }

    @Override
    protected void getStatusMethod(int seq) {
        // An 11-byte status query with the check byte at 10. The caller supplies seq instead of it
        // being drawn here.
        byte[] data = new byte[11];
        data[0] = 0x3A;
        data[1] = 0x08;
        data[2] = 0x00;
        data[3] = (byte) (userId >> 8);
        data[4] = (byte) userId;
        data[5] = 0x04;

        int count = data.length - 1;
        data[count] = getCheckCode(data, count);

        sendCMD(false, (byte) 0xFF, seq, data, null);
    }

    /**
     * 获取用户开锁记录
     */
    public int getOpenRecords(int startIndex, int endIndex) {
        byte[] data = new byte[11];
        data[0] = 0x3A;
        data[1] = 0x09;
        data[2] = 0x00;
        data[3] = (byte) (userId >> 8);
        data[4] = (byte) userId;
        data[5] = 0x04;
        // The indices are 16-bit big-endian: startIndex 1 and endIndex 20 give bytes 00 01 00 14
        // at positions 6 to 9.
        data[6] = (byte) (startIndex >> 8);
        data[7] = (byte) startIndex;
        data[8] = (byte) (endIndex >> 8);
        data[9] = (byte) endIndex;

        int count = data.length - 1;
        data[count] = getCheckCode(data, count);
        int seq = netService.getSeq(seqH);
        sendCMD(false, (byte) 0x09, seq, data, null);
        return seq;
    }

    public void setPassword(String password) {
        mPassword = password.getBytes();
    }

    /*
     * 对编码进行校验，先对各字节进行求和，再取反
     */
    private byte getCheckCode(byte[] data, int size) {
        // Byte arithmetic wraps before the inversion. For example, bytes 0x3A, 0x08 and 0x04 sum
        // to 0x46, so the check byte is 0xB9. Only indices below size are summed, so the slot that
        // receives the result is excluded.
        byte res = 0;
        for (int i = 0; i < size; i++) {
            res += data[i];
        }
        return (byte) ~res;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * A plain holder with public fields; nothing in this class fills it.
     */
    public static class OpenRecord {
        /** 用户id */
        public int user1;

        public int user2;

        /** 开锁方式 */
        public int openWay1;

        public int openWay2;

        /** 日期 */
        public String date;

        /** 时间 */
        public String time;

    }

}
