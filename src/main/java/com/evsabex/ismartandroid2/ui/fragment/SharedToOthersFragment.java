/*
 * Shows and edits, for the logged-in user, the list of accounts their control host is shared with,
 * using three RemoteUserService calls: fetch, add and delete. Each time the fragment resumes with
 * a logged-in user, loadAccount replaces listAccount with the server's list and builds the swipe
 * list on it. The share button appends a name, and a row's delete button removes one by position.
 * Both go through the same listAccount and the mAdapter that reads it. A 401 response clears the
 * stored user, and the DelDialog prompt leads to LoginActivity through onActivityResult.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteUserService;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.activity.LoginActivity;
import com.evsabex.ismartandroid2.ui.widge.BaseSwipeListViewListener;
import com.evsabex.ismartandroid2.ui.widge.DelDialog;
import com.evsabex.ismartandroid2.ui.widge.SwipeListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 控制主机共享管理
 *
 */
public class SharedToOthersFragment extends Fragment{
	/**
	 * Usernames in row order; a row's position is used directly as an index here by
	 * delSharedAccount, so the two must stay aligned.
	 */
	private List<String> listAccount = new ArrayList<String>();          //供ListView显示用的数据
    /**
     * Null means no list has been built on the current data; accountShared and the delete path
     * test this to decide whether loadSwipeListView must run.
     */
    private SwipeAdapter mAdapter;                                       //ListView适配器对象
    private iSmartApplication isapp;
	private TextView loadTextView;                                     //加载提示
	private ProgressBar progressBar;                                 //加载动画
	private EditText editText;
	private Button sharedButton;
	private SwipeListView mSwipeListView;
	/**
	 * One field serves both the add and delete requests; each request overwrites it and its
	 * callbacks dismiss whatever dialog the field holds at that moment.
	 */
	private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The list is reset and the view references dropped, so the next onResume or share
        // rebuilds the list view from scratch instead of touching views from the destroyed layout.
        listAccount = null;
        listAccount = new ArrayList<String>();
        mSwipeListView = null;
        mAdapter = null;

        // Hides any keyboard opened for the account field; getActivity() must still return the
        // activity here, which holds during onDestroyView.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(),0);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The application object holds the logged-in user; getIsmartuser() returning null is the
		// "not logged in" state tested throughout.
		isapp = (iSmartApplication) getActivity().getApplication();
		ViewGroup root =  (ViewGroup) inflater.inflate(R.layout.shared_to_others_fragment, container, false);

		editText = (EditText) root.findViewById(R.id.editAccount);
		sharedButton = (Button) root.findViewById(R.id.sharedBtn);
		loadTextView = (TextView) root.findViewById(R.id.load);
		progressBar = (ProgressBar) root.findViewById(R.id.progressBar);

		//侧拉删除界面
		mSwipeListView = (SwipeListView) root.findViewById(R.id.swipe_listview);

		sharedButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				accountShared();
			}
		});

		// When logged out, onResume skips loading, so the list stays hidden and only the login
		// hint text remains.
		if (isapp.getIsmartuser()==null) {        //没有登录，不显示数据，弹框提示去登录并显示文本提示信息

			userNoLogin();
            
            loadTextView.setText(R.string.login_no_title);
	        progressBar.setVisibility(View.INVISIBLE);
		}

		return root;
	}

	@Override
	public void onResume() {    //已登录时每次显示都刷新数据
		super.onResume();

        // Only a logged-in user triggers a fetch; the server data is refetched on every resume.
        if(isapp.getIsmartuser()!=null)	{
		    loadAccount();
        }
	}

    //加载侧拉删除效果
	private void loadSwipeListView() {
		
		// The adapter is bound to the listAccount object that exists at this moment, so later adds
		// and removes reach the screen only by changing that same list and calling
		// notifyDataSetChanged.
		mAdapter = new SwipeAdapter(getActivity(), R.layout.package_row_shared_account, listAccount, mSwipeListView);
		mSwipeListView.setVisibility(View.VISIBLE);
		mSwipeListView.setAdapter(mAdapter);
		
		mSwipeListView.setSwipeListViewListener(new TestBaseSwipeListViewListener());
		
        mSwipeListView.setSwipeActionLeft(0);                                                      //滑动模式
        // The multiplication happens before the integer division: on a 1080-pixel-wide screen the
        // offset is 1080 * 4 / 5 = 864 pixels.
        mSwipeListView.setOffsetLeft(getResources().getDisplayMetrics().widthPixels * 4/5);        //左侧偏移量

        mSwipeListView.setAnimationTime(0);                                                        //动画时间
        mSwipeListView.setSwipeOpenOnLongPress(false);										      //长按时不打开
	}

    //加载数据
	private void loadAccount() {
		
		// The expected body is a JSON object with a boolean "result" and, when true, a "value"
		// array of objects that each carry a "UserName" string.
		RemoteUserService.GetSharedUsers(new AsyncHttpResponseHandler() {
			
			@Override
			public void onFailure(Throwable error, String content) {
				GLog.e("AddUserShared", "AddUserShared==>fail");
				// If the fragment is detached, the toast is skipped, but the status text and
				// progress bar fields are still updated.
				if (getActivity() != null) {
					Toast.makeText(getActivity().getApplicationContext(), R.string.net_err, 5*1000).show();
				}
				
				loadTextView.setText(R.string.load_fail);
				progressBar.setVisibility(View.INVISIBLE);
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				switch (statusCode) {
                case 200:
                    try {
                        JSONObject jsonObject1 = new JSONObject(content);
                        boolean resultflag = jsonObject1.getBoolean("result");
                        if (resultflag) {
                            JSONObject jsonObject2 = new JSONObject(content);
                            JSONArray jsonArray = jsonObject2.getJSONArray("value");

                            // A fresh list replaces the old one, so the rows match the server
                            // exactly: value [{"UserName":"a"},{"UserName":"b"}] gives ["a","b"].
                            listAccount = null;
                            listAccount = new ArrayList<String>();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject returnval = jsonArray.getJSONObject(i);
                                listAccount.add(returnval.getString("UserName"));
                            }

                            // An empty array leaves the list hidden and shows the hint to add a
                            // shared account instead.
                            if(listAccount.size()>0) {

                                loadTextView.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);

                                // mSwipeListView is null after onDestroyView, and then no list is
                                // built.
                                if (mSwipeListView != null) {
                                    loadSwipeListView();
                            }
                        }
                        else {
                                loadTextView.setText(R.string.account_add_shared);
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                } else {

                    loadTextView.setText(R.string.load_fail);
                    progressBar.setVisibility(View.INVISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                loadTextView.setText(R.string.load_fail);
                progressBar.setVisibility(View.INVISIBLE);
            }

                    break;

                // The server rejected the session, so the stored user is cleared; unlike a share
                // attempt, no login dialog is opened here, only the hint text.
                case 401:
                    //勾销登录钥匙
                    isapp.setIsmartuser(null);

                    loadTextView.setText(R.string.login_no_title);
                    progressBar.setVisibility(View.INVISIBLE);
                    break;

                default:
                    loadTextView.setText(R.string.load_fail);
                    progressBar.setVisibility(View.INVISIBLE);
                    break;
            }
			}
		});
	}
	
	private void accountShared() {
		// Pressing share while logged out shows the same prompt and hint as onCreateView, without
		// any request.
		if (isapp.getIsmartuser()==null) {        //没有登录，弹框提示去登录并显示文本提示信息

			userNoLogin();

            loadTextView.setText(R.string.login_no_title);
	        progressBar.setVisibility(View.INVISIBLE);
		}
		else if (editText.getText().toString() != null && !editText.getText().toString().equals( "")) {
			
			// Sharing with the logged-in user's own name is refused locally, before any request is
			// made.
			if (editText.getText().toString().equals(isapp.getIsmartuser().getUserName())) {
				Toast.makeText(getActivity().getApplicationContext(), R.string.account_no_shared_me, 5*1000).show();
			}
			else {
				// The dialog cannot be closed by an outside touch; it is dismissed in both the
				// failure and success callbacks.
				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setMessage(getResources().getString(R.string.data_shared));
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
				
				RemoteUserService.AddUserShared(editText.getText().toString(), new AsyncHttpResponseHandler() {
					
					@Override
					public void onFailure(Throwable error, String content) {
						GLog.e("AddUserShared", "AddUserShared==>fail");
						progressDialog.dismiss();
						if (getActivity() != null) {
							Toast.makeText(getActivity().getApplicationContext(), R.string.net_err, 5*1000).show();
						}
					}
					
					@Override
					public void onSuccess(int statusCode, String content) {
						progressDialog.dismiss();
						// If the fragment is detached by the time the response arrives, nothing
						// else is done, so no view or resource is touched.
						if (getActivity() == null) {
							return;
						}
						switch (statusCode) {
							case 200:
								try {
	                                JSONObject jsonObject1 = new JSONObject(content);
	                                boolean resultflag = jsonObject1.getBoolean("result");
	                                if (resultflag) {    //共享成功
	                                    // The name appended is whatever the field holds when the
	                                    // response arrives; the field is cleared only after the
	                                    // list is updated.
	                                    listAccount.add(editText.getText().toString());

	                                    // The adapter is null when no list has been shown yet, or
	                                    // after the last shared account was deleted, or the view was
	                                    // destroyed; the list view is then built around the current
	                                    // listAccount.
	                                    if (mAdapter == null) {

	                                        loadTextView.setVisibility(View.GONE);
	                                        progressBar.setVisibility(View.GONE);

	                                        if (mSwipeListView != null) {
	                                            loadSwipeListView();
	                                        }
	                                    }

	                                    // Covers both cases: a list just built by
	                                    // loadSwipeListView, and an existing adapter that must
	                                    // redraw with the appended name.
	                                    if (mAdapter != null) {
	                                        mAdapter.notifyDataSetChanged();
	                                    }

	                                    editText.setText("");
	                                    editText.requestFocus();
	                                    Toast.makeText(getActivity().getApplicationContext(), R.string.shared_ok, 5 * 1000).show();
	                                }
	                                else {

	                                    // A false "result" is reported as the account not
	                                    // existing.
	                                    Toast.makeText(getActivity().getApplicationContext(), R.string.account_no_exist, 5 * 1000).show();
	                                }
	                            } catch (JSONException e) {
	                                e.printStackTrace();
	                                Toast.makeText(getActivity().getApplicationContext(), R.string.net_err, 5 * 1000).show();
	                            }

	                            break;

	                        // 401 clears the user and opens the login prompt, whose confirmation
	                        // leads to LoginActivity via onActivityResult.
	                        case 401:    //失效须要从新登录

	                            //勾销登录钥匙
	                            isapp.setIsmartuser(null);
	                            
	                            userNoLogin();

	                            break;

							// 403 is only logged; the user sees no message.
							case 403:
	                            GLog.d("syncCloudConfiguration", "没有权限 ");
	                            break;

	                        default:
	                            break;
	                    }
					}
				});
			}
		}
		else {
			Toast.makeText(getActivity().getApplicationContext(), R.string.login_name_hint, 5*1000).show();
		}
	}

    //删除共享
	private void delSharedAccount(final int position) {
		// position is the row index captured when SwipeAdapter bound the delete button; the same
		// index is used to pick the name and, on success, to remove it.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getResources().getString(R.string.being_del));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		
		
		RemoteUserService.DeleteUserShared(listAccount.get(position), new AsyncHttpResponseHandler() {
			
			@Override
			public void onFailure(Throwable error, String content) {
				GLog.e("DeleteUserShard", "DeleteUserShard==>fail");
				progressDialog.dismiss();
				if (getActivity() != null) {
					Toast.makeText(getActivity().getApplicationContext(), R.string.net_err, 5*1000).show();
				}
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				progressDialog.dismiss();
				switch (statusCode) {
				case 200:
					
					try {
						JSONObject jsonObject1 = new JSONObject(content);
                        boolean resultflag = jsonObject1.getBoolean("result");
                        if (resultflag) {
                            // The entry is removed from the backing list first, then the row is
                            // closed and dismissed; the listener's onDismiss refreshes the adapter
                            // when the list view reports the dismissal.
                            listAccount.remove(position);
                            mSwipeListView.closeAnimate(position);
                            mSwipeListView.dismiss(position);

                            // With the last account gone, the list is hidden and the hint is shown
                            // again; mAdapter is nulled so the next successful share rebuilds the
                            // list through loadSwipeListView.
                            if (listAccount.size()<=0)    //没有共享的用户数据
                            {
                            	mSwipeListView.setVisibility(View.GONE);
                                
                                loadTextView.setText(R.string.account_add_shared);
                            	loadTextView.setVisibility(View.VISIBLE);
                            	progressBar.setVisibility(View.INVISIBLE);
                            	
                                mAdapter = null;
                            }
                        }
                        else {
                        	Toast.makeText(getActivity().getApplicationContext(), R.string.account_no_exist, 5*1000).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
					
					break;
	
	                default:
	                    break;
                }
			}
		});
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // DelDialog is started with RESULTCODE as its request code, and the login screen opens
        // only when it answers with that same code as its result.
        if (requestCode == DelDialog.RESULTCODE && resultCode == DelDialog.RESULTCODE) {
            gotoActivity(LoginActivity.class);
        }
    }

    //没有登录的话，做弹出框提示去登录。
    private void userNoLogin() {
        // "replaceTip" and "sureText" carry the prompt text and the confirm button label that
        // DelDialog displays.
        Bundle bundle = new Bundle();
        bundle.putString("replaceTip", getResources().getString(R.string.login_no_title));;
        bundle.putString("sureText", getResources().getString(R.string.login_go));

        Intent intent = new Intent(getActivity(), DelDialog.class);
        intent.putExtras(bundle);

        // The result comes back to this fragment's onActivityResult because the fragment, not the
        // activity, starts it.
        startActivityForResult(intent, DelDialog.RESULTCODE);
    }

    //activity跳转
    private void gotoActivity( Class<?> cls) {
        Intent mainIntent = new Intent(getActivity(), cls);
        startActivity(mainIntent);
    }

	/**
	 * Adapter over the shared-name list; each row shows a name and a delete button that calls
	 * delSharedAccount for that row.
	 */
	private class SwipeAdapter extends ArrayAdapter<String> {

        private LayoutInflater mInflater;                //定义填充器
        private List<String> dataList;
        private SwipeListView mSwipeListView;

        public SwipeAdapter(Context context, int textViewResourceId, List<String> objects, SwipeListView swipelistview) {

            super(context, textViewResourceId, objects);

            // dataList is the same list passed to ArrayAdapter, so it sees the same adds and
            // removes as listAccount.
            dataList = objects;
            mSwipeListView = swipelistview;

            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;
            // New rows are inflated once and keep their child views in a ViewHolder tag; recycled
            // rows reuse them.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.package_row_shared_account,parent, false);

                //加载布局对象
                holder = new ViewHolder();

                holder.mNameText = (TextView) convertView.findViewById(R.id.name);
                holder.mBackDelete = (Button) convertView.findViewById(R.id.del_btn);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // 设置列表项中每个控件的对应事件
            holder.mBackDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    delSharedAccount(position);
                }});

		//数据相关操作
		holder.mNameText.setText(dataList.get(position));
			
			return convertView;
		
		}

        class ViewHolder {
            TextView mNameText;
            Button mBackDelete;
        }

    }
	
	//自定义侧页删除功能。
	private class TestBaseSwipeListViewListener extends BaseSwipeListViewListener {
		
		@Override
        public void onClickFrontView(int position) {            
            super.onClickFrontView(position);
            
            // Keeps at most the rows the user is acting on open: any other open row closes when a
            // front view is tapped.
            mSwipeListView.closeOpenedItems();
        }                
        
        @Override
        public void onDismiss(int[] reverseSortedPositions) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
