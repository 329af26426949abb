/*
 * Collects an account name and password and sends them through a RobotTCPClientServer, together
 * with the IP address taken from the launching Intent, then shows the outcome in a tips line. Text
 * watchers keep strName and strPwd as trimmed copies of the two fields, and onClick reads those
 * copies rather than the views. The isSync flag allows one send at a time: it is set before
 * sendData and cleared only when robotTcpResult comes back. The client is created in onCreate and
 * released in onDestroy.
 */
package com.evsabex.ismartandroid2.robot;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.robot.server.RobotTCPClientServer;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;

public class RobotTCPSyncActivity extends BaseActivity implements RobotTCPClientServer.RobotTcpListener ,View.OnClickListener{

	private static final String TAG = RobotTCPSyncActivity.class.getSimpleName();
	/**
	 * Target address from the "ip" extra. It stays null when the activity is started without
	 * extras and is passed to sendData unchanged.
	 */
	private String ip;
	private EditText nameEt;
	private EditText passwordEt;
	/**
	 * Trimmed copy of the name field, kept up to date by its TextWatcher. It starts as an empty
	 * string, so checkString never receives null.
	 */
	private String strName = "";
	private String strPwd = "";
	private RobotTCPClientServer tcpClientServer;
	private Button sysBtn;
	private TextView tips;
	private ImageButton mClearName;
	private ImageButton mClearPwd;
	/**
	 * True while a send is outstanding. It makes repeated taps on the sync button do nothing until
	 * robotTcpResult resets it.
	 */
	private boolean isSync = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_robot_sync_layout);
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			ip = bundle.getString("ip");
		}
		
		tcpClientServer = new RobotTCPClientServer();
		// The listener is registered before any send can happen, so the result callback reaches
		// this activity.
		tcpClientServer.setRobotTcpListener(this);
		
		initView();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		
		TextView textShow = (TextView) findViewById(R.id.text);
		String str = String.format(getString(R.string.please_sys_data),getString(R.string.ROBOT));
		textShow.setText(str);
		
		tips = (TextView) findViewById(R.id.tips);
		
		//初始化EditText
		nameEt = (EditText) findViewById(R.id.gateway_account);
		passwordEt = (EditText) findViewById(R.id.gateway_passward);
		mClearName = (ImageButton) findViewById(R.id.clear1);
		mClearPwd = (ImageButton) findViewById(R.id.clear2);
		mClearName.setOnClickListener(this);
		mClearPwd.setOnClickListener(this);
		
		sysBtn = (Button) findViewById(R.id.sysBtn);
		sysBtn.setOnClickListener(this);

		//设置账号输入框的焦点监听
		nameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                //失去焦点
                if (!hasFocus) {
                    mClearName.setVisibility(View.GONE);
                } else {
                    //如果有内容
                    if (nameEt.getText().toString().trim().length() > 0) {
                    	mClearName.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
		//账号输入框的监听
		nameEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//账号清空时同时清空密码
				if (s == null || s.length() == 0) {
					passwordEt.setText("");
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Because of the trim, input made only of spaces is stored as an empty string and
				// later rejected by checkString.
				strName = s.toString().trim();
				
				if (strName.length()>0) {
					mClearName.setVisibility(View.VISIBLE);
				}else{
					mClearName.setVisibility(View.GONE);
				}
			}
		});

		
		//设置密码输入框的焦点监听
		passwordEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                //失去焦点
                if (!hasFocus) {
                    mClearPwd.setVisibility(View.GONE);
                } else {
                    //如果有内容
                    if (passwordEt.getText().toString().trim().length() > 0) {
                    	mClearPwd.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
		//密码输入框的监听
		passwordEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				/*入参说明：  
                s:变化前的字符串，start：字符串开始位置，count：需要改变的字符串的长度，after：变化后新增的字符数量*/

			}
			@Override
			public void afterTextChanged(Editable s) {
				//输入框内容变化后回调

				strPwd = s.toString().trim();
				
				if (strPwd.length()>0) {
					mClearPwd.setVisibility(View.VISIBLE);
				}else{
					mClearPwd.setVisibility(View.GONE);
				}
			}
		});
		
	}
	
	/**
	 * 检测editext中的内容是否为空
	 * @return true 代表内容非空
	 */
	private boolean checkString(String user, String pwd) {
		// Both arguments are the trimmed copies. They start as empty strings and are only assigned
		// toString results, so neither is null here. Either one being empty gives false.
		if (user.equals("") || pwd.equals("")) {
			return false;
		}else{
			return true;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
			
		case R.id.sysBtn:
			if (checkString(strName,strPwd)) {
				
				// A tap while a send is outstanding is silently ignored, and the tips line keeps
				// its in-progress text.
				if (!isSync) {
					isSync = true;
					tips.setText(getString(R.string.sync_now));
					tcpClientServer.sendData(ip, strName,strPwd);
				}
				
			}else{
				SystemUtil.toast(this, getString(R.string.user_or_pwd_not_null), Toast.LENGTH_SHORT);
			}
			
			break;
		

		default:
			break;
		}
		
	}

	@Override
	public void robotTcpResult(final int status) {
		GLog.i(TAG,"-----status:"+status);
		
		// The flag is cleared before posting to the UI, so the user can retry right away whatever
		// the status.
		isSync = false;
		
		// The text views are touched only inside the posted Runnable, which runs on the main
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only a status of 2 shows the success text; any other value, for example 0 or 1,
				// shows the failure text.
				if (status == 2) {
					tips.setText(getString(R.string.sync_success));
				}else{
					tips.setText(getString(R.string.failed));
				}
			}
		});
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Releases the client that was created in onCreate.
		tcpClientServer.destory();
	}
	
	
}
