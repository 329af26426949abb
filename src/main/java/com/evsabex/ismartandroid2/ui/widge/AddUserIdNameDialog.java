/*
 * Builds the user-id naming dialog in code and runs the save as a chain of callbacks. onClick
 * checks the typed id and name, then asks DeviceManager whether the name is already used on this
 * lock. It then fetches any row for the id and hands the filled model to saveToServerAndDB, which
 * sends it to RemoteDeviceControlService and writes it locally only on an accepted reply. The OK
 * button stays disabled for the whole chain and is re-enabled on every failure path. Toasts,
 * button state, dismiss and the login screen all go through mMainHandler.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteDeviceControlService;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.manager.DeviceManager;
import com.evsabex.ismartandroid2.model.UserIdNameModel;
import com.evsabex.ismartandroid2.ui.activity.LoginActivity;

/**
 * Names a lock user id of the smart lock set with setData (its address). The user types the id
 * (a number up to 1000) and a name; the name may not be a plain number nor the name of another
 * user of the same lock. The pair is saved to the cloud and, once the cloud accepts it, stored in
 * the local table (an existing row for that id is renamed). The dialog closes after a successful
 * save or on cancel.
 */
public class AddUserIdNameDialog extends Dialog implements View.OnClickListener {
	private static final String TAG = "AddUserIdNameDialog";
	/** Ids above this are managed by the lock itself. */
	private static final int MAX_EDITABLE_ID = 1000;

	private final Context mContext;
	/**
	 * Posts UI work from the DeviceManager and HTTP callbacks onto the main thread, whatever
	 * thread those callbacks run on.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final EditText mIdEt;
	private final EditText mNameEt;
	private final Button mOkBtn;
	/**
	 * Null until setData is called; onClick does nothing while it is null.
	 */
	private String mDeviceAddr;

