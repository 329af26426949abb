/*
 * Builds a QR code image that holds Wi-Fi credentials and an app account. The network name is
 * prefilled from the current Wi-Fi connection. Four TextWatchers keep trimmed copies of the four
 * fields in wifiName, wifiPwd, appName and appPwd. When the send button is tapped,
 * checkAccountAvaild validates those copies. Only if they pass is a JSON text built, with ssid,
 * psw and a nested data object of username and password, and ZXingUtils encodes it into a bitmap
 * the size of the image view.
 */
package com.evsabex.ismartandroid2.robot;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.robot.server.ZXingUtils;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;

public class RobotZXingActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = RobotZXingActivity.class.getSimpleName();
	private ImageView qrIv;
	private EditText wifiNameEt,wifiPasswordEt,appNameEt,appPasswordEt;
	private String wifiName = "";
	private String wifiPwd = "";
	private String appName = "";
	private String appPwd = "";
	
    private Button sendBtn;
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_robot_zxing1_activity);
		
		wifiName = getWifiName();
		
		initView();
		
		// Setting the text fires the watcher added in initView, so wifiName is reassigned to the
		// trimmed field content. initView must run first, or wifiNameEt would still be null.
		wifiNameEt.setText(wifiName);
	}

	private void initView() {
		qrIv = (ImageView) findViewById(R.id.qrIv);
		
		wifiNameEt = (EditText) findViewById(R.id.wifi_account);
		wifiPasswordEt = (EditText) findViewById(R.id.wifi_password);
		appNameEt = (EditText) findViewById(R.id.account);
		appPasswordEt = (EditText) findViewById(R.id.password);
		
		
		wifiNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
/*入参说明：s为改变前的字符串，
 * start为字符串开始位置，
 *count 为需要改变的字符串的个数*/
            }
            @Override
            public void afterTextChanged(Editable s) {
            	
            	// Each watcher keeps its field's trimmed text, so input made only of spaces counts
            	// as empty in checkAccountAvaild.
            	wifiName = s.toString().trim();
            	
            }
	    });
		
		wifiPasswordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            	
            	wifiPwd = s.toString().trim();
            	
            }
	    });
		appNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            	
            	appName = s.toString().trim();
            	
            }
	    });
		appPasswordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            	
            	appPwd = s.toString().trim();
            	
            }
	    });
		
		sendBtn = (Button) findViewById(R.id.sysBtn);
		sendBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;

		case R.id.sysBtn:
			
			if (checkAccountAvaild(wifiName,wifiPwd,appName,appPwd)) {
				// The resulting layout has company, ssid and psw at the top level, plus data
				// holding username and password. The values are the trimmed copies, not the raw
				// field text.
				JSONObject json = new JSONObject();
				json.put("company", "Ixdelor");
				json.put("ssid", wifiName);
				json.put("psw",wifiPwd);
			
				JSONObject data = new JSONObject();
				data.put("username",appName);
				data.put("password",appPwd);
				json.put("data",data);
				// Width and height are read when the button is tapped, so the bitmap is sized to
				// qrIv as currently laid out.
				Bitmap bitmap = ZXingUtils.createQRImage(json.toString(), qrIv.getWidth(), qrIv.getHeight());
				qrIv.setImageBitmap(bitmap);
			}
			
			break;

		default:
			break;
		}
		
	}
	
	private boolean checkAccountAvaild( String wifiName,String wifiPwd, String appName, String appPwd){
		// The checks run in order, and the first failure shows its toast and returns false: first
		// the Wi-Fi pair, then the account pair, then the password length. For example, with both
		// Wi-Fi fields and appName set, an appPwd of "abc" has length 3, which is below 6. The
		// password hint appears and no QR code is drawn.
		if (wifiName.isEmpty()||wifiPwd.isEmpty()) {
			SystemUtil.toast(this, getString(R.string.budding_tip5), Toast.LENGTH_SHORT);
		}else if (appName.isEmpty() || appPwd.isEmpty()) {
			SystemUtil.toast(this, getString(R.string.user_or_pwd_not_null), Toast.LENGTH_SHORT);
		}else if (appPwd.length() < 6) {
			SystemUtil.toast(this, getString(R.string.login_password_hint), Toast.LENGTH_SHORT);
		}else
			return true;
		
		return false;
	}

	//获取当前wifiName
    private  String getWifiName() {
		WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		wifiMgr.getWifiState();
		String wifiId = "";
		WifiInfo info = wifiMgr.getConnectionInfo();
		if (info != null) {
			// The system may report the SSID wrapped in double quotes. Removing them below leaves
			// the bare name that is prefilled into the field.
			wifiId = info.getSSID();
		}
		GLog.i(TAG, "wifiId:" + wifiId);
		// Removes every double-quote character, including any that are part of the network name
		// itself.
		wifiId = wifiId.replace("\"","");
		return wifiId;
	}
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }

	
}
