/*
 * Lists the accounts that have shared with the signed-in user, lets the user remove one with a
 * swipe-revealed delete button, and on tapping a row asks for confirmation and then downloads that
 * account's configuration over the local database. Each resume with a logged-in user runs
 * loadDataAccount, which rebuilds listAccount from the server and hands it to loadSwipeListView.
 * That method builds a SwipeAdapter over the same list, so a delete removes the name from
 * listAccount and the listener's onDismiss refreshes the adapter. A tapped row's name is kept in
 * accountString until the confirm dialog returns, and then onActivityResult passes it to
 * syncLocad. With no user, a DelDialog prompt is started instead, and its answer can open
 * LoginActivity.
 */
package com.evsabex.ismartandroid2.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteUserService;
import com.ixdelor.ismartandroid2.utils.Encoder;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.db.DbHelper;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.activity.LoginActivity;
import com.evsabex.ismartandroid2.ui.widge.BaseSwipeListViewListener;
import com.evsabex.ismartandroid2.ui.widge.DelDialog;
import com.evsabex.ismartandroid2.ui.widge.SwipeListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OthersForMyShareFragment extends Fragment {
    /**
     * Request code of the sync confirmation dialog; onActivityResult uses it to send that dialog's
     * answer to syncLocad rather than to the login path.
     */
    private static final int REQUESTCODE = 5;

    private iSmartApplication isapp;

    private ProgressDialog progressDialog;

    private SwipeListView mSwipeListView; // 设备侧滑列表视图
    private SwipeAdapter mAdapter; // 设备侧滑适配器

    private TextView loadTextView;
    private ProgressBar progressBar;
    /**
     * Names in server order; row positions in the list view and in delSharedAccount index straight
     * into this list.
     */
    private List<String> listAccount;//登录账号列表

    /**
     * Set by onClickFrontView before the confirm dialog opens and read again when the dialog's
     * result arrives.
     */
    private String accountString;

    public OthersForMyShareFragment() {
        listAccount = new ArrayList<String>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A fresh empty list keeps names from this view from showing in the next one.
        listAccount = null;
        listAccount = new ArrayList<String>();
        // Network callbacks check this field for null, so any that arrive after the view is gone
        // skip their list work.
        mSwipeListView = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Set here, before onResume, which reads it to decide whether to load.
        isapp = (iSmartApplication) getActivity().getApplication();
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.others_for_my_share_fragment, container, false);
        loadTextView = (TextView) root.findViewById(R.id.load);
        progressBar = (ProgressBar) root.findViewById(R.id.progressBar);
        mSwipeListView = (SwipeListView) root.findViewById(R.id.swipe_listview);
        // With no session user the login prompt opens at once, and onResume will not load
        // anything.
        if (isapp.getIsmartuser() == null) {//用户未登陆//

            userNoLogin();
            loadTextView.setText(R.string.login_no_title);
            progressBar.setVisibility(View.INVISIBLE);
        }

        return root;
    }
    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the list is fetched again after returning from the login or
        // confirm dialogs.
        if (isapp.getIsmartuser() != null) {
            loadDataAccount();
        }
    }

    private void loadDataAccount() {

        RemoteUserService.GetUsersWhoSharedToMe(new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                GLog.e("GetUsersWhoSharedToMe", "GetUsersWhoSharedToMe==>fail");
                if (getActivity() != null) {
                    Toast.makeText(getActivity().getApplicationContext(), R.string.net_err, 5000)
                            .show();
                }
                // A network failure replaces the loading text with load_fail and hides the
                // spinner.
                loadTextView.setText(R.string.load_fail);
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                // Only 200 and 401 are handled; any other status leaves the screen as it was.
                switch (statusCode) {
                    case 200:
                        try {
                            // Expected body: {"result": true, "value": [{"UserName": "a"},
                            // {"UserName": "b"}]}, which yields listAccount ["a", "b"] and shows
                            // two rows.
                            boolean resultflag = new JSONObject(content)
                                    .getBoolean("result");
                            if (resultflag) {
                                JSONArray jsonArray = new JSONObject(content)
                                        .getJSONArray("value");
                                listAccount = null;
                                // A new list instance on every load, so the old adapter still
                                // holds the old list and loadSwipeListView must build a new
                                // adapter.
                                listAccount = new ArrayList<String>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject returnval = jsonArray.getJSONObject(i);
                                    listAccount.add(returnval.getString("UserName"));
                                }
                                // Any names at all: hide the loading text and spinner and fill the
                                // list view.
                                if(listAccount.size()>0){
                                    loadTextView.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.GONE);
                                    if(mSwipeListView != null){
                                        loadSwipeListView();
                                    }

                                }else{
                                    // Rows an earlier load showed go, as after the last delete.
                                    if(mSwipeListView != null){
                                        mSwipeListView.setVisibility(View.GONE);
                                    }
                                    loadTextView.setText(R.string.account_by_shared);
                                    loadTextView.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.INVISIBLE);
                                }


                            } else {
                                loadTextView.setText(R.string.load_fail);
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                        } catch (JSONException e) {
                            // Malformed JSON is only printed, so the loading text and spinner stay
                            // on screen.
                            e.printStackTrace();
                        }

                        break;
                    case 401:
                        // A 401 clears the session user, so later resumes skip loading, and the
                        // login prompt is shown.
                        isapp.setIsmartuser(null);
                        userNoLogin();
                        break;

                }
            }
        });
    }

    /**
     * position indexes listAccount; the name is read when the request is made, so the request
     * names the user on that row.
     */
    private void delSharedAccount(final int position) {
        // The dialog ignores outside touches and is dismissed in both callbacks.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getString(R.string.being_del));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        RemoteUserService.DeleteUserSharedToMe(listAccount.get(position), new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(Throwable error, String content) {
                GLog.e("DeleteUserShard", "DeleteUserShard==>fail");
                progressDialog.dismiss();
                if (getActivity() != null) {
                    Toast.makeText(getActivity().getApplicationContext(), R.string.net_err, 5000)
                            .show();
                }
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                // Dismissed before parsing, so every status closes it.
                progressDialog.dismiss();
                switch (statusCode) {
                    case 200:
                        try {
                            GLog.e("dd","ddd=>"+content);
                            boolean resultflag = new JSONObject(content)
                                    .getBoolean("result");
                            if (resultflag) {
                                // With the view gone (onDestroyView) there is no row to remove; the
                                // next resume loads the list again.
                                if (mSwipeListView == null) {
                                    return;
                                }
                                // The adapter shares this list, so removing the name here drops
                                // the row once the listener's onDismiss calls
                                // notifyDataSetChanged.
                                listAccount.remove(position);
                                mSwipeListView.closeAnimate(position);
                                mSwipeListView.dismiss(position);
                                if (listAccount.size() <= 0) {
                                    mSwipeListView.setVisibility(View.GONE);
                                    loadTextView.setText(R.string.account_by_shared);
                                    loadTextView.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.INVISIBLE);
                                    // With mAdapter null, onDismiss skips its refresh; the next
                                    // load builds a new adapter.
                                    mAdapter = null;
                                }
                            } else {
                                // A false result leaves the list unchanged and reports
                                // account_no_exist.
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity().getApplicationContext(), R.string.account_no_exist, 5000).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Statuses other than 200 only close the progress dialog.
                        break;

                }
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void loadSwipeListView(){
        // Built anew on each load because loadDataAccount replaces listAccount with a new
        // instance.
        mAdapter = new SwipeAdapter(getActivity(), R.layout.package_row_shared_account,
                listAccount, mSwipeListView);
        mSwipeListView.setVisibility(View.VISIBLE);
        mSwipeListView.setAdapter(mAdapter);
        mSwipeListView.setSwipeListViewListener(new TestBaseSwipeListViewListener());

        mSwipeListView.setSwipeActionLeft(0);
        // The offset is four fifths of the screen width, using integer division: a 1080 px wide
        // screen gives 1080 * 4 / 5 = 864 px.
        mSwipeListView.setOffsetLeft(getResources().getDisplayMetrics().widthPixels * 4 / 5);
        mSwipeListView.setAnimationTime(0); // Set animation time when swiping
        // right
        mSwipeListView.setSwipeOpenOnLongPress(false); // enable or disable
        // SwipeOpenOnLongPress
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Answer of the login prompt started in userNoLogin; LoginActivity opens only when the
        // dialog returns that same code.
        if (requestCode == DelDialog.RESULTCODE && resultCode == DelDialog.RESULTCODE) {
            gotoActivity(LoginActivity.class);//登陆界面
        }
        // Answer of the sync prompt; accountString still holds the name recorded when the row was
        // tapped.
        if (requestCode == REQUESTCODE && resultCode == DelDialog.RESULTCODE) {
            syncLocad(accountString);//同步数据到本地
        }

    }

    /**
     * Downloads the named account's configuration, decodes it into result.db in the app's database
     * folder, then moves that file into DbHelper's database name.
     */
    private void syncLocad(String account) {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getString(R.string.data_shared));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        RemoteUserService.DownloadSharedUserConfiguration(account, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(Throwable error, String content) {
                GLog.e("DownloadUserConfiguration", "DownloadUserConfiguration==>fail");
                progressDialog.dismiss();
                if (getActivity() != null) {
                    Toast.makeText(getActivity().getApplicationContext(), R.string.net_err,
                            5000).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                switch (statusCode) {
                    case 200:
                        try {
                            boolean resultflag = new JSONObject(content)
                                    .getBoolean("result");
                            if (resultflag) {
                                JSONObject returnval = new JSONObject(content)
                                        .getJSONObject("value");
                                // The value is discarded, but getString still throws if
                                // ClientVersion is missing, and then the sync stops before any
                                // file is written.
                                returnval.getString("ClientVersion");
                                String base64Code = returnval.getString("Configuration");
                                Encoder.decoderBase64File(base64Code, getActivity().getApplicationContext()
                                        .getDatabasePath("result.db")
                                        .getAbsolutePath());
                                File databaseFile = new File(getActivity().getApplicationContext()
                                        .getDatabasePath(DbHelper.name).getAbsolutePath());
                                File resultFile = new File(getActivity().getApplicationContext()
                                        .getDatabasePath("result.db")
                                        .getAbsolutePath());
                                // The old database is deleted first, and the rename only runs once
                                // that file no longer exists.
                                if (databaseFile.exists()) {
                                    databaseFile.delete();
                                }
                                if (!databaseFile.exists()) {
                                    resultFile.renameTo(new File(getActivity()
                                            .getApplicationContext()
                                            .getDatabasePath(DbHelper.name)
                                            .getAbsolutePath()));
                                }
                                Toast.makeText(getActivity().getApplicationContext(), R.string.sync_success, 5000).show();
                            } else {
                                Toast.makeText(getActivity().getApplicationContext(), R.string.cloud_no_data, 5000).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        break;
                    case 401:
                        // The session user is cleared, but no login prompt is opened from here.
                        isapp.setIsmartuser(null);
                        break;

                }
                // Closes the dialog after any status that reaches onSuccess.
                progressDialog.dismiss();
            }
        });
    }

    /**
     *用户未登录
     */
    private void userNoLogin() {

        // replaceTip and sureText are passed to DelDialog as extras to set its prompt and button
        // text.
        Bundle bundle = new Bundle();
        bundle.putString("replaceTip", getResources().getString(R.string.login_no_title));
        bundle.putString("sureText", getResources().getString(R.string.login_go));
        //登录对话框
        Intent intent = new Intent(getActivity(), DelDialog.class);
        intent.putExtras(bundle);
        // The request code is DelDialog.RESULTCODE, which onActivityResult matches to choose the
        // login path.
        startActivityForResult(intent, DelDialog.RESULTCODE);
    }

    private void downloadSharedAccountData() {
        // The prompt text embeds the account name recorded from the tapped row.
        String titleString ="确定使用"+accountString+"的配置数据";
        Bundle bundle = new Bundle();
        bundle.putString("replaceTip", titleString);
        bundle.putString("sureText", getResources().getString(R.string.ok));
        //确认对话框
        Intent intent = new Intent(getActivity(), DelDialog.class);
        intent.putExtras(bundle);
        // REQUESTCODE sends this dialog's answer to syncLocad.
        startActivityForResult(intent, REQUESTCODE);
    }

    private void gotoActivity(Class<?> cls) {
        Intent mainIntent = new Intent(getActivity(), cls);
        startActivity(mainIntent);
    }

    private class TestBaseSwipeListViewListener extends BaseSwipeListViewListener {
        @Override
        public void onClickFrontView(int position) {
            super.onClickFrontView(position);
            // Closes any row left open by a swipe before the confirm dialog starts.
            mSwipeListView.closeOpenedItems();
            accountString = listAccount.get(position);
            downloadSharedAccountData();
        }
        @Override
        public void onDismiss(int[] reverseSortedPositions) {
            // mAdapter is null before the first load and after the last row is deleted.
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    private class SwipeAdapter extends ArrayAdapter<String> {
        private LayoutInflater mInflater;
        private SwipeListView mSwipeListView;
        private List<String> dataList;

        public SwipeAdapter(Context context, int textViewResourceId,
                            List<String> objects, SwipeListView swipeListView) {
            super(context, textViewResourceId, objects);
            // The same list object as listAccount, so name lookups here follow removals made by
            // delSharedAccount.
            dataList = objects;
            mSwipeListView = swipeListView;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                // Inflated only for a new row; the holder stores the looked-up views so recycled
                // rows skip findViewById.
                convertView = mInflater.inflate(R.layout.package_row_shared_account, parent, false);
                holder = new ViewHolder();
                holder.mNameText = (TextView) convertView.findViewById(R.id.name);
                holder.mBackDelete = (Button)convertView.findViewById(R.id.del_btn);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Set on every bind because recycled rows keep the holder, so the button must capture
            // this call's position to delete the row now shown.
            holder.mBackDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   delSharedAccount(position);
                }
            });
            holder.mNameText.setText(dataList.get(position));
            return convertView;
        }

        class ViewHolder {
            TextView mNameText;
            Button mBackDelete;
        }
    }

}
