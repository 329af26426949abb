/*
 * Shows a grid of three security device kinds (door, window, PIR sensor) and starts a QR-code scan
 * for the one tapped, passing the chosen kind to the scanner under the "type" extra.
 * MyArrayAdapter builds the cells and calls back into the anonymous ArrayAdapterService to fill
 * each cell's image and title from the matching ItemAdapter. When the scan returns RESULT_OK, the
 * scanned text and device type are handed, with the application object, to
 * AddDeviceActivity.explainQRCode. initViewAndData must run after setContentView, because it looks
 * up views by id.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.ItemAdapter;
import com.evsabex.ismartandroid2.adapter.MyArrayAdapter;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.service.ArrayAdapterService;
import com.evsabex.ismartandroid2.ui.settings.AddDeviceActivity;
import com.evsabex.ismartandroid2.ui.settings.MipcaActivityCapture;

import java.util.ArrayList;
import java.util.List;

public class SafeDeviceSelectActivity extends Activity
        implements
        AdapterView.OnItemClickListener {

    private iSmartApplication app;
    private Context context;
    /**
     * Its order sets the grid positions: door is 0, window 1, PIR sensor 2. onItemClick reads this
     * list by the clicked position, so the list and the grid must stay in step.
     */
    private List<ItemAdapter> gridList = new ArrayList<ItemAdapter>();
    private GridView gridView;
    private MyArrayAdapter myArrayAdapter;
    /**
     * 二维码扫描的请求码
     */
    private static final int SCANNIN_GREQUEST_CODE = 1;

    /**
     * Binding callback run for each cell. It expects convertView to come from
     * grid_item_add_device, which holds the type_img and type_text views it fills from the item at
     * that position.
     */
    private ArrayAdapterService adapterService = new ArrayAdapterService() {

        @Override
        public void getView(List<ItemAdapter> list, int position, View convertView, ViewGroup parent) {
            ItemAdapter item = list.get(position);
            ImageView img = (ImageView) convertView.findViewById(R.id.type_img);
            TextView text = (TextView) convertView.findViewById(R.id.type_text);
            img.setImageResource(item.getBgId());
            text.setText(item.getTitle());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_device);

        // Kept so that onActivityResult can pass the application object on to explainQRCode.
        app = (iSmartApplication) getApplication();
        context = this;
        initViewAndData();
        TextView tv_title = (TextView) findViewById(R.id.title);
        tv_title.setText(R.string.add_security_device);

        TextView tv_tips = (TextView) findViewById(R.id.tips);
        tv_tips.setText(R.string.inscrese_security_device);
    }

    private void initViewAndData() {

        ItemAdapter door = new ItemAdapter(getString(R.string.zq_smart_door),
                "DOOR", R.drawable.zq_add_icon_door);
        ItemAdapter window = new ItemAdapter(getString(R.string.zq_smart_window),
                "WINDOW", R.drawable.zq_add_icon_window);
        ItemAdapter human = new ItemAdapter(getString(R.string.PIR_SENSOR),
                "PIR_SENSOR", R.drawable.zq_add_icon_human);

        gridList.add(door);
        gridList.add(window);
        gridList.add(human);

        myArrayAdapter = new MyArrayAdapter(
                getApplicationContext(), R.layout.grid_item_add_device,
                gridList, adapterService);
        gridView = (GridView) findViewById(R.id.gridView);
        // A ColorDrawable with colour 0 is fully transparent, so pressing a cell shows no
        // highlight.
        gridView.setSelector(new ColorDrawable(0));

        gridView.setAdapter(myArrayAdapter);
        gridView.setOnItemClickListener(this);
        ImageButton backbtn = (ImageButton) findViewById(R.id.backBtn);
        backbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        ItemAdapter item = gridList.get(position);
        String deviceType = item.getDeviceType();
        Intent intent = new Intent();
        intent.setClass(SafeDeviceSelectActivity.this, MipcaActivityCapture.class);
        // If the scanner is already in the back stack, the activities above it are cleared rather
        // than a second copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("type", deviceType);
        // The request code lets onActivityResult pick out the scanner's reply from any other
        // result.
        startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCANNIN_GREQUEST_CODE:
                // A cancelled scan is ignored. A successful one is expected to carry the extras
                // "result" (the scanned text) and "devicesType".
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    final String resultStr = bundle.getString("result");
                    final String devicesType = bundle.getString("devicesType");
                    AddDeviceActivity.explainQRCode(app, this, resultStr, devicesType);
                }
                break;

            default:
                break;
        }

    }

}
