/*
 * Walks the user through a seven-step wizard that passes a home Wi-Fi name and password to a
 * doorbell reached on its own network, then offers to register the doorbell by the identifier it
 * reports. onClick moves from step to step, and each show method redraws all seven step panels at
 * once. Step five sends the credentials through the shared DoorBellTCPMangaer instance to the
 * current Wi-Fi gateway. The manager answers through configWifiResult, which sets
 * isWifiConfigSuccess and devMac for the step six and seven buttons to read. The listener is
 * registered in onCreate and cleared in onDestroy.
 */
package com.evsabex.ismartandroid2.ui.activity.doorbell;

import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.activity.AddProductDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.p2p.rtdoobell.DoorBellTCPMangaer;

public class DoorBellRTWifiConfigActivity extends BaseActivity implements View.OnClickListener, DoorBellTCPMangaer.ConfigWifiListener{

  private static final String TAG = DoorBellRTWifiConfigActivity.class.getSimpleName();
  /**
   * Case-sensitive marker for the doorbell's own network. Step two rejects a home network name
   * that contains it, and step four only moves on once the phone's current SSID contains it.
   */
  private static final String ROUTER = "Router";
  /**
   * Simple class name of the launching screen, taken from the "class" extra. When it matches
   * DoorBellRTSettingActivity's simple name, ignoring case, the step six button only closes this
   * screen.
   */
  private String previousClass = "";
  /**
   * Prefilled from the current connection in onCreate and then kept in sync by the name field's
   * watcher. It is the value sent at step five and shown in step five's tip.
   */
  private String wifiName = "";
  /**
   * Starts empty and changes only through the password field's watcher; step two refuses to
   * continue while it is empty.
   */
  private String wifiPassword = "";
  // 0: not configured / failed, 1: configuring, 2: success
  private int isWifiConfigSuccess = 0;
  /**
   * Identifier passed as uid to configWifiResult on a success result. It is shown in step seven
   * and placed under the "ad" key of the barcode JSON; it stays empty until a success arrives.
   */
  private String devMac = "";

  private ImageView one_step_iv;
  private LinearLayout one_step_layout;

  private ImageView two_step_iv;
  private LinearLayout two_step_layout;

  private ImageView three_step_iv;
  private LinearLayout three_step_layout;
  private TextView three_step_tips6Tv;
  private TextView three_step_tips7Tv;


  private ImageView four_step_iv;
  private LinearLayout four_step_layout;
  private TextView four_step_tips9Tv;
  private TextView four_step_tips10Tv;

  private ImageView five_step_iv;
  private LinearLayout five_step_layout;
  private TextView five_step_tip1_tv;

  private ImageView six_step_iv;
  private LinearLayout six_step_layout;
  private TextView six_step_tip1_tv;
  private Button six_step_bt;


  private ImageView seven_step_iv;
  private LinearLayout seven_step_layout;
  private TextView sevev_step_tip1_tv;
  private LinearLayout seven_step_add;

