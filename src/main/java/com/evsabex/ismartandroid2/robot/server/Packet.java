/*
 * Holds one protocol message: the header fields that LocalProtocol reads and writes, the payload,
 * and send bookkeeping (resend flag, delay, last send time, resend count). Each constructor
 * allocates the MAC, IP and control arrays at sizes 8, 8, 4 and 3, and setters copy into them.
 * Getters return those arrays themselves, so changing a returned array changes the packet. The
 * copy constructor duplicates header and send fields but not the payload, which PacketAssemble
 * fills in afterwards.
 */
package com.evsabex.ismartandroid2.robot.server;

public class Packet {
    private final static String TAG = null;
    public byte device_type;
    public byte device_version;
    public byte func;
    public byte signal;
    /**
     * Three bytes are allocated, but frames carry only the first two.
     */
    public byte[] control_func;

    public byte[] src_mac;
    public byte[] dst_mac;

    public byte[] src_ip;


    /**
     * Kept apart from data: setData does not update it, so callers set both.
     */
    public short dataLen;
    public byte[] data;
    public int seq;
    public int sport;
    public String destIp;
    public int destPort;
    public int frameCnt;
    public int frameNum;
    public boolean isResend;
    public boolean isClearSameTypePacket;
    public boolean isLearningState;
    public long lastSendTime;
    public int delay;
    public boolean isRemote;
    public int resendTimes;

    protected boolean cMemOwn;

    /**
     * Copies each header and send field into new arrays and resets the resend count to zero; data
     * stays null and dataLen 0.
     */
    public Packet(Packet p)
    {
        dst_mac = new byte[8];
        src_mac = new byte[8];
        control_func = new byte[3];

        setDstMac(p.getDstMac());
        setSrcMac(p.getSrcMac());
        setControlFunc(p.getControlFunc());
        setDeviceType(p.getDeviceType());
        setDeviceVersion(p.getDeviceVersion());
        setFunc(p.func);
        setSignal(p.getSignal());
        setSeq(p.getSeq());
        setIsResend(p.isResend);
        setIsClearSameTypePacket(p.isClearSameTypePacket);
        setRemote(p.isRemote);
        setIsLearningState(p.isLearningState);
        setFrameCnt(p.frameCnt);
        setFrameNum(p.frameNum);

        src_ip = new byte[4];
        setSrc_ip(p.getSrcIp());
        setSport(p.getSport());

        setDestIp(p.getDestIp());
        setDestPort(p.getDestPort());
        setLastSendTime(p.lastSendTime);
        setDelay(p.delay);

        resetResendTimes();
    }
    /**
     * Defaults are resend on, a single frame (1 of 1) and control bytes 00 00, which buildFrame
     * turns into 01 01 for remote frames.
     */
    public Packet(boolean autoFree)
    {
        dst_mac = new byte[8];
        src_mac = new byte[8];
        control_func = new byte[3];
        src_ip = new byte[4];
        isResend = true; //是否需要重发
        frameNum = 1;
        frameCnt = 1;
        control_func[0] = 0;
        control_func[1] = 0;
    }

    /**
     * dataLen is set only for non-null extdata; with null, data stays null and dataLen stays 0,
     * and a null moteaddr gives a zero destination MAC.
     */
    public Packet(byte device_type, byte device_version, byte func, int seq, byte[] moteaddr, byte[] extdata, byte[] control_func) {
        this(false);
        this.setDeviceType(device_type);
        this.setDeviceVersion(device_version);
        this.setFunc(func);
        this.setSeq(seq);
        this.setDstMac(moteaddr);

        if(extdata != null) {
            this.setDataLen((short) extdata.length);
        }
        this.setData(extdata);
        this.setControlFunc(control_func);

    }

    public void setIsLearningState(boolean isLearn){
        isLearningState = isLearn;
    }

    public boolean getIsLearningState(){
        return isLearningState ;
    }

    public void setIsResend(boolean isResend) {
        this.isResend = isResend;
    }

    public boolean getIsResend() {
        return isResend;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }
    public void setIsClearSameTypePacket(boolean isClearSameTypePacket) {
        this.isClearSameTypePacket = isClearSameTypePacket;
    }
    public boolean getIsClearSameTypePacket() {
        return isClearSameTypePacket;
    }

    public byte[] getSrcIp() {
        return src_ip;
    }

    public int getSport() {
        return sport;
    }

