/*
 * Reacts to whatever broadcasts it is registered for by checking connectivity through
 * NetworkMonitor and showing a short toast that asks the user to check network settings.
 */
package com.welbevo.smart.utils.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welbevo.smart.http.NetworkMonitor;
import com.welbevo.smart.utils.ToastUtils;

/** Tells the user when there is no network; the intent is not read, so it may be null. */
public class NetStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!NetworkMonitor.isConnected(context)) {
            ToastUtils.showShortToast(context, "网络不可用，请检查网络设置");
        }
    }
}
