/*
 * Drives two curtain motors behind one combined address "first&second" by switching the inherited
 * deviceMac before each send, so each send goes to whichever part was selected last. Index 1
 * targets the first part and index 2 the second. Index 0 commands the first part under a dedicated
 * group; when that reply arrives through either callback, the second part gets the same location
 * under the same group. Status queries ask the second part, then the first, and merge both answers
 * into one reply.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.response.CurtainStatus;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.utils.GLog;

public class DoubleCurtain extends Curtain {

    private static final String TAG = "DoubleCurtain";

    private int openAllSeqH;
    private int closeAllSeqH;

    /**
     * Sequence returned by the last turnOn(0) or turnOff(0); a callback carrying it triggers the
     * send to the second part.
     */
    private int openTmpSeq;
    private int closeTmpSeq;

    private String[] mac2;

    private int queryTmp1Seq;
    private int queryTmp2Seq;
    private int queryTmp1SeqH;
    private int queryTmp2SeqH;
    /**
     * Target location reported by the second part during a query; it is -1 until one such query
     * succeeds.
     */
    private byte destLocation2 = -1;

    public DoubleCurtain(int type, int ver, String mac, String gwMAC) {

        super(type, ver, mac, gwMAC);
        // mac must hold two '&'-separated parts, since queries and index 2 read mac2[1]; the first
        // part is the default target.
        mac2 = mac.split("&");
        deviceMac = mac2[0];
    }

    public DoubleCurtain(String mac, String gwMAC) {

        super(mac, gwMAC);
        mac2 = mac.split("&");
        deviceMac = mac2[0];

    }

    @Override
    public int queryStatus() {

        deviceMac = mac2[1];
        if (queryTmp2SeqH == 0) {
            queryTmp2SeqH = netService.getSeqH();
        }
        queryTmp2Seq = netService.getSeq(queryTmp2SeqH);
        getStatusMethod(queryTmp2Seq);

        return queryTmp2Seq;
    }

    @Override
    public int turnOn(int index) {

        int seq = 0;

        if (index == 0) {// ->all

            if (openAllSeqH == 0) {
                openAllSeqH = netService.getSeqH();
            }
            openTmpSeq = netService.getSeq(openAllSeqH);

            deviceMac = mac2[0];
            setLocation(openTmpSeq, 0);
            seq = openTmpSeq;

        } else

        if (index == 1) {
            seq = netService.getSeq(seqH);
            deviceMac = mac2[0];
            GLog.i(TAG, "打开布帘");
            setLocation(seq, 0);
        } else if (index == 2) {
            GLog.i(TAG, "打开纱帘");
            seq = netService.getSeq(seqH);
            deviceMac = mac2[1];
            setLocation(seq, 0);
        }

        // Any index other than 0, 1 or 2 sends nothing and returns 0.
        return seq;
    }

    @Override
    public int turnOff(int index) {

        int seq = 0;
        if (index == 0) {

            if (closeAllSeqH == 0) {
                closeAllSeqH = netService.getSeqH();
            }
            closeTmpSeq = netService.getSeq(closeAllSeqH);

            deviceMac = mac2[0];
            setLocation(closeTmpSeq, 100);
            seq = closeTmpSeq;

        } else if (index == 1) {
            seq = netService.getSeq(offSeqH);
            deviceMac = mac2[0];
            setLocation(seq, 100);
        } else if (index == 2) {
            seq = netService.getSeq(offSeqH);
            deviceMac = mac2[1];
            setLocation(seq, 100);
        }

        return seq;
    }

    @Override
    public void callbackSuccess(CurtainStatus obj) {
        int seq = obj.getSeq();
        if (seq == openTmpSeq) {
            deviceMac = mac2[1];
            setLocation(netService.getSeq(openAllSeqH), 0);
        } else if (seq == closeTmpSeq) {

            deviceMac = mac2[1];
            setLocation(netService.getSeq(closeAllSeqH), 100);
        } else {// query

            if (seq == queryTmp2Seq) {
                destLocation2 = obj.getDestLocation();
                deviceMac = mac2[0];
               
                if (queryTmp1SeqH == 0) {
                    queryTmp1SeqH = netService.getSeqH();
                }
                queryTmp1Seq = netService.getSeq(queryTmp1SeqH);
                getStatusMethod(queryTmp1Seq);
            } else {
                if (seq == queryTmp1Seq) {
                    // The first part's reply is renumbered to the seq queryStatus returned and
                    // carries the second part's location, so the caller gets one combined reply
                    // under its own seq.
                    obj.setSeq(queryTmp2Seq);
                    obj.setDestLocation2(destLocation2);
                }
                obj.setMac(this.mac2[0] + "&" + this.mac2[1]);
                super.callbackSuccess(obj);
            }
        }
    }

    @Override
    public void callbackFail(CurtainStatus obj) {

        int seq = obj.getSeq();
        if (seq == openTmpSeq) {

            deviceMac = mac2[1];
            setLocation(netService.getSeq(openAllSeqH), 0);
        } else if (seq == closeTmpSeq) {

            deviceMac = mac2[1];
            setLocation(netService.getSeq(closeAllSeqH), 100);
        } else {

            // When the first step (queryTmp2Seq) fails, that failure is reported unchanged and the
            // first part is never queried.
            if (seq == queryTmp1Seq) {
                obj.setSeq(queryTmp2Seq);
            }
            obj.setMac(mac2[0] + "&" + mac2[1]);
            super.callbackFail(obj);
        }
    }

    @Override
    protected void setCMD(Status ret) {

        super.setCMD(ret);
        int seqh = (ret.getSeq() >> 8);
        if (seqh == openAllSeqH) {
            ret.setFunc(1);

            // For example, turnOn(0) returns openTmpSeq. The second part's reply comes from the
            // same group but with a later seq, reaches here through Curtain.callbackSuccess, and
            // is stored under openTmpSeq as function 1.
            ret.setSeq(openTmpSeq);
        } else if (seqh == closeAllSeqH) {
            ret.setFunc(2);

            ret.setSeq(closeTmpSeq);
        }

    }

}
