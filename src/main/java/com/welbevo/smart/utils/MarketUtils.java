/*
 * Opens this app's store details page, aimed at one app store chosen by the distribution channel.
 * loadChannel sets the shared static channel from the manifest metadata; openMarket then asks
 * getTargetMarketPackage for that store, which is used only if getMarketPackages finds it
 * installed. Without a match the market intent is left open to any handler.
 */
package com.welbevo.smart.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class MarketUtils {
    /**
     * The default matches none of the four known channels, so no store is targeted until
     * loadChannel or another assignment sets a known name.
     */
    public static String channel = "jiancheng";

    private static ArrayList<String> getMarketPackages(Context context) {
        ArrayList<String> pkgs = new ArrayList<String>();
        if (context == null) {
            return pkgs;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_APP_MARKET);
        PackageManager pManager = context.getPackageManager();
        List<ResolveInfo> appList = pManager
                .queryIntentActivities(intent, 0);
        if (null == appList || appList.size() == 0) {
            return pkgs;
        }
        for (int i = 0, max = appList.size(); i < max; i++) {
            String pkgName = "";
            try {
                pkgName = appList.get(i).activityInfo.packageName;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Entries whose package could not be read stay empty and are skipped.
            if (!pkgName.isEmpty()) {
                pkgs.add(pkgName);
            }
        }
        return pkgs;
    }

    private static String getTargetMarketPackage(Context context) {
        String targetMarketPkg = "";
        //360应用商店
        if (channel.equals("SanLiuLing")) {
            targetMarketPkg = "com.qihoo.appstore";
        } else if (channel.equals("YingYongBao")) {
            targetMarketPkg = "com.tencent.android.qqdownloader";
        } else if (channel.equals("AnZhuo")) {
            targetMarketPkg = "com.hiapk.marketpho";
        } else if (channel.equals("AnZhi")) {
            targetMarketPkg = "cn.goapk.market";
        } else {
            // Unknown channels return before the installed stores are queried.
            return "";
        }
        ArrayList<String> availableMarketPackages = MarketUtils
                .getMarketPackages(context);
        for (int i = 0, max = availableMarketPackages.size(); i < max; i++) {
            if (availableMarketPackages.get(i).equals(targetMarketPkg)) {
                return targetMarketPkg;
            }
        }
        // An empty result means the channel's store is not installed, so openMarket leaves the
        // intent untargeted.
        return "";
    }

    public static void openMarket(Context context) {
        try {
            String pkgName = context.getPackageName();
            String targetMarketPackage = MarketUtils
                    .getTargetMarketPackage(context);
            Uri uri = Uri.parse("market://details?id=" + pkgName);
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    uri);
            if (!TextUtils.isEmpty(targetMarketPackage)) {
                intent.setPackage(targetMarketPackage);
            }
            // NEW_TASK lets startActivity work from a non-Activity context; any failure, e.g. no
            // handler for the market scheme, is only printed.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void loadChannel(Context context) {
        String result = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            // A missing metadata bundle throws inside the try and sets the channel to empty, which
            // targets no store.
            result = appInfo.metaData.getString("UMENG_CHANNEL", "");
        } catch (Exception e) {
            result = "";
        }
        channel = result;
    }

}
