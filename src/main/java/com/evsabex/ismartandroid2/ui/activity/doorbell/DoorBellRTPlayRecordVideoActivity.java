/*
 * Plays back a doorbell recording, named by the "dirname" and "filename" extras, on a GL surface.
 * The screen has a play/pause button, a close button, and tap-to-toggle on the video itself. It
 * registers with the shared PPCSDevManager for command replies, requests playback on every resume
 * and sends control code 2 on every pause. An "ok" reply carries a token that later control calls
 * send back, and any non-empty reply hides the loading view.
 */
package com.evsabex.ismartandroid2.ui.activity.doorbell;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.evsabex.ismartandroid2.ui.widget.LoadingView;
import com.p2p.rtdoobell.AVIOCmdPacket;
import com.p2p.rtdoobell.PPCSCmdListener;
import com.p2p.rtdoobell.PPCSDevManager;
import com.yuv.display.GLFrameSurface;

public class DoorBellRTPlayRecordVideoActivity extends BaseActivity implements PPCSCmdListener, View.OnClickListener {

    private LoadingView loadingView;
    private GLFrameSurface glSurfaceView;
    private static final String TAG = DoorBellRTPlayRecordVideoActivity.class.getSimpleName();
    private PPCSDevManager ppcsDev = null;
    /**
     * Id returned by regPPCSCmdListener in onCreate; every command this activity sends passes it
     * back to the manager.
     */
    private int seq = 0;

    private String dirname = "";
    private String filename = "";

    private ImageButton video_startOrPause;
    private ImageButton video_cancel;
    /**
     * Sent with every ctlRecordVideo call and replaced by the "token" of any non-empty reply whose
     * result is "ok", so a control call made before such a reply goes out with this initial value.
     */
    private int token = 0x1e240;
    /**
     * Decides which code the play/pause button sends next and which icon it shows; it starts true
     * because onResume begins playback.
     */
    private boolean isPlaying = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_doorbell_rt_play_video_layout);
        // getExtras returns null when the launching intent carries no extras, so callers must
        // supply both strings.
        Bundle bundle = this.getIntent().getExtras();
        dirname = bundle.getString("dirname");
        filename = bundle.getString("filename");
        initView();
        // Registering with the shared manager routes its success and failure replies to this
        // activity until onDestroy unregisters it.
        ppcsDev = PPCSDevManager.getInstance();
        seq = ppcsDev.regPPCSCmdListener(this);
        // Needs glSurfaceView, which initView looked up above, so this call must stay after
        // initView.
        ppcsDev.setXmMovieViewController(this, glSurfaceView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GLog.i(TAG, "    dirname:" + dirname + "  filename:" + filename);
        // Runs on every resume, including a return from the background, so playback is requested
        // anew each time the screen comes back.
        ppcsDev.playRecordVideo(seq, dirname, filename);
    }

    @Override
    protected void onPause() {
        super.onPause();
       // Sends control code 2 with the current token whenever the activity leaves the foreground;
       // the next onResume calls playRecordVideo again rather than sending code 0.
       ppcsDev.ctlRecordVideo(seq, token, 2);
    }

    private void initView() {
        loadingView = (LoadingView) findViewById(R.id.glInfo_loading);
        video_startOrPause = (ImageButton) findViewById(R.id.video_startOrPause);
        video_startOrPause.setOnClickListener(this);
        video_cancel = (ImageButton) findViewById(R.id.video_cancel);
        video_cancel.setOnClickListener(this);
        glSurfaceView = (GLFrameSurface) findViewById(R.id.gl);
        // A press anywhere on the video acts like a tap on the play/pause button; returning true
        // consumes every touch event, including moves and releases that do nothing.
        glSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        DoorBellRTPlayRecordVideoActivity.this.onClick(video_startOrPause);
                        GLog.i(TAG, "isPlaying" + isPlaying);
                        break;
                }
                return true;
            }
        });
    }


    @Override
    public void ppcsCmdCallBcakSuccess(final AVIOCmdPacket packet) {
        GLog.i(TAG, "cmdCode:" + (int) packet.getCmdCode() + "   getCmdLength:" + packet.getCmdLength());
        // Zero-length replies are ignored entirely, leaving the loading view on screen and the
        // token unchanged.
        if (packet.getCmdLength() > 0) {
            // Decodes with the platform default charset; malformed JSON makes parseObject throw,
            // and the catch turns that into a missing object.
            final String data = new String(packet.getCmdData());
            GLog.i(TAG, "data:" + data);
            JSONObject jsonObject;
            try {
                jsonObject = JSONObject.parseObject(data);
            } catch (RuntimeException e) {
                jsonObject = null;
            }
            if (jsonObject != null && "ok".equals(jsonObject.getString("result"))) {
                // getIntValue yields 0 if the key is absent; the token is written on the
                // callback's thread, while the view change below is posted to the UI thread.
                token = jsonObject.getIntValue("token");
            }
            // Runs even when parsing failed or the result was not "ok", so any non-empty reply
            // hides the loader.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingView.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void ppcsCmdCallBcakFail(final int cmdCode, final int errorRet) {
        GLog.i(TAG, "cmdCode:" + cmdCode + "   errorRet:" + errorRet);
        // A failed command also hides the loader, and no error message is shown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ppcsDev.unregPPCSCmdListener(this);
    }

    @Override
    public void onClick(View v) {
        GLog.i(TAG, "token:" + token);
        switch (v.getId()) {
            case R.id.video_startOrPause:
                // Example: the first tap while playing sends code 1, shows the start icon and sets
                // isPlaying false; the next tap sends code 0 and restores the pause icon.
                if (isPlaying) {
                    ppcsDev.ctlRecordVideo(seq, token, 1);
                    video_startOrPause.setBackgroundResource(R.drawable.camera_start);
                    isPlaying = false;
                } else {
                    ppcsDev.ctlRecordVideo(seq, token, 0);
                    video_startOrPause.setBackgroundResource(R.drawable.camera_pause);
                    isPlaying = true;
                }
                break;
            case R.id.video_cancel:
                finish();
                break;
        }
    }
}
