package com.welbevo.smart.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * Static log switch. Only logVerbose and the methods that delegate to it can reach Log.
 */
public class Logger {

    private static final String defaultTag = "shentonghou";
    private static boolean enabled = true;
    /**
     * A level of 2 is in the range that skips Log.v, so verbose output stays silent unless this
     * value changes.
     */
    private static int logLevel = 2;

    public static void logDebug(String tag, String msg) {
        // Only reads the switch; nothing is written to the log
        if (!enabled) {
            return;
        }
    }

    public static void logDebugForClass(Class clazz, String msg) {
        // Only reads the switch; nothing is written to the log
        if (!enabled) {
            return;
        }
    }

    public static void logInfo(String tag, String msg) {
        // Only reads the switch; nothing is written to the log
        if (!enabled) {
            return;
        }
    }

    public static void logInfoForClass(Class clazz, String msg) {
        // Only reads the switch; nothing is written to the log
        if (!enabled) {
            return;
        }
    }

    public static void logVerboseForClass(Class clazz, String msg) {
        String tag = "nlog";
        if (clazz != null) {
            tag = clazz.getSimpleName();
        }
        logVerbose(tag, msg);
    }

    /**
     * The exception handler in hasNavigationBar routes through here.
     */
    public static void logWithDefaultTag(String msg) {
        logVerbose(defaultTag, msg);
    }

    public static void logVerbose(String tag, String msg) {
        if (!enabled) {
            return;
        }
        if (CommonUtils.isBlank(msg)) {
            return;
        }
        // Only levels other than 1 to 4 write verbose output
        switch (logLevel) {
            case 1:
            case 2:
            case 3:
            case 4:
                break;
            default:
                Log.v(tag, msg);
                break;
        }
    }

    public static void logLongMessage(String tag, String msg) {
        if (!enabled) {
            return;
        }
        final int SPLIT_SIZE = 2000;
        final int MAX_LOOPS_COUNT = 100;
        // msg must not be null because length() is called on it. Messages under 2000 characters go
        // to logDebug.
        int total = msg.length();
        int endCursor = SPLIT_SIZE;
        if (total < endCursor) {
            logDebug(tag, msg);
            return;
        }
        // Messages of SPLIT_SIZE characters or more are not logged
        for (int i = 0; i < MAX_LOOPS_COUNT && total > endCursor; i++, endCursor += SPLIT_SIZE) {

        }
    }

    /**
     * Reads FLAG_DEBUGGABLE from the app's own flags. Any failure, such as a null context, gives
     * false.
     */
    public static boolean isDebuggable(Context ctx) {
        boolean debuggable = false;
        try {
            ApplicationInfo appinfo = ctx.getApplicationInfo();
            debuggable = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception e) {
            /* debuggable variable will remain false */
        }
        return debuggable;
    }

    /**
     * Until this runs, enabled keeps its default of true. After it runs, a non-debuggable build
     * turns all logging off.
     */
    public static void updateDebuggable(Context ctx) {
        enabled = isDebuggable(ctx);
    }
}
