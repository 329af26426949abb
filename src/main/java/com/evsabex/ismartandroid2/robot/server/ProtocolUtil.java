/*
 * Static helpers that convert between integers, byte arrays, hex text and IPv4 strings;
 * LocalProtocol writes every 16-bit field through short2byte.
 */
package com.evsabex.ismartandroid2.robot.server;

public class ProtocolUtil {



    //短整型转字节数组
    public static byte[] short2byte(int res) {
        // Big-endian low 16 bits: 300 becomes 01 2C, and higher bits are dropped.
        byte[] targets = new byte[2];
        targets[1] = (byte) (res & 0xff);
        targets[0] = (byte) ((res >> 8) & 0xff);
        return targets;
    }

    //字节数组转短整型
    public static short byte2Short(byte[] res){
        return (short) ((res[1] & 0xff) | (res[0] << 8 & 0xff00));
    }

    //整型转字节数组
    public static byte[] int2byte(int res) {
        // Little-endian, unlike short2byte: 0x01020304 becomes 04 03 02 01.
        byte[] targets = new byte[4];
        targets[0] = (byte) (res & 0xff);
        targets[1] = (byte) ((res >> 8) & 0xff);
        targets[2] = (byte) ((res >> 16) & 0xff);
        targets[3] = (byte) (res >>> 24);
        return targets;
    }

    //字节数组转整型
    public static int byte2int(byte[] res) {

        // Reverses int2byte.
        return (res[0] & 0xff) | ((res[1] << 8) & 0xff00) | ((res[2] << 24) >>> 8) | res[3] << 24;
    }

    /**
     * Converts byte array to hex string
     * @param addr byte array
     * @return a String with hex formatted the bytes. For example: 11-aa-bb-cc-10-ff
     */
    public static String byteArrayToHexString2(byte[] addr)
    {
        // Null gives null and an empty array gives an empty string; digits are lowercase.
        if(addr == null){
            return null;
        }

        StringBuilder stringBuilder = new StringBuilder("");
        for (int i = 0; i < addr.length; i++)
        {
            int v = addr[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
            if(i < addr.length - 1)
                stringBuilder.append("-");
        }
        return stringBuilder.toString();
    }

    public static byte[] ipToBytes(String ipAddr){
        byte[] ret = new byte[4];
        try {
            // Fewer than four parts or a non-number raises IllegalArgumentException; extra parts
            // are ignored, and 256 wraps to 0.
            String[] ipArr = ipAddr.split("\\.");
            ret[0] = (byte) (Integer.parseInt(ipArr[0]) & 0xFF);
            ret[1] = (byte) (Integer.parseInt(ipArr[1]) & 0xFF);
            ret[2] = (byte) (Integer.parseInt(ipArr[2]) & 0xFF);
            ret[3] = (byte) (Integer.parseInt(ipArr[3]) & 0xFF);
            return ret;
        } catch (Exception e) {
            throw new IllegalArgumentException(ipAddr + " is invalid IP");
        }

    }

    public static int byteToInt2(byte[] b) {
        // Big-endian: C0 A8 01 01 gives 0xC0A80101, which is negative as an int.
        return (dataTodecimal(b[0]) << 24) + (dataTodecimal(b[1]) << 16) + (dataTodecimal(b[2]) << 8) + dataTodecimal(b[3]);

    }

    public static int dataTodecimal(byte data) {
        // Gives the unsigned byte value through hex text: -1 becomes "ff", then 255.
        return Integer.valueOf("" + Integer.toHexString(data & 0xff), 16);
    }
}
