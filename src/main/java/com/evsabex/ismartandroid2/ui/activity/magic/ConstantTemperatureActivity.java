/*
 * Creates or edits a constant-temperature rule for one room: the user picks room, target
 * temperature, start and end time, on/off state and a server from wheel popups, and the rule is
 * sent to a remote config server and then stored locally through MagicManager. onCreate wires
 * views and adapters, setData fills the form from a rule passed in the intent, and loadDevice
 * checks the selected room's devices and asks the chosen server for the environment device's
 * current config, which queryHandler folds back into the rule and the form. All pickers share one
 * PopupWindow, and mCurrentClickId decides which picker is built and which field gets its value.
 * onSave validates the form, builds a JSON payload and hands it to updateHandler, which on success
 * calls switchMagic, saves locally and finishes with result 1001.
 */
package com.evsabex.ismartandroid2.ui.activity.magic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.GatewayStatus;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.MagicManager;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.ConstantTemperature;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.ifttt.RemoteIFTTTConfigServer;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.ixdelor.ismartandroid2.utils.TimeUtil;
import com.ixdelor.ismartandroid2.utils.TimeUtils;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.IFTTTWheelAdapter;
import com.evsabex.ismartandroid2.adapter.RoomAdapter;
import com.evsabex.ismartandroid2.controlService.GatewayManager;
import com.evsabex.ismartandroid2.ui.widge.Switch;
import com.evsabex.ismartandroid2.ui.widget.LoadingView;
import com.evsabex.ismartandroid2.ui.widget.wheel.DefaultWheelChangedListener;
import com.evsabex.ismartandroid2.ui.widget.wheel.DefaultWheelScrollListener;
import com.evsabex.ismartandroid2.ui.widget.wheel.NumericWheelAdapter;
import com.evsabex.ismartandroid2.ui.widget.wheel.WheelView;

import java.util.Date;
import java.util.List;

public class ConstantTemperatureActivity extends Activity {
  /**
   * First ENVIRONMENT device of the selected room, set by loadDevice and null when the room has
   * none; its address keys both the server query and the saved payload, and onSave refuses to save
   * while it is null.
   */
  private Device mEnviroment;
  /**
   * Both flags are recomputed by loadDevice for the selected room, and onSave needs both to be
   * true.
   */
  private boolean mHasAirCon, mHasIRBox;//有没有空调，有没有红外连接器
  private TextView mRoomTV, mTempTV, mStartTV, mEndTV, mDevice1TV, mDevice2TV, mDevice3TV;//填写自定义恒温器信息
  private View mTimeWheel;
  private NumericWheelAdapter mHourAdapter, mMinAdapter, mTempAdapter;
  private Switch mSwitch;
  /**
   * Position in mRoomList; -1 means no room is chosen yet, which makes loadDevice return early and
   * onSave reject the form.
   */
  private int mSelectedRoomIdx = -1;
  private List<Room> mRoomList;
  private RoomAdapter mRoomAdapter;
  private Button mSaveBtn;
  private LoadingView mLoadingView;
  /**
   * Rule being edited, read from the intent; null when creating a new rule until onSave builds
   * one.
   */
  private ConstantTemperature mConstantTemperature;
  /**
   * View id of the last tapped row; showPopupWindow uses it to pick which wheel to build, and the
   * time popup's save button uses it to pick the start or end field.
   */
  private int mCurrentClickId;
  private TextView mIftttTv;
  private IFTTTWheelAdapter mIftttWheelAdapter;
  /**
   * Position in mIftttWheelAdapter; position 0 maps to server type 0 and every other position to
   * type 1. setData can make it negative when the stored server is not in the adapter, which
   * blocks loadDevice and onSave.
   */
  private int mSelectIFTTTIndex = 0;
  /**
   * Every stored rule, filled asynchronously from onCreate and used only by the room picker's
   * duplicate check.
   */
  private List<ConstantTemperature> mConstantTemperatureList;

