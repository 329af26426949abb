/*
 * Edits a location-triggered scene setting: which scene runs and whether the automation is
 * enabled. onCreate reads a title string id and a LocationSceneConfig from the intent, lists every
 * scene with the configured one flagged, and binds a switch to the config's status. Picking a
 * scene or turning the switch off saves at once through savaDatabase. Turning it on needs a GPS or
 * network location provider; without one, a confirm dialog opens and onActivityResult acts on its
 * answer by request code. Leaving through the back button or key returns the mutated config to the
 * caller.
 */
package com.evsabex.ismartandroid2.ui.activity.magic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.manager.MagicManager;
import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.LocationSceneConfig;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.service.SenceAutoExcuteByLocationService;
import com.evsabex.ismartandroid2.ui.widge.CustomDialog;
import com.evsabex.ismartandroid2.ui.widge.CustomeImageView;
import com.evsabex.ismartandroid2.ui.widge.DelDialog;
import com.evsabex.ismartandroid2.ui.widge.Switch;

import java.util.ArrayList;
import java.util.List;

public class SenceAutoExcuteModelActivity extends Activity implements OnItemClickListener {

    /**
     * Request codes for startActivityForResult; onActivityResult branches on them.
     */
    private static final int SAVE = 3;
    private static final int WIFI = 2;
    private static final int GPS = 1;
    private static final int SAVA_FAILED = 5;
    private static final int SAVE_HOME_LOCATION = 4;
    /**
     * A string resource id, not a number with meaning of its own; it is shown as both the title
     * and the switch label, and defaults to back_home_model.
     */
    private int mode;
    private ListView list;
    private Switch switchBtn;
    /**
     * The scene id that savaDatabase writes into mConfig; it starts from the config and changes on
     * each list tap.
     */
    private int selectedScenceId;
    private MyAdapter adapter;
    private List<SceneModelUnion> sceneUnion;
    private MagicManager mMagicManager;
    private LocationSceneConfig mConfig;
    private LocationManager locationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sence_auto_excute_model);

        mMagicManager = MagicManager.getInstance(this);

        mode = getIntent().getIntExtra("mode", R.string.back_home_model);
        // Required: the next lines dereference mConfig without a null check.
        mConfig = (LocationSceneConfig) getIntent().getSerializableExtra("locationSceneConfig");

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        selectedScenceId = mConfig.getSceneId();

        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(mode);

        TextView switchText = (TextView) findViewById(R.id.switch_text);
        switchText.setText(mode);


        list = (ListView) findViewById(R.id.sence_perent_view);

        List<Scene> sceneModels = SceneManager.getInstance(this).getScenes();

        sceneUnion = new ArrayList<>();

        for (Scene sceneModel : sceneModels) {

            SceneModelUnion union = new SceneModelUnion();
            union.model = sceneModel;
            // At most one scene is flagged, namely the one whose id equals the configured scene
            // id; if none matches, nothing is shown as selected.
            union.selected = sceneModel.getId() == selectedScenceId;
            sceneUnion.add(union);
        }

        adapter = new MyAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);

        switchBtn = (Switch) findViewById(R.id.vibratorBtn);
        // Status 1 means enabled; any other value shows the switch off.
        switchBtn.setChecked(mConfig.getStatus() == 1);
        switchBtn.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(Switch v, boolean checkState) {
                // With no scenes there is nothing to run, so an info dialog opens under
                // SAVA_FAILED. Its result turns the switch back off in onActivityResult.
                if (sceneUnion == null || sceneUnion.size() < 1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("replaceTip", getResources().getString(R.string.have_no_sence));
                    bundle.putString("cancleText", getResources().getString(R.string.ok));
                    Intent intent = new Intent(getApplicationContext(), CustomDialog.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, SAVA_FAILED);
                    return;
                }
                if (checkState) {
                    GLog.v("XYZ", "isChecked:" + checkState);
                    // Either provider is enough. Only when both are disabled is enabling refused
                    // and the user asked to turn location on.
                    if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                                    && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {//未允许使用GPS
                        switchBtn.setChecked(false);
                        Bundle bundle = new Bundle();
                        bundle.putString("replaceTip", getResources().getString(R.string.gps_not_avliable));
                        bundle.putString("cancleText", getResources().getString(R.string.cancle));
                        bundle.putString("sureText", getResources().getString(R.string.ok));
                        Intent intent = new Intent(getApplicationContext(), DelDialog.class);
                        intent.putExtras(bundle);
                        // Confirming leads onActivityResult to turn on GPS, but the switch stays
                        // off, so the user must enable it again afterwards.
                        startActivityForResult(intent, GPS);
                    } else {
                        sendAlertManager();
                    }
                } else {
                    // Turning off persists status 0 while keeping the currently selected scene.
                    savaDatabase();
                    GLog.v("XYZ", "isChecked:" + checkState);
                }
            }
        });


        ImageButton bakcBtn = (ImageButton) findViewById(R.id.backBtn);
        bakcBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                back();
            }
        });
    }


    /**
     * savaDatabase changes mConfig in place, so the caller receives the latest scene id and status
     * under "data".
     */
    private void back() {
        Intent data = new Intent();
        data.putExtra("data", mConfig);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Status is taken from the switch's current state, so callers must make sure the switch
     * already shows the intended value. The service is restarted with NEED_RELOAD_DATA so it picks
     * up the new config.
     */
    private void savaDatabase() {

        mConfig.setSceneId(selectedScenceId);
        mConfig.setStatus(switchBtn.isChecked() ? 1 : 0);

        mMagicManager.updateLocationSceneConfig(mConfig, null);

        Intent Intentservice = new Intent(this, SenceAutoExcuteByLocationService.class);
        Intentservice.putExtra("NEED_RELOAD_DATA", true);
        startService(Intentservice);
    }

    /**
     * Persists first, then sets the application timer.
     */
    private void sendAlertManager() {

        savaDatabase();
        iSmartApplication.getApp().setTimer(3.0f);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only CustomDialog.RESULTCODE counts as confirmation. Any other result, including
        // cancelling, forces the switch off, whatever the request.
        if (resultCode == CustomDialog.RESULTCODE) {
            if (requestCode == GPS) {
                SystemUtil.turnOnGPS(SenceAutoExcuteModelActivity.this);
            } else if (requestCode == WIFI) {
                SystemUtil.turnOnWIFI(SenceAutoExcuteModelActivity.this);
            } else if (requestCode == SAVE) {

            } else if (requestCode == SAVE_HOME_LOCATION) {
                // Asks the service to store the location, then persists the config and sets the
                // timer as an ordinary enable would.
                Intent Intentservice = new Intent(this, SenceAutoExcuteByLocationService.class);
                Intentservice.putExtra("SAVE_GMAC_LOCATION", true);
                startService(Intentservice);
                sendAlertManager();
            } else if (requestCode == SAVA_FAILED) {
                switchBtn.setChecked(false);
            }

        } else {
            switchBtn.setChecked(false);
        }
    }

    /**
     * Scene names are treated as resource names and resolved through SystemUtil.getStringByName.
     */
    private String replaceString(String name) {
        return SystemUtil.getStringByName(SenceAutoExcuteModelActivity.this, name);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Keeps single selection by clearing every flag before setting the tapped one. The choice
        // is saved immediately, and the switch state is left unchanged.
        for (int i = 0; i < sceneUnion.size(); i++) {
            sceneUnion.get(i).selected = false;
        }

        sceneUnion.get(position).selected = true;
        selectedScenceId = sceneUnion.get(position).model.getId();

        adapter.notifyDataSetChanged();
        savaDatabase();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        int action = event.getAction();
        // The back key returns the config like the back button does, instead of finishing without
        // a result.
        if (keyCode == KeyEvent.KEYCODE_BACK && action == KeyEvent.ACTION_UP) {
            back();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Reads sceneUnion directly, so changes to the flags appear after notifyDataSetChanged.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return sceneUnion.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(SenceAutoExcuteModelActivity.this).inflate(R.layout.zq_sence_auto_item, null);
                viewHolder.image = (CustomeImageView) convertView.findViewById(R.id.image);
                viewHolder.text = (TextView) convertView.findViewById(R.id.text);
                viewHolder.imageFlag = (CustomeImageView) convertView.findViewById(R.id.image_flag);
                viewHolder.perent = (RelativeLayout) convertView.findViewById(R.id.parent);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.image.setImageResource(SystemUtil.getDrawableId(sceneUnion.get(position).model.getIcon()));
            viewHolder.text.setText(replaceString(sceneUnion.get(position).model.getName()));
            viewHolder.imageFlag.setVisibility(sceneUnion.get(position).selected ? View.VISIBLE : View.INVISIBLE);

            // The rounded background depends on position. For three scenes, row 0 gets the top
            // shape, row 2 the bottom shape and row 1 the middle one. A one-scene list gets the
            // top shape because position 0 is tested first.
            if (position == 0) {
                viewHolder.perent.setBackgroundResource(R.drawable.zq_setting_top);
            } else if (position == sceneUnion.size() - 1) {
                viewHolder.perent.setBackgroundResource(R.drawable.zq_setting_bottom);
            } else {
                viewHolder.perent.setBackgroundResource(R.drawable.zq_setting_mid);
            }

            return convertView;
        }

        private class ViewHolder {
            CustomeImageView image;
            TextView text;
            CustomeImageView imageFlag;
            RelativeLayout perent;
        }
    }

    /**
     * Pairs a scene with its selected flag, which the adapter uses to show or hide the check mark.
     */
    private class SceneModelUnion {
        public Scene model;
        public boolean selected = false;
    }
}
