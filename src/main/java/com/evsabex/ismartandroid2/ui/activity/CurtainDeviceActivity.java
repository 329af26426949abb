/*
 * Base screen for curtain devices: onCreate reads the Device and gateway from the intent, splits
 * the address on "&" and builds one or two device objects. onResume starts status updates on each
 * device that exists and onPause stops them. The protected helpers serve subclasses: they route a
 * timer payload to device 0 or 1, map a status MAC to that index, turn a repeat byte and weekday
 * mask into text, and find the next occurrence of a clock time in epoch seconds.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.os.Bundle;

import com.ixdelor.ismartandroid2.device.Curtain;
import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.IDevice;
import com.ixdelor.ismartandroid2.device.WindowSliding;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CurtainDeviceActivity extends BaseActivity {
    protected Device deviceModel;
    protected String addressTemp;
    protected IDevice deviceOne;
    protected IDevice deviceTwo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        deviceModel = (Device) bundle.getSerializable("deviceinfo");
        String gws = bundle.getString("gateway");
        addressTemp = deviceModel.getAddr();
        // An address like "A&B" gives two parts; the second part is read only for the two device
        // types below, which need it present.
        String[] address = addressTemp.split("&");
        // Except for the two window-sliding rctype values, the first device is a Curtain on the
        // first address part; for those two values the factory builds it from the whole model.
        if(!deviceModel.getRctype().equals("ChainWindowSlidingDev_v1") && !deviceModel.getRctype().equals("TransWindowSlidingDev_v1"))
            deviceOne = new Curtain(address[0], bundle.getString("gateway"));
        else
            deviceOne = DeviceFactory.buildDevice(deviceModel, gws);
        // Only these two device types get a second curtain; for others deviceTwo stays null and
        // every helper skips it.
        if (deviceModel.getDevicetype() == 0xf742 || deviceModel.getDevicetype() == 0xF542) {
            deviceTwo = new Curtain(address[1], bundle.getString("gateway"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (deviceOne != null)
            deviceOne.startStatus();
        if (deviceTwo != null)
            deviceTwo.startStatus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (deviceOne != null)
            deviceOne.stopStatus();
        if (deviceTwo != null)
            deviceTwo.stopStatus();
    }

    /**
     * Index 0 goes to the first device if it is a Curtain or WindowSliding; any other index goes
     * to the second device, and only if it is a Curtain. Any other combination sends nothing.
     */
    protected void sendCurtainTimerCMD(int index, byte[] data) {
        if (index == 0) {
            if (deviceOne instanceof Curtain) {
                ((Curtain)deviceOne).setCurtainTimmer(data);
            } else if (deviceOne instanceof WindowSliding)
                ((WindowSliding)deviceOne).setCurtainTimmer(data);
        } else {
            if (deviceTwo != null) {
                if (deviceTwo instanceof Curtain) {
                    ((Curtain)deviceTwo).setCurtainTimmer(data);
                }
            }
        }
    }

    /**
     * Returns 0 or 1 for the device whose MAC matches the status, ignoring case, or -1 if neither
     * matches; the first device wins if both match.
     */
    protected int isCurrentDevice(Status status) {
        String mac = status.getMac();
        if (deviceOne instanceof Curtain) {
            if (((Curtain)deviceOne).getDeviceMac().equalsIgnoreCase(mac)) {
                return 0;
            }
        } else if (deviceOne instanceof WindowSliding) {
            if (((WindowSliding)deviceOne).getDeviceMac().equalsIgnoreCase(mac)) {
                return 0;
            }
        }
        if (deviceTwo != null && deviceTwo instanceof Curtain) {
            if (((Curtain)deviceTwo).getDeviceMac().equalsIgnoreCase(mac)) {
                return 1;
            }
        }
        return -1;
    }

    /**
     * @param repeat 1 for a one-time timer
     * @param weekly weekday bit mask, bit 0 is Sunday
     * @return readable description of the repeat days
     */
    protected String getWeeklyInfo(byte repeat, byte weekly) {
        String str = "";
        int arrTemp[] = {
                R.string.sunday_temp, R.string.monday_temp, R.string.tuesday_temp, R.string.wednesday_temp,
                R.string.thursday_temp, R.string.friday_temp, R.string.saturday_temp
        };
        if (repeat == 1) {
            str = CurtainDeviceActivity.this.getResources().getString(R.string.once_timming);
        } else {
            GLog.v("LZP", "weekly:" + weekly + " " + (weekly & 0b1000001 ));
            GLog.v("LZP", "weekly:" + weekly + " " +  (weekly & 0b00111110));
            if (weekly != 0) {
                // Any mask with the low seven bits set means every day, which also covers the
                // full-byte test. Masks with bits 1 to 5 set and bits 0 and 6 clear, with bit 7
                // either way, give the working-day text.
                if(((weekly & 0b01111111) == 0b01111111) || ((weekly & 0b11111111) == 0b11111111)) {
                    str = CurtainDeviceActivity.this.getResources().getString(R.string.everyday);
                } else if(((weekly & 0b11111111) == 0b10111110) || (weekly == 0b111110)) {
                    str = CurtainDeviceActivity.this.getResources().getString(R.string.working_day);
                }else {
                    // Otherwise each set bit from 0 (Sunday) to 6 adds its day name and a space,
                    // so mask 0b0000101 gives Sunday and Tuesday with a trailing space; bit 7
                    // alone gives an empty string.
                    for (int i = 0; i < 7; i++) {
                        if (((weekly >> i) & 0x1) != 0) {
                            str += CurtainDeviceActivity.this.getResources().getString(
                                    arrTemp[i])
                                    + " ";
                        }
                    }
                }
            }
        }
        return str;
    }

    /**
     * Builds today's date at hour:minus:00 in the default time zone and returns it in seconds
     * since the epoch, or the same time tomorrow if it has already passed. For example, at 18:30
     * an hour of 7 and minus of 15 give tomorrow at 07:15.
     */
    protected long getZeroZoneTime (int hour, int minus) {
        long currentTimeUTC = System.currentTimeMillis();

        GLog.v("LZP", "currentTimeUTC" + currentTimeUTC);
        GLog.v("LZP", "minus" + minus);

        Date data = new Date(currentTimeUTC);
        GregorianCalendar cl = new GregorianCalendar();
        cl.setTime(data);
        GregorianCalendar clTemp = new GregorianCalendar(cl.get(Calendar.YEAR),
                cl.get(Calendar.MONTH), cl.get(Calendar.DAY_OF_MONTH), hour, minus, 0);

        GLog.v("LZP", "cl " + cl.get(Calendar.YEAR) + " " + cl.get(Calendar.MONTH) + " "
                + cl.get(Calendar.DAY_OF_MONTH) + " " + cl.get(Calendar.HOUR_OF_DAY) + " "
                + cl.get(Calendar.MINUTE) + " " + cl.get(Calendar.SECOND));

        GLog.v("LZP", "clTemp " + clTemp.get(Calendar.YEAR) + " " + clTemp.get(Calendar.MONTH)
                + " " + clTemp.get(Calendar.DAY_OF_MONTH) + " " + clTemp.get(Calendar.HOUR_OF_DAY)
                + " "
                + clTemp.get(Calendar.MINUTE) + " " + clTemp.get(Calendar.SECOND));
        long currentTimeGMT = cl.getTime().getTime();

        // dateTemp and the data fields only feed the log lines below.
        Date dateTemp = new Date();
        dateTemp.setDate(clTemp.getTime().getDate());

        GLog.v("LZP", "data " + data.getYear() + " " + data.getMonth() + " "
                + data.getDay() + " " +
                data.getHours() + " " + data.getMinutes() + " " + 0);
        GLog.v("LZP", "dateTemp " + dateTemp.getYear() + " " + dateTemp.getMonth() + " "
                + dateTemp.getDay() + " " +
                dateTemp.getHours() + " " + dateTemp.getMinutes() + " " + 0);

        long answerGMT = clTemp.getTime().getTime();
        GLog.v("LZP", "currentTimeGMT:" + currentTimeGMT + " answer:" + answerGMT);
        // a time already passed today is moved to tomorrow
        if (answerGMT < currentTimeGMT) {
            answerGMT += 24 * 60 * 60 * 1000;
        }
        // Whole seconds; the target has zero milliseconds, so the division loses nothing.
        return answerGMT / 1000;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
