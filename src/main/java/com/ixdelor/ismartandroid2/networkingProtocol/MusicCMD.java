/*
 * Labels music-player commands as stop or play, in Chinese or English, for type 0xF880.
 */
package com.ixdelor.ismartandroid2.networkingProtocol;

public class MusicCMD extends DeviceCMD {

    /**
     * Only code 2 is stop (pause in English); every other code, 0 and negative ones included,
     * reads as play, and the base class is never consulted.
     */
    @Override
    public String getCMDName(int language, int CMD) {
        String CMDName;
        if (language == 0) {
            switch (CMD) {
                case 2:
                    CMDName = "停止";
                    break;
                default:
                    CMDName = "播放";
                    break;
            }
        } else {
            switch (CMD) {
                case 2:
                    CMDName = "pause";
                    break;
                default:
                    CMDName = "play";
                    break;
            }
        }
        return CMDName;
    }
}
