/*
 * Runs a scene named by an NFC tag. onCreate closes the activity when the device has no NFC or NFC
 * is switched off. onResume handles an NDEF-discovered intent: it decodes the first record of the
 * first message as UTF-8, finds the scene with that name, loads its actions and runs them through
 * a SceneRunner. That runner's adapter reads from the loaded list.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.service.NetworkServiceConnector;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.sdk.scene.ActionData;
import com.ixdelor.sdk.scene.SceneAdapter;
import com.ixdelor.sdk.scene.SceneRunner;
import com.evsabex.ismartandroid2.manager.SceneActionManager;
import com.evsabex.ismartandroid2.ui.activity.scene.PerformSceneActivity;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class NFCActivity extends Activity {

	private NetworkServiceConnector mNetService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mNetService = NetworkServiceConnector.getInstance();
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		if (nfcAdapter == null) {
			GLog.d("xgw", "设备不支持NFC！");
			Toast.makeText(this, "设备不支持NFC！", Toast.LENGTH_SHORT).show();
			finish();

		} else if (!nfcAdapter.isEnabled()) {
			GLog.d("xgw", "请在系统设置中先启用NFC功能！");
			Toast.makeText(this, "请在系统设置中先启用NFC功能！", Toast.LENGTH_SHORT).show();
			finish();
		}

	}

	NfcAdapter nfcAdapter;

	protected void onResume() {
		super.onResume();
		String action = getIntent().getAction();

		if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {

			readTag(getIntent());
		}
	}

	public void readTag(Intent intent) {

		Parcelable[] rawMsgs = intent
				.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);

		// Only the first message and its first record are read; any further records on the tag are
		// ignored.
		NdefMessage mNdefMsg = (NdefMessage) rawMsgs[0];
		NdefRecord mNdefRecord = mNdefMsg.getRecords()[0];
		if (mNdefRecord != null) {
			try {
				// The whole payload becomes the scene name, so the tag's payload must be exactly
				// the name in UTF-8.
				String result = new String(mNdefRecord.getPayload(), "UTF-8");

				GLog.d("xgw", result);
				Scene mScene = SceneManager.getInstance(this).getSceneByName(
						result);
				// An unknown name closes the screen without running anything.
				if (mScene == null) {
					finish();
					return;
				}
				final List<PerformSceneActivity.ActionView> mActionList = SceneActionManager
						.getInstance(this).loadActions(mScene);
				GLog.d("xgw", "场景动作个数：" + mActionList.size());
				final SceneRunner runner = new SceneRunner();
				// The adapter reports the list size as the action count, and each action's status
				// as its ActionData.
				runner.setAdapter(new SceneAdapter() {

					public int getActionCount() {
						return mActionList.size();
					}

					public ActionData getActionData(int index) {
						return mActionList.get(index).status;
					}

				});
				runner.execute(false);

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}

		// Closes the screen after the scene has been started, and also when the record was null or
		// decoding failed.
		finish();
	}

}
