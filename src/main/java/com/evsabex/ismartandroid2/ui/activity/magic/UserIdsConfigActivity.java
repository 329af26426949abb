/*
 * Shows and edits a comma-separated list of lock user ids passed in under "data" for the device in
 * "mac", and hands the edited list back through setResult. The ids live in one list that ends with
 * a sentinel row; the adapter shares that list, so its add and delete clicks change what
 * resultReturn later joins. The lock's id-to-name models load asynchronously and only add a
 * "(name)" to rows. The find button opens UserIdsSelectActivity with the current ids, and
 * onActivityResult merges the ids it returns and sorts them again.
 */
package com.evsabex.ismartandroid2.ui.activity.magic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.utils.ConvertUtil;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.manager.DeviceManager;
import com.evsabex.ismartandroid2.model.UserIdNameModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserIdsConfigActivity extends Activity implements View.OnClickListener {

    /**
     * Both activities send their result with this code, and onActivityResult here matches on it
     * rather than on the request code.
     */
    public static final int Return_ResultCode = 10;
    /**
     * Marks the input row and must stay the last element: resultReturn skips the last entry and
     * the adapter treats the last position as "add". When sorting, this 19-character value gets
     * one leading '0', so "0Z..." compares above every padded id of up to 18 characters, whose
     * second character is '0'.
     */
    private static final String ADD = "ZZZZZZZZZZZZZZZ_ADD";
    private UserIdAdapter adapter;
    private ListView listView;
    /**
     * The ids being edited plus the trailing sentinel; the adapter holds this same list object.
     */
    private List<String> ids = new ArrayList<String>();
    /**
     * Models loaded for the device, read only by getUserName to label rows.
     */
    private List<UserIdNameModel> modelList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userids_config_layout);
        // Both "data" and "mac" extras must be present. An empty string leaves the list empty, and
        // "12,34" gives ["12", "34"].
        String userIds = getIntent().getExtras().getString("data");
        if (!userIds.isEmpty()) {
            String[] userIdArry = userIds.split(",");
            for (String id : userIdArry) {
                ids.add(id);
            }
        }
        initView();
        queryLockUserIdByDB();
    }

    private void initView() {
        findViewById(R.id.backBtn).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(R.string.appoint_user);
        Button editBt = (Button) findViewById(R.id.editBtn);
        editBt.setText(R.string.doorbell_find);
        editBt.setOnClickListener(this);

        // Added after the parsed ids so the sentinel starts out last.
        ids.add(ADD);
        listView = (ListView) findViewById(R.id.ids_listview);
        // The adapter gets this list itself, not a copy, so its add and delete clicks change ids
        // directly.
        adapter = new UserIdAdapter(UserIdsConfigActivity.this, ids);
        listView.setAdapter(adapter);
    }

    private void queryLockUserIdByDB() {
        // Names load asynchronously; the rows are bound again once they are in.
        DeviceManager.getInstance().getAllSmartLockUserIDByDeviceAddr(getIntent().getExtras().getString("mac"), new DataModifyHandler<List<UserIdNameModel>>() {
            @Override
            public void onResult(final List<UserIdNameModel> models, Exception e) {
                // An empty or failed load leaves modelList as it was, and rows keep showing bare
                // ids.
                if (models != null && models.size() > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            modelList.clear();
                            modelList.addAll(models);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });


    }

    /**
     * Returns the name of the first model whose lock user id matches ignoring case, or "" when
     * none matches or the models have not loaded yet.
     */
    private String getUserName(String id) {
        String userName = "";
        for (UserIdNameModel userIdNameModel : modelList) {
            if (userIdNameModel.getLockUserId().equalsIgnoreCase(id)) {
                userName = userIdNameModel.getUserName();
                break;
            }
        }
        return userName;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                resultReturn();
                finish();
                break;
            case R.id.editBtn:
                // The sentinel is dropped before the ids are sent. With only the sentinel in the
                // list, an empty list is sent.
                ArrayList<String> selectIds = new ArrayList<>();
                if (ids.size() > 1) {
                    selectIds.addAll(ids);
                    selectIds.remove(selectIds.size() - 1);
                }
                Intent intent = new Intent(UserIdsConfigActivity.this, UserIdsSelectActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("mac", getIntent().getExtras().getString("mac"));
                bundle.putStringArrayList("data", selectIds);
                intent.putExtras(bundle);
                // The request code is not checked in onActivityResult; only the result code is.
                startActivityForResult(intent, 01);
                break;
            default:
                break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            resultReturn();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code other than Return_ResultCode, such as a cancel, leaves the list
        // unchanged.
        switch (resultCode) {
            case Return_ResultCode:
                ArrayList<String> addIds = data.getExtras().getStringArrayList("data");
                GLog.i("  ids:" + addIds.size());
                for (String id : addIds) {
                    // Ids already present (exact string match) are skipped. New ones are appended
                    // after the sentinel, so the sort that follows is what moves the sentinel back
                    // to the end.
                    if (!ids.contains(id))
                        ids.add(id);
                }
                sortIds(ids);
                adapter.setData(ids);
                break;
        }
    }

    /**
     * Joins every entry except the trailing sentinel with commas and stores it as the "data"
     * result, or "" when only the sentinel is left. Entries after the first that
     * ConvertUtil.isNumber accepts go through Long.valueOf, so ["12", "034", ADD] gives "12,34" if
     * "034" is accepted. The first entry is copied as it is.
     */
    private void resultReturn() {
        String userIds = "";
        if (ids.size() > 1) {
            userIds = ids.get(0);
            // The loop stops before size() - 1, which is the sentinel.
            for (int i = 1; i < ids.size() - 1; i++) {
                userIds += "" + ",";
                if (ConvertUtil.isNumber(ids.get(i))) {
                    userIds += Long.valueOf(ids.get(i));
                } else {
                    userIds += ids.get(i);
                }
            }
        }
        Bundle bundle = new Bundle();
        bundle.putString("data", userIds);
        // Puts the string on the launching intent and returns that intent as the result.
        setResult(Return_ResultCode, getIntent().putExtras(bundle));

    }

    /**
     * Sorts in place by right-aligning each id to 20 characters and turning the padding into '0',
     * so numeric ids compare by value: "9" becomes 19 zeros then "9", which sorts below 18 zeros
     * then "10". Spaces inside an id also become '0'.
     */
    private void sortIds(List<String> ids) {

        Collections.sort(ids, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                String lhsTmp = String.format("%20s", lhs);
                String rhsTmo = String.format("%20s", rhs);
                lhsTmp = lhsTmp.replace(" ", "0");
                rhsTmo = rhsTmo.replace(" ", "0");
                return lhsTmp.compareToIgnoreCase(rhsTmo);
            }
        });
    }


    /**
     * The overriding filter replaces LengthFilter's truncation. An insertion is dropped whole
     * (returns "") when the text it leaves (the current text less any range it replaces, plus the
     * new text) would exceed 15 characters, or when the new text holds any listed ASCII or
     * full-width punctuation. Returning null accepts the input unchanged.
     */
    private static void setEditTextInhibitInputSpeChat(EditText editText) {
        //实例化过滤器对象
        InputFilter inputFilter = new InputFilter.LengthFilter(15) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                String speChat = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";

                Pattern pattern = Pattern.compile(speChat);
                Matcher matcher = pattern.matcher(source.toString());
                // The range being replaced (dstart to dend) leaves the text, so it is not counted.
                if ((source.length() + dest.length() - (dend - dstart)) > 15) {
                    return "";
                } else if (matcher.find()) {
                    return "";
                } else {
                    return null;
                }
            }
        };
        // setFilters replaces the view's filter array, so this filter is the only one on the
        // field.
        editText.setFilters(new InputFilter[]{inputFilter});
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Binds each id as a read-only label with a delete icon, and the sentinel as an input field
     * with an add icon.
     */
    private class UserIdAdapter extends BaseAdapter {

        private Context context;
        private List<String> list;

        public UserIdAdapter(Context context, List<String> list) {
            this.context = context;
            this.list = list;
        }

        /**
         * Swaps in the given list. Passing the activity's ids keeps the two sharing one list.
         */
        public void setData(List<String> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        public List<String> getList() {
            return list;
        }

        private class ViewHolder {
            EditText idEt;
            TextView idTv;
            ImageView addTv;
        }

        /**
         * The add row's current text, held by the adapter so it survives the row being rebound or
         * its view reused.
         */
        private String editIDs = "";
        /**
         * Position tag of the input field last touched; it is set on touch-up and logged.
         */
        private int index = -1;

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

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            final ViewHolder holder;
            if (convertView == null) {
                // holder is a final copy of the new holder so the touch listener can read it.
                holder = viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_config_usids_layout, parent, false);
                viewHolder.idEt = (EditText) convertView.findViewById(R.id.id_et);
                viewHolder.idTv = (TextView) convertView.findViewById(R.id.id_tv);
                viewHolder.addTv = (ImageView) convertView.findViewById(R.id.add_iv);
                convertView.setTag(viewHolder);
                viewHolder.idEt.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {


                        // The tag is read at touch time, so it is the position from the latest
                        // getView bind.
                        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                            index = (Integer) (holder.idEt.getTag());
                        }

                        GLog.i("  index:" + index);
                        return false;
                    }
                });
                // Filter and watcher are attached only once, when the view is inflated, because
                // reused views keep them.
                setEditTextInhibitInputSpeChat(viewHolder.idEt);
                viewHolder.idEt.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Every inflated input field writes the same field, and the text is
                        // trimmed, so "  12 " is stored as "12".
                        editIDs = editable.toString().trim();
                    }
                });
                viewHolder.addTv.setOnClickListener(onClickListener);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Tags are reset on every bind because a reused view may now show a different
            // position.
            viewHolder.addTv.setTag(position);

            viewHolder.idEt.setTag(position);
            String id = list.get(position);

            // Matched ignoring case, so an id typed as the sentinel's text in another case would
            // also show as an input row.
            if (ADD.equalsIgnoreCase(id)) {
                viewHolder.idEt.requestFocus();
                viewHolder.idEt.setVisibility(View.VISIBLE);
                viewHolder.idTv.setVisibility(View.GONE);
                // Puts the saved text back when the row is bound again. The setText also fires
                // afterTextChanged, which writes the trimmed text back into editIDs.
                viewHolder.idEt.setText(editIDs);
                viewHolder.addTv.setImageResource(R.drawable.ic_add);
            } else {
                viewHolder.idEt.setVisibility(View.GONE);
                viewHolder.idTv.setVisibility(View.VISIBLE);
                viewHolder.idTv.setText("" + id);
                // If the names have not loaded yet, this is "" and the bare id is shown; the later
                // notifyDataSetChanged rebinds with names.
                String userName = getUserName(id);
                if (userName != null && !userName.isEmpty()) {
                    viewHolder.idTv.setText("" + id + "(" + userName + ")");
                } else {
                    viewHolder.idTv.setText("" + id);
                }

                viewHolder.addTv.setImageResource(R.drawable.ic_delete);
            }

            return convertView;
        }

        /**
         * Handles both icons, which are told apart by the position tag: the last position adds and
         * the others delete.
         */
        private View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                // Assumes the sentinel is last, which the sorts keep for ids of up to 18
                // characters.
                if (position == list.size() - 1) {//添加
                    if (editIDs.isEmpty()) {
                        SystemUtil.toast(UserIdsConfigActivity.this, getString(R.string.is_empty_tip), Toast.LENGTH_SHORT);
                        return;
                    }
                    // An exact, case-sensitive match; "abc" and "ABC" can both be added.
                    if (list.contains(editIDs)) {
                        SystemUtil.toast(UserIdsConfigActivity.this, getString(R.string.appoint_user_tip2), Toast.LENGTH_SHORT);
                        return;
                    }
                    // Inserts just before the sentinel, so it stays last. The text is then
                    // cleared, and the next bind empties the input field.
                    list.add(list.size() - 1, editIDs);
                    editIDs = "";
                } else {//删除
                    list.remove(position);
                }

                // Sorts the shared list in place: with ["5", ADD], adding "12" gives ["5", "12",
                // ADD].
                sortIds(list);
                notifyDataSetChanged();
            }
        };

    }
}
