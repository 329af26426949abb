/*
 * Shows a QR code identifying a doorbell device and lets the user save it as a picture. onCreate
 * reads the device MAC from the launching intent, then init wires the back and save buttons and
 * starts building the code. Building wraps the MAC in JSON, encrypts it, appends it to a fixed
 * link and renders the image on a worker thread. The resulting bitmap is held in a field that both
 * the display callback and the save handler read.
 */
package com.evsabex.ismartandroid2.ui.activity.doorbell;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.utils.ConvertUtil;
import com.ixdelor.ismartandroid2.utils.Encoder;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.mining.app.zxing.util.QRCodeUtil;

public class DoorBellQRCodeActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = DoorBellQRCodeActivity.class.getSimpleName();

    private ImageView imageView;
    private Button button;
    private String mac = "";
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doorbell_qrcode_layout);
        // Assumes the intent carries extras; a missing "mac" key leaves mac null, which then goes
        // into the JSON as-is.
        mac = getIntent().getExtras().getString("mac");
        init();
    }

    private void init() {
        findViewById(R.id.backBtn).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.doorbell_weixin));
        findViewById(R.id.editBtn).setVisibility(View.INVISIBLE);
        imageView = (ImageView) findViewById(R.id.qrcode);
        button = (Button) findViewById(R.id.save_btn);
        button.setOnClickListener(this);
        craeteQRCode();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.save_btn:
                savePicture();
                break;
        }
    }

    private void savePicture() {
        // The bitmap is set only after the worker thread finishes, so a tap on save before then
        // does nothing.
        if (bitmap == null) {
            return;
        }
        // The millisecond timestamp gives each save its own file name, so earlier saved codes are
        // not overwritten.
        String pic_name = "qr_" + System.currentTimeMillis() + ".jpg";
        QRCodeUtil.savePicture(this, bitmap, pic_name);
        SystemUtil.toast(this, getString(R.string.save_success), Toast.LENGTH_SHORT);
    }

    /**
     * Builds the QR content from the WeChat account link and the DES-encrypted
     * device MAC, then renders the QR image off the UI thread.
     */
    private void craeteQRCode() {
        String WeChat_public = "http://weixin.qq.com/r/USng_CvEwXa_rW_b93xD";
        JSONObject jsonObject_mac = new JSONObject();
        jsonObject_mac.put("mac", mac);
        String device_Code = null;
        try {
            device_Code = Encoder.encryptDES(jsonObject_mac.toJSONString());
            // Removes any line breaks from the encrypted text so the QR payload stays on one line.
            device_Code = device_Code.replaceAll("(\r\n|\r|\n|\n\r)", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        GLog.i(TAG, "-------device_Code:" + device_Code);
        // If encryption threw, device_Code is still null and Java string concatenation appends the
        // text "null" after the dash.
        String content = WeChat_public + "-" + device_Code;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Converting 200dp to pixels keeps the code the same physical size on screens of
                // any density.
                bitmap = QRCodeUtil.createQRImage(content, ConvertUtil.dip2px(DoorBellQRCodeActivity.this, 200), ConvertUtil.dip2px(DoorBellQRCodeActivity.this, 200), null);
                if (bitmap != null) {
                    // Views may only be changed on the UI thread, so the finished bitmap is handed
                    // back there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
