/*
 * Keeps the push connection alive from two kinds of broadcast: on network gain or any alarm tick
 * it calls GPushManager.heartbeat, and on network loss it closes the manager.
 */
package com.ixdelor.pushclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.ixdelor.ismartandroid2.utils.GLog;

public class GPushReceiver extends BroadcastReceiver {
    private static final String TAG = "TCPManager";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any other action, including the explicit alarm intent that has no action, is treated as
        // a heartbeat tick.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            //如果网络改变
            if (SDKUtils.isNetworkConnected(context)) {
                //连网
                //这里只要连上网就会重新发注册消息。
                //也就是说，不管是非自愿或自愿断线，都会重新连接。并且及时性可以做得很好。
                //只要网络可用，就一定连，频繁的问题稍微倾向按分钟做周期。
                GLog.i(TAG,"连上网络");
                GPushManager.getInstance(context).heartbeat();
            } else {
                // close also cancels the heartbeat alarm, so ticks stop until a later broadcast
                // builds a new manager through getInstance.
                GLog.i(TAG,"关闭连接");
                //关闭连接，断网了。
                GPushManager.getInstance(context).close();

            }

        } else {
            GLog.i(TAG,"---心跳----");
            if (SDKUtils.isNetworkConnected(context)) {
                GLog.i(TAG,"----连上网络---");
            }else {
                GLog.i(TAG,"----关闭连接---");

            }
            // heartbeat is called whatever the network state; the checks above only log.
            GPushManager.getInstance(context).heartbeat();
        }
    }
}
