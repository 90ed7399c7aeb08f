/*
 * Wipes locally stored brush data by clearing the SETTING_BRUSH_DATA preferences and then emptying
 * eight of the tables that DatabaseHelper creates. Each delete goes through the ObjectDao
 * singleton, in the order listed.
 */
package com.welbevo.smart.db;

import android.annotation.SuppressLint;
import android.content.Context;

import com.welbevo.smart.utils.PrefsHelper;

@SuppressLint("ParserError")
public class BrushDataCleaner {
    public static void clearBrushData(Context context){
        PrefsHelper.clearPrefs(context, "SETTING_BRUSH_DATA");
        //清空数据库表
        ObjectDao.getInstance().deleteTable("access_bean");
        ObjectDao.getInstance().deleteTable("user_account_info");
        ObjectDao.getInstance().deleteTable("user_info");
        ObjectDao.getInstance().deleteTable("member_info");
        ObjectDao.getInstance().deleteTable("device_bean");
        ObjectDao.getInstance().deleteTable("brush_device_bean");
        ObjectDao.getInstance().deleteTable("brush_head_bean");
        ObjectDao.getInstance().deleteTable("brush_record_bean");
    }
}
