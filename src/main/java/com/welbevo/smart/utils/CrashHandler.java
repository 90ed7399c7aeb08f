/*
 * Installs a process-wide uncaught-exception handler that writes each crash to a timestamped log
 * file, shows a toast with a message the caller sets, and then passes control on. getInstance
 * hands out one shared instance. init must run before any crash so that context is set, and
 * setMessage supplies the toast text. uncaughtException runs on the crashing thread: it writes the
 * log, starts a helper thread for the toast, waits three seconds, then hands off to the saved
 * handler or kills the process.
 */
package com.welbevo.smart.utils;

import android.content.Context;
import android.os.Looper;
import android.os.Process;
import android.util.Log;
import android.widget.Toast;

import com.welbevo.smart.constants.AppConstants;

import java.io.File;
import java.io.PrintWriter;

/**
 * Uncaught-exception handler: writes the stack trace to a file under StoragePaths.CRASH_DIR,
 * shows the message, then hands the exception to the previous handler (which ends the process).
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance;
    private Context context;
    private String message;
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        // A second init must not make this handler its own predecessor.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        saveLog(ex);
        // The crashed thread may be the main one, so the toast gets a looper of its own.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                Looper.loop();
            }
        }.start();
        try {
            // The three-second pause gives the toast thread time to show before the process goes
            // down.
            Thread.sleep(3000);
        } catch (InterruptedException e) {
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            Process.killProcess(Process.myPid());
        }
    }

    private void saveLog(Throwable ex) {
        File dir = new File(FileStorage.getInstance().getExternalPath() + AppConstants.StoragePaths.CRASH_DIR);
        try {
            dir.mkdirs();
            // The millisecond timestamp in the file name keeps each crash in a file of its own.
            PrintWriter writer = new PrintWriter(new File(dir, "crash-" + System.currentTimeMillis() + ".log"), "UTF-8");
            writer.println(DateTimeUtils.getCurrentDateTime());
            ex.printStackTrace(writer);
            writer.close();
        } catch (Exception e) {
            // A failed write is only logged, so the handler still goes on to the toast and the
            // hand-off.
            Log.e("CrashHandler", "crash log not written", e);
        }
    }
}
