package com.evsabex.ismartandroid2.robot.server;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.List;

public class RobotSoundWareClientServer{
    private final static String TAG = RobotSoundWareClientServer.class.getSimpleName();

    private boolean isLogin = false;
    private boolean isSend = false;

    private Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The sound wave: 16-bit mono PCM at 44.1 kHz, one 50 ms tone per symbol. A start tone, then
     * every byte of the UTF-8 payload as two 4-bit symbols (high first, nibble n at
     * 1800 + 200 * n Hz), then an end tone.
     */
    public final static int SAMPLE_RATE = 44100;
    public final static int SYMBOL_SAMPLES = SAMPLE_RATE / 20;
    public final static int START_HZ = 1400;
    public final static int END_HZ = 1600;
    public final static int NIBBLE_BASE_HZ = 1800;
    public final static int NIBBLE_STEP_HZ = 200;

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

    /**
     * Logs in for binding: the account is kept for the sound wave when a robot is bound to the
     * home (added by its QR code), LOGIN_NOT_BOUND otherwise. The result comes on the main thread.
     */
    public void login(final String deviceId, final String userId, final BuddingLoginListener alListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int result;
                try {
                    List<Device> robots = RoomManager.getInstance(context).getDeviceByType("ROBOT");
                    isLogin = robots != null && !robots.isEmpty();
                    result = isLogin ? LOGIN_SUCCESS : LOGIN_NOT_BOUND;
                } catch (Exception e) {
                    GLog.e(TAG, "login: " + e.getMessage());
                    result = LOGIN_EXCEPTION;
                }
                post(alListener, result);
            }
        }, TAG).start();
    }

    /**
     * Plays the Wi-Fi and the account as a sound wave for the robot to hear, in the layout of the
     * QR code (RobotZXingActivity). SOUND_WARE_VOICE_TIP when it starts, then
     * SOUND_WARE_SEND_SUCCESS or SOUND_WARE_SEND_FIAL, on the main thread. A send while one is
     * playing fails.
     */
    public void sendSoundWare(String wifiId, String wifiPassword, String deviceId, String userId, final BuddingSoundwaveListener soundwaveListener) {
        JSONObject json = new JSONObject();
        json.put("company", "Ixdelor");
        json.put("ssid", wifiId);
        json.put("psw", wifiPassword);
        JSONObject data = new JSONObject();
        data.put("username", deviceId);
        data.put("password", userId);
        json.put("data", data);
        final byte[] payload = json.toString().getBytes(Charset.forName("UTF-8"));
        synchronized (this) {
            if (isSend) {
                post(soundwaveListener, SOUND_WARE_SEND_FIAL);
                return;
            }
            isSend = true;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                post(soundwaveListener, SOUND_WARE_VOICE_TIP);
                ByteArrayOutputStream pcm = new ByteArrayOutputStream();
                tone(pcm, START_HZ);
                for (byte b : payload) {
                    tone(pcm, NIBBLE_BASE_HZ + NIBBLE_STEP_HZ * ((b >> 4) & 0x0F));
                    tone(pcm, NIBBLE_BASE_HZ + NIBBLE_STEP_HZ * (b & 0x0F));
                }
                tone(pcm, END_HZ);
                boolean played = play(pcm.toByteArray());
                synchronized (RobotSoundWareClientServer.this) {
                    isSend = false;
                }
                post(soundwaveListener, played ? SOUND_WARE_SEND_SUCCESS : SOUND_WARE_SEND_FIAL);
            }
        }, TAG).start();
    }

    /** Plays the cue that puts the robot into listening: three start tones. */
    public void playConfigVoice() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ByteArrayOutputStream pcm = new ByteArrayOutputStream();
                for (int i = 0; i < 3; i++) {
                    tone(pcm, START_HZ);
                    tone(pcm, 0);
                }
                play(pcm.toByteArray());
            }
        }, TAG).start();
    }

    /** One symbol of a tone (0 Hz: silence), appended as little-endian 16-bit samples. */
    private static void tone(ByteArrayOutputStream pcm, int hz) {
        for (int i = 0; i < SYMBOL_SAMPLES; i++) {
            short v = (short) (Math.sin(2 * Math.PI * hz * i / SAMPLE_RATE) * Short.MAX_VALUE / 2);
            pcm.write(v & 0xFF);
            pcm.write((v >> 8) & 0xFF);
        }
    }

    private boolean play(byte[] pcm) {
        AudioTrack track = null;
        try {
            int min = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(min, 4096), AudioTrack.MODE_STREAM);
            track.play();
            for (int off = 0; off < pcm.length; ) {
                int n = track.write(pcm, off, Math.min(4096, pcm.length - off));
                if (n <= 0) {
                    return false;
                }
                off += n;
            }
            track.stop();
            return true;
        } catch (Exception e) {
            GLog.e(TAG, "play: " + e.getMessage());
            return false;
        } finally {
            if (track != null) {
                track.release();
            }
        }
    }

    private void post(final BuddingLoginListener l, final int result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.buddingLoginResult(result);
                }
            }
        });
    }

    private void post(final BuddingSoundwaveListener l, final int result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.buddingSoundwaveResult(result);
                }
            }
        });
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
