/*
 * Builds 16-bit sequence numbers whose high byte names a packet type and whose low byte is one
 * running counter shared by all types.
 */
package com.evsabex.ismartandroid2.controlService;

/**
 * Seq 生成器
 * 不同类型包通过seq的高8位保存
 */

public class SeqRandomGeneration {
    /*网关： 1*/

    protected static final int SEQ_GATEWAY_CHECK=0x01;

    private byte seqH = (byte)SEQ_GATEWAY_CHECK;
    private byte seqL = (byte)0x00;

    SeqRandomGeneration(){

    }

    public byte getSeqH(){
        if (seqH == 0) {
            seqH = 1;
        }

        // Returns the old value and then increments; the byte wraps from 127 to -128 and from -1
        // to 0, and a 0 is turned into 1 on the next call.
        return seqH++;
    }

    public int getSeq(byte seqH){
        // A negative byte sign-extends when shifted, and the final 0xFFFF mask cuts that off; seqH
        // 0x05 with seqL 0x03 gives 0x0503.
        int seq  = (seqH<<8) | (seqL&0xff);
        seqL++;
        return seq&0xFFFF;
    }

    public static int getSeqHeadToDecimal(int seq){
        //取出高8位
        return seq>>8;
    }

    public void onDestroy(){
        seqH = SEQ_GATEWAY_CHECK;
        seqL = 0x00;
    }
}
