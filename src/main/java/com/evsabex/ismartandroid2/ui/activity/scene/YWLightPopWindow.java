/*
 * Shows a full-width bottom popup with two seek bars that drive a dimmable warm/white light. Each
 * bar movement sends a command straight to the device built in init, recolors a preview panel and
 * records that color. Later, getActionData encodes the current bar settings into a string for the
 * caller to keep. The device object comes from DeviceFactory, using the Device and its gateway
 * address, and three device classes are handled by instanceof branches that each send a different
 * command. The confirm button only dismisses the window; the caller reads the result afterwards
 * through getActionData and getsetColor.
 */
package com.evsabex.ismartandroid2.ui.activity.scene;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.IDevice;
import com.ixdelor.ismartandroid2.device.RGBYWLightControl;
import com.ixdelor.ismartandroid2.device.YWLight;
import com.ixdelor.ismartandroid2.device.YWLightControl;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.InteractionUtils;
import com.evsabex.ismartandroid2.R;

public class YWLightPopWindow extends PopupWindow {
    private Context context = null;
    private View popLayout;
    private IDevice iDevice;
    private String actionData = "";
    /**
     * Last preview color set by a seek bar listener; it stays -1 until a bar moves, and
     * getsetColor returns it.
     */
    private int setColor = -1;
    private SeekBar lightSeekbar, yellowSeekbar;
    private Button confirm;
    private RelativeLayout controlLin;
    private Device deviceInfo;
    /**
     * These mirror the two bars' progress, starting at 50; the listeners update them and
     * getActionData reads them for the two control device types.
     */
    private int brightPerc = 50;
    private int yellowPerc = 50;


    /**
     * The context must be an Activity, because its window manager is used to size the popup to the
     * full display width; any other context fails the cast.
     */
    public YWLightPopWindow(Context context, Device device) {
        super(context);
        this.context = context;
        this.deviceInfo=  device;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popLayout = inflater.inflate(R.layout.scene_ywlight_pop, null);
        setContentView(popLayout);
        init();
        WindowManager wm = ((Activity) context).getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        wm.getDefaultDisplay().getHeight();
        this.setWidth(width);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A color drawable with zero alpha makes the popup background transparent, so only the
        // inflated layout is visible.
        ColorDrawable dw = new ColorDrawable(0x000000);
        this.setBackgroundDrawable(dw);
        this.setAnimationStyle(R.style.popuStyle);
        // Focusable lets the popup receive key input such as back while it is shown.
        this.setFocusable(true);
        this.update();
    }


    /**
     * Progress is set before the listeners are attached, so the initial 50 sends no device
     * command. controlLin is looked up before any listener can fire, because each callback
     * recolors it.
     */
    private void init() {
        confirm = (Button) popLayout.findViewById(R.id.confirm);
        lightSeekbar = (SeekBar) popLayout.findViewById(R.id.seekBar);
        lightSeekbar.setProgress(brightPerc);
        yellowSeekbar = (SeekBar) popLayout.findViewById(R.id.yellowseekBar);
        yellowSeekbar.setProgress(yellowPerc);
        controlLin = (RelativeLayout) popLayout.findViewById(R.id.rgb_light_rel);

        confirm.setOnClickListener(onClickListener);
        lightSeekbar.setOnSeekBarChangeListener(bright);
        yellowSeekbar.setOnSeekBarChangeListener(yellowbar);
        // Both bars exist by now, so getCurrentBgColor takes its full path: at 50/50 on bars of
        // max 100 it yields alpha 127 and color (255, 241, 210).
        controlLin.setBackgroundColor(getCurrentBgColor());
        // If no gateway is found for the device, a null address is passed to the factory.
        Device gw = RoomManager.getInstance(context).searchGatewayByDeviceId(deviceInfo.getId());
        String gws = null;
        if (gw != null) {
            gws = gw.getAddr();
        }
        iDevice = DeviceFactory.buildDevice(deviceInfo, gws);
    }

    public int getsetColor(){
        return setColor;
    }

    /**
     * Encodes the current setting according to the device class; for any other class the
     * previously held actionData is returned unchanged.
     */
    public String getActionData() {
        if (iDevice instanceof YWLight) {
            // YWLight takes the warm bar progress directly and the brightness bar shifted by 11,
            // so progress 50 becomes 61, the same values the listeners send live.
            actionData = ConvertUtils.boxAddrByteArrayToString(YWLight.calcData(yellowSeekbar.getProgress(), lightSeekbar.getProgress() + 11));
        } else if (iDevice instanceof YWLightControl) {
            // Brightness is rescaled to a percentage of the bar's max, so 50 on a bar of max 200
            // gives 25; only the last two calcData arguments carry values, and the four before
            // them are zero.
            int saturation = brightPerc;
            saturation = saturation * 100 / lightSeekbar.getMax();
            int hue = yellowPerc;
            actionData = ConvertUtils.boxAddrByteArrayToString(RGBYWLightControl.calcData(0, 0, 0, 0, hue, saturation));
        } else if (iDevice instanceof RGBYWLightControl) {
            int saturation = brightPerc;
            saturation = saturation * 100 / lightSeekbar.getMax();
            int hue = yellowPerc;
            actionData = ConvertUtils.boxAddrByteArrayToString(RGBYWLightControl.calcData(0, 0, 0, 0, hue, saturation));
        }

        return actionData;
    }