  private DoorBellTCPMangaer doorbellTcpManager;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_doorbell_wificonfig_layout);
    // The listener is set before any send can happen, so a result triggered at step five always
    // reaches configWifiResult.
    doorbellTcpManager = DoorBellTCPMangaer.getInstance();
    doorbellTcpManager.setConfigWifiListener(this);
    // Read before initView, because initView copies this value into the name field.
    wifiName = SystemUtil.getWifiSSID(this);
    initView();
    // Any extras at all switch on this mode, not only the "class" key. If that key is absent,
    // previousClass becomes null and the later equalsIgnoreCase comparison returns false.
    Bundle bundle = getIntent().getExtras();
    if(bundle != null){
      previousClass = (String) bundle.get("class");
      GLog.d("TAG", "previousClass ======= " + previousClass + "  ");
      // In this mode the add-device controls of step seven are hidden, and the step six button is
      // labelled as completion.
      seven_step_add.setVisibility(View.GONE);
      six_step_bt.setText(R.string.complete);
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  /**
   * Binds the header and the controls of each step, wires every button to onClick, and finally
   * shows step one, so the wizard always opens at the first step.
   */
  private void initView() {

    //头部
    findViewById(R.id.backBtn).setOnClickListener(this);
    TextView title = (TextView) findViewById(R.id.title);
    title.setText(getString(R.string.doorbell_wifi_config));
    findViewById(R.id.editBtn).setVisibility(View.INVISIBLE);

    //第一步
    one_step_iv = (ImageView) findViewById(R.id.one_step_iv);
    one_step_layout = (LinearLayout) findViewById(R.id.one_step_layout);
    Button one_step_bt = (Button) findViewById(R.id.one_step_bt);
    one_step_bt.setOnClickListener(this);

    //第二步
    two_step_iv = (ImageView) findViewById(R.id.two_step_iv);
    two_step_layout = (LinearLayout) findViewById(R.id.two_step_layout);
    EditText wifi_name_et = (EditText) findViewById(R.id.wifi_name_edit);
    EditText wifi_password_et = (EditText) findViewById(R.id.wifi_password_edit);
    Button two_step_bt = (Button) findViewById(R.id.two_step_bt);
    two_step_bt.setOnClickListener(this);
    // The field is filled before its watcher is attached, so the prefill does not fire
    // afterTextChanged; wifiName already holds that value.
    wifi_name_et.setText(wifiName);
    wifi_name_et.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
          GLog.i(TAG,"wifiNameEt:"+s.toString());
          // onClick reads wifiName rather than the EditText, so this watcher is the only path from
          // the field to the value that gets sent.
          wifiName = s.toString();
        }
    });
    wifi_password_et.setText(wifiPassword);
    wifi_password_et.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        GLog.i(TAG,"wifiPassword changed");
        // Only the fact of a change is logged; the password value itself is kept out of the log.
        wifiPassword = s.toString();
      }
    });

    //第三步
    three_step_iv = (ImageView) findViewById(R.id.three_step_iv);
    three_step_layout = (LinearLayout) findViewById(R.id.three_step_layout);
    three_step_tips6Tv = (TextView) findViewById(R.id.tips6);
    three_step_tips7Tv = (TextView) findViewById(R.id.tips7);
    Button three_step_bt = (Button) findViewById(R.id.three_step_bt);
    three_step_bt.setOnClickListener(this);

    //第四步
    four_step_iv = (ImageView) findViewById(R.id.four_step_iv);
    four_step_layout = (LinearLayout) findViewById(R.id.four_step_layout);
    four_step_tips9Tv = (TextView) findViewById(R.id.tips9);
    four_step_tips10Tv = (TextView) findViewById(R.id.tips10);
    Button foru_step_bt = (Button) findViewById(R.id.four_step_bt);
    foru_step_bt.setOnClickListener(this);

    //第五步
    five_step_iv = (ImageView) findViewById(R.id.five_step_iv);
    five_step_layout = (LinearLayout) findViewById(R.id.five_step_layout);
    five_step_tip1_tv = (TextView) findViewById(R.id.five_step_tip_1);
    Button five_step_bt = (Button) findViewById(R.id.five_step_bt);
    five_step_bt.setOnClickListener(this);

    //第六步
    six_step_iv = (ImageView) findViewById(R.id.six_step_iv);
    six_step_layout = (LinearLayout) findViewById(R.id.six_step_layout);
    six_step_tip1_tv = (TextView) findViewById(R.id.six_step_tips);
    six_step_bt = (Button) findViewById(R.id.six_step_bt);
    six_step_bt.setOnClickListener(this);

    //第七步
    seven_step_iv = (ImageView) findViewById(R.id.seven_step_iv);
    seven_step_layout = (LinearLayout) findViewById(R.id.seven_step_layout);
    sevev_step_tip1_tv = (TextView) findViewById(R.id.seven_step_tips);
    Button seven_step_bt = (Button) findViewById(R.id.seven_step_bt);
    seven_step_bt.setOnClickListener(this);
    seven_step_add = (LinearLayout) findViewById(R.id.seven_step_add);

    showOneStep();
  }

  @Override
  public void onClick(View v) {
    // Each button moves the wizard by a single step, except six, which can jump back to two, and
    // back, which closes the screen.
    switch (v.getId()) {
      case R.id.backBtn:
        finish();
        break;
      case R.id.one_step_bt:
        showTwoStep();
        break;
      case R.id.two_step_bt:
        // For example, name "HomeNet" with an empty password shows wifi_no_empty. Name "Router_12"
        // with a password shows doorbell_wifi_account and stays on step two, because that name
        // belongs to the doorbell's network rather than the home router.
        if(wifiName != null&&!wifiName.isEmpty()&&!wifiPassword.isEmpty()){
          if(wifiName.contains(ROUTER)){
            SystemUtil.toast(this, getString(R.string.doorbell_wifi_account),Toast.LENGTH_SHORT);
          }else{
            showThreeStep();
          }
        }else{
          SystemUtil.toast(this, getString(R.string.wifi_no_empty),Toast.LENGTH_SHORT);
        }
        break;
      case R.id.three_step_bt:
        showFourStep();
        break;
      case R.id.four_step_bt:
        // The SSID is read again at tap time because the user may have switched networks. If the
        // phone is not yet on a "Router" network, the system Wi-Fi settings open and the wizard
        // stays on step four so the user can tap again after returning.
        String ssid = SystemUtil.getWifiSSID(this);
        if(ssid != null && ssid.contains(ROUTER)){
          showFiveStep();
        }else{
          Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
          startActivity(intent);
        }
        break;
      case R.id.five_step_bt:
        // Status 1 is set before sending, so tapping step six before any result arrives only shows
        // the configuring toast.
        isWifiConfigSuccess = 1;
        // At this point the phone is on the doorbell's network, so the DHCP gateway is the address
        // the credentials are sent to.
        String ip = getGatewayIp();
        GLog.i(TAG,"  ip:"+ip);
        doorbellTcpManager.sendData(ip,wifiName,wifiPassword);
        showSixStep();
        break;
      case R.id.six_step_bt:
        GLog.i(TAG,"  six_step_bt");
        String className = DoorBellRTSettingActivity.class.getSimpleName().toString();
        // The order matters: the settings-screen check wins over any status. Otherwise, 2 goes to
        // step seven, 0 returns to step two to re-enter the credentials, and 1 keeps the user on
        // step six with a toast.
        if(className.equalsIgnoreCase(previousClass)){
          finish();
        }else  if(isWifiConfigSuccess == 2){
          showSevenStep();
        }else if(isWifiConfigSuccess == 0){
          showTwoStep();
        }else if(isWifiConfigSuccess == 1){
          SystemUtil.toast(this, getString(R.string.doorbell_wifi_configing),Toast.LENGTH_SHORT);
        }
        break;
      case R.id.seven_step_bt:
        Intent addDevice = new Intent();
        // For example, devMac "A1B2" produces keys org "ismart", tp "DOORBELL", ad "A1B2" and ver
        // "1". The JSON is passed as a string extra to AddProductDeviceActivity, and this screen
        // finishes so that back does not return here.
        JSONObject barcode = new JSONObject();
        barcode.put("org", "ismart");
        barcode.put("tp", "DOORBELL");
        barcode.put("ad", devMac);
        barcode.put("ver", String.valueOf(1));
        addDevice.putExtra("barcode", barcode.toJSONString());
        addDevice.putExtra("deviceType", "DOORBELL");
        addDevice.setClass(this, AddProductDeviceActivity.class);
        startActivity(addDevice);
        finish();
        break;
      default:
      break;
    }
  }

  private String getGatewayIp(){
    WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
    DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
    int ip = dhcpInfo.gateway;
    if(ip == 0) return null;
    // the gateway address is stored with the first octet in the lowest byte
    String ipStr=((ip & 0xFF)+"."+
            ((ip >> 8 ) & 0xFF)+"."+
            ((ip >> 16 ) & 0xFF)+"."+
            ((ip >> 24 ) & 0xFF ));
    return  ipStr;
  }

  @Override
  public void configWifiResult(int result, String uid) {
    // Only result 2 counts as success. Every other value, including 1, sets status 0, which makes
    // step six offer a retry.
    switch (result){
      case 2:
        devMac = uid;
        isWifiConfigSuccess = 2;
        break;
      default:
        isWifiConfigSuccess = 0;
    }
    // The status field is set before posting, so a tap on step six sees the new value right away.
    // devMac is set before the status, and views are only changed inside this UI-thread block.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if(isWifiConfigSuccess == 2){
          devMac = uid;
          six_step_tip1_tv.setText(getString(R.string.doorbell_wifi_config_success));
        }else if(isWifiConfigSuccess == 0){
          six_step_tip1_tv.setText(getString(R.string.doorbell_wifi_config_fail));
          // On failure the step six button is relabelled for a retry. With status 0, tapping it
          // returns the user to step two.
          Button six_step_bt = (Button) findViewById(R.id.six_step_bt);
          six_step_bt.setText(getString(R.string.doorbell_wifi_config_agin));
        }
      }
    });
  }

  @Override
  protected void onDestroy() {
    // Clearing the listener on the shared manager keeps it from calling back into, or holding on
    // to, a destroyed activity.
    doorbellTcpManager.setConfigWifiListener(null);
    super.onDestroy();
  }

  /**
   * Every show method sets all seven steps. Step N's layout is VISIBLE and all others are GONE,
   * steps 1 to N use the "_b" icon, and later steps use "_a". Because each method sets everything,
   * moving back (for example from six to two) also resets the later icons.
   */
  private void showOneStep() {
    one_step_iv.setImageResource(R.drawable.ic_wifi_one_b);
    one_step_layout.setVisibility(View.VISIBLE);

    two_step_iv.setImageResource(R.drawable.ic_wifi_two_a);
    two_step_layout.setVisibility(View.GONE);

    three_step_iv.setImageResource(R.drawable.ic_wifi_three_a);
    three_step_layout.setVisibility(View.GONE);

    four_step_iv.setImageResource(R.drawable.ic_wifi_four_a);
    four_step_layout.setVisibility(View.GONE);

    five_step_iv.setImageResource(R.drawable.ic_wifi_five_a);
    five_step_layout.setVisibility(View.GONE);

    six_step_iv.setImageResource(R.drawable.ic_wifi_six_a);
    six_step_layout.setVisibility(View.GONE);

    seven_step_iv.setImageResource(R.drawable.ic_wifi_seven_a);
    seven_step_layout.setVisibility(View.GONE);
  }

  private void showTwoStep() {
    one_step_iv.setImageResource(R.drawable.ic_wifi_one_b);
    one_step_layout.setVisibility(View.GONE);

    two_step_iv.setImageResource(R.drawable.ic_wifi_two_b);
    two_step_layout.setVisibility(View.VISIBLE);

    three_step_iv.setImageResource(R.drawable.ic_wifi_three_a);
    three_step_layout.setVisibility(View.GONE);

    four_step_iv.setImageResource(R.drawable.ic_wifi_four_a);
    four_step_layout.setVisibility(View.GONE);

    five_step_iv.setImageResource(R.drawable.ic_wifi_five_a);
    five_step_layout.setVisibility(View.GONE);

    six_step_iv.setImageResource(R.drawable.ic_wifi_six_a);
    six_step_layout.setVisibility(View.GONE);

    seven_step_iv.setImageResource(R.drawable.ic_wifi_seven_a);
    seven_step_layout.setVisibility(View.GONE);
  }

  private void showThreeStep() {
    one_step_iv.setImageResource(R.drawable.ic_wifi_one_b);
    one_step_layout.setVisibility(View.GONE);

    two_step_iv.setImageResource(R.drawable.ic_wifi_two_b);
    two_step_layout.setVisibility(View.GONE);

    three_step_iv.setImageResource(R.drawable.ic_wifi_three_b);
    three_step_layout.setVisibility(View.VISIBLE);
    // Both tips of step three are set each time this step is shown.
    three_step_tips6Tv.setText(R.string.wifi_config_step_rt_tip6);
    three_step_tips7Tv.setText(R.string.wifi_config_step_rt_tip7);

    four_step_iv.setImageResource(R.drawable.ic_wifi_four_a);
    four_step_layout.setVisibility(View.GONE);

    five_step_iv.setImageResource(R.drawable.ic_wifi_five_a);
    five_step_layout.setVisibility(View.GONE);

    six_step_iv.setImageResource(R.drawable.ic_wifi_six_a);
    six_step_layout.setVisibility(View.GONE);

    seven_step_iv.setImageResource(R.drawable.ic_wifi_seven_a);
    seven_step_layout.setVisibility(View.GONE);
  }

  private void showFourStep() {
    one_step_iv.setImageResource(R.drawable.ic_wifi_one_b);
    one_step_layout.setVisibility(View.GONE);

    two_step_iv.setImageResource(R.drawable.ic_wifi_two_b);
    two_step_layout.setVisibility(View.GONE);

    three_step_iv.setImageResource(R.drawable.ic_wifi_three_b);
    three_step_layout.setVisibility(View.GONE);

    four_step_iv.setImageResource(R.drawable.ic_wifi_four_b);
    four_step_layout.setVisibility(View.VISIBLE);
    // Step four's tips are set on each entry, in the same way as step three's.
    four_step_tips9Tv.setText(R.string.wifi_config_step_rt_tip9);
    four_step_tips10Tv.setText(R.string.wifi_config_step_rt_tip10);

    five_step_iv.setImageResource(R.drawable.ic_wifi_five_a);
    five_step_layout.setVisibility(View.GONE);

    six_step_iv.setImageResource(R.drawable.ic_wifi_six_a);
    six_step_layout.setVisibility(View.GONE);

    seven_step_iv.setImageResource(R.drawable.ic_wifi_seven_a);
    seven_step_layout.setVisibility(View.GONE);
  }

  private void showFiveStep() {
    one_step_iv.setImageResource(R.drawable.ic_wifi_one_b);
    one_step_layout.setVisibility(View.GONE);

    two_step_iv.setImageResource(R.drawable.ic_wifi_two_b);
    two_step_layout.setVisibility(View.GONE);

    three_step_iv.setImageResource(R.drawable.ic_wifi_three_b);
    three_step_layout.setVisibility(View.GONE);

    four_step_iv.setImageResource(R.drawable.ic_wifi_four_b);
    four_step_layout.setVisibility(View.GONE);

    five_step_iv.setImageResource(R.drawable.ic_wifi_five_b);
    five_step_layout.setVisibility(View.VISIBLE);
    // The tip is rebuilt from the current wifiName on every entry, so it names the network that
    // step five is about to send.
    five_step_tip1_tv.setText(getString(R.string.doorbell_wifi_config_tip1)+wifiName);

    six_step_iv.setImageResource(R.drawable.ic_wifi_six_a);
    six_step_layout.setVisibility(View.GONE);

    seven_step_iv.setImageResource(R.drawable.ic_wifi_seven_a);
    seven_step_layout.setVisibility(View.GONE);
  }

  private void showSixStep() {
    one_step_iv.setImageResource(R.drawable.ic_wifi_one_b);
    one_step_layout.setVisibility(View.GONE);

    two_step_iv.setImageResource(R.drawable.ic_wifi_two_b);
    two_step_layout.setVisibility(View.GONE);

    three_step_iv.setImageResource(R.drawable.ic_wifi_three_b);
    three_step_layout.setVisibility(View.GONE);

    four_step_iv.setImageResource(R.drawable.ic_wifi_four_b);
    four_step_layout.setVisibility(View.GONE);

    five_step_iv.setImageResource(R.drawable.ic_wifi_five_b);
    five_step_layout.setVisibility(View.GONE);

    six_step_iv.setImageResource(R.drawable.ic_wifi_six_b);
    six_step_layout.setVisibility(View.VISIBLE);
    // Step six always starts in the configuring state; configWifiResult later overwrites this text
    // with success or failure.
    six_step_tip1_tv.setText(getString(R.string.doorbell_wifi_configing));

    seven_step_iv.setImageResource(R.drawable.ic_wifi_seven_a);
    seven_step_layout.setVisibility(View.GONE);
  }

  private void showSevenStep() {
    one_step_iv.setImageResource(R.drawable.ic_wifi_one_b);
    one_step_layout.setVisibility(View.GONE);

    two_step_iv.setImageResource(R.drawable.ic_wifi_two_b);
    two_step_layout.setVisibility(View.GONE);

    three_step_iv.setImageResource(R.drawable.ic_wifi_three_b);
    three_step_layout.setVisibility(View.GONE);

    four_step_iv.setImageResource(R.drawable.ic_wifi_four_b);
    four_step_layout.setVisibility(View.GONE);

    five_step_iv.setImageResource(R.drawable.ic_wifi_five_b);
    five_step_layout.setVisibility(View.GONE);

    six_step_iv.setImageResource(R.drawable.ic_wifi_six_b);
    six_step_layout.setVisibility(View.GONE);

    seven_step_iv.setImageResource(R.drawable.ic_wifi_seven_b);
    seven_step_layout.setVisibility(View.VISIBLE);
    // The identifier is appended to the devic_mac label and stays empty unless a success result
    // has arrived.
    sevev_step_tip1_tv.setText(getString(R.string.devic_mac)+devMac);
  }
}
