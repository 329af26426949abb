package com.evsabex.ismartandroid2.robot.server;

import android.content.Context;

public class RobotSoundWareClientServer{
    private final static String TAG = RobotSoundWareClientServer.class.getSimpleName();

    private boolean isLogin = false;
    private boolean isSend = false;

    private Context context;

    /**
     * Login codes are numbered from 1000 and sound-wave codes from 2000, so the two ranges never
     * overlap.
     */
    public final static  int LOGIN_SUCCESS = 1000;
    public final static  int LOGIN_EXCEPTION = 1001;
    public final static  int LOGIN_NOT_BOUND = 1002;
    public final static  int LOGINING = 1003;
    public final static  int SOUND_WARE_VOICE_TIP = 2000;
    public final static  int SOUND_WARE_SEND_SUCCESS = 2001;
    public final static  int SOUND_WARE_SEND_FIAL = 2002;


    public RobotSoundWareClientServer(Context context) {
        this.context = context;
    }

    public void login(String deviceId, String userId, BuddingLoginListener alListener) {

    }

    public void sendSoundWare(String wifiId, String wifiPassword, String deviceId, String userId, BuddingSoundwaveListener soundwaveListener) {

    }

    public void playConfigVoice() {
    }
    /**
     * Receives one int result code, the same for the interface below.
     */
    public interface BuddingLoginListener {
        public void buddingLoginResult(int result);
    }

    public interface BuddingSoundwaveListener {
        public void buddingSoundwaveResult(int result);
    }
}
