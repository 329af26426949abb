/*
 * Settings screen with a single-choice list of the standard options. On entry the stored index is
 * checked in the list. One tap writes the new index to the preferences and to the static
 * application field, then closes the screen with RESULT_OK. Back closes it with the Activity
 * default result.
 */
package com.evsabex.ismartandroid2.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;

/**
 * Picks the standard the environment readings are judged by, one entry of
 * R.array.enviroment_standard_array (0 China, 1 US). The index is stored as the CONFIG int
 * "EnviromentDataStandard" (read by SettingItemActivity and at start by iSmartApplication) and
 * set on iSmartApplication.enviromentStandard at once, which the environment screens read.
 */
public class EnviromentDataStandardActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private static final String TAG = "EnviromentDataStandard";
    public static final String KEY_STANDARD = "EnviromentDataStandard";

    private SharedPreferences sharedPreferences;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.screen_f_enviroment_standard);
        sharedPreferences = getSharedPreferences("CONFIG", Context.MODE_PRIVATE);

        ImageButton back = (ImageButton) findViewById(R.id.enviroment_standard_back);
        back.setOnClickListener(this);

        String[] standards = getResources().getStringArray(R.array.enviroment_standard_array);
        listView = (ListView) findViewById(R.id.enviroment_standard_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_single_choice, standards));
        // Defaults to 0, the first entry, when nothing has been saved yet.
        int current = sharedPreferences.getInt(KEY_STANDARD, 0);
        // A stored index outside the array, such as 2 when the array has two entries, leaves no
        // row checked instead of throwing.
        if (current >= 0 && current < standards.length) {
            listView.setItemChecked(current, true);
        }
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        listView.setItemChecked(position, true);
        // commit() writes synchronously, so the value is stored before the screen finishes.
        sharedPreferences.edit().putInt(KEY_STANDARD, position).commit();
        // Also set in memory so running code sees the change without reading the preferences
        // again.
        iSmartApplication.enviromentStandard = position;
        GLog.i(TAG, "environment data standard: " + position);
        // Only a pick reports RESULT_OK; leaving through back keeps the default RESULT_CANCELED.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.enviroment_standard_back) {
            finish();
        }
    }
}
