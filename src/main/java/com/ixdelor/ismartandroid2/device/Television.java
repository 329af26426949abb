/*
 * A television remote on IRemoteBase with device type 0xF120, whose only logic turns a button tag
 * into a key position through keyValuePosition.
 */
package com.ixdelor.ismartandroid2.device;

/**
 * Desc 电视
 */
public class Television extends IRemoteBase {
    public Television(String mac, String gw) {
        super(0xF120, 0, mac, gw);
    }

    @Override
    protected int getKeyPosition(int btnTag) {
        // Tag 0x74 maps to position 100, and any other tag maps to its index in the table, so 0xc9
        // gives 7. An unlisted tag gives 0, the same as 0x6b, so the table order is the position
        // numbering.
        if (btnTag == 0x74) {
            return 100;
        } else {
            int defaultPosition = 0;
            for (int index = 0; index < keyValuePosition.length; index++) {
                if (btnTag == keyValuePosition[index]) {
                    return index;
                }
            }
            return defaultPosition;
        }
    }

    public int[] keyValuePosition = new int[]{
            0x6b,
            0x6e,
            0x6f,
            0x6d,
            0x6c,
            0x64,
            0x65,
            0xc9,
            0xca,
            0xcb,
            0xcc,
            0xcd,
            0xce,
            0xcf,
            0xd0,
            0xd1,
            0xd2,
            0xc8,
            0xd3,
            0x73,
            0x68,
            0x66,
            0x67,
            0x69,
            0x6a,
    };
}
