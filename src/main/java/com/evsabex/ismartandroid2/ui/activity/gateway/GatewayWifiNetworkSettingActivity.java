/*
 * Shows and edits the IP settings the gateway uses on one Wi-Fi network. The network is chosen by
 * the ssidValue extra, and the ssid extra is the title. On start and on refresh it asks
 * GatewaySettingsManger for the current status. networkStatusHandle copies the reply into the
 * string fields, and showUIView pushes them into the edit boxes and the DHCP switch. Text watchers
 * copy edits back into the same fields, and setNetworkIP sends those fields, not the views. After
 * a successful save, login waits, signs back into the gateway, and its reply closes the loading
 * dialog with the result toast.
 */
package com.evsabex.ismartandroid2.ui.activity.gateway;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.gateway.GatewaySettingsManger;
import com.ixdelor.ismartandroid2.utils.Encoder;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.evsabex.ismartandroid2.ui.widge.LoadDialog;
import com.evsabex.ismartandroid2.ui.widge.Switch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网关设置
 */
public class GatewayWifiNetworkSettingActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = GatewayEthernetSettingActivity.class.getSimpleName();
    /**
     * Gateway taken from the "DeviceData" extra; its address keys the stored login credentials and
     * is the target of the re-login after a save.
     */
    private Device mDevice;
    /**
     * Display name of the network, used only as the screen title.
     */
    private String ssid;

    private EditText ipAdressEt;
    private EditText subnetMaskEt;
    private EditText routerEt;
    private EditText preferredDnsEt;
    private EditText alternativeDnsEt;
    private EditText searchDomainsEt;
    private Switch openSwitch;

    /**
     * These five strings mirror the edit boxes through the watchers and are overwritten by each
     * status reply; they are the values setNetworkIP sends.
     */
    private String ipAdress;
    private String subnetMask;
    private String router;
    private String preferredDns;
    private String alternativeDns;
    /**
     * Set from the status reply, from the switch, and reset to false when a query fails; while
     * true the address boxes are locked.
     */
    private boolean isDhcp = false;
    /**
     * Network identifier passed to both the status query and the save, so both address the same
     * Wi-Fi network.
     */
    private String ssidValue;
    private RelativeLayout skipNetworkLayout;
    private LoadDialog loadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout shared by name with the ethernet screen; its skip-network row is hidden in
        // initView.
        setContentView(R.layout.activity_gateway_ethernet_setting_layout);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mDevice = (Device) bundle.get("DeviceData");
            ssid = bundle.getString("wifi_ssid");
            ssidValue = bundle.getString("wifi_ssidValue");
        }
        // Views and watchers must exist before the query starts, because the reply writes into
        // them; the dialog is created before the query because queryNetworkStatus shows it.
        initView();
        loadDialog = new LoadDialog(this);
        queryNetworkStatus();
    }

    private void initView() {
        ((TextView) findViewById(R.id.title)).setText(ssid);
        Button refresh = (Button) findViewById(R.id.editBtn);
        refresh.setText(R.string.refresh);
        refresh.setOnClickListener(this);
        ImageButton back = (ImageButton) findViewById(R.id.backBtn);
        back.setOnClickListener(this);
        skipNetworkLayout = (RelativeLayout) findViewById(R.id.skip_network_layout);
        // The skip-network row is not used on this screen.
        skipNetworkLayout.setVisibility(View.GONE);
        openSwitch = (Switch) findViewById(R.id.openBtn);
        openSwitch.setOnCheckedChangeListener(new SwitchListener());
        Button button = (Button) findViewById(R.id.renew_lease_btn);
        button.setOnClickListener(this);
        ipAdressEt = (EditText) findViewById(R.id.ip_adrress_et);
        subnetMaskEt = (EditText) findViewById(R.id.subnet_mask_et);
        routerEt = (EditText) findViewById(R.id.router_et);
        preferredDnsEt = (EditText) findViewById(R.id.preferred_dns_et);
        alternativeDnsEt = (EditText) findViewById(R.id.alternative_dns_et);
        searchDomainsEt = (EditText) findViewById(R.id.search_domains_et);
        // Search domains stay read-only in every state; isEditable also keeps this box disabled.
        searchDomainsEt.setEnabled(false);

        // Each watcher stores the trimmed text in its field after every change. This includes the
        // setText calls in showUIView, so the field always matches its box.
        ipAdressEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                ipAdress = s.toString().trim();
            }
        });

        subnetMaskEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                subnetMask = s.toString().trim();
            }
        });

        routerEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                router = s.toString().trim();
            }
        });
        preferredDnsEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                preferredDns = s.toString().trim();
            }
        });
        alternativeDnsEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                alternativeDns = s.toString().trim();
            }
        });
        searchDomainsEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                s.toString().trim();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.editBtn://刷新
                queryNetworkStatus();
                break;
            // The renew-lease button saves the current settings through setNetworkIP.
            case R.id.renew_lease_btn:
                setNetworkIP();
                break;

            default:
                break;
        }
    }

    /**
     * Handles the getNetworkStatus reply, a JSON object with a boolean "result". When true,
     * "value" carries useDHCP, staticIP, netmask, gateway, primaryDNS and secondaryDNS. When
     * false, "err" holds a message.
     */
    private AsyncHttpResponseHandler networkStatusHandle = new AsyncHttpResponseHandler() {

        @Override
        public void onFailure(Throwable error, String content) {
            // The dialog is dismissed first so every failure path ends the loading state.
            loadDialog.dismiss();
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // On failure the form is cleared and DHCP turned off. showUIView then shows
                    // empty, editable boxes instead of stale values.
                    isDhcp = false;

                    ipAdress = "";
                    subnetMask = "";
                    router = "";
                    preferredDns = "";
                    alternativeDns = "";
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            showUIView();
                            SystemUtil.toast(GatewayWifiNetworkSettingActivity.this, getString(R.string.query_dhcp_status_fail), Toast.LENGTH_SHORT);
                        }
                    });
                }
            });
        }

        @Override
        public void onSuccess(int statusCode, String content) {
            loadDialog.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(content);
                // getBoolean and the getString calls throw JSONException when a key is missing,
                // which sends the reply to the failure path below.
                boolean result = jsonObject.getBoolean("result");
                if (result) {
                    JSONObject value = jsonObject.getJSONObject("value");
                    isDhcp = value.getBoolean("useDHCP");
                    ipAdress = value.getString("staticIP");
                    subnetMask = value.getString("netmask");
                    router = value.getString("gateway");
                    preferredDns = value.getString("primaryDNS");
                    alternativeDns = value.getString("secondaryDNS");
                    // The gateway reports unset values as the text "NULL" in any case, for example
                    // "null". These lines turn such values into empty strings so the boxes show
                    // nothing.
                    ipAdress = ipAdress.equalsIgnoreCase("NULL") ? "" : ipAdress;
                    subnetMask = subnetMask.equalsIgnoreCase("NULL") ? "" : subnetMask;
                    router = router.equalsIgnoreCase("NULL") ? "" : router;
                    preferredDns = preferredDns.equalsIgnoreCase("NULL") ? "" : preferredDns;
                    alternativeDns = alternativeDns.equalsIgnoreCase("NULL") ? "" : alternativeDns;
                    // Fields are set on the callback's thread; the views are only touched inside
                    // runOnUiThread.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            showUIView();
                        }
                    });
                } else {
                    // On a false result the form keeps its previous contents and only the
                    // gateway's error text is shown.
                    SystemUtil.toast(GatewayWifiNetworkSettingActivity.this, jsonObject.getString("err"),
                            Toast.LENGTH_SHORT);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A reply that cannot be parsed is treated like a network failure, clearing the
                // form.
                onFailure(e, content);
            }
        }

    };
    /**
     * Handles the setNetworkIP reply. On success the dialog stays up through the delayed login,
     * whose callbacks dismiss it; only the failure paths close it here.
     */
    private AsyncHttpResponseHandler setEthernetHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onFailure(Throwable error, String content) {
            loadDialog.dismiss();
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    SystemUtil.toast(GatewayWifiNetworkSettingActivity.this, getString(R.string.gateway_network_settings_fail), Toast.LENGTH_SHORT);

                }
            });
        }

        @Override
        public void onSuccess(int statusCode, String content) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                boolean result = jsonObject.getBoolean("result");
                if (result) {
                    // 4000 is passed to postDelayed, which counts milliseconds, so the login
                    // starts four seconds after the save is accepted.
                    login(4000);//登陆
                } else {
                    loadDialog.dismiss();
                    SystemUtil.toast(GatewayWifiNetworkSettingActivity.this, jsonObject.getString("err"),
                            Toast.LENGTH_SHORT);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Parse errors reuse the failure toast and dismissal.
                onFailure(e, content);
            }
        }

    };

    /**
     * Enables or disables the five address boxes together; search domains are forced off whatever
     * the argument.
     */
    private void isEditable(boolean isEditable) {
        ipAdressEt.setEnabled(isEditable);
        subnetMaskEt.setEnabled(isEditable);
        routerEt.setEnabled(isEditable);
        preferredDnsEt.setEnabled(isEditable);
        alternativeDnsEt.setEnabled(isEditable);
        searchDomainsEt.setEnabled(false);
    }

    /**
     * Must run on the UI thread. The watchers fire on each setText and store the same trimmed text
     * back. The switch and lock state follow isDhcp, so DHCP on means locked boxes.
     */
    private void showUIView() {
        ipAdressEt.setText(ipAdress);
        subnetMaskEt.setText(subnetMask);
        routerEt.setText(router);
        preferredDnsEt.setText(preferredDns);
        alternativeDnsEt.setText(alternativeDns);
        if (isDhcp) {
            openSwitch.setChecked(true);
            isEditable(false);
        } else {
            openSwitch.setChecked(false);
            isEditable(true);
        }
    }

    /**
     * 获取网络状态
     */
    private void queryNetworkStatus() {
        loadDialog.setText(getString(R.string.query_network_status));
        loadDialog.show();
        // Uses the same leading argument and ssidValue as setNetworkIP.
        GatewaySettingsManger.getInstance().getNetworkStatus(1, ssidValue, networkStatusHandle);
    }

    /**
     * 设置网络
     */
    private void setNetworkIP() {
        loadDialog.setText(getString(R.string.gateway_network_setting));
        loadDialog.show();
        // Sends the fields as the watchers last stored them. The static address values are sent
        // even when isDhcp is true.
        GatewaySettingsManger.getInstance().setNetworkIP(1, ssidValue, isDhcp, ipAdress, subnetMask, router, preferredDns, alternativeDns, setEthernetHandler);
    }

    /**
     * Posts the re-login to the main looper after the given delay. It reads the password stored
     * under "gateway_login_password" plus the gateway address, defaulting to empty. It
     * DES-encrypts the password and logs in with it and the phone's device ID.
     */
    private void login(int delaySecond) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                SharedPreferences settings = getSharedPreferences("CONFIG",
                        Context.MODE_PRIVATE);
                settings.getString("gateway_login_name" + mDevice.getAddr(), "Admin").trim();
                String strLoginPwd = settings.getString("gateway_login_password" + mDevice.getAddr(), "").trim();
                TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

                // 调DES方法加密
                try {
                    strLoginPwd = Encoder.encryptDES(strLoginPwd);
                    // Newlines are removed from the encrypted text before it is sent.
                    strLoginPwd = strLoginPwd.replace("\n", "");
                    // Each outcome of this login shows one toast and dismisses the dialog left
                    // open by setEthernetHandler.
                    GatewaySettingsManger.getInstance().login(mDevice.getAddr(), strLoginPwd, tm.getDeviceId(), new AsyncHttpResponseHandler() {

                        @Override
                        public void onFailure(Throwable error, String content) {
                            loadDialog.dismiss();
                            SystemUtil.toast(GatewayWifiNetworkSettingActivity.this, getString(R.string.gateway_network_settings_fail), Toast.LENGTH_SHORT);
                        }

                        @Override
                        public void onSuccess(int statusCode, String content) {
                            loadDialog.dismiss();
                            try {
                                JSONObject jsonObject = new JSONObject(content);
                                boolean result = jsonObject.getBoolean("result");
                                if (result) {
                                    // Success is reported only when the login itself returns
                                    // result true, not merely when the save was accepted.
                                    SystemUtil.toast(GatewayWifiNetworkSettingActivity.this, getString(R.string.gateway_network_settings_success), Toast.LENGTH_SHORT);
                                } else {
                                    SystemUtil.toast(GatewayWifiNetworkSettingActivity.this, getString(R.string.gateway_network_settings_fail), Toast.LENGTH_SHORT);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                SystemUtil.toast(GatewayWifiNetworkSettingActivity.this, getString(R.string.gateway_network_settings_fail), Toast.LENGTH_SHORT);
                            }
                        }

                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    loadDialog.dismiss();
                    SystemUtil.toast(GatewayWifiNetworkSettingActivity.this, getString(R.string.gateway_network_settings_fail), Toast.LENGTH_SHORT);
                }
            }
        }, delaySecond);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Switching on selects DHCP and locks the address boxes; switching off unlocks them. Only
     * local state changes here, and the gateway sees it at the next save.
     */
    private class SwitchListener implements Switch.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(Switch switchView, boolean isChecked) {
            GLog.i(TAG, "-----isChecked=" + isChecked);
            isDhcp = isChecked;
            isEditable(!isChecked);
        }
    }

}
