/*
 * Lists the user IDs stored for one smart lock, identified by the DeviceInfo passed in the
 * "deviceinfo" extra, and lets the user rename them. IDs are read from the local database through
 * DeviceManager, sorted by their zero-padded value, and put into a list that the activity and
 * UserIdAdapter share. Typing in a row's name field changes only the in-memory model of the row
 * last touched. Tapping that row's config control rejects all-digit names and checks for a
 * duplicate name for the device; saveToServerAndDB then sends the name to the server and writes it
 * to the local database only after the server confirms. The edit button opens AddUserIdNameDialog,
 * and closing the dialog reloads the list.
 */
package com.evsabex.ismartandroid2.ui.activity.smartlock;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.model.DeviceInfo;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteDeviceControlService;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.NumberUtil;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.manager.DeviceManager;
import com.evsabex.ismartandroid2.model.UserIdNameModel;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.evsabex.ismartandroid2.ui.activity.LoginActivity;
import com.evsabex.ismartandroid2.ui.widge.AddUserIdNameDialog;
import com.evsabex.ismartandroid2.ui.widge.StatusButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 智能锁用户ID名称配置界面
 */
public class SmartLockConfigUserIdNameActvity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = SmartLockConfigUserIdNameActvity.class.getSimpleName();

    private UserIdAdapter adapter;
    private ListView listView;
    /**
     * The adapter receives this same instance when it is built, and each query clears and refills
     * it in place rather than replacing it.
     */
    private List<UserIdNameModel> list = new ArrayList<>();

    private DeviceInfo mDeviceInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_lock_config_name);
        // The device address taken from this extra is the key for every query and save on this
        // screen, so the extra must be present before initView and init run.
        mDeviceInfo = (DeviceInfo) getIntent().getSerializableExtra("deviceinfo");
        initView();
        init();
    }

    /**
     * 初始化用户名称列表
     */
    private void init() {
        queryLockUserIdByDB();
    }


    /**
     * 查询此智能锁对应的所有用户名称
     */
    private void queryLockUserIdByDB() {
        DeviceManager.getInstance().getAllSmartLockUserIDByDeviceAddr(mDeviceInfo.getAddr(), new DataModifyHandler<List<UserIdNameModel>>()  {

            @Override
            public void onResult(final List<UserIdNameModel> models, Exception exception) {
                SmartLockConfigUserIdNameActvity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null or empty result leaves the current entries in place. setData is
                        // still called so the list view redraws.
                        if (models != null && models.size() > 0) {
                            SmartLockConfigUserIdNameActvity.this.list.clear();
                            SmartLockConfigUserIdNameActvity.this.list.addAll(models);
                            sortIds(SmartLockConfigUserIdNameActvity.this.list);
                        }
                        adapter.setData(list);
                    }
                });
            }
        });
    }

    /**
     * 按UserID排序,UserID左侧补0到20位后再比较
     */
    private void sortIds(final List<UserIdNameModel> models) {
        Collections.sort(models, new Comparator<UserIdNameModel>() {
            @Override
            public int compare(UserIdNameModel lhs, UserIdNameModel rhs) {
                // %20s left-pads the ID with spaces to a width of 20, and the spaces are then
                // turned into '0'. Numeric IDs therefore compare by value: "7" and "12" become
                // "...007" and "...012", so 7 sorts first. IDs longer than 20 characters are not
                // padded, and compareToIgnoreCase orders letters without regard to case.
                String lhsTmp = String.format("%20s",lhs.getLockUserId());
                String rhsTmo = String.format("%20s",rhs.getLockUserId());
                lhsTmp = lhsTmp.replace(" ","0");
                rhsTmo = rhsTmo.replace(" ","0");
                return lhsTmp.compareToIgnoreCase(rhsTmo);
            }
        });
    }

    private void initView() {
        StatusButton editButton = (StatusButton) findViewById(R.id.editBtn);
        editButton.setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(R.string.lock_config_user_id);

        listView = (ListView) findViewById(R.id.list_view);
        adapter = new UserIdAdapter(this, list);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.editBtn:
                final AddUserIdNameDialog dialog = new AddUserIdNameDialog(this);
                // The dialog gets the lock's address. Its dismiss listener calls init, so IDs
                // added in the dialog show up after a fresh database read.
                dialog.setData(mDeviceInfo.getAddr());
                dialog.show();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        init();
                    }
                });
                break;
            default:
                break;
        }
    }

    public void back(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    private class UserIdAdapter extends BaseAdapter {
        private Context context;
        private List<UserIdNameModel> list;

        public UserIdAdapter(Context context, List<UserIdNameModel> list) {
            this.context = context;
            this.list = list;
        }

        /**
         * Replaces the list reference and redraws. When called from the query it receives the
         * activity's own list, so the reference stays the same.
         */
        public void setData(List<UserIdNameModel> list) {
            this.list = list;
            this.notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        /**
         * Position of the row whose name field last got a touch-up, or -1 before any touch. It
         * decides which row's typing is saved to its model and which row gets focus back when
         * views are rebound.
         */
        private int index = -1;

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            final ViewHolder holder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.lock_user_id_item, viewGroup, false);
                viewHolder.userIdTv = (TextView) convertView.findViewById(R.id.lock_user_id);
                viewHolder.userNameEt = (EditText) convertView.findViewById(R.id.lock_user_name);
                viewHolder.configTv= (TextView) convertView.findViewById(R.id.lock_user_config);
                viewHolder.clear = (ImageButton) convertView.findViewById(R.id.clear1);


                convertView.setTag(viewHolder);
                // The listeners are created once per inflated view and capture this holder. Each
                // reads the row's current position from the EditText tag, so a recycled view
                // always acts on the row it is currently bound to.
                holder = viewHolder;//给内部类对象赋值,保证不能在onTouch中只能使用到最后一行的holder

                viewHolder.userNameEt.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            index = (Integer) holder.userNameEt.getTag();
                        }
                        GLog.i("  index:" + index);
                        return false;
                    }
                });
                viewHolder.userNameEt.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence chars, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence chars, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String text = s.toString().trim();
                        // The tag is set to the new position before setText during binding.
                        // setText also fires this callback, but it writes to the model only when
                        // that position equals index; other rows being bound cannot overwrite a
                        // model. For example, if row 3 was touched and row 5 is being bound, 5 is
                        // not 3, so nothing is saved.
                        int index1 = (Integer) holder.userNameEt.getTag();
                        if (index1 == index) {
                            UserIdAdapter.this.list.get(index1).setUserName(text);
                        }
                    }
                });

                // All rows share one click listener, which finds its row through the tag set on
                // configTv.
                viewHolder.configTv.setOnClickListener(onClickListener);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final UserIdNameModel smartLockUserIdNameModel = list.get(position);

            // The stored ID must parse as an integer, or this throws NumberFormatException. IDs
            // below 100 are padded to three digits: 7 shows as "007", 42 as "042", and 123 stays
            // "123".
            int lockUserId = Integer.valueOf(smartLockUserIdNameModel.getLockUserId());
            String userid = lockUserId + "";
            if (lockUserId < 10) {
                userid = "00" + lockUserId;
            } else if (lockUserId < 100) {
                userid = "0" + lockUserId;
            }
            viewHolder.userNameEt.setTag(position);
            viewHolder.configTv.setTag(position);
            viewHolder.userNameEt.setText(smartLockUserIdNameModel.getUserName());
            viewHolder.userIdTv.setText(userid);
            // Focus is cleared on every bind and put back only on the touched row, with the cursor
            // at the end of its text, so rebinding does not move focus to a recycled field.
            viewHolder.userNameEt.clearFocus();
            if (index != -1) {
                if (index == position) {
                    viewHolder.userNameEt.requestFocus();
                    final int length = viewHolder.userNameEt.getText().length();
                    if (length > 0) {
                        viewHolder.userNameEt.setSelection(length);
                    }
                }
            }

            // IDs above 1000 are read-only: the name field cannot take focus and the config
            // control is hidden. An ID of exactly 1000 can still be edited.
            if (lockUserId > 1000) {
                viewHolder.userNameEt.setFocusable(false);
                viewHolder.userNameEt.setFocusableInTouchMode(false);
                viewHolder.configTv.setVisibility(View.INVISIBLE);

            } else {
                viewHolder.userNameEt.setFocusableInTouchMode(true);
                viewHolder.userNameEt.setFocusable(true);
                viewHolder.configTv.setVisibility(View.VISIBLE);
            }


            return convertView;
        }

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //通知服务器接口
                int position = (Integer) view.getTag();
                GLog.i(TAG, "-----position:" + position);
                final UserIdNameModel smartLockUserIdNameModel = UserIdAdapter.this.list.get(position);

                //名称不能为纯数字,并需要本地检测是否重名
                if (NumberUtil.isNumber(smartLockUserIdNameModel.getUserName())) {
                    SystemUtil.toast(SmartLockConfigUserIdNameActvity.this,R.string.no_number,0);
                    return;
                }

                // The click handler holds this monitor and waits until the duplicate-name query's
                // callback calls notify. wait releases the monitor, which lets the callback enter
                // its own synchronized block.
                final byte[] lock = new byte[1];
                synchronized (lock) {
                    DeviceManager.getInstance().querySmartLockUserIdName(smartLockUserIdNameModel.getDeviceAddr(), smartLockUserIdNameModel.getUserName(),
                        new DataModifyHandler<UserIdNameModel>() {
                            @Override
                            public void onResult(UserIdNameModel model, Exception exception) {
                                synchronized (lock) {
                                    // A null model means no entry with this name was found for the
                                    // device, so the save goes ahead. Otherwise a duplicate-name
                                    // toast is shown and nothing is sent.
                                    if (model == null) {
                                        saveToServerAndDB(smartLockUserIdNameModel);
                                    } else {
                                        SystemUtil.toast(SmartLockConfigUserIdNameActvity.this,R.string.rename,0);
                                    }
                                    lock.notify();
                                }
                            }
                        });
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };


        class ViewHolder {
            ImageButton clear;
            EditText userNameEt;
            TextView userIdTv;
            TextView configTv;
        }
    }

    /**
     * 保存的这里,保存到服务器和更新本地数据库
     */
    private void saveToServerAndDB(final UserIdNameModel smartLockUserIdNameModel) {
        // Sends the device address, the lock user ID and the new name. Network failures only show
        // a failure toast, and the local database is left unchanged.
        RemoteDeviceControlService.getinstance().saveUserNameForLockId(smartLockUserIdNameModel.getDeviceAddr(), smartLockUserIdNameModel.getLockUserId(), smartLockUserIdNameModel.getUserName(),
            new  AsyncHttpResponseHandler() {

                @Override
                public void onFailure(Throwable throwable, String content) {
                    GLog.i(TAG, "-----falil------");
                    SystemUtil.toast(SmartLockConfigUserIdNameActvity.this,R.string.save_failed,0);
                }

                @Override
                public void onSuccess(int code, String info) {
                    // The reply is JSON whose boolean "result" field reports success. On failure,
                    // the "errno" field is checked.
                    JSONObject jo = JSONObject.parseObject(info);
                    boolean result = jo.getBoolean("result");
                    if (result) {
                        //需要根据返回成功,更新到数据库表
                        DeviceManager.getInstance().addOrUpdateSmartLockUserIdName(smartLockUserIdNameModel, null);
                        SystemUtil.toast(SmartLockConfigUserIdNameActvity.this,R.string.save_successful,0);
                    } else if (jo.getIntValue("errno") == 100004) {
                        SystemUtil.toast(SmartLockConfigUserIdNameActvity.this,R.string.relogin,0 );
                        startActivity(new Intent(SmartLockConfigUserIdNameActvity.this, LoginActivity.class));
                    }else{
                        SystemUtil.toast(SmartLockConfigUserIdNameActvity.this,R.string.save_failed,0 );
                    }
                }
            });
    }
}