  /**
   * Login name from the CONFIG preferences, sent with every server call.
   */
  private String curAccountUserName = "";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_constant_temperature);
    // Default result, so the caller gets RESULT_OK even when the user backs out; a save or a
    // server sync replaces it with 1001.
    setResult(RESULT_OK);
    mRoomList = RoomManager.getInstance(this).getRooms();
    ((TextView) findViewById(R.id.title)).setText(R.string.magic_constant_temperature);
    mSaveBtn = (Button) findViewById(R.id.editBtn);
    mSaveBtn.setText(R.string.save);
    mRoomTV = (TextView) findViewById(R.id.room);
    mTempTV = (TextView) findViewById(R.id.temperature);
    mSwitch = (Switch) findViewById(R.id.openBtn);
    mStartTV = (TextView) findViewById(R.id.startTime);
    mEndTV = (TextView) findViewById(R.id.endTime);
    mDevice1TV = (TextView) findViewById(R.id.device1);
    mDevice2TV = (TextView) findViewById(R.id.device2);
    mDevice3TV = (TextView) findViewById(R.id.device3);
    mLoadingView = (LoadingView) findViewById(R.id.loading);
    mIftttTv = (TextView) findViewById(R.id.ifttt_text);
    // One popup for all pickers; touching outside it dismisses it.
    window = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    window.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_bg));
    // 设置弹出窗体动画效果
    window.setAnimationStyle(R.style.popuStyle);
    window.setOutsideTouchable(true);
    mConstantTemperature = (ConstantTemperature) getIntent().getSerializableExtra("constantTemperature");
    // Both time adapters start at 0, so a wheel position equals the hour or minute value; minutes
    // are shown with two digits.
    mMinAdapter = new NumericWheelAdapter(this, 0, 59, "%02d");
    mMinAdapter.setItemResource(R.layout.item_wheel);
    mMinAdapter.setItemTextResource(R.id.tempValue);

    mHourAdapter = new NumericWheelAdapter(this, 0, 23);
    mHourAdapter.setItemResource(R.layout.item_wheel);
    mHourAdapter.setItemTextResource(R.id.tempValue);

    // Temperature range 16 to 30, so position = temperature − 16; for example 22 °C is position 6.
    mTempAdapter = new NumericWheelAdapter(this, 16, 30);
    mTempAdapter.setItemResource(R.layout.item_wheel);
    mTempAdapter.setItemTextResource(R.id.tempValue);

    mRoomAdapter = new RoomAdapter(this);
    mRoomAdapter.setItemResource(R.layout.item_wheel);
    mRoomAdapter.setItemTextResource(R.id.tempValue);
    mIftttWheelAdapter = new IFTTTWheelAdapter(this);
    curAccountUserName = getSharedPreferences("CONFIG", Context.MODE_PRIVATE).getString("login_name", "");

    // setData must run before loadDevice because it sets mSelectedRoomIdx and mSelectIFTTTIndex;
    // for a new rule no room is selected, so loadDevice returns at once.
    setData();
    loadDevice();
    // Loads all rules for the room-conflict check; a load error is rethrown as a RuntimeException.
    MagicManager.getInstance(this).getConstantTemperatureList(new DataModifyHandler<List<ConstantTemperature>>() {
      @Override
      public void onResult(List<ConstantTemperature> obj, Exception e) {
        if (e != null) {
          throw new RuntimeException(e);
        }
        mConstantTemperatureList = obj;
      }
    });
  }

  /**
   * Fills the form from the rule being edited and does nothing for a new rule. The room row is
   * made unclickable, so an existing rule keeps its room.
   */
  private void setData() {
    if (mConstantTemperature != null) {
      findViewById(R.id.room_layout).setClickable(false);
      int i;
      Room room = RoomManager.getInstance(this).getRoomById(mConstantTemperature.getRoomId());
      String name = room.getName();
      // Rooms whose name has this prefix get their display text from SystemUtil.getStringByName
      // instead of the raw name.
      if (name.startsWith("ixdelor_")) {
        name = SystemUtil.getStringByName(this, name);
      }
      mRoomTV.setText(name);
      // Finds the room's position by id; if no room matches, mSelectedRoomIdx stays -1.
      for (i = 0; i < mRoomList.size(); i++) {
        Room r = mRoomList.get(i);
        if (r.getId() == room.getId()) {
          mSelectedRoomIdx = i;
          break;
        }
      }
      mTempTV.setText("" + mConstantTemperature.getTemperature());
      mStartTV.setText(mConstantTemperature.getStartTime());
      mEndTV.setText(mConstantTemperature.getEndTime());
      mSwitch.setChecked(mConstantTemperature.getStatus() == 1);

      // Maps the stored server type and server to a wheel position; when none matches, the raw
      // server string is shown and the index stays negative until another server is picked.
      mSelectIFTTTIndex = mIftttWheelAdapter.getCurIndex(mConstantTemperature.getServerType(), mConstantTemperature.getServer());
      mIftttTv.setText(mSelectIFTTTIndex >= 0 ? mIftttWheelAdapter.getItemText(mSelectIFTTTIndex) :
          mConstantTemperature.getServer());
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  /**
   * The id is stored before the popup opens because showPopupWindow and its save listeners read
   * it.
   */
  public void onClick(View view) {
    mCurrentClickId = view.getId();
    showPopupWindow();
  }

  public void back(View view) {
    finish();
  }

  private PopupWindow window;

  /**
   * Builds the picker for mCurrentClickId inside the shared window and shows it at the bottom of
   * the screen. Time, temperature, room and server each get their own branch, and every save
   * button writes its choice back to a field before dismissing.
   */
  private void showPopupWindow() {
    // Closing an open popup first lets the same window be filled with new content.
    if (window != null && window.isShowing()) {
      window.dismiss();
    }
    // Start and end time share one popup view, which is inflated once and then reused.
    if (mCurrentClickId == R.id.startTime_layout || mCurrentClickId == R.id.endTime_layout) {
      boolean firstShow = mTimeWheel == null;
      if (mTimeWheel == null) {
        mTimeWheel = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_wheel, null);
      }
      window.setContentView(mTimeWheel);
      final WheelView hours = (WheelView) mTimeWheel.findViewById(R.id.hour);
      hours.setViewAdapter(mHourAdapter);
      // Listeners are added only on the first show because the wheel views are reused, and adding
      // them again would stack duplicates.
      if (firstShow) {
        hours.addScrollingListener(new DefaultWheelScrollListener(mHourAdapter));
        hours.addChangingListener(new DefaultWheelChangedListener(mHourAdapter));
      }
      final WheelView mins = (WheelView) mTimeWheel.findViewById(R.id.mins);
      mins.setViewAdapter(mMinAdapter);
      if (firstShow) {
        mins.addScrollingListener(new DefaultWheelScrollListener(mMinAdapter));
        mins.addChangingListener(new DefaultWheelChangedListener(mMinAdapter));
      }
      mins.setCyclic(true);
      Button saveBtn = (Button) mTimeWheel.findViewById(R.id.save_btn);
      saveBtn.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          int h = hours.getCurrentItem();
          int m = mins.getCurrentItem();
          // mCurrentClickId is read when save is tapped; any other row tap replaces this popup
          // first, so the id still names the row that opened it.
          if (mCurrentClickId == R.id.startTime_layout)
            mStartTV.setText(TimeUtil.timeConversion(h, m));
          else
            mEndTV.setText(TimeUtil.timeConversion(h, m));
          window.dismiss();
        }
      });
      Button cancleBtn = (Button) mTimeWheel.findViewById(R.id.cancle_btn);
      cancleBtn.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          window.dismiss();
        }
      });
      int h = 0, m = 0;
      String time;
      // When editing, the wheel starts from the stored rule's time rather than the field text;
      // otherwise it starts from the field, and an empty field falls back to the current time.
      if (mCurrentClickId == R.id.startTime_layout) {
        time = mConstantTemperature != null ? mConstantTemperature.getStartTime() : mStartTV.getText().toString();
      } else {
        time = mConstantTemperature != null ? mConstantTemperature.getEndTime() : mEndTV.getText().toString();
      }
      if (time.equals(""))
        time = TimeUtil.formatDate(new Date(), "HH:mm");
      // For example "08:30" gives h = 8 and m = 30, which are also the wheel positions. Text
      // without a colon leaves both at 0.
      String[] times = time.split(":");
      if (times.length > 1) {
        h = Integer.parseInt(times[0]);
        m = Integer.parseInt(times[1]);
      }
      mHourAdapter.setCurrentIndex(h);
      mMinAdapter.setCurrentIndex(m);
      hours.setCurrentItem(h);
      mins.setCurrentItem(m);
    } else if (mCurrentClickId == R.id.temperature_layout) {
      // The temperature, room and server pickers inflate a fresh view on each open, so their
      // listeners are attached every time without stacking.
      View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_wheel_sigle, null);
      window.setContentView(view);
      final WheelView wheel = (WheelView) view.findViewById(R.id.wheel);
      wheel.setViewAdapter(mTempAdapter);
      wheel.addScrollingListener(new DefaultWheelScrollListener(mTempAdapter));
      wheel.addChangingListener(new DefaultWheelChangedListener(mTempAdapter));
      // Default position 9 is 25 °C; a stored 22 °C gives 22 − 16 = 6.
      int tmp = 9;
      if (mConstantTemperature != null) {
        tmp = mConstantTemperature.getTemperature() - 16;
      }
      wheel.setCurrentItem(tmp);
      mTempAdapter.setCurrentIndex(tmp);
      Button saveBtn = (Button) view.findViewById(R.id.save_btn);
      saveBtn.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          int idx = wheel.getCurrentItem();
          // Reverses the offset: position 6 shows "22".
          mTempTV.setText("" + (idx + 16));
          window.dismiss();
        }
      });
      Button cancleBtn = (Button) view.findViewById(R.id.cancle_btn);
      cancleBtn.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          window.dismiss();
        }
      });

    } else if (mCurrentClickId == R.id.room_layout) {
      View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_wheel_sigle, null);
      window.setContentView(view);
      final WheelView wheel = (WheelView) view.findViewById(R.id.wheel);
      wheel.setViewAdapter(mRoomAdapter);
      wheel.addScrollingListener(new DefaultWheelScrollListener(mRoomAdapter));
      wheel.addChangingListener(new DefaultWheelChangedListener(mRoomAdapter));
      // With no room selected, the wheel starts at the first room.
      wheel.setCurrentItem(mSelectedRoomIdx < 0 ? 0 : mSelectedRoomIdx);
      mRoomAdapter.setCurrentIndex(mSelectedRoomIdx < 0 ? 0 : mSelectedRoomIdx);
      Button saveBtn = (Button) view.findViewById(R.id.save_btn);
      saveBtn.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          // Until the rule list has loaded, save does nothing and the popup stays open.
          if (mConstantTemperatureList == null) {
            return;
          }
          int idx = wheel.getCurrentItem();
          Room room = mRoomList.get(idx);
          for (ConstantTemperature constantTemperature : mConstantTemperatureList) {
            // A conflict is any other rule for the same room. When adding, every rule for that
            // room counts; when editing, the rule's own id is skipped, so picking its own room
            // again passes.
            if (constantTemperature
                .getRoomId() == room.getId() && (mConstantTemperature == null || (mConstantTemperature != null && mConstantTemperature.getId() != constantTemperature.getId()))) {
              SystemUtil.toast(ConstantTemperatureActivity.this, R.string.conf_exist, 0);
              window.dismiss();
              return;
            }
          }
          // The selection changes only after the conflict check passes.
          mSelectedRoomIdx = idx;
          String name = room.getName();
          if (name.startsWith("ixdelor_"))
            name = SystemUtil.getStringByName(ConstantTemperatureActivity.this, name);
          mRoomTV.setText(name);
          // Device checks and the server query depend on the room, so they are rerun for the new
          // one.
          loadDevice();
          window.dismiss();
        }
      });
      Button cancleBtn = (Button) view.findViewById(R.id.cancle_btn);
      cancleBtn.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          window.dismiss();
        }
      });

    } else if (mCurrentClickId == R.id.ifttt_layout) {
      View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_wheel_sigle, null);
      window.setContentView(view);
      final WheelView wheel = (WheelView) view.findViewById(R.id.wheel);
      wheel.setViewAdapter(mIftttWheelAdapter);
      // A negative server index falls back to the first entry.
      wheel.setCurrentItem(mSelectIFTTTIndex < 0 ? 0 : mSelectIFTTTIndex);
      mIftttWheelAdapter.setCurrentIndex(mSelectIFTTTIndex < 0 ? 0 : mSelectIFTTTIndex);
      wheel.addScrollingListener(new DefaultWheelScrollListener(mIftttWheelAdapter));
      wheel.addChangingListener(new DefaultWheelChangedListener(mIftttWheelAdapter));
      Button saveBtn = (Button) view.findViewById(R.id.save_btn);
      saveBtn.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          int index = wheel.getCurrentItem();
          mIftttTv.setText(mIftttWheelAdapter.getItemText(index));
          // loadDevice queries the chosen server, so it reruns only when the server really
          // changed.
          if (index != mSelectIFTTTIndex) {
            mSelectIFTTTIndex = index;
            loadDevice();
          }
          window.dismiss();
        }
      });
      Button cancleBtn = (Button) view.findViewById(R.id.cancle_btn);
      cancleBtn.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          window.dismiss();
        }
      });
    }
    // Every branch shows the window at the bottom of the main layout. If the id matches no branch,
    // the window shows whatever content it last had.
    window.showAtLocation((View) findViewById(R.id.constant_temperature_main), Gravity.BOTTOM, 0, 0);

  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    // Back dismisses an open popup and consumes the key; otherwise normal back handling applies.
    boolean res = true;
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
        && window != null && window.isShowing()) {
      window.dismiss();
    } else {
      res = super.onKeyUp(keyCode, event);
    }
    return res;
  }

  /**
   * Checks the form in this order, stopping at the first failure with a toast: room, start time,
   * end time, required devices, server. It then copies the form into the rule and posts the
   * payload to the chosen server.
   */
  public void onSave(View view) {
    if (mSelectedRoomIdx < 0) {
      SystemUtil.toast(this, R.string.no_room_selected, 0);
      return;
    }
    if (mStartTV.getText().toString().equals("")) {
      SystemUtil.toast(this, R.string.no_start_time_select, 0);
      return;
    }
    if (mEndTV.getText().toString().equals("")) {
      SystemUtil.toast(this, R.string.no_end_time_select, 0);
      return;
    }
    if (mEnviroment == null || !mHasAirCon || !mHasIRBox) {
      SystemUtil.toast(this, R.string.add_lacked_device, 0);
      return;
    }
    if (mSelectIFTTTIndex < 0) {
      SystemUtil.toast(this, R.string.select_local_server, 0);
      return;
    }
    // When editing, the same object passed in the intent is updated in place.
    boolean add = mConstantTemperature == null;
    if (add)
      mConstantTemperature = new ConstantTemperature();
    mConstantTemperature.setEndTime(mEndTV.getText().toString());
    mConstantTemperature.setRoomId(mRoomList.get(mSelectedRoomIdx).getId());
    mConstantTemperature.setStartTime(mStartTV.getText().toString());
    // 1 means on and 2 means off, matching setData's status == 1 test.
    mConstantTemperature.setStatus(mSwitch.isChecked() ? 1 : 2);
    mConstantTemperature.setTemperature(Integer.parseInt(mTempTV.getText().toString()));
    mConstantTemperature.setTimeZone(TimeUtils.getCurTimeZone());
    // Same position-to-type mapping that loadDevice uses for its query.
    int i = mSelectIFTTTIndex == 0 ? 0 : 1;
    mConstantTemperature.setServerType(i);
    mConstantTemperature.setServer(mIftttWheelAdapter.getServer(mSelectIFTTTIndex));

    // The keys match what queryHandler reads back; the times are joined with "-", for example
    // "07:00-09:30", and queryHandler splits them on that character.
    JSONObject jo = new JSONObject();
    jo.put("deviceAddr", mEnviroment.getAddr());
    jo.put("id", mConstantTemperature.getRoomId());
    jo.put("time", mConstantTemperature.getStartTime() + "-" + mConstantTemperature.getEndTime());
    jo.put("value", mConstantTemperature.getTemperature());
    jo.put("enable", mConstantTemperature.getStatus());
    jo.put("timeZone", mConstantTemperature.getTimeZone());
    // The loading view stays visible until updateHandler hides it.
    mLoadingView.setVisibility(View.VISIBLE);

    RemoteIFTTTConfigServer.getinstance().addOrUpdateMagic(mConstantTemperature.getServerType(), mConstantTemperature.getServer(), curAccountUserName, jo.toJSONString(), 1, updateHandler);

  }

  /**
   * Handles the save response. Views are changed only inside runOnUiThread, so it works whichever
   * thread delivers the callback. On a true result it calls switchMagic and then stores the rule
   * locally; otherwise it shows the server's error.
   */
  private AsyncHttpResponseHandler updateHandler = new AsyncHttpResponseHandler() {
    public void onSuccess(int statusCode, String content) {
      runOnUiThread(new Runnable() {

        @Override
        public void run() {
          mLoadingView.setVisibility(View.GONE);
        }
      });
      // The "result" flag decides success; when it is missing, getBooleanValue gives false and the
      // error branch runs.
      JSONObject jo = JSON.parseObject(content);
      boolean result = jo.getBooleanValue("result");
      if (result) {

        // For server type 0, switchMagic is sent only when a local gateway exists and its device
        // has rctype GATEWAY_INTEL_BOX; every other server type always sends it, with an empty
        // address.
        if (mConstantTemperature.getServerType() == 0) {
          GatewayStatus gatewayStatus = GatewayManager.getInstance().getLocalGateway();
          if (gatewayStatus != null) {
            Device device = RoomManager.getInstance(ConstantTemperatureActivity.this).searchDevice(gatewayStatus.getMac());
            if (device != null && device.getRctype().equalsIgnoreCase("GATEWAY_INTEL_BOX")) {
              RemoteIFTTTConfigServer.getinstance().switchMagic(1, gatewayStatus.getMac(), curAccountUserName, mEnviroment.getAddr(), 1, 2, null);
            }
          }
        } else {
          RemoteIFTTTConfigServer.getinstance().switchMagic(0, "", curAccountUserName, mEnviroment.getAddr(), 1, 2, null);
        }

        // Local storage happens only after the server accepts the save. On success the rule goes
        // back under "data" with result 1001 and the activity finishes; on error a toast appears
        // and the loading view is hidden.
        MagicManager.getInstance(ConstantTemperatureActivity.this).addOrUpdateConstantTemperature(mConstantTemperature, new DataModifyHandler<ConstantTemperature>() {
          @Override
          public void onResult(ConstantTemperature obj, Exception e) {
            if (e != null) {
              runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  SystemUtil.toast(ConstantTemperatureActivity.this, R.string.save_failed, 0);
                  mLoadingView.setVisibility(View.GONE);
                }
              });
              return;
            }
            Intent data = new Intent();
            data.putExtra("data", mConstantTemperature);
            setResult(1001, data);
            finish();

          }
        });

      } else {
        SystemUtil.errorReminder(ConstantTemperatureActivity.this, jo);
      }

    }

    // Network failure hides the loading view and shows a toast; the rule object keeps the values
    // already copied from the form.
    public void onFailure(Throwable error, String content) {
      runOnUiThread(new Runnable() {

        @Override
        public void run() {
          mLoadingView.setVisibility(View.GONE);
        }
      });
      SystemUtil.toast(ConstantTemperatureActivity.this, R.string.save_to_server_failed, 0);
    }

  };

  /**
   * Refreshes the device rows and flags for the selected room: the first ENVIRONMENT, KT and
   * IR_BOX device of each type are shown, and a missing type shows a red "lack device" text. It
   * does nothing until both a room and a server are selected.
   */
  private void loadDevice() {
    if (mSelectedRoomIdx < 0 || mSelectIFTTTIndex < 0) {
      return;
    }
    int i;
    List<Device> l1;
    Room room = mRoomList.get(mSelectedRoomIdx);
    l1 = room.getDeviceByType(this, "ENVIRONMENT");
    if (l1.size() > 0) {
      mEnviroment = l1.get(0);
      mDevice1TV.setText(mEnviroment.getName());
      mDevice1TV.setTextColor(getResources().getColor(R.color.text_color));

      // The server is asked only about the environment device's address; queryHandler hides the
      // loading view when the reply arrives.
      String mac[] = new String[]{mEnviroment.getAddr()};
      mLoadingView.setVisibility(View.VISIBLE);
      i = mSelectIFTTTIndex == 0 ? 0 : 1;
      RemoteIFTTTConfigServer.getinstance().queryMagicList(i, mIftttWheelAdapter.getServer(mSelectIFTTTIndex), curAccountUserName, mac, 1, queryHandler);

    } else {
      // Clearing the device here means a room without one can't be saved with a device kept from
      // the previous room.
      mEnviroment = null;
      mDevice1TV.setText(R.string.lack_device);
      mDevice1TV.setTextColor(getResources().getColor(R.color.title_red));
    }
    // Only whether a KT device exists matters here; the first one's name is shown.
    l1 = room.getDeviceByType(this, "KT");
    if (l1.size() > 0) {
      mHasAirCon = true;
      Device dev = l1.get(0);
      mDevice2TV.setText(dev.getName());
      mDevice2TV.setTextColor(getResources().getColor(R.color.text_color));
    } else {
      mHasAirCon = false;
      mDevice2TV.setText(R.string.lack_device);
      mDevice2TV.setTextColor(getResources().getColor(R.color.title_red));
    }

    // Same check for an IR_BOX device, which onSave also needs.
    l1 = room.getDeviceByType(this, "IR_BOX");
    if (l1.size() > 0) {
      mHasIRBox = true;
      Device dev = l1.get(0);
      mDevice3TV.setText(dev.getName());
      mDevice3TV.setTextColor(getResources().getColor(R.color.text_color));
    } else {
      mHasIRBox = false;
      mDevice3TV.setText(R.string.lack_device);
      mDevice3TV.setTextColor(getResources().getColor(R.color.title_red));
    }

  }

  /**
   * Handles the server's current config for the environment device and reads only
   * value[0].config[0]. When editing and any stored field differs, it copies the server values
   * into the rule, updates local storage and sets result 1001, then refreshes the form.
   */
  private AsyncHttpResponseHandler queryHandler = new AsyncHttpResponseHandler() {

    @Override
    public void onSuccess(int statusCode, String content) {
      runOnUiThread(new Runnable() {

        @Override
        public void run() {
          mLoadingView.setVisibility(View.GONE);
        }
      });
      JSONObject jo = JSON.parseObject(content);
      boolean result = jo.getBooleanValue("result");
      if (result) {
        JSONArray ja = jo.getJSONArray("value");
        // An empty value or config array leaves the form unchanged.
        if (ja.size() > 0) {
          JSONArray ja1 = ja.getJSONObject(0).getJSONArray("config");

          if (ja1.size() > 0) {
            JSONObject o = ja1.getJSONObject(0);
            final int temp = o.getIntValue("value");
            final int state = o.getIntValue("enable");
            // For example "07:00-09:30" gives times[0] = "07:00" and times[1] = "09:30".
            String[] times = o.getString("time").split("-");

            // With no timeZone key the value stays empty; a key that is null, empty or "null" is
            // replaced by the device's current zone.
            String timeZone = "";
            if (o.containsKey("timeZone")) {
              timeZone = o.getString("timeZone");
              if (timeZone == null || timeZone.isEmpty() || timeZone.equals("null"))
                timeZone = TimeUtils.getCurTimeZone();
            }
            // Any one difference, including the time zone, triggers a sync; a new rule (null) is
            // never synced from the server.
            if (mConstantTemperature != null && (mConstantTemperature.getTemperature() != temp || !mConstantTemperature.getStartTime().equals(times[0]) || !mConstantTemperature.getEndTime().equals(times[1]) || mConstantTemperature.getStatus() != state || !timeZone.equals(mConstantTemperature.getTimeZone()))) {
              mConstantTemperature.setTimeZone(timeZone);
              mConstantTemperature.setEndTime(times[1]);
              mConstantTemperature.setStatus(state);
              mConstantTemperature.setStartTime(times[0]);
              mConstantTemperature.setTemperature(temp);
              MagicManager.getInstance(ConstantTemperatureActivity.this).updateConstantTemperature(mConstantTemperature, null);
              // The result carries no data extra here, unlike a save from onSave.
              setResult(1001);
            }

            // The form is refreshed only when editing, so a new rule's form is never filled from
            // server values.
            runOnUiThread(new Runnable() {

              @Override
              public void run() {

                if (mConstantTemperature != null) {
                  mTempTV.setText("" + temp);

                  mStartTV.setText(mConstantTemperature.getStartTime());

                  mEndTV.setText(mConstantTemperature.getEndTime());

                  mSwitch.setChecked(state == 1);

                }
              }
            });
          }
        }

      } else {
        SystemUtil.errorReminder(ConstantTemperatureActivity.this, jo);
      }

    }

    @Override
    public void onFailure(Throwable error, String content) {
      // A query failure only shows a toast and hides the loading view; the device rows set by
      // loadDevice stay as they are.
      SystemUtil.toast(ConstantTemperatureActivity.this, R.string.query_server_failed, 0);
      runOnUiThread(new Runnable() {

        @Override
        public void run() {
          mLoadingView.setVisibility(View.GONE);
        }
      });
    }
  };

}
