/*
 * Lets the user pick lock user ids for the device in "mac" from the names stored for it, with the
 * ids under "data" ticked in advance. Once the models load asynchronously, they are sorted, and
 * each model whose id matches an incoming id ignoring case is put in the selection list. Tapping a
 * row toggles its model in that list. The search box narrows the rows through the adapter's
 * filter, and the selection list is kept apart from the filtered rows, so choices survive
 * filtering. Back returns the selected ids with UserIdsConfigActivity.Return_ResultCode, which the
 * config screen merges into its own list.
 */
package com.evsabex.ismartandroid2.ui.activity.magic;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.manager.DeviceManager;
import com.evsabex.ismartandroid2.model.UserIdNameModel;
import com.evsabex.ismartandroid2.ui.widge.CustomeImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UserIdsSelectActivity extends Activity implements View.OnClickListener, SearchView.OnQueryTextListener {

    private ListView listView;
    private UserIdSelectAdapter adapter;
    private List<UserIdNameModel> list = new ArrayList<>();
    /**
     * Selected models in the order they were added: pre-ticked ones first, then taps.
     */
    private List<UserIdNameModel> selectIdList = new ArrayList<>();
    /**
     * Ids sent by the caller; they are only used to pre-tick rows after the load.
     */
    private List<String> existIds = new ArrayList<>();
    private SearchView sv;
    private TextView tipTv;
    private String mac = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_userids_layout);
        mac = getIntent().getExtras().getString("mac");
        // The caller always sends an ArrayList here, which is empty when it has no ids.
        existIds = getIntent().getExtras().getStringArrayList("data");
        initView();
        queryLockUserIdByDB();
    }

    private void initView() {
        findViewById(R.id.backBtn).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(R.string.appoint_user);
        ((Button) findViewById(R.id.editBtn)).setVisibility(View.INVISIBLE);
        sv = (SearchView) findViewById(R.id.sv);
        // 设置搜索视图默认显示为搜索框，而不是搜索图标。
        sv.setIconifiedByDefault(false);
        // 为该SearchView组件设置事件监听器
        sv.setOnQueryTextListener(this);
        // 设置该SearchView不显示搜索按钮
        sv.setSubmitButtonEnabled(false);
        tipTv=(TextView)findViewById(R.id.tip);

        listView = (ListView) findViewById(R.id.ids_listview);
        // The adapter starts with these same list objects; setData later passes them again.
        adapter = new UserIdSelectAdapter(UserIdsSelectActivity.this, list, selectIdList);
        listView.setAdapter(adapter);
        // The search box calls the adapter's filter itself in onQueryTextChange.
        listView.setTextFilterEnabled(true);

    }

    private void queryLockUserIdByDB() {
        DeviceManager.getInstance().getAllSmartLockUserIDByDeviceAddr(mac, new DataModifyHandler<List<UserIdNameModel>>() {
            @Override
            public void onResult(final List<UserIdNameModel> models, Exception e) {
                // The adapter's lists and the widgets are updated through runOnUiThread, so they
                // change on the main thread whichever thread delivers the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (models != null && models.size() > 0) {
                            list.clear();
                            list.addAll(models);
                            sortIds(list);
                            // Each incoming id ticks every loaded model with a matching id,
                            // compared ignoring case.
                            for (String id : existIds) {
                                for (UserIdNameModel model : list) {
                                    if (String.valueOf(model.getLockUserId()).equalsIgnoreCase(id)) {
                                        selectIdList.add(model);
                                    }
                                }
                            }
                        }
                        // The tip text depends on whether any models loaded; a failed load counts
                        // as none.
                        if(list.size()==0){
                            tipTv.setText(getString(R.string.id_empty_tip2));
                        }else {
                            tipTv.setText(getString(R.string.appoint_user_tip2));
                        }
                        // Passing the selection list also drops any cached filter, so the next
                        // search copies the loaded list instead of an earlier, possibly empty,
                        // one.
                        adapter.setData(list, selectIdList);
                    }
                });
            }
        });
    }

    /**
     * Uses the same zero-padding comparison as the config screen's sort, applied to each model's
     * lock user id.
     */
    private void sortIds(List<UserIdNameModel> models) {

        Collections.sort(models, new Comparator<UserIdNameModel>() {
            @Override
            public int compare(UserIdNameModel lhs, UserIdNameModel rhs) {
                String lhsTmp = String.format("%20s", lhs.getLockUserId());
                String rhsTmo = String.format("%20s", rhs.getLockUserId());
                lhsTmp = lhsTmp.replace(" ", "0");
                rhsTmo = rhsTmo.replace(" ", "0");
                return lhsTmp.compareToIgnoreCase(rhsTmo);
            }
        });
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Both branches show the full snapshot once the query is empty, because the filter copies
        // all of it for an empty key.
        if (TextUtils.isEmpty(newText)) {
            // 清除ListView的过滤
            adapter.getFilter().filter("");
        } else {
            adapter.getFilter().filter(newText);
        }
        // Returning true marks the change as handled by this listener.
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling.
        return false;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                resultReturn();
                finish();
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


    /**
     * Builds the ids from the selection list in selection order, and an empty selection returns an
     * empty list. The "data" key and the result code are what
     * UserIdsConfigActivity.onActivityResult reads.
     */
    private void resultReturn() {
        ArrayList<String> ids = new ArrayList<>();
        if (selectIdList.size() > 0) {
            for (UserIdNameModel smartLockUserIdNameModel : selectIdList) {
                ids.add(smartLockUserIdNameModel.getLockUserId() + "");
            }
        }

        Bundle bundle = new Bundle();
        bundle.putStringArrayList("data", ids);

        setResult(UserIdsConfigActivity.Return_ResultCode, getIntent().putExtras(bundle));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    private class UserIdSelectAdapter extends BaseAdapter implements Filterable {

        private Context context;
        /**
         * list is what the rows show and may be a filtered subset. selectIdList is the shared
         * selection.
         */
        private List<UserIdNameModel> list, selectIdList;
        private MyFilter mFilter;


        public UserIdSelectAdapter(Context context, List<UserIdNameModel> list, List<UserIdNameModel> selectIdList) {
            this.context = context;
            this.list = list;
            this.selectIdList = selectIdList;
        }

        /**
         * Used after a load: it resets the filter so a stale snapshot is not reused.
         */
        public void setData(List<UserIdNameModel> list, List<UserIdNameModel> selectIdList) {
            this.list = list;
            this.selectIdList = selectIdList;
            mFilter = null;
            notifyDataSetChanged();
        }

        /**
         * Used by the filter to show matches; it keeps mFilter, so later searches still start from
         * the full snapshot.
         */
        public void setData(List<UserIdNameModel> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        public List<UserIdNameModel> getList() {
            return list;
        }

        private class ViewHolder {
            LinearLayout useridLy;
            TextView idTv;
            CustomeImageView isChoosed;
        }

        @Override
        public Filter getFilter() {
            // The filter copies the list as it stands when it is built. setData with a selection
            // list drops the filter, so the next call builds it from the new list.
            if (mFilter == null) {
                mFilter = new MyFilter(list);
            }
            return mFilter;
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_select_usids_layout, parent, false);
                viewHolder.useridLy = (LinearLayout) convertView.findViewById(R.id.userid_layout);
                viewHolder.idTv = (TextView) convertView.findViewById(R.id.text);
                viewHolder.isChoosed = (CustomeImageView) convertView.findViewById(R.id.status);
                viewHolder.useridLy.setOnClickListener(onClickListener);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The position indexes the list shown now, filtered or not, so a click toggles the
            // visible row's model.
            viewHolder.useridLy.setTag(position);
            UserIdNameModel smartLockUserIdNameModel = list.get(position);

            // A model with no name shows just its id; otherwise it shows "id(name)".
            if (smartLockUserIdNameModel.getUserName().isEmpty()) {
                viewHolder.idTv.setText("" + smartLockUserIdNameModel.getLockUserId());
            } else {
                viewHolder.idTv.setText(smartLockUserIdNameModel.getLockUserId() + "(" + smartLockUserIdNameModel.getUserName() + ")");
            }

            // contains uses the model's equals, so a row is ticked when an equal model is in the
            // selection.
            if (selectIdList.contains(smartLockUserIdNameModel)) {
                viewHolder.isChoosed.setImageResource(R.drawable.zq_setting_ok_icon, R.drawable.zq_setting_ok_icon);
            } else {
                viewHolder.isChoosed.setImageResource(R.drawable.zq_radius, R.drawable.zq_radius);
            }

            return convertView;
        }

        private View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles in the shared selection list, so the tick stays when a search hides the
                // row.
                int position = (Integer) v.getTag();
                UserIdNameModel smartLockUserIdNameModel = list.get(position);
                if (selectIdList.contains(smartLockUserIdNameModel)) {
                    selectIdList.remove(smartLockUserIdNameModel);
                } else {
                    selectIdList.add(smartLockUserIdNameModel);
                }

                notifyDataSetChanged();
            }
        };

        /**
         * Filters a copy of the adapter's list taken when the filter was built. Matching runs in
         * performFiltering, and the result is handed back to the adapter in publishResults.
         */
        private class MyFilter extends Filter {
            private List<UserIdNameModel> userIdlist = new ArrayList<>();  //做一个临时过滤结果的集合。
            private List<UserIdNameModel> originUserIdList = new ArrayList<>();        //一个原始的数据源。

            public MyFilter(List<UserIdNameModel> originUserIdList) {
                // Copies the elements, so later changes to the adapter's list do not change what
                // is searched.
                this.originUserIdList.addAll(originUserIdList);

            }

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults result = new FilterResults();
                List<UserIdNameModel> userIdlist = new ArrayList<>();

                if (TextUtils.isEmpty(charSequence)) {    //当过滤的关键字为空的时候，我们则将原始的数据源传给results.values
                    userIdlist.clear();
                    userIdlist.addAll(originUserIdList);
                } else {
                    userIdlist.clear();
                    //否则将过滤出来的数据赋值给userIdlist，再将userIdlist传给result.values
                    for (UserIdNameModel recomend : originUserIdList) {
                        // Matches a case-sensitive substring of either the name or the id: "12"
                        // matches ids "120" and "312".
                        if (recomend.getUserName().contains(charSequence) || recomend.getLockUserId().contains(charSequence))//按用户名或锁用户ID过滤
                            userIdlist.add(recomend);
                    }
                }

                result.values = userIdlist;                  //将得到的集合保存到FilterResults的value变量中
                result.count = userIdlist.size();            //将集合的大小保存到FilterResults的count变量中
                return result;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The adapter takes the list built by this filtering pass. The next pass builds a
                // new list.
                userIdlist = (List<UserIdNameModel>) filterResults.values;     //得到过滤后的集合
                // With no match, the adapter's list is left as it was and only invalidation is
                // signalled.
                if (filterResults.count > 0) {                           //如果数量不为0，即包含了要过滤的关键字
                    adapter.setData(userIdlist);
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }
    }
}
