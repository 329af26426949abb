/*
 * Shows one measured parameter's history in three FormView charts, for day, month and year.
 * initView reads the parameter and name extras, picks the parameter's fill colour from colorMap
 * and gives each chart a FormDataSetting; the back button finishes the activity.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.widge.FormDataSetting;
import com.evsabex.ismartandroid2.ui.widge.FormView;

import java.util.HashMap;
import java.util.Map;

public class EnvironmentFormActivity extends Activity implements View.OnClickListener {
    private ImageButton backBtn;
    private FormView formViewDay;
    private FormView formViewMonth;
    private FormView formViewYear;
    /**
     * Filled in initView; a parameter extra that is not one of its four keys makes get return
     * null.
     */
    private Map<String, Integer> colorMap = new HashMap<>();
    private String parameter, name;//parameter:humidity,illumination,temperature,pm

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.environment_form_layout);
        initView();

    }

    private void initView() {
        colorMap.put("pm", getResources().getColor(R.color.form_pm_color));
        colorMap.put("humidity", getResources().getColor(R.color.form_humidity_color));
        colorMap.put("temperature", getResources().getColor(R.color.form_temperature_color));
        colorMap.put("illumination", getResources().getColor(R.color.form_illumination_color));
        parameter = getIntent().getStringExtra("parameter");
        name = getIntent().getStringExtra("name");
        TextView nameText = (TextView) findViewById(R.id.nameText);
        backBtn = (ImageButton) findViewById(R.id.backBtn);
        formViewDay = (FormView) findViewById(R.id.form_day);
        formViewMonth = (FormView) findViewById(R.id.form_month);
        formViewYear = (FormView) findViewById(R.id.form_year);
        nameText.setText(name);
        backBtn.setOnClickListener(this);
        // Only the day chart draws circles. The month and year charts share one setting object, so
        // any change to dataSetting affects both.
        FormDataSetting dataSet = new FormDataSetting();
        dataSet.setDrawCircle(true);
        GLog.e("TAG", "DDDDD" + colorMap.get(parameter) + parameter);
        dataSet.setFillColor(colorMap.get(parameter));
        formViewDay.setFormData(dataSet);
        FormDataSetting dataSetting = new FormDataSetting();
        dataSetting.setFillColor(colorMap.get(parameter));
        formViewMonth.setFormData(dataSetting);
        formViewYear.setFormData(dataSetting);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;

            default:
                break;
        }
    }

}
