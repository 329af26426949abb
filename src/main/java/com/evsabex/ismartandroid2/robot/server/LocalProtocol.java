/*
 * Converts between Packet objects and the byte frames of a binary protocol that has two header
 * layouts: a 46-byte local header (marker AA 55) and a 42-byte remote header (marker AA 88).
 * buildFrame writes the fields in a fixed order with big-endian 16-bit values, and buildPacket
 * reads the same order back, returning null on a bad marker or length. The remote layout drops six
 * zero bytes after the port and adds two control-function bytes before the device type.
 */
package com.evsabex.ismartandroid2.robot.server;

import com.ixdelor.ismartandroid2.utils.GLog;

public class LocalProtocol {

    private final static String TAG = LocalProtocol.class.getSimpleName();

    /**
     * Local header: 2 marker, 2 length, 8 and 8 MAC, 4 IP, 2 port, 6 zero, 2 seq, 5 frame bytes, 3
     * device bytes, 2 payload length and 2 zero, making 46. Remote drops the 6 and adds 2 control
     * bytes, making 42.
     */
    private static final int InetHeadLen = 42;
    private static final int LocalHeadLen = 46;

    /**
     * The first marker byte is shared by both layouts, and the second one tells buildPacket which
     * layout follows.
     */
    static short m_headH = (short)0xAA;
    static short m_headL = (short)0x55;
    static short m_remoteL = (short)0x88;
    static int m_headLen = LocalHeadLen;
    static int m_remoteLen = InetHeadLen;

    public byte[] buildFrame(Packet packet) {

        int dataLen = 0;
        if (packet.isRemote) {
            dataLen = InetHeadLen + packet.getDataLen();
        } else {
            dataLen = LocalHeadLen+ packet.getDataLen();
        }
        byte[] pktData = new byte[dataLen];
        int k = 0;
        pktData[k++] = (byte)m_headH;
        if (packet.isRemote) {
            pktData[k++] = (byte)m_remoteL;
        } else {
            pktData[k++] = (byte)m_headL;
        }
        int headlen;
        if (packet.isRemote) {
            headlen = m_remoteLen;
        } else {
            headlen = m_headLen;
        }
        // The length field counts header plus payload, so a local frame with 10 payload bytes
        // stores 56, written as 00 38.
        short totalDataLen = (short)(headlen + packet.getDataLen());

        System.arraycopy(ProtocolUtil.short2byte(totalDataLen), 0, pktData, k, 2);
        k += 2;
        System.arraycopy(packet.getSrcMac(), 0, pktData, k, 8);
        k += 8;
        System.arraycopy(packet.getDstMac(), 0, pktData, k, 8);
        k += 8;
        System.arraycopy(packet.getDestIp().getBytes(), 0, pktData, k, 4);
        k += 4;
        System.arraycopy(ProtocolUtil.short2byte(packet.getSport()), 0, pktData, k, 2);
        k += 2;
        // These six bytes stay zero because Java zero-fills new arrays.
        if(!packet.isRemote) {
            k += 6;
        }
        System.arraycopy(ProtocolUtil.short2byte(packet.getSeq()), 0, pktData, k, 2);
        k += 2;
        // After seq come a zero byte, the frame count, the frame number and two zero bytes;
        // buildPacket reads the first of those two back as the signal.
        pktData[k++] = 0;
        pktData[k++] = (byte) packet.getFrameCnt();
        pktData[k++] = (byte) packet.getFrameNum();
        pktData[k++] = 0;
        pktData[k++] = 0;

        if(packet.isRemote){
            // A remote packet whose first two control bytes are both zero gets 01 01, written into
            // the Packet itself, so the change outlasts this call.
            if(packet.control_func[0] == 0 && packet.control_func[1] == 0){
                packet.control_func[0] = 0x01;
                packet.control_func[1] = 0x01;
            }
            System.arraycopy(packet.control_func, 0, pktData, k, 2);
            k+=2;
        }
        pktData[k++] = packet.getDeviceType();
        pktData[k++] = packet.getDeviceVersion();
        pktData[k++] = packet.getFunc();

        // The payload length comes from dataLen, and getData() must hold at least that many bytes
        // or arraycopy throws.
        System.arraycopy(ProtocolUtil.short2byte(packet.dataLen), 0, pktData, k, 2);
        k+=2;

        pktData[k++] = 0;
        pktData[k++] = 0;

        if (packet.getDataLen() > 0){
            System.arraycopy(packet.getData(), 0, pktData, k, packet.dataLen);
        }

        return pktData;
    }

