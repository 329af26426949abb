/*
 * Shows a user-built remote for one device as a grid of 2×2 buttons. The grid is loaded on every
 * start from CustomManager records keyed by the device id, and ends with an "add" cell that opens
 * CustomActivity. A popup offers two modes. In edit mode DragGridLayout lets cells be dragged and
 * removed, and a removal deletes the stored key and record. In manual learning mode the buttons
 * are dimmed and the learning banner shows. New cells are placed by getChildViewFreePoint, which
 * builds on maxX, maxY and tempY as childViewOnLayoutMax first fills them from the saved
 * positions.
 */
package com.evsabex.ismartandroid2.ui.activity.ir;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.manager.KeyManager;
import com.ixdelor.ismartandroid2.utils.AnimationsUtils;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.manager.CustomManager;
import com.evsabex.ismartandroid2.model.CustomModel;
import com.evsabex.ismartandroid2.ui.activity.CustomActivity;
import com.evsabex.ismartandroid2.ui.widge.DragGridLayout;

import java.util.List;

public class CustomDeviceActivity extends IRDeviceBaseActivity implements View.OnClickListener {
    private LinearLayout linNotif;
    private TextView popLocation;
    private TextView editMode;
    private TextView learnMethodOne;

    /**
     * Mode menu holding the edit and manual-learning entries; built once in onCreate and shown or
     * hidden by showPopWindown.
     */
    private PopupWindow popWindow;
    /**
     * Screen x of the popup's left edge, chosen so its right side sits 10 px in from the screen
     * edge.
     */
    private int popupX;

    private iSmartApplication isapp;
    private DragGridLayout dragGridLayout;
    private Button editBtn;
    /**
     * Highest row in use and the highest column on that row; getChildViewFreePoint moves them
     * forward each time it hands out a cell.
     */
    private int maxY = 0;
    private int maxX = 0;
    /**
     * Largest y among records not on row maxY. setViewGroupData does not reset it, so it only
     * grows until onDestroy.
     */
    private int tempY = 0;
    /**
     * True while the edit button reads "complete"; the btn_edit handler uses it to choose between
     * leaving edit mode and toggling the menu.
     */
    private boolean isEditModel = false;
    public static final String TAG = "CustomDeviceActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_device_activity);
        createIRView();
        // init only binds the grid and buttons; the grid's children are created later, in onStart.
        init();

        mNotificationView = findViewById(R.id.notificationLayout);
        mLoadingView = findViewById(R.id.loading);
        linNotif = (LinearLayout) findViewById(R.id.learning_notificationLayout);
        popLocation = (TextView) this.findViewById(R.id.pop_location);
        popLocation.setOnClickListener(this);

        // With inJustDecodeBounds set, only the size is read and no pixels are allocated; outWidth
        // is then the popup background width.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(this.getResources(), R.drawable.zq_equipment_bg_1, opt);
        int popupWidth = opt.outWidth;

        int width = getResources().getDisplayMetrics().widthPixels;
        // Example: a 1080 px wide screen and a 300 px background give popupX = 1080 - 300 - 10 =
        // 770.
        popupX = width - popupWidth - 10;

        if (popWindow == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.cloud_study_pop_window, null);
            editMode = (TextView) view.findViewById(R.id.radio_brand_select);
            // The brand-select slot of the shared popup layout is relabelled and used here as the
            // edit entry.
            editMode.setText(R.string.edit);
            learnMethodOne = (TextView) view.findViewById(R.id.radio_manual);

            editMode.setOnClickListener(this);
            learnMethodOne.setOnClickListener(this);

            popWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popWindow.setAnimationStyle(R.style.scaleStyle);
            popWindow.setOutsideTouchable(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            // Tapping the banner area ends manual learning: buttons regain full alpha, the edit
            // button returns and the banner hides.
            case R.id.pop_location:
                learingModel = false;
                setAlpha(false);

                editBtn.setVisibility(View.VISIBLE);
                popLocation.setVisibility(View.INVISIBLE);
                popWindow.dismiss();
                AnimationsUtils.hideNotification(linNotif);
                break;

            // Enters edit mode: the edit button becomes a white "complete" label with no
            // background, and the grid allows dragging. Since the click came from the open menu,
            // showPopWindown closes it.
            case R.id.radio_brand_select:
                isEditModel = true;
                editBtn.setText(R.string.complete);

                editBtn.setTextColor(Color.rgb(0xff, 0xff, 0xff));
                editBtn.setBackgroundResource(0);
                dragGridLayout.setEditMode(true);
                showPopWindown();
                break;

            // Enters manual learning: sets the base class learning flag, hides the edit button and
            // shows pop_location in its place so a tap there can end learning.
            case R.id.radio_manual:
                learingModel = true;
                editBtn.setVisibility(View.GONE);
                popLocation.setVisibility(View.VISIBLE);
                popWindow.dismiss();
                setAlpha(true);
                AnimationsUtils.showNotification(linNotif, -1.0f, 0f, true);
                break;

            // While editing, a tap restores the icon background and stops edit mode; otherwise it
            // toggles the menu.
            case R.id.btn_edit:
                if (isEditModel) {
                    isEditModel = false;
                    editBtn.setText("");
                    editBtn.setBackgroundResource(R.drawable.zq_equipment_icon_bg);
                    dragGridLayout.setEditMode(false);
                } else {
                    showPopWindown();
                }
                break;
        }
    }

    // show popWindowMenu menu
    private void showPopWindown() {
        // Toggles the menu: shows it at popupX, level with pop_location on screen, or dismisses it
        // if it is already up.
        if (popWindow != null) {
            if (!popWindow.isShowing()) {
                int[] location = new int[2];
                popLocation.getLocationOnScreen(location);
                popWindow.showAtLocation(popLocation, Gravity.NO_GRAVITY, this.popupX, location[1]);
            } else {
                popWindow.dismiss();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves edit mode, so the activity closes only on a back press made outside
        // editing.
        if (dragGridLayout.isEditMode()) {
            dragGridLayout.setEditMode(false);
            isEditModel = false;
            editBtn.setText("");
            editBtn.setBackgroundResource(R.drawable.zq_equipment_icon_bg);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The grid is rebuilt on every start, so records added in CustomActivity appear on return.
        setViewGroupData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Edit mode is not kept across a stop; the UI is reset so the next start begins in normal
        // mode.
        if (dragGridLayout.isEditMode()) {
            isEditModel = false;
            dragGridLayout.setEditMode(false);
            editBtn.setText("");
            editBtn.setBackgroundResource(R.drawable.zq_equipment_icon_bg);
        }
    }

    @Override
    protected void onDestroy() {
        // The popup is dismissed before super.onDestroy so it does not outlive the activity's
        // window.
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
        }
        super.onDestroy();
        isapp = null;
        dragGridLayout = null;
        editBtn = null;

        maxY = 0;
        maxX = 0;
        tempY = 0;
    }

    private void init() {
        isapp = (iSmartApplication) getApplication();
        editBtn = (Button) findViewById(R.id.btn_edit);

        ImageButton backBtn = (ImageButton) this.findViewById(R.id.backBtn);
        dragGridLayout = (DragGridLayout) findViewById(R.id.grid_view);
        dragGridLayout.setData(deviceModel.getModelMap());

        backBtn.setOnClickListener(this);
        editBtn.setOnClickListener(this);
    }

    private void setViewGroupData() {
        // Both maxima restart from zero before childViewOnLayoutMax scans the records.
        maxY = 0;
        maxX = 0;

        List<CustomModel> list = CustomManager.getInstance().getCustomByAddress(deviceModel.getId());
        // This must run before any getChildViewFreePoint call, because that call builds on the
        // maxima found here.
        childViewOnLayoutMax(list);

        Button view;
        // Earlier children are cleared so that repeated starts do not duplicate buttons.
        dragGridLayout.removeAllViews();
        for (CustomModel entry : list) {
            GLog.i(TAG, "custom device key, deviceId:" + entry.getDeviceId() + ", tag:" + entry.getTag());

            view = new Button(this);
            int x = entry.getX();
            int y = entry.getY();

            // A record with no column yet (x of 0 or less) gets the next free cell, and the new
            // position is saved back so it stays put next time.
            if (x <= 0) {
                Point point = getChildViewFreePoint();
                entry.setX(point.x);
                entry.setY(point.y);
                CustomManager.getInstance().updateCustomByAddress(entry);
            }

            // Type 0 picks an icon by name: the part up to and including the last underscore, plus
            // "bg". For example, "tv_power" gives "tv_bg", and a name with no underscore gives
            // just "bg". Type 1 is a text button; other types keep a plain button.
            if (entry.getType() == 0) {
                int index = entry.getName().lastIndexOf("_");
                view.setBackgroundResource(SystemUtil.getDrawableId(entry.getName().substring(0, index + 1) + "bg"));
            } else if (entry.getType() == 1) {
                view.setBackgroundResource(R.drawable.zq_ww_bg);
                view.setText(entry.getName());
                view.setTextSize(20);
                view.setTextColor(getResources().getColor(R.color.zq_custom_text_color));
            }

            DragGridLayout.LayoutParams lp = new DragGridLayout.LayoutParams();
            // Every button spans 2 rows and 2 columns, which is why free positions step by 2.
            lp.setVerticalSize(2);
            lp.setHorizontalSize(2);

            view.setLayoutParams(lp);
            view.setTag(entry);
            dragGridLayout.addView(view);
        }

        // The trailing add cell is a type 3 record named "add", placed at the next free point. It
        // is not saved here; it is only given to the grid as its edit view.
        CustomModel map = new CustomModel();
        Point point = getChildViewFreePoint();

        map.setName("add");
        map.setDeviceId(deviceModel.getId());
        map.setX(point.x);
        map.setY(point.y);
        map.setType(3);
        view = new Button(this);
        view.setBackgroundResource(R.drawable.zq_add_icon_bg);
        DragGridLayout.LayoutParams lp = new DragGridLayout.LayoutParams();
        lp.setVerticalSize(2);
        lp.setHorizontalSize(2);
        view.setLayoutParams(lp);
        view.setTag(map);
        dragGridLayout.setEditView(view);

        // Child width comes from the zq_0_a drawable. maxY is passed after the add cell's point is
        // taken, so it includes that cell's row.
        dragGridLayout.setParameters(isapp, getChildViewWidth(), maxY);

        /* click the view of the interface, get view tag, processed according the name in the tag */
        dragGridLayout.setOnChildClickListener(new DragGridLayout.OnChildClickListener() {
            public void OnClickListener(View view) {
                // Each cell carries its CustomModel as tag; the name "add" marks the add cell.
                CustomModel entry = (CustomModel) view.getTag();
                if (!entry.getName().equals("add")) {
                    /* custom */
                    irbtnClickListenerCustom(view);
                } else {
                    /* add custom */
                    gotoActivity(CustomActivity.class);
                }
            }

            public boolean OnLongClickListener(View view) {
                CustomModel entry = (CustomModel) view.getTag();
                if (!entry.getName().equals("add")) {
                } else {// add custom
                }
                // Returning true consumes long presses on every cell, with no other action.
                return true;
            }
        });

        dragGridLayout.setRemoveListener(new DragGridLayout.OnViewRemoveListener() {
            @Override
            public void onRemove(View view, DragGridLayout dragGridLayout) {
                // For real keys, the stored IR key is first deleted by the record's tag; the
                // custom record is then deleted by name and device id in every case.
                CustomModel entry = (CustomModel) view.getTag();
                if (!entry.getName().equals("add")) {
                    KeyManager.getInstance(isapp).deleteDeviceKey(deviceModel.getId(), entry.getTag());
                }
                CustomManager.getInstance().deleteCustomeByNameAddress(entry.getName(), entry.getDeviceId());
            }
        });
    }

    /**
     * Returns (0,0) when maxY is 0. Otherwise it wraps to column 1 two rows down if maxX is
     * divisible by cellCount-1 or cellCount-2 (a maxX of 0 always wraps) or if tempY is one below
     * maxY; else it moves two columns right. Example with 8 cells, maxY 3, maxX 3, tempY 1: 3%7
     * and 3%6 are non-zero and 2≠3, so it returns (5,3). Each call moves maxX and maxY, so
     * successive calls give successive cells. The cell count must exceed 2 to avoid dividing by
     * zero.
     */
    private Point getChildViewFreePoint() {
        Point point = new Point(0, 0);
        if (maxY > 0) {
            if (maxX % (dragGridLayout.getCellCount() - 1) == 0 || maxX % (dragGridLayout.getCellCount() - 2) == 0) {
                maxX = 1;
                maxY += 2;
            } else if (tempY + 1 == maxY) {
                maxX = 1;
                maxY += 2;
            } else {
                maxX += 2;
            }
            point.x = maxX;
            point.y = maxY;
        }
        return point;
    }

    /**
     * The first loop finds the highest y and, on that row, the highest x; larger x values on lower
     * rows are ignored.
     */
    private void childViewOnLayoutMax(List<CustomModel> list) {
        for (CustomModel entry : list) {
            if (maxY < entry.getY()) {
                maxY = entry.getY();
                maxX = entry.getX();
            } else if (maxY == entry.getY() && maxX < entry.getX()) {
                maxX = entry.getX();
            }
        }

        // max and the next to the maximum
        for (CustomModel entry : list) {
            // The second loop raises tempY to the largest y that is not maxY; it never lowers it.
            if (tempY < entry.getY() && entry.getY() != maxY) {
                tempY = entry.getY();
            }
        }
    }

    /**
     * Decodes the full bitmap only to read its width, then recycles it.
     */
    private int getChildViewWidth() {
        Bitmap btmp_0 = BitmapFactory.decodeResource(this.getResources(), R.drawable.zq_0_a);
        int childViewWidth = btmp_0.getWidth();
        btmp_0.recycle();
        return childViewWidth;
    }

    /**
     * Starts the given activity with a "CustomDeviceActivity" flag set to true and the device
     * model serialized under "deviceinfo".
     */
    private void gotoActivity(Class<?> cla) {
        Intent mainIntent = new Intent(this, cla);
        mainIntent.putExtra("CustomDeviceActivity", true);

        Bundle bundle = new Bundle();
        bundle.putSerializable("deviceinfo", deviceModel);
        mainIntent.putExtras(bundle);

        startActivity(mainIntent);
    }

    /**
     * Dims (true) or restores (false) every grid child that has a tag; untagged children are
     * skipped.
     */
    private void setAlpha(boolean alpha) {
        int count = dragGridLayout.getChildCount();
        GLog.i(TAG, "set alpha " + alpha + " count:" + count);
        View view;
        for (int i = 0; i < count; i++) {
            view = dragGridLayout.getChildAt(i);
            if (view.getTag() != null) {
                super.setAlpha(view, alpha);
            }
        }
    }
}