    public void setSport(int port) {
        this.sport = port;
    }

    public byte[] getDstMac() {
        return dst_mac;
    }
    /**
     * Null becomes eight zero bytes, while an array shorter than 8 makes arraycopy throw.
     */
    public void setDstMac(byte[] mac) {
        if(mac == null) {
            mac = new byte[8];
        }
        System.arraycopy(mac, 0, dst_mac, 0, 8);
    }

    public byte[] getSrcMac() {
        return src_mac;
    }
    /**
     * Unlike setDstMac, null leaves the current source MAC unchanged.
     */
    public void setSrcMac(byte[] mac) {
        if (mac != null) {
            System.arraycopy(mac, 0, src_mac, 0, 8);
        }
    }
    public byte[] getData() {
        return data;
    }
    /**
     * Stores a copy; null keeps the previous data.
     */
    public void setData(byte[] d) {
        if (d != null) {
            data = new byte[d.length];
            System.arraycopy(d, 0, data, 0, d.length);
        }
    }
    public short getDataLen() {
        return dataLen;
    }
    public void setDataLen(short len) {
        this.dataLen = len;
    }
    public byte getDeviceVersion() {
        return device_version;
    }
    public void setDeviceVersion(byte ver) {
        this.device_version = ver;
    }
    public byte getDeviceType() {
        return device_type;
    }

    public void setDeviceType(byte type) {
        this.device_type = type;
    }
    public byte getFunc() {
        return func;
    }
    public void setFunc(byte func) {
        this.func = func;
    }
    public int getSeq() {
        return seq;
    }
    public void setSeq(int seq) {
        this.seq = seq;
    }
    public byte[] getControlFunc() {
        return control_func;
    }
    /**
     * Copies at most three bytes, so a shorter array overwrites only its own length and a longer
     * one is cut.
     */
    public void setControlFunc(byte[] cmd) {
        if (cmd != null) {
            System.arraycopy(cmd, 0, control_func, 0, Math.min(cmd.length, control_func.length));
        }
    }

    public String getDestIp() {
        return this.destIp;
    }

    public void setDestIp(String destIp) {
        this.destIp = destIp;
    }

    public int getDestPort() {
        return this.destPort;
    }

    public void setDestPort(int destPort) {
        this.destPort = destPort;
    }

    public boolean isRomete(){
        return isRemote;
    }

    public void setRemote(boolean Remote){
        isRemote = Remote;
    }

    /**
     * Masking prints bytes unsigned: byte -64 appears as 192.
     */
    public String getSrcIPString() {
        String res ;
        res = (src_ip[0] & 0xFF) + "." +
                (src_ip[1] & 0xFF) + "." +
                (src_ip[2] & 0xFF) + "." +
                (src_ip[3] & 0xFF);

        return res;
    }

    /**
     * Null is ignored; fewer than four bytes makes arraycopy throw.
     */
    public void setSrc_ip(byte[] src_ip) {
        if (src_ip != null) {
            System.arraycopy(src_ip, 0, this.src_ip, 0, 4);
        }
    }
    public void setSignal(byte signal){
        this.signal = signal;
    }
    public byte getSignal(){
        return signal;
    }

    public int getResendTimes()
    {
        return this.resendTimes;
    }

    /**
     * Only counts; no limit is checked here.
     */
    public void increaseResendTimes()
    {
        this.resendTimes++;
    }

    public void resetResendTimes()
    {
        this.resendTimes = 0;
    }

    public long getLastSendTime() {
        return lastSendTime;
    }

    public void setLastSendTime(long lastSendTime) {
        this.lastSendTime = lastSendTime;
    }

    public int getFrameCnt() {
        return frameCnt;
    }

    public void setFrameCnt(int frameCnt) {
        this.frameCnt = frameCnt;
    }

    public int getFrameNum() {
        return frameNum;
    }

    public void setFrameNum(int frameNum) {
        this.frameNum = frameNum;
    }
    /**
     * Called by the garbage collector on an object when garbage collection
     * determines that there are no more references to the object.
     */
    protected void finalize() {
    }

    /**
     * Prints the array reference, then the reference and 8, the last byte copied into src_mac.
     */
    public static void main(String[] args) {

        Packet p = new Packet(false);
        byte[] d = {1,2,3,4,5,6,7,8};
        System.out.println(d);
        p.setSrcMac(d);
        System.out.println(p.src_mac + " " + p.src_mac[7]);
    }
}