    /**
     * Fresh arrays from the Packet constructor receive the fields; destIp, destPort and isRemote
     * are left unset here.
     */
    public Packet buildPacket(byte[] pktData){
        Packet packet = new Packet(true);
        int k = 0;
        boolean isRemote = false;
        // The shorter remote length is checked before any marker byte is read; the check at 111
        // repeats it with the chosen layout's length.
        if (pktData == null || pktData.length < InetHeadLen) {
            GLog.e(TAG, "packet len error");
            packet = null;
            return packet;
        }
        if (pktData[k] == (byte)m_headH &&
                ((pktData[k+1] == (byte) m_headL) || (pktData[k+1] == (byte) m_remoteL))) {
            k++;
        } else {
            GLog.e(TAG, "packet head error");
            packet = null;
            return packet;
        }
        int headlen = m_headLen;
        if (pktData[k] == (byte)m_remoteL) {
            isRemote = true;
            headlen = m_remoteLen;
        }
        if (pktData.length < headlen) {
            GLog.e(TAG, "packet len error");
            packet = null;
            return packet;
        }
        k++;
        int dataLen;
        dataLen = parseUint16(pktData, k);
        k+=2;

        System.arraycopy(pktData, k, packet.src_mac, 0 , 8);
        k+=8;
        System.arraycopy(pktData, k, packet.dst_mac, 0 , 8);
        k+=8;
        System.arraycopy(pktData, k, packet.src_ip, 0 , 4);
        k+=4;
        packet.setSport(parseUint16(pktData, k));
        k+=2;
        if(!isRemote) {
            k += 6;
        }
        packet.setSeq(parseUint16(pktData, k));
        k+=2;
        k++;
        packet.setFrameCnt(pktData[k++]);
        packet.setFrameNum(pktData[k++]);
        // The signal is the byte after the frame number.
        packet.setSignal(pktData[k++]);
        k++;

        if (isRemote){
            System.arraycopy(pktData, k, packet.control_func, 0 , 2);
            k+=2;
        }


        packet.device_type = pktData[k++];
        packet.device_version = pktData[k++];
        packet.func = pktData[k++];
        packet.dataLen = (short) parseUint16(pktData, k);

        k+=2;
        k+=2; //skip reserved

        // For example, a local frame with a 4-byte payload must declare 50 here.
        if (dataLen != headlen + packet.dataLen) {
            GLog.e(TAG, "packet len error");
            packet = null;
            return packet;
        }

        if (packet.getDataLen() > 0 ) {
            // Bytes after the declared payload are ignored.
            if (pktData.length - k < packet.dataLen) {
                GLog.e(TAG, "packet len error");
                packet = null;
                return packet;
            }
            packet.data = new byte[packet.dataLen];
            System.arraycopy(pktData, k, packet.data, 0, packet.dataLen);
        }

        return packet;
    }

    /**
     * Reads an unsigned big-endian 16-bit value, and the masks stop sign extension: bytes 01 F4
     * give 500 and FF FF gives 65535.
     */
    private int parseUint16(byte[] buf, int offset) {
        int l = 0;
        l = ((buf[offset++] << 8) & 0xFF00);
        l |= (buf[offset] & 0x00FF);
        return l;
    }

}