    /**
     * Shows the popup at the bottom of the window holding popLayout, using the negated gap as the
     * vertical offset.
     */
    public void show(int gap) {
        showAtLocation(popLayout, Gravity.BOTTOM, 0, -gap);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.confirm:
                    dismiss();
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * Both bar listeners run the same sequence: store their own progress, send the combined
     * setting of both bars to the device, then refresh the preview and setColor. The
     * YWLightControl branch uses a two-value setColor, and the RGBYWLightControl branch a
     * six-value one.
     */
    private SeekBar.OnSeekBarChangeListener yellowbar = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
            yellowPerc = progress;
            if (iDevice instanceof YWLight) {
                ((YWLight) iDevice).setBrightness(yellowSeekbar.getProgress(), lightSeekbar.getProgress() + 11);
            } else if (iDevice instanceof RGBYWLightControl) {
                int hue = yellowSeekbar.getProgress();

                int saturation = lightSeekbar.getProgress();
                saturation = saturation * 100 / lightSeekbar.getMax();
                ((RGBYWLightControl) iDevice).setColor(0,0,0,0, hue, saturation);
            } else if (iDevice instanceof YWLightControl) {
                int hue = yellowSeekbar.getProgress();

                int saturation = lightSeekbar.getProgress();
                saturation = saturation * 100 / lightSeekbar.getMax();
                ((YWLightControl) iDevice).setColor(hue, saturation);
            }

            controlLin.setBackgroundColor(getCurrentBgColor());
            setColor = getCurrentBgColor();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Vibrates at the start and end of each drag as touch feedback.
            InteractionUtils.vibrator(context.getApplicationContext());
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            InteractionUtils.vibrator(context.getApplicationContext());
        }
    };

    private SeekBar.OnSeekBarChangeListener bright = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // brightPerc is updated before the device call, so getActionData later sees the same
            // value that was sent.
            brightPerc = progress;
            if (iDevice instanceof YWLight) {
                ((YWLight) iDevice).setBrightness(yellowSeekbar.getProgress(), lightSeekbar.getProgress() + 11);
            } else if (iDevice instanceof RGBYWLightControl) {
                int hue = yellowSeekbar.getProgress();

                int saturation = lightSeekbar.getProgress();
                saturation = saturation * 100 / lightSeekbar.getMax();
                ((RGBYWLightControl) iDevice).setColor(0,0,0,0, hue, saturation);
            } else if (iDevice instanceof YWLightControl) {
                int hue = yellowSeekbar.getProgress();

                int saturation = lightSeekbar.getProgress();
                saturation = saturation * 100 / lightSeekbar.getMax();
                ((YWLightControl) iDevice).setColor(hue, saturation);
            }

            controlLin.setBackgroundColor(getCurrentBgColor());
            setColor = getCurrentBgColor();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            InteractionUtils.vibrator(context.getApplicationContext());
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            InteractionUtils.vibrator(context.getApplicationContext());
        }
    };

    /**
     * The warm bar's fraction lowers the blue channel by up to 90 while red and green stay fixed,
     * and the brightness bar sets alpha. A full warm bar gives (255, 241, 165); brightness 0 skips
     * the argb step and returns opaque grey (102, 102, 102).
     */
    private int getCurrentBgColor() {
        int color;
        // Before init has found the bars, the preview falls back to white.
        if (yellowSeekbar == null) {
            return Color.rgb(255, 255, 255);
        }
        float a = (float) yellowSeekbar.getProgress();
        float point = a / yellowSeekbar.getMax();
        int blue = (int) (90 * point);
        int green = 241;
        int red = 255;
        color = Color.rgb(102, 102, 102);
        int seekBarPro = 100;
        if (lightSeekbar == null) {
            seekBarPro = 100;
        } else {
            seekBarPro = lightSeekbar.getProgress();
        }
        //设定背景颜色
        if (seekBarPro > 0) {
            color = Color.argb(seekBarPro * 255 / lightSeekbar.getMax(), red, green, 255 - blue);
        }
        return color;
    }


}
