/*
 * Shows which third-party accounts are linked to the user and lets the user open the screen that
 * saves an association for either of them. Each time the screen resumes, a request through
 * RemoteDeviceControlService fetches the linked accounts. The JSON reply is parsed into
 * ThirdAccountModel objects, and any entry tagged with one of the two known tags fills its row's
 * email text and colour on the UI thread. Tapping a row passes that row's current email text to
 * the save screen, so a row not yet filled by a reply passes whatever text the layout shows.
 */
package com.evsabex.ismartandroid2.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteDeviceControlService;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.manager.ActivityManager;
import com.evsabex.ismartandroid2.model.ThirdAccountModel;
import com.evsabex.ismartandroid2.ui.widge.CustomLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class AssociationActivity extends Activity implements View.OnClickListener {
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Matched against each account's third tag in the reply; entries with any other tag are
     * ignored.
     */
    public static final String TYPE_Amzon = "Amazon";
    public static final String TYPE_GOOGLE = "Google";
    private ImageButton mBtBack;
    private TextView mTvTitle;
    private Button mBtEdit;
    private CustomLinearLayout mAmazonLayout;
    private CustomLinearLayout mGoogleLayout;
    private TextView mAmzonEmail;
    private TextView mGoogleEmail;
    private String mAccountType;
    /**
     * Replaced wholesale by the list parsed from each successful reply.
     */
    private List<ThirdAccountModel> thirdAccounts = new ArrayList<ThirdAccountModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_association);
        init();
    }

    private void init() {
        mAmazonLayout = (CustomLinearLayout) findViewById(R.id.account_amzon);
        mGoogleLayout = (CustomLinearLayout) findViewById(R.id.account_google);
        mBtBack = (ImageButton) findViewById(R.id.backBtn);
        mTvTitle = (TextView) findViewById(R.id.title);
        mBtEdit = (Button) findViewById(R.id.editBtn);
        mAmzonEmail = (TextView) findViewById(R.id.tv_three_account_email);
        mGoogleEmail = (TextView) findViewById(R.id.tv_three_account_email2);

        mAmazonLayout.setOnClickListener(this);
        mGoogleLayout.setOnClickListener(this);
        mBtBack.setOnClickListener(this);
        // The edit button stays in the layout but is hidden on this screen.
        mBtEdit.setVisibility(View.INVISIBLE);
        mTvTitle.setText(getString(R.string.account_association_resource));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.account_amzon:
                Intent i = new Intent();
                // The "Flag" extra tells the target screen which account kind is being edited, and
                // "ThirdAccount" carries the row's displayed text as a CharSequence.
                i.putExtra("Flag", "Amazon Account");
                i.putExtra("ThirdAccount", mAmzonEmail.getText());
                ActivityManager.gotoActivity(this, "ACTIVITY_SAVE_ACCOUNT_ASSOCIATION", i);
                break;
            case R.id.account_google:
                Intent i2 = new Intent();
                i2.putExtra("Flag", "Google Account");
                i2.putExtra("ThirdAccount", mGoogleEmail.getText());
                ActivityManager.gotoActivity(this, "ACTIVITY_SAVE_ACCOUNT_ASSOCIATION", i2);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Querying on every resume rather than once in onCreate makes the rows refresh after the
        // user returns from the save screen.
        queryThirdPartyInfoByUserName();
    }

    private void queryThirdPartyInfoByUserName() {
        RemoteDeviceControlService.getinstance().queryThirdPartyInfoByUserName(new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable throwable, String s) {

            }

            @Override
            public void onSuccess(int i, String s) {
                GLog.i(TAG, s);
                // A null body is ignored; otherwise the body is read as an object with a boolean
                // "result" and, when that is true, an array "value" of accounts.
                if (s != null) {
                    JSONObject result = JSONObject.parseObject(s);
                    boolean value = result.getBoolean("result");
                    if (value) {
                        JSONArray array = result.getJSONArray("value");
                        // The array is serialised and parsed again so fastjson can map each
                        // element to ThirdAccountModel.
                        thirdAccounts = JSONArray.parseArray(array.toString(), ThirdAccountModel.class);
                        for (ThirdAccountModel account : thirdAccounts) {
                            // A switch on a String compares with equals, so tags must match
                            // exactly, including case; if the same tag appears twice, both updates
                            // are posted in order and the later one is what stays on screen.
                            switch (account.getThirdTag()) {
                                case TYPE_Amzon:
                                    final String emailAmzon = account.getThirdAccount();
                                    // An enable value of exactly 1 selects the highlight colour; 0
                                    // or any other value selects the plain data colour, so enable
                                    // 2 shows as not enabled.
                                    final boolean enableAmzon = account.getEnable() == 1;
                                    // View changes are posted through runOnUiThread so they run on
                                    // the main thread whichever thread delivers the callback; the
                                    // values are copied into final locals first so the Runnable
                                    // can capture them.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mAmzonEmail.setText(emailAmzon);
                                            if (enableAmzon) {
                                                mAmzonEmail.setTextColor(getResources().getColor(R.color.pm_maxCircle_color));
                                            } else {
                                                mAmzonEmail.setTextColor(getResources().getColor(R.color.display_data_text));
                                            }
                                        }
                                    });
                                    break;
                                case TYPE_GOOGLE:
                                    final String emailGoogle = account.getThirdAccount();
                                    final boolean enableGoogle = account.getEnable() == 1;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mGoogleEmail.setText(emailGoogle);
                                            if (enableGoogle) {
                                                mGoogleEmail.setTextColor(getResources().getColor(R.color.pm_maxCircle_color));
                                            } else {
                                                mGoogleEmail.setTextColor(getResources().getColor(R.color.display_data_text));
                                            }
                                        }
                                    });
                                    break;
                            }
                        }
                    }
                }
            }
        });
    }
}
