/*
 * Runs a single-file download on a new thread for each call and reports the outcome through the
 * callback and, optionally, a status notification. init and setSavePath should come before
 * downloadFile, since the notification needs the context and the target file is built from the
 * save path. Every download reuses one notification ID, so a newer status replaces the older one.
 * The callback always sees a batch of exactly one file.
 */
package com.welbevo.smart.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.welbevo.smart.http.HttpHelper;

import java.io.File;

/**
 * Downloads one URL at a time into the save path, on a background thread; the callback runs on
 * the main thread. The reported file name is relative to the save path.
 */
public class DownloadManager {
    private static final String CHANNEL_ID = "download";
    private static final int NOTIFICATION_ID = 1001;
    /**
     * Lazily created shared instance; all callers share its save path, notification flag and
     * callback.
     */
    private static DownloadManager instance;
    /**
     * Posts completion work to the main thread, so callback methods and notifications run there.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private String savePath;
    private boolean useNotification;
    private DownloadCallback callback;

    public interface DownloadCallback {
        void onStatus(boolean isCompleted, int fileCount, int totalFileCount);

        void onProgress(int percentage, int totalPer, int filePer, int fileCount);

        void onFileResult(String fileName, int fileCount, int failCount, boolean isCompleted, int totalFile);

        void onFileError(String fileName, int fileCount, int failCount);

        void onAllDone();
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void setUseNotification(boolean useNotification) {
        this.useNotification = useNotification;
    }

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    public void downloadFile(final String url) {
        // The file keeps the URL's last path segment as its name, e.g. a URL ending in
        // /files/app.apk saves as savePath/app.apk.
        final String fileName = Uri.parse(url).getLastPathSegment();
        final File file = new File(savePath, fileName);
        // Captured now, so a later setUseNotification call does not change this download's
        // notices.
        final boolean notify = useNotification;
        // Creates the save folder before the worker writes into it.
        file.getParentFile().mkdirs();
        showNotification(notify, fileName, "正在下载...", android.R.drawable.stat_sys_download);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only a return value of 1 from HttpHelper counts as success.
                final boolean ok = HttpHelper.downloadFile(null, url, file.getPath()) == 1;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showNotification(notify, fileName, ok ? "下载完成" : "下载失败", android.R.drawable.stat_sys_download_done);
                        // The callback field is read at completion, so a release() or a new
                        // setCallback before then decides who hears the result.
                        if (callback != null && ok) {
                            // Success reports full progress and one completed file, while failure
                            // reports one failed file; both paths then send the final status and
                            // onAllDone.
                            callback.onProgress(100, 100, 100, 1);
                            callback.onFileResult(fileName, 1, 0, true, 1);
                        } else if (callback != null) {
                            callback.onFileError(fileName, 1, 1);
                        }
                        if (callback != null) {
                            callback.onStatus(true, ok ? 1 : 0, 1);
                            callback.onAllDone();
                        }
                    }
                });
            }
        }).start();
    }

    /** Drops the callback and the notification. */
    public void release() {
        // Only the shared notification is cancelled; a download already running still finishes and
        // may post a new notice.
        callback = null;
        if (context != null) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        }
    }

    private void showNotification(boolean notify, String title, String text, int icon) {
        if (!notify || context == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from Android O; creating the same ID again on each call is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
        }
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon).setContentTitle(title).setContentText(text).build());
    }
}
