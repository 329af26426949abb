/*
 * Lets the user view and change a gateway's wired network settings: the DHCP switch, plus static
 * IP address, subnet mask, router and two DNS servers. On creation, and whenever refresh is
 * tapped, it first asks the gateway whether a cable is plugged in, and only when that reply's ret
 * is 0 does it query the wired interface and fill the form. Text watchers copy each edit box into
 * a string field, and the switch listener sets isDhcp, so setNetworkIP sends whatever the form
 * currently shows. After a successful apply it waits, logs in to the gateway again with the
 * credentials stored for that device address, and only then reports the outcome. The load dialog
 * is shown at the start of each chain and is dismissed by whichever handler ends it.
 */
package com.evsabex.ismartandroid2.ui.activity.gateway;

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
import android.widget.LinearLayout;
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
 * 网关以太网设置
 */
public class GatewayEthernetSettingActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = GatewayEthernetSettingActivity.class.getSimpleName();

    /**
     * Passed with interface index 0 to both getNetworkStatus and setNetworkIP, so the query and
     * the write address the same interface.
     */
    private static final String WIRED = "Wired";

    private Switch openSwitch;
    private LinearLayout ipShowLayout;
    private EditText ipAdressEt;
    private EditText subnetMaskEt;
    private EditText routerEt;
    private EditText preferredDnsEt;
    private EditText alternativeDnsEt;
    private EditText searchDomainsEt;

    private LoadDialog loadDialog;

    /**
     * Mirrors the switch: it is set from the query's useDHCP field or by the user toggling, and it
     * is sent as the DHCP flag. Its default of false leaves the fields editable when nothing has
     * been loaded.
     */
    private boolean isDhcp = false;//开关状态
    /**
     * These five strings are the values setNetworkIP sends. They are overwritten by a status query
     * and kept current by the text watchers. When showUIView calls setText, the watchers fire and
     * store back the same value, trimmed.
     */
    private String ipAdress;
    private String subnetMask;
    private String router;
    private String preferredDns;
    private String alternativeDns;

    private RelativeLayout skipNetworkLayout;
    /**
     * Read from the extras under "DeviceData". Its address is the login target, and it is also the
     * suffix of the preference keys that hold that gateway's credentials.
     */
    private Device mDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gateway_ethernet_setting_layout);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mDevice = (Device) bundle.get("DeviceData");
        }
        // Without a device, neither the views nor the dialog are set up and no query starts. The
        // layout is then shown with no listeners attached.
        if (mDevice != null) {
            initView();
            // Must exist before checkCablePluggedIn, which shows it straight away.
            loadDialog = new LoadDialog(this);
            checkCablePluggedIn();
        }
    }

    private void initView() {
        ((TextView) findViewById(R.id.title)).setText(R.string.ethernet_settting);
        // The top bar's edit button is reused as a refresh that reruns the whole cable-check and
        // query chain.
        Button refresh = (Button) findViewById(R.id.editBtn);
        refresh.setText(R.string.refresh);
        refresh.setOnClickListener(this);
        ImageButton back = (ImageButton) findViewById(R.id.backBtn);
        back.setOnClickListener(this);
        skipNetworkLayout = (RelativeLayout) findViewById(R.id.skip_network_layout);

        // 隐藏跳过网络设置
        skipNetworkLayout.setVisibility(View.GONE);
        openSwitch = (Switch) findViewById(R.id.openBtn);
        openSwitch.setOnCheckedChangeListener(new SwitchListener());
        ipShowLayout = (LinearLayout) findViewById(R.id.ip_show_layout);
        // INVISIBLE keeps the form's space in the layout while hiding it until a status query has
        // filled the fields.
        ipShowLayout.setVisibility(View.INVISIBLE);
        Button button = (Button) findViewById(R.id.renew_lease_btn);
        button.setOnClickListener(this);

        ipAdressEt = (EditText) findViewById(R.id.ip_adrress_et);
        subnetMaskEt = (EditText) findViewById(R.id.subnet_mask_et);
        routerEt = (EditText) findViewById(R.id.router_et);
        preferredDnsEt = (EditText) findViewById(R.id.preferred_dns_et);
        alternativeDnsEt = (EditText) findViewById(R.id.alternative_dns_et);
        searchDomainsEt = (EditText) findViewById(R.id.search_domains_et);
        // Search domains stay read-only here and again in isEditable, whatever the DHCP state.
        searchDomainsEt.setEnabled(false);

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

                String domians = s.toString().trim();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Back closes the screen, refresh reruns the query chain, and the renew button sends the
        // current form values.
        switch (view.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.editBtn:
                checkCablePluggedIn();
                break;
            case R.id.renew_lease_btn:
                // The strings are sent as typed; this class does not check their format.
                setNetworkIP();
                break;
        }
    }

    /**
     * Enables or disables the five address boxes together. Search domains are forced disabled on
     * every call.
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
     * Copies the cached fields into the boxes and then sets the switch. isEditable is also called
     * directly, so the fields are locked exactly when isDhcp is true, whether or not setChecked
     * notifies the listener.
     */
    private void showUIView() {
        ipShowLayout.setVisibility(View.VISIBLE);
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
     * Checked means DHCP, so the static fields are locked; unchecked unlocks them for manual
     * entry.
     */
    private class SwitchListener implements Switch.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(Switch switchView, boolean isChecked) {
            GLog.i(TAG, "-----isChecked=" + isChecked);
            isDhcp = isChecked;
            isEditable(!isChecked);
        }
    }

    /**
     * 检查网线插入状态
     */
    private void checkCablePluggedIn() {
        // The dialog stays up through both requests when the cable check succeeds, because only
        // queryNetworkStatus's handler dismisses it in that case.
        loadDialog.setText(getString(R.string.query_network_status));
        loadDialog.show();
        GatewaySettingsManger.getInstance().checkCablePluggedIn(new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable throwable, String s) {
                loadDialog.dismiss();
                SystemUtil.toast(GatewayEthernetSettingActivity.this, getString(R.string.query_dhcp_status_fail), Toast.LENGTH_SHORT);
                // On a failed cable check the form is hidden, so no stale values stay on screen.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ipShowLayout.setVisibility(View.INVISIBLE);
                    }
                });
            }

            @Override
            public void onSuccess(int i, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Expected reply shape: a boolean result and, when it is true, a value object
                    // whose ret is 0 if the cable is present. A false result shows the gateway's
                    // err text instead.
                    boolean result = jsonObject.getBoolean("result");
                    if (result) {
                        JSONObject valueObject = jsonObject.getJSONObject("value");
                        int ret = valueObject.getInt("ret");
                        if (ret == 0) {
                            // The dialog is deliberately left open here; ethernetStatusHandle
                            // closes it when the status reply arrives.
                            queryNetworkStatus();
                        } else {
                            loadDialog.dismiss();
                            SystemUtil.toast(GatewayEthernetSettingActivity.this, getString(R.string.cable_status_no), Toast.LENGTH_SHORT);
                        }

                    } else {
                        loadDialog.dismiss();
                        SystemUtil.toast(GatewayEthernetSettingActivity.this, jsonObject.getString("err"), Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadDialog.dismiss();
                    SystemUtil.toast(GatewayEthernetSettingActivity.this, getString(R.string.query_dhcp_status_fail), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * 查询网络状态
     */
    private void queryNetworkStatus() {
        GatewaySettingsManger.getInstance().getNetworkStatus(0, WIRED, ethernetStatusHandle);
    }

    /**
     * Built when the activity is constructed and reused for every refresh.
     */
    private AsyncHttpResponseHandler ethernetStatusHandle = new AsyncHttpResponseHandler() {
        @Override
        public void onFailure(Throwable throwable, String s) {
            loadDialog.dismiss();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // After a failed query the form shows blank, editable static fields with the
                    // switch off, instead of values from an earlier query.
                    isDhcp = false;
                    ipAdress = "";
                    subnetMask = "";
                    router = "";
                    preferredDns = "";
                    alternativeDns = "";

                    // The inner post runs after the field resets above, so showUIView renders the
                    // cleared values.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showUIView();
                            SystemUtil.toast(GatewayEthernetSettingActivity.this, getString(R.string.query_dhcp_status_fail), Toast.LENGTH_SHORT);
                        }
                    });


                }
            });
        }

        @Override
        public void onSuccess(int i, String response) {
            loadDialog.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(response);
                boolean result = jsonObject.getBoolean("result");
                if (result) {
                    JSONObject valueObject = jsonObject.getJSONObject("value");
                    // Reads useDHCP plus five strings. A missing key throws JSONException, which
                    // leaves the earlier values in any fields not yet assigned.
                    isDhcp = valueObject.getBoolean("useDHCP");
                    ipAdress = valueObject.getString("staticIP");
                    subnetMask = valueObject.getString("netmask");
                    router = valueObject.getString("gateway");
                    preferredDns = valueObject.getString("primaryDNS");
                    alternativeDns = valueObject.getString("secondaryDNS");

                    // The gateway may report an unset address as the text NULL, in any letter
                    // case; that becomes empty so the box shows nothing. For example, "null" gives
                    // "".
                    ipAdress = ipAdress.equalsIgnoreCase("NULL") ? "" : ipAdress;
                    subnetMask = subnetMask.equalsIgnoreCase("NULL") ? "" : subnetMask;
                    router = router.equalsIgnoreCase("NULL") ? "" : router;
                    preferredDns = preferredDns.equalsIgnoreCase("NULL") ? "" : preferredDns;
                    alternativeDns = alternativeDns.equalsIgnoreCase("NULL") ? "" : alternativeDns;

                    // The form is updated through runOnUiThread, so the view changes run on the
                    // main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showUIView();
                        }
                    });
                } else {
                    // When result is false the form is not refreshed and keeps whatever it showed
                    // before.
                    SystemUtil.toast(GatewayEthernetSettingActivity.this, jsonObject.getString("err"), Toast.LENGTH_SHORT);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                SystemUtil.toast(GatewayEthernetSettingActivity.this, getString(R.string.query_dhcp_status_fail), Toast.LENGTH_SHORT);
            }

        }
    };


    /**
     * 配置ip地址
     */
    private void setNetworkIP() {
        loadDialog.setText(getString(R.string.gateway_network_setting));
        loadDialog.show();
        // Sends the cached fields rather than reading the boxes; the watchers keep the two in
        // step. The Wired interface is at index 0.
        GatewaySettingsManger.getInstance().setNetworkIP(0, WIRED, isDhcp, ipAdress, subnetMask, router, preferredDns, alternativeDns, setEthernetHandler);
    }

    private AsyncHttpResponseHandler setEthernetHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onFailure(Throwable throwable, String s) {
            loadDialog.dismiss();
            SystemUtil.toast(GatewayEthernetSettingActivity.this, getString(R.string.gateway_network_settings_fail), Toast.LENGTH_SHORT);
            // After a failed apply the form is hidden until the user refreshes.
            ipShowLayout.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onSuccess(int i, String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                boolean result = jsonObject.getBoolean("result");
                if (result) {
                    // The dialog stays open through the 4000 ms wait and the login; the login
                    // handler closes it.
                    login(4000);
                } else {
                    loadDialog.dismiss();
                    SystemUtil.toast(GatewayEthernetSettingActivity.this, jsonObject.getString("err"), Toast.LENGTH_SHORT);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                loadDialog.dismiss();
                SystemUtil.toast(GatewayEthernetSettingActivity.this, getString(R.string.gateway_network_settings_fail), Toast.LENGTH_SHORT);
            }
        }
    };

    /**
     * 重新登录
     */
    private void login(final int delayMillis) {
        // The runnable runs on the main thread once delayMillis has passed, so with 4000 the login
        // starts about four seconds after the apply reply.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sp = getSharedPreferences("CONFIG", MODE_PRIVATE);

                // The keys are a fixed prefix plus the device address, so each gateway keeps its
                // own name and password. The defaults are "Admin" and empty.
                String strLoginName = sp.getString("gateway_login_name" + mDevice.getAddr(), "Admin").trim();
                String strLoginPwd = sp.getString("gateway_login_password" + mDevice.getAddr(), "").trim();

                TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                try {
                    // The stored password is DES-encrypted by Encoder, and newlines are stripped
                    // from the result before it is sent. The phone's TelephonyManager device ID
                    // goes along with it.
                    String pwd = Encoder.encryptDES(strLoginPwd).replace("\n", "");
                    GatewaySettingsManger.getInstance().login(mDevice.getAddr(), pwd, tm.getDeviceId(), new AsyncHttpResponseHandler() {
                        @Override
                        public void onFailure(Throwable throwable, String s) {
                            loadDialog.dismiss();
                            SystemUtil.toast(GatewayEthernetSettingActivity.this, getString(R.string.gateway_network_settings_fail), Toast.LENGTH_SHORT);
                        }

                        @Override
                        public void onSuccess(int i, String response) {
                            // The dialog is dismissed before parsing, so every reply branch closes
                            // it.
                            loadDialog.dismiss();
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                boolean result = jsonObject.getBoolean("result");
                                if (result) {
                                    SystemUtil.toast(GatewayEthernetSettingActivity.this, getString(R.string.gateway_network_settings_success), Toast.LENGTH_SHORT);
                                } else {
                                    SystemUtil.toast(GatewayEthernetSettingActivity.this, getString(R.string.gateway_network_settings_fail), Toast.LENGTH_SHORT);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                SystemUtil.toast(GatewayEthernetSettingActivity.this, getString(R.string.gateway_network_settings_fail), Toast.LENGTH_SHORT);
                            }
                        }
                    });
                } catch (Exception e) {
                    // This catches failures from encryption, from reading the device ID (which can
                    // throw SecurityException without phone-state permission), or from starting
                    // the request, and reports the apply as failed.
                    e.printStackTrace();
                    loadDialog.dismiss();
                    SystemUtil.toast(GatewayEthernetSettingActivity.this, getString(R.string.gateway_network_settings_fail), Toast.LENGTH_SHORT);
                }
            }
        }, delayMillis);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
