package com.welbevo.smart.utils;

import android.content.Context;

import com.welbevo.smart.App;

public class DeviceUtils {

    /** The manifest's versionName, or "" when it cannot be read. */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    public static String getMacAddress() {
        return DeviceUtils2.getMacAddress(App.getAppContext());
    }
}
