/*
 * Settings screen for one camera, built on `CameraWifiScanControlActivity`, whose methods it calls
 * to read and change camera parameters. `onCreate` reads the camera ID, credentials, name and
 * vendor from the intent, then replaces the name with that of the first CAMERA device in the
 * current room. Each `onResume` refreshes the header, counts saved screenshots and, for vendor 1,
 * builds three option boxes: image quality, motion detection and recording mode. It also asks the
 * camera for their current values. Picking an option sends it back through the superclass. Replies
 * arrive in `SetSystemParamsResult`, which moves the matching box to the reported value. Row
 * clicks open sub-screens, confirm an SD format or reboot the camera. `onActivityResult` closes
 * this screen or updates the name, depending on the result code.
 */
package com.evsabex.ismartandroid2.ui.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.activity.CameraScreenshotImagesActivity;
import com.evsabex.ismartandroid2.ui.activity.CameraVideosListActivity;
import com.evsabex.ismartandroid2.ui.activity.room.HomeContentfragment;
import com.evsabex.ismartandroid2.ui.widge.ComboCameraBox;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingCameraDetialActivity extends CameraWifiScanControlActivity implements View.OnClickListener {
    /**
     * Result code that makes this screen pass the returned data to its own caller as result 3 and
     * close.
     */
    public static final int OTHER = 2;
    /**
     * This and the next two lists hold maps with a display "name" and a 1-based "type" stored as a
     * string, one list per option box.
     */
    private List<Map<String, String>> recoringData;
    private List<Map<String, String>> eventMaps;
    private List<Map<String, String>> typeMaps;
    private String strDID = null;
    private String uerName = null;
    private String password = null;
    private String cameraName = null;
    /**
     * Defaults to 256 when the intent has no vendor. Only the value 1 shows the option boxes and
     * hides the reboot button.
     */
    private int vendor = 256;
    private TextView cameraNameView;
    private TextView localScreenshotNumber;
    private ComboCameraBox move_scan_event_box;
    private ComboCameraBox video_recoring_mode_box;
    private ComboCameraBox box;
    private iSmartApplication isapp;
    private List<Device> cameraModel;
    private String[] textQualityShow;
    /**
     * Used as the request code for every sub-screen, and also checked as a result code that closes
     * this screen.
     */
    public static final int CHANGE_CAMERA_STATU = 1;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_camera_detial);

        isapp = (iSmartApplication) getApplication();
        strDID = getIntent().getStringExtra("DID");
        uerName = getIntent().getStringExtra("username");
        password = getIntent().getStringExtra("password");
        cameraName = getIntent().getStringExtra("cameraName");
        vendor = getIntent().getIntExtra("vendor", 256);
        // The first CAMERA device in the current room supplies the name and is also the object
        // that the rename flow edits.
        cameraModel = isapp.getCurrentRoom().getDeviceByType(this, "CAMERA");
        if (cameraModel.size() > 0) {
            cameraName = cameraModel.get(0).getName();
        }

        // Runs after `setContentView` and after `vendor` is read, because the reboot button's
        // visibility depends on `vendor`.
        setLisetner();
    }

    /**
     * Five labels from highest to lowest quality. The loop pairs label i-1 with type i, so
     * "highest" gets type 1 and "lowest" gets type 5.
     */
    private void initPictureQualityData() {
        textQualityShow = new String[]{getResources().getString(R.string.zq_camera_image_quality_highest), getResources().getString(R.string.zq_camera_image_quality_high), getResources()
                .getString(R.string.zq_camera_image_quality_mid), getResources().getString(R.string.zq_camera_image_quality_low), getResources().getString(R.string.zq_camera_image_quality_lowest)};

        typeMaps = new ArrayList<Map<String, String>>();
        for (int i = 1; i < 6; i++) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("name", textQualityShow[i - 1]);
            map.put("type", String.valueOf(i));
            typeMaps.add(map);
        }

    }

    private void initEventData() {
        eventMaps = new ArrayList<Map<String, String>>();
        String[] arr = getResources().getStringArray(R.array.motion_detection);
        // One entry per string in the array, with types counting from 1.
        for (int i = 1; i < arr.length + 1; i++) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("name", arr[i - 1]);
            map.put("type", String.valueOf(i));
            eventMaps.add(map);
        }

        // The list is built before the camera is queried, because the reply is applied by indexing
        // into `eventMaps`.
        getCameraEventAlert();

    }

    private void initRecoringModeData() {
        recoringData = new ArrayList<Map<String, String>>();
        String[] arr = getResources().getStringArray(R.array.recording_mode);
        for (int i = 1; i < arr.length + 1; i++) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("name", arr[i - 1]);
            map.put("type", String.valueOf(i));
            recoringData.add(map);
        }
        // As with the event list, `recoringData` must exist before the camera's reply is applied
        // to it.
        getCameraRecoringSetting();
    }

    /**
     * Empty implementations of superclass callbacks. This screen does not use Wi-Fi parameters or
     * scan results.
     */
    @Override
    public void WifiParams(String did, int enable, String ssid, int channel, int mode, int authtype, int encryp, int keyformat, int defkey, String key1, String key2, String key3, String key4,
                           int key1_bits, int key2_bits, int key3_bits, int key4_bits, String wpapsk) {

    }

    @Override
    public void WifiScanResult(String did, String ssid, String mac, int security, int dbm0, int dbm1, int mode, int channel, int index, byte[] strEnctype) {

    }

    public void onResume() {
        super.onResume();
        TextView cameraDIDView = (TextView) findViewById(R.id.zq_camera_did);
        cameraDIDView.setText(strDID);

        cameraNameView = (TextView) findViewById(R.id.zq_camera_name);
        cameraNameView.setText(cameraName);

        localScreenshotNumber = (TextView) findViewById(R.id.zq_camera_screenshot_number);
        // Screenshots for this camera are kept in a folder named after its ID. If the folder is
        // missing, or `listFiles` returns null, the count shows 0.
        String localFileString = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "iSmartAndroid" + File.separator + "Camera Screenshot" + File.separator + strDID;
        File fileTest = new File(localFileString);
        if (fileTest.exists()) {
            File[] files = new File(localFileString).listFiles();
            localScreenshotNumber.setText("" + (files == null ? 0 : files.length));
        } else {
            localScreenshotNumber.setText("0");
        }

        // The boxes are rebuilt on every resume. Each one shows its first entry until the camera's
        // reply moves it.
        if (vendor == 1) {
            // The call with arguments 1 and 255 differs from `setCameraImageQuality`, which passes
            // 0 and a quality value.
            super.initCameraSetting(strDID, vendor, 1, 255);
            RelativeLayout quelityView = (RelativeLayout) findViewById(R.id.camera_video_quality);
            quelityView.setVisibility(View.VISIBLE);
            box = (ComboCameraBox) findViewById(R.id.redBox);
            box.setContents(getResources().getString(R.string.zq_camera_image_quality));
            initPictureQualityData();
            box.setContents(typeMaps, 0);

            box.setItemClickListener(new ComboCameraBox.listItemClickListenerCamera() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    GLog.v("LZP", position + "");
                    // List positions are 0-based but quality types are 1-based. Picking the third
                    // row (position 2) sends 3.
                    setCameraImageQuality(position + 1);

                }

            });

            move_scan_event_box = (ComboCameraBox) findViewById(R.id.camera_video_move_scan_box);
            move_scan_event_box.setContents(getResources().getString(R.string.move_observize));
            initEventData();
            move_scan_event_box.setContents(eventMaps, 0);
            move_scan_event_box.setItemClickListener(new ComboCameraBox.listItemClickListenerCamera() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    GLog.v("LZP", position + "");
                    // Unlike the quality box, the 0-based position is passed on unchanged.
                    setEvent(position);
                }

            });

            video_recoring_mode_box = (ComboCameraBox) findViewById(R.id.camera_video_recoring_mode_box);
            video_recoring_mode_box.setContents(getResources().getString(R.string.camera_recoring_setting));
            initRecoringModeData();
            video_recoring_mode_box.setContents(recoringData, 0);
            video_recoring_mode_box.setItemClickListener(new ComboCameraBox.listItemClickListenerCamera() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    GLog.v("LZP", position + "");
                    setRecoringMode(position);
                }

            });

        }

    }

    private void setCameraImageQuality(int position) {
        // Third argument 0 and a quality value from 1 to 5, as produced by the quality box
        // listener.
        super.initCameraSetting(strDID, vendor, 0, position);
    }

    @Override
    public void PPPPMsgNotifyData(String did, int type, int param) {

    }

    @Override
    public void sendCameraVideoData(byte[] byteVideoInfo) {

    }

    /**
     * Connects each settings row and button to `onClick`, which tells them apart by view ID.
     */
    public void setLisetner() {
        LinearLayout name = (LinearLayout) findViewById(R.id.name_layout);
        name.setOnClickListener(this);

        LinearLayout sd_card_format;
        LinearLayout cameraWifiSetting = (LinearLayout) findViewById(R.id.camera_wifi_setting);
        LinearLayout cameraTimeSetting = (LinearLayout) findViewById(R.id.camera_time_setting);
        LinearLayout cameraPasswordSetting = (LinearLayout) findViewById(R.id.camera_password_setting);
        Button rebootCamera = (Button) findViewById(R.id.reboot_camera);
        sd_card_format = (LinearLayout) findViewById(R.id.camera_video_sd_card_format);

        LinearLayout localScreenshot = (LinearLayout) findViewById(R.id.camera_screenshot_local);
        LinearLayout cameraVideo = (LinearLayout) findViewById(R.id.camera_video_view);

        cameraVideo.setOnClickListener(this);
        localScreenshot.setOnClickListener(this);
        sd_card_format.setOnClickListener(this);
        // For vendor 1 the reboot button is hidden, so the reboot case in `onClick` cannot be
        // reached from it.
        if (vendor == 1) {
            rebootCamera.setVisibility(View.GONE);
        }
        ImageButton backButton = (ImageButton) findViewById(R.id.backBtn);
        cameraWifiSetting.setOnClickListener(this);
        cameraTimeSetting.setOnClickListener(this);
        cameraPasswordSetting.setOnClickListener(this);
        rebootCamera.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One Intent is shared by all cases. Each case sets its own target and extras.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.name_layout:
                // With no CAMERA device in the room there is nothing to edit, so the click does
                // nothing.
                if (cameraModel.isEmpty()) {
                    break;
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("DeviceData", cameraModel.get(0));
                intent.setClass(this, EditDeviceActivity.class);
                intent.putExtra("from", "SettingCameraDetialActivity");
                intent.putExtras(bundle);
                // Every sub-screen uses the same request code. `onActivityResult` acts only on the
                // result code.
                startActivityForResult(intent, CHANGE_CAMERA_STATU);
                break;
            case R.id.camera_screenshot_local:
                intent.setClass(SettingCameraDetialActivity.this, CameraScreenshotImagesActivity.class);
                intent.putExtra("strDID", strDID);
                intent.putExtra("username", uerName);
                intent.putExtra("password", password);
                intent.putExtra("cameraName", cameraName);
                intent.putExtra("vendor", vendor);
                startActivityForResult(intent, CHANGE_CAMERA_STATU);
                break;
            case R.id.camera_video_view:
                intent.setClass(SettingCameraDetialActivity.this, CameraVideosListActivity.class);
                intent.putExtra("strDID", strDID);
                intent.putExtra("username", uerName);
                intent.putExtra("password", password);
                intent.putExtra("cameraName", cameraName);
                intent.putExtra("vendor", vendor);
                startActivityForResult(intent, CHANGE_CAMERA_STATU);
                break;
            case R.id.camera_wifi_setting:
                intent.setClass(SettingCameraDetialActivity.this, CameraWifiSettingActivity.class);
                intent.putExtra("strDID", strDID);
                intent.putExtra("username", uerName);
                intent.putExtra("password", password);
                intent.putExtra("vendor", vendor);
                startActivityForResult(intent, CHANGE_CAMERA_STATU);
                break;
            case R.id.camera_password_setting:
                intent.setClass(SettingCameraDetialActivity.this, ResetCameraPasswordActivity.class);
                intent.putExtra("strDID", strDID);
                intent.putExtra("username", uerName);
                intent.putExtra("password", password);
                intent.putExtra("cameraName", cameraName);
                intent.putExtra("vendor", vendor);
                startActivityForResult(intent, CHANGE_CAMERA_STATU);
                break;
            case R.id.camera_time_setting:
                intent.setClass(SettingCameraDetialActivity.this, CameraTimeSettingActivity.class);
                intent.putExtra("strDID", strDID);
                intent.putExtra("username", uerName);
                intent.putExtra("password", password);
                intent.putExtra("vendor", vendor);
                startActivityForResult(intent, CHANGE_CAMERA_STATU);
                break;
            case R.id.camera_video_sd_card_format:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.formate_sd_card_message);
                builder.setTitle(R.string.formate_sd_card_notify);
                builder.setPositiveButton(R.string.yes, new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        formatSD_Card();
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.no, new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                break;
            // Reboots through the superclass, sets the static `ReadyReceiveFlag` to false, tells
            // the user, and closes this screen.
            case R.id.reboot_camera:
                super.rebootCamera(strDID, vendor);
                HomeContentfragment.ReadyReceiveFlag = false;
                Toast.makeText(this, R.string.zq_camera_is_rebooting, Toast.LENGTH_SHORT).show();
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int request, int result, Intent data) {
        // Switches on the result code returned by the sub-screen, not on the request code.
        switch (result) {
            case CHANGE_CAMERA_STATU:
                finish();
                break;
            case OTHER:
                setResult(3, data);
                finish();
                break;
            // Result 10 carries the new name in the `cameraName` extra. It requires `cameraModel`
            // to have an entry. The header shows the new name on the next `onResume`, which sets
            // it from `cameraName`.
            case 10:
                GLog.v("LZP", data.getStringExtra("cameraName"));
                cameraModel.get(0).setName(data.getStringExtra("cameraName"));
                cameraName = data.getStringExtra("cameraName");
                break;
            default:
                break;
        }
    }

    @Override
    public void SetSystemParamsResult(String did, int paramType, int result) {
        // `paramType` selects which box to update. For case 1 the result is a 1-based quality, so
        // a result of 3 selects index 2.
        switch (paramType) {
            // 当前解码画质参数
            case 1:
                box.setContents(typeMaps, result - 1);
                break;
            case 787:
                // The result is used directly as the row index into `recoringData`.
                video_recoring_mode_box.setContents(recoringData, result);
                break;
            case 807:
                // Maps results 0, 25, 50, 75 and 100 to rows 0 to 4 of `eventMaps`. For example,
                // 75 selects row 3. Any other value falls back to row 0.
                int mn;
                if (result == 0) {
                    mn = 0;
                } else if (result == 25) {
                    mn = 1;
                } else if (result == 50) {
                    mn = 2;
                } else if (result == 75) {
                    mn = 3;
                } else if (result == 100) {
                    mn = 4;
                } else {
                    mn = 0;
                }
                move_scan_event_box.setContents(eventMaps, mn);
                break;

            default:
                break;
        }

    }
}
