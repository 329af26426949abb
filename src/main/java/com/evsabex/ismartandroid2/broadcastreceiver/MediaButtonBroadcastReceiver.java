package com.evsabex.ismartandroid2.broadcastreceiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.activity.MediaButtonActivity;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;

/**
 * Reacts to the wired headset. When one is plugged in (ACTION_HEADSET_PLUG, state 1) a
 * notification offers MediaButtonActivity, where the user chooses whether sound goes to the
 * headset or stays on the phone (that screen cancels the notification). Unplugging removes the
 * notification. A press of the headset button (ACTION_MEDIA_BUTTON, key up) opens the same
 * screen directly.
 */
public class MediaButtonBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = "MediaButtonReceiver";

	/** Id of the headset notification. */
	public static final int NOTIFY_ID = 0x4d42;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		GLog.d(TAG, "onReceive " + action);
		if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
			int state = intent.getIntExtra("state", -1);
			String name = intent.getStringExtra("name");
			GLog.i(TAG, "headset " + name + " state " + state);
			if (state == 1) {
				Intent it = new Intent(context, MediaButtonActivity.class);
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent pi = PendingIntent.getActivity(context, NOTIFY_ID, it,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				String title = context.getString(R.string.zq_notice);
				String text = context.getString(R.string.app_name) + ": "
						+ (name != null && name.length() > 0 ? name : "headset");
				SystemUtil.sendNotification(context, pi, NOTIFY_ID, title, text, 0);
			} else if (state == 0) {
				SystemUtil.cancleNotify(context, NOTIFY_ID);
			}
		} else if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
			KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			if (event == null) {
				return;
			}
			GLog.i(TAG, "media key " + event.getKeyCode() + " action " + event.getAction());
			if (event.getAction() == KeyEvent.ACTION_UP
					&& (event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK
					|| event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)) {
				Intent it = new Intent(context, MediaButtonActivity.class);
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(it);
			}
		}
	}
}
