/*
 * Starts a background network-state service and listens for its broadcasts, forwarding the integer
 * status in each one to a NetworkStateListener. startMonitoring launches the service and registers
 * a receiver; stopMonitoring unregisters that receiver and stops the service. The two should be
 * called in pairs on the same context. isServiceRunning is a separate check that reports whether a
 * service with a given class name is listed as running.
 */
package com.welbevo.smart.account;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.welbevo.smart.service.NetworkStateService;

import java.util.List;

public class NetworkMonitor {
    private NetworkStateListener listener;
    private Context context;
    /**
     * Set by startMonitoring and cleared by stopMonitoring, so a second stop finds it null and
     * skips the unregister.
     */
    private NetworkStateReceiver receiver;

    public interface NetworkStateListener {
        void onNetworkStatus(int status);
    }

    public NetworkMonitor(Context context, NetworkStateListener listener) {
        this.context = context;
        this.listener = listener;
    }
    public void startMonitoring(){
        Intent intent = new Intent(context, NetworkStateService.class);
        // When the context is null, neither the service nor the receiver is started.
        if(context != null){
            context.startService(intent);
            registerReceiver();
        }
    }
    public void stopMonitoring(){
        if(context != null){
            if(receiver != null){
                context.unregisterReceiver(receiver);
                receiver = null;
            }
            Intent intent = new Intent(context, NetworkStateService.class);
            context.stopService(intent);
        }
    }

    private class NetworkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only broadcasts with this exact action are forwarded; registerReceiver registers the
            // same string.
            if ("com.zenrelio.dllw.network.state".equals(intent.getAction())) {
                if(listener != null){
                    // A broadcast without the networkStatus extra reports -1.
                    listener.onNetworkStatus(intent.getIntExtra("networkStatus", -1));
                }
            }
        }
    }

    private void registerReceiver() {
        receiver = new NetworkStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // The filter has this one action, matching the check in onReceive.
        intentFilter.addAction("com.zenrelio.dllw.network.state");
        context.registerReceiver(receiver, intentFilter);
    }

    public boolean isServiceRunning(Context context, String serviceName) {
        boolean isRunning = false;
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> servicesList = activityManager
                .getRunningServices(40);
        if (servicesList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < servicesList.size(); i++) {
            // Compares full class names, so serviceName must be fully qualified, for example the
            // value of NetworkStateService.class.getName().
            if (servicesList.get(i).service.getClassName().toString().equals(
                    serviceName)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }
}