	public AddUserIdNameDialog(Context context) {
		super(context);
		this.mContext = context;
		// requestWindowFeature has to run before setContentView below, and the title is drawn as a
		// TextView in the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int pad = dp(16);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);
		root.setBackgroundColor(Color.WHITE);

		TextView title = new TextView(context);
		title.setText(R.string.lock_config_user_id);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		title.setTextColor(Color.BLACK);
		title.setGravity(Gravity.CENTER);
		root.addView(title, matchWrap());

		mIdEt = new EditText(context);
		// Digits only, so no sign can be typed; parsing still has to cope with empty text or
		// values beyond int range.
		mIdEt.setInputType(InputType.TYPE_CLASS_NUMBER);
		mIdEt.setHint("ID");
		root.addView(mIdEt, matchWrap());

		mNameEt = new EditText(context);
		mNameEt.setSingleLine(true);
		mNameEt.setHint(R.string.please_input_name);
		root.addView(mNameEt, matchWrap());

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button cancelBtn = new Button(context);
		cancelBtn.setText(R.string.cancle);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		mOkBtn = new Button(context);
		mOkBtn.setText(R.string.ok);
		mOkBtn.setOnClickListener(this);
		buttons.addView(cancelBtn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		buttons.addView(mOkBtn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		root.addView(buttons, matchWrap());
		setContentView(root);
		// Only the cancel button, a successful save or back closes the dialog.
		setCanceledOnTouchOutside(false);
	}

	/**
	 * Address of the lock whose user ids are named.
	 */
	public void setData(String deviceAddr) {
		this.mDeviceAddr = deviceAddr;
	}

	@Override
	public void onClick(View v) {
		final String idText = mIdEt.getText().toString().trim();
		final String name = mNameEt.getText().toString().trim();
		// OK before setData is ignored silently, with no toast and the button left enabled.
		if (mDeviceAddr == null) {
			return;
		}
		int id;
		try {
			// Empty or over-long input throws and becomes -1, so it gets the same toast as an
			// out-of-range id; for example "" and "99999999999" are rejected, "1000" passes and
			// "1001" fails.
			id = Integer.parseInt(idText);
		} catch (NumberFormatException e) {
			id = -1;
		}
		if (id < 0 || id > MAX_EDITABLE_ID) {
			toast(R.string.please_input_correct_number);
			return;
		}
		if (name.length() == 0) {
			toast(R.string.please_input_name);
			return;
		}
		// Rejects names made only of digits such as "123"; "A1" passes.
		if (name.matches("\\d+")) {
			toast(R.string.no_number);
			return;
		}
		// Built from the parsed int, so "007" is stored as "7".
		final String lockUserId = String.valueOf(id);
		// Blocks a second save while this one runs; re-enabled by enableOk on failure, otherwise
		// the dialog is dismissed.
		mOkBtn.setEnabled(false);
		// Another user of this lock may not carry the same name.
		DeviceManager.getInstance().querySmartLockUserIdName(mDeviceAddr, name, new DataModifyHandler<UserIdNameModel>() {
			@Override
			public void onResult(UserIdNameModel sameName, Exception exception) {
				// A match on the same id is allowed, so saving id 5 under its current name goes
				// through. The exception argument is not checked, so a failed query behaves like
				// no match.
				if (sameName != null && !lockUserId.equals(sameName.getLockUserId())) {
					toast(R.string.rename);
					enableOk();
					return;
				}
				DeviceManager.getInstance().getSmartLockUserIDByUserId(mDeviceAddr, lockUserId, new DataModifyHandler<UserIdNameModel>() {
					@Override
					public void onResult(UserIdNameModel existing, Exception exception) {
						// Reusing the found row lets addOrUpdateSmartLockUserIdName rename it
						// instead of adding a second row for the id.
						UserIdNameModel model = existing != null ? existing : new UserIdNameModel();
						model.setDeviceAddr(mDeviceAddr);
						model.setLockUserId(lockUserId);
						model.setUserName(name);
						saveToServerAndDB(model);
					}
				});
			}
		});
	}

	/**
	 * Writes the local table only when the server reply parses as JSON with "result" true; a
	 * transport failure or any other reply leaves the table unchanged and re-enables OK.
	 */
	private void saveToServerAndDB(final UserIdNameModel model) {
		RemoteDeviceControlService.getinstance().saveUserNameForLockId(model.getDeviceAddr(), model.getLockUserId(),
				model.getUserName(), new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String content) {
						GLog.d(TAG, "save user name failed: " + content);
						toast(R.string.save_failed);
						enableOk();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						JSONObject jo = null;
						try {
							// A non-JSON body throws here; jo stays null and falls through to the
							// save-failed branch.
							jo = JSONObject.parseObject(content);
						} catch (RuntimeException e) {
							GLog.d(TAG, "bad reply: " + content);
						}
						if (jo != null && jo.getBooleanValue("result")) {
							DeviceManager.getInstance().addOrUpdateSmartLockUserIdName(model, new DataModifyHandler<UserIdNameModel>() {
								@Override
								public void onResult(UserIdNameModel saved, Exception exception) {
									// Reported as saved whatever exception the local write passes
									// back.
									toast(R.string.save_successful);
									mMainHandler.post(new Runnable() {
										@Override
										public void run() {
											dismiss();
										}
									});
								}
							});
						} else if (jo != null && jo.getIntValue("errno") == 100004) {
							// Taken when "errno" is 100004: LoginActivity is started from the
							// dialog's context while the dialog stays open with OK enabled again.
							toast(R.string.relogin);
							enableOk();
							mMainHandler.post(new Runnable() {
								@Override
								public void run() {
									mContext.startActivity(new Intent(mContext, LoginActivity.class));
								}
							});
						} else {
							toast(R.string.save_failed);
							enableOk();
						}
					}
				});
	}

	private void enableOk() {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				mOkBtn.setEnabled(true);
			}
		});
	}

	/**
	 * Safe to call from any callback because the toast is shown on the main thread.
	 */
	private void toast(final int resId) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private LinearLayout.LayoutParams matchWrap() {
		return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Converts dp to pixels for this display, truncating; for example 16 dp at density 2 gives 32.
	 */
	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getContext().getResources().getDisplayMetrics());
	}
}
