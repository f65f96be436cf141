/*
 * Checks connectivity on each broadcast it receives and shows a toast only when no network is
 * connected. Regaining a network shows nothing.
 */
package com.selvenia.i_tmselecdispatchtool.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 网络变化监听，网络断开时提示用户
 */
public class ZKNetworkChangeReceive extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ZKNetworkUtil.isNetworkConnected(context)) {
            ZKToastUtil.getInstatnce().showMessage("网络已断开，请连接可用网络");
        }
    }
}
