/*
 * Checks connectivity through ConnectivityManager and can poll it on a background thread. The
 * static helpers test a given context once, while an instance keeps a context and a listener for
 * polling. start() launches one thread running pollRunnable, which reports the current state to
 * the listener at each interval until stop() sets the shared stopRequested flag. On exit the
 * thread clears the thread field, so start() can launch a new one.
 */
package com.welbevo.smart.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkMonitor {

    /**
     * Shared by all monitors and read before each sleep, so a change takes effect on the next
     * wait.
     */
    public static int pollIntervalMs = 3000;

    private Thread thread = null;
    private boolean stopRequested = false;
    private Context context;
    private NetworkStateListener listener;

    public NetworkMonitor(Context context) {
        this.context = context;
    }

    /**
     *
     * 描述：是否连接到互联网
     *
     */
    public boolean isConnected() {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // Counts as connected only when there is an active network that is both available and
        // connected; with no active network the result is false.
        if (info != null && info.isAvailable() && info.isConnected()) {
            return true;
        }
        return false;
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info != null && info.isAvailable() && info.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     *
     * 描述：设置网络状态监听
     *
     */
    public void setListener(NetworkStateListener listener) {
        this.listener = listener;
    }

    /**
     * Clears an earlier stop, so a polling thread that has not exited yet keeps polling. Otherwise
     * does nothing while a polling thread exists. The field is cleared only when run() exits.
     */
    public void start() {
        stopRequested = false;
        if (thread != null) {
            return;
        }

        if (this.thread == null) {
            this.thread = new Thread(this.pollRunnable);
        }
        if (this.thread != null)
            this.thread.start();
    }

    public void stop() {
        stopRequested = true;
    }

    public Runnable pollRunnable = new Runnable() {

        @Override
        public void run() {

            while (true) {

                if(stopRequested){
                    break;
                }
                boolean isConnected = isConnected();
                if ( listener != null) {
                    // Called on every poll with the current state, whether or not it changed since
                    // the last call.
                    listener.onConnectionChanged(isConnected);
                }

                // Checked again so that a stop requested during the callback ends the loop without
                // one more sleep.
                if(stopRequested){
                    break;
                }
                try {
                    Thread.sleep(pollIntervalMs);
                } catch (Exception e) {

                }
            }

            // Cleared on exit so that a later start() creates and starts a new thread.
            thread = null;
        }
    };

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // Tests only the type of the active network, not whether it is connected.
        if (info != null && info.getType()==ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    public interface NetworkStateListener {
    boolean onConnectionChanged(boolean isConnected);
    }
}
