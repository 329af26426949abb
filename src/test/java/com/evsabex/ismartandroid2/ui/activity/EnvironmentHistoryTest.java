package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.TextView;

import com.evsabex.ismartandroid2.AppStart;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.StandIns;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.widge.FormView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The environment history charts (the sensors' own screens are in SwitchPanelScreensTest). */
@RunWith(RobolectricTestRunner.class)
public class EnvironmentHistoryTest {

    private final iSmartApplication app = (iSmartApplication) RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.startAll();
    }

    @Test
    public void environmentHistoryCharts() throws Exception {
        // The "humidity" parameter is the reason each chart is expected to draw in
        // form_humidity_color below.
        Intent intent = new Intent(app, EnvironmentFormActivity.class)
                .putExtra("parameter", "humidity").putExtra("name", "Hall sensor");
        Activity form = AppStart.start(intent);

        assertEquals("Hall sensor", ((TextView) form.findViewById(R.id.nameText)).getText().toString());
        int humidity = form.getResources().getColor(R.color.form_humidity_color);
        for (int id : new int[] {R.id.form_day, R.id.form_month, R.id.form_year}) {
            FormView chart = form.findViewById(id);
            // ARGB_8888 keeps every colour channel, so getPixel can equal the resource colour
            // exactly.
            Bitmap bitmap = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
            chart.draw(new Canvas(bitmap));
            // 8 dp becomes pixels; at density 1.5 that is column 12, sampled at half the chart's
            // height.
            int axisX = (int) (8 * form.getResources().getDisplayMetrics().density); // the left axis
            // On failure, the message gives the expected colour in hex.
            assertEquals(Integer.toHexString(humidity), humidity, bitmap.getPixel(axisX, chart.getHeight() / 2));
        }
        form.findViewById(R.id.backBtn).performClick();
        assertTrue(form.isFinishing());
    }

}
