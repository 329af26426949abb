/*
 * Ties the camera's life to onResume and onPause, and preview start to the surface's existence. A
 * preview needs both an open camera and a surface, and either can arrive first. Each preview frame
 * goes to onPreviewFrame, which decodes only the luminance bytes with a MultiFormatReader
 * configured once in onCreate. The first readable frame sets decoded, closes the camera and
 * returns the text. Every later frame is then ignored.
 */
package com.evsabex.ismartandroid2.ui.settings;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.evsabex.ismartandroid2.ui.activity.ManuallyEnterCodeActivity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * QR code scanner. Shows the camera preview and decodes the preview frames (YUV, luminance
 * plane first) with zxing until one holds a code. The text goes back with RESULT_OK in the extra
 * "result", and the "type" extra the caller sent comes back as "devicesType" (AddDeviceActivity,
 * AddDoorBellActivity, SafeDeviceSelectActivity, AddCurtainProductDevicesActivity,
 * PackageScanActivity). Back leaves with RESULT_CANCELED; "enter code" leaves the same way for
 * ManuallyEnterCodeActivity, which looks the typed code up and opens AddProductDeviceActivity.
 */
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback,
        Camera.PreviewCallback, View.OnClickListener {

    private static final String TAG = "MipcaActivityCapture";

    private Camera camera;
    private SurfaceHolder surfaceHolder;
    /**
     * True between surfaceCreated and surfaceDestroyed; startPreview is only useful while it
     * holds.
     */
    private boolean hasSurface;
    /**
     * Guards against starting the preview twice and against stopping one that never started.
     */
    private boolean previewing;
    private int previewWidth;
    private int previewHeight;
    /**
     * Once true it stays true, so no second result can be delivered after the first.
     */
    private volatile boolean decoded;
    /**
     * Set while a frame is being decoded so a frame arriving meanwhile is dropped.
     */
    private boolean decoding;
    private String devicesType;
    private TextView hintView;
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_f_capture);
        // Echoed back unchanged as "devicesType"; it is null when the caller sent no "type".
        devicesType = getIntent().getStringExtra("type");
        ImageButton back = (ImageButton) findViewById(R.id.capture_back);
        back.setOnClickListener(this);
        View enterCode = findViewById(R.id.capture_enter_code);
        enterCode.setOnClickListener(this);
        // a device package (PackageScanActivity) is read only from its code, not typed
        enterCode.setVisibility("package".equals(devicesType) ? View.GONE : View.VISIBLE);
        hintView = (TextView) findViewById(R.id.capture_hint);

        // Limits decoding to four formats and reads text as UTF-8; TRY_HARDER spends more time per
        // frame for better recognition.
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
        formats.add(BarcodeFormat.QR_CODE);
        formats.add(BarcodeFormat.DATA_MATRIX);
        formats.add(BarcodeFormat.CODE_128);
        formats.add(BarcodeFormat.EAN_13);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.capture_preview);
        surfaceHolder = surfaceView.getHolder();
        // The camera is released in onPause, so it is reopened on every resume. The preview starts
        // now if a surface already exists, or later from surfaceCreated.
        openCamera();
        if (hasSurface) {
            startPreview();
        } else {
            surfaceHolder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        closeCamera();
        // Without a surface the callback is removed so the next onResume does not register it
        // twice. With a surface it stays, so surfaceDestroyed can still clear hasSurface.
        if (!hasSurface && surfaceHolder != null) {
            surfaceHolder.removeCallback(this);
        }
        super.onPause();
    }

    /**
     * Opens the back camera and starts listening for preview frames. The frame size is read from
     * the camera parameters, it is the size of every frame the callback gets.
     */
    private void openCamera() {
        if (camera != null) {
            return;
        }
        try {
            // Camera.open() opens the first back-facing camera and returns null on a device
            // without one, hence the null check below.
            camera = Camera.open();
        } catch (RuntimeException e) {
            GLog.e(TAG, "open camera failed: " + e.getMessage());
            camera = null;
        }
        if (camera == null) {
            hintView.setText(R.string.screens_f_camera_unavailable);
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;
            // Rotates only the on-screen preview for portrait; the frame bytes given to
            // onPreviewFrame keep the sensor's orientation and size.
            camera.setDisplayOrientation(90);
        } catch (RuntimeException e) {
            // If the parameters cannot be read, the sizes stay as they were; a size of 0 makes
            // decode reject every frame.
            GLog.e(TAG, "camera parameters: " + e.getMessage());
        }
        GLog.d(TAG, "preview " + previewWidth + "x" + previewHeight);
        // Set before the preview starts, so no frame is missed.
        camera.setPreviewCallback(this);
    }

    private void startPreview() {
        if (camera == null || previewing) {
            return;
        }
        try {
            // setPreviewDisplay can throw IOException; previewing then stays false, so a later
            // call tries again.
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
            previewing = true;
        } catch (Exception e) {
            GLog.e(TAG, "start preview failed: " + e.getMessage());
        }
    }

    private void closeCamera() {
        if (camera == null) {
            return;
        }
        // The callback is cleared first, so no frame is delivered to a camera that is being
        // released.
        camera.setPreviewCallback(null);
        if (previewing) {
            camera.stopPreview();
            previewing = false;
        }
        camera.release();
        camera = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Starts the preview once per surface; repeated callbacks do nothing until
        // surfaceDestroyed resets the flag.
        if (!hasSurface) {
            hasSurface = true;
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The next onResume then waits for surfaceCreated instead of starting on a dead surface.
        hasSurface = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Frames after a success, or during a decode, are dropped rather than queued.
        if (decoded || decoding || data == null) {
            return;
        }
        decoding = true;
        try {
            String text = decode(data, previewWidth, previewHeight);
            if (text != null) {
                decoded = true;
                handleResult(text);
            }
        } finally {
            decoding = false;
        }
    }

    /**
     * Decodes one preview frame; null when it holds no readable code.
     */
    private String decode(byte[] data, int width, int height) {
        // Only the luminance plane, the first width*height bytes, is used. With the default NV21
        // format a 640x480 frame is 460800 bytes, of which the first 307200 are read.
        if (width <= 0 || height <= 0 || data.length < width * height) {
            GLog.e(TAG, "frame of " + data.length + " bytes does not match " + width + "x" + height);
            return null;
        }
        // The whole frame is scanned with no crop, and reversal is off.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                0, 0, width, height, false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            // decodeWithState reuses the hints set in onCreate; reset in finally clears reader
            // state before the next frame, whether or not a code was found.
            Result result = reader.decodeWithState(bitmap);
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    private void handleResult(String text) {
        GLog.i(TAG, "scanned: " + text);
        // Closing the camera before finishing stops further frames from reaching the callback.
        closeCamera();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("result", text);
        bundle.putString("devicesType", devicesType);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.capture_back) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (v.getId() == R.id.capture_enter_code) {
            // a code that cannot be scanned is typed instead; that screen goes on to the add screen
            startActivity(new Intent(this, ManuallyEnterCodeActivity.class));
            // The scanner closes without a result; the caller learns nothing of the typed code
            // through this screen.
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
