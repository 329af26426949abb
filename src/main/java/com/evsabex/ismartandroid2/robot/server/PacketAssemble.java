/*
 * Splits payloads too large for one frame and reassembles incoming multi-frame packets. pktMap
 * keeps sub-packets per sequence number across assemblePacket calls until a group completes or
 * freeSubPktQueue drops every group. A complete group is sorted by frame number and its payloads
 * joined into a copy of its first packet.
 */
package com.evsabex.ismartandroid2.robot.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PacketAssemble {
    private static final int LocalHeadLen = 46;
    private static final int InetHeadLen = 42;
    /**
     * Frame size cap, which leaves 382 - 46 = 336 payload bytes locally and 340 remotely.
     */
    private static final int MaxPacketLen = 382;
    private static final int MaxSubPktCount = 3;

    private Map<Integer, List<Packet>> pktMap = new HashMap<Integer, List<Packet>>();

    /**
     * Returns the packet unchanged when its frame count is 1 or below, or above 3; returns null
     * while a group waits, and the joined packet once the distinct frame numbers reach the
     * arriving packet's frame count. A repeated frame number is dropped.
     */
    public Packet assemblePacket(Packet pkt)
    {
        if(pkt.getFrameCnt() <= 1
                || pkt.getFrameCnt() > MaxSubPktCount) {
            return pkt;
        }
        int seq = pkt.getSeq();
        List<Packet> subPktQ = pktMap.get(seq);
        if(subPktQ != null) {
            boolean isExistPkt = false;
            for(int i = 0; i < subPktQ.size(); i++) {
                Packet subPkt = subPktQ.get(i);
                if(subPkt.getFrameNum() == pkt.frameNum) {
                    isExistPkt = true;
                    break;
                }
            }
            if(isExistPkt == false) {
                subPktQ.add(pkt);
            }
        }else {
            subPktQ = new ArrayList<Packet>();
            subPktQ.add(pkt);
            pktMap.put(pkt.seq, subPktQ);
        }

        if(subPktQ.size() == pkt.frameCnt) {
            sortPackets(subPktQ, 0, subPktQ.size() - 1);
            Packet assemblePkt = combinePkt(subPktQ);
            pktMap.remove(assemblePkt.seq);
            return assemblePkt;
        }else {
            return null;
        }
    }

    /**
     * Concatenates payloads in list order, so pieces of 336, 336 and 28 bytes give a 700-byte
     * payload.
     */
    private Packet combinePkt(List<Packet> subPktQ) {
        int dataLen = 0;
        Packet packet = new Packet(subPktQ.get(0));
        int totalLen = 0;
        for (Packet p : subPktQ) {
            totalLen += p.dataLen;
        }
        packet.data = new byte[totalLen];
        Packet subPkt;
        for(int i = 0; i < subPktQ.size(); i++) {
            subPkt = subPktQ.get(i);
            System.arraycopy(subPkt.getData(), 0, packet.data, dataLen, subPkt.dataLen);
            dataLen += subPkt.dataLen;
        }
        packet.setDataLen((short)dataLen);
        return packet;
    }

    /**
     * A payload within the limit comes back as the same object, alone. A local 700-byte payload
     * becomes 336, 336 and 28, and each piece copies the original's header, including its seq and
     * frame fields.
     */
    public List<Packet> splitPacket(Packet packet) {
        Packet pkt ;
        int headLen = LocalHeadLen;
        if(packet.isRomete()) {
            headLen = InetHeadLen;
        }

        int maxPktLen = MaxPacketLen - headLen;

        List<Packet> pktQ = new ArrayList<Packet>();
        if(packet.getDataLen() <= maxPktLen) {
            pktQ.add(packet);
            return pktQ;
        }else {
            int dataLen = packet.getDataLen();
            int index = 0;

            while (dataLen > 0) {
                int actlen = dataLen;
                if (dataLen > maxPktLen) {
                    actlen = maxPktLen;
                }

                pkt = new Packet(packet);
                pkt.data = new byte[actlen];
                pkt.setDataLen((short) actlen);
                System.arraycopy(packet.data, index, pkt.data, 0, actlen);
                index += actlen;
                dataLen -= actlen;
                pktQ.add(pkt);
            }
        }

        return pktQ;
    }

    /**
     * Quicksort by ascending frame number over the inclusive range lo..hi, with the first element
     * as pivot.
     */
    private void sortPackets(List<Packet> pktQ, int lo, int hi) {
        int l = lo;
        int h = hi;

        if (lo < hi) {
            Packet pivot = pktQ.get(l);
            while (l < h) {
                while ((l < h) && pktQ.get(h).getFrameNum() >= pivot.getFrameNum())
                    h--;
                Packet temp = pktQ.get(l);
                pktQ.set(l, pktQ.get(h));
                pktQ.set(h, temp);
                while ((l < h) && pktQ.get(l).getFrameNum() <= pivot.getFrameNum())
                    l++;
                temp = pktQ.get(l);
                pktQ.set(l, pktQ.get(h));
                pktQ.set(h, temp);
            }

            pktQ.set(l, pivot);
            sortPackets(pktQ, lo, l - 1);
            sortPackets(pktQ, l + 1, hi);
        }
    }

    public void freeSubPktQueue()
    {
        pktMap.clear();
    }
}
