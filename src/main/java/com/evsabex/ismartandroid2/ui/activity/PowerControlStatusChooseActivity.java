package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;

/**
 * Chooses what a power-control timer does: open (status 1) or close (status 2). The current
 * choice comes in the byte extra "status"; a pick returns RESULT_OK with the byte extra "status"
 * (read by PowerControlCaculateTimeSetiingActivity, request code 2). Back returns no result.
 */
public class PowerControlStatusChooseActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private static final String TAG = "PowerControlStatusChoose";

    public static final byte STATUS_OPEN = 1;
    public static final byte STATUS_CLOSE = 2;

    /**
     * Row order of the list: row 0 open, row 1 close.
     */
    private static final byte[] STATUS_OF_ROW = {STATUS_OPEN, STATUS_CLOSE};

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.screen_f_power_status_choose);

        ImageButton back = (ImageButton) findViewById(R.id.power_status_back);
        back.setOnClickListener(this);

        String[] rows = {getString(R.string.open_string), getString(R.string.close_string)};
        listView = (ListView) findViewById(R.id.power_status_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_single_choice, rows));
        byte status = getIntent().getByteExtra("status", STATUS_OPEN);
        listView.setItemChecked(status == STATUS_OPEN ? 0 : 1, true);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        listView.setItemChecked(position, true);
        byte status = STATUS_OF_ROW[position];
        GLog.i(TAG, "status: " + status);
        Intent data = new Intent();
        data.putExtra("status", status);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.power_status_back) {
            finish();
        }
    }
}
