/*
 * Runs a NetworkMonitor for the service's whole lifetime. onCreate builds the monitor and starts
 * it with a listener that turns each reported state into a broadcast, and onDestroy stops it.
 */
package com.welbevo.smart.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.welbevo.smart.http.NetworkMonitor;

/**
 * While running, broadcasts "com.zenrelio.dllw.network.state" with int "networkStatus" (1
 * connected, 0 not) at every poll of the network monitor.
 */
public class NetworkStateService extends Service {
    private NetworkMonitor monitor;

    @Override
    public void onCreate() {
        super.onCreate();
        monitor = new NetworkMonitor(this);
        monitor.setListener(new NetworkMonitor.NetworkStateListener() {
            @Override
            public boolean onConnectionChanged(boolean isConnected) {
                Intent intent = new Intent("com.zenrelio.dllw.network.state");
                intent.putExtra("networkStatus", isConnected ? 1 : 0);
                sendBroadcast(intent);
                return true;
            }
        });
        monitor.start();
    }

    @Override
    public void onDestroy() {
        // Stopping the monitor here ends its polling, so no broadcasts follow the service's
        // destruction.
        monitor.stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service runs only when started.
        return null;
    }
}
