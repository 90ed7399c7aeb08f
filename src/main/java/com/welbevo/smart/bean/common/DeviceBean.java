/*
 * Device record stored in the device_bean table; BindDevice wraps one with its bind date.
 */
package com.welbevo.smart.bean.common;

import com.welbevo.smart.bean.BaseDataObject;

/**
 * <p>
 * Description
 * </p>
 */
public class DeviceBean extends BaseDataObject {

    /**
     * IF NOT EXISTS lets the statement run on every start without error. The column names match
     * the field names, with _id as the local autoincrement key, and there is no appId column.
     */
    public static final String DEVICE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS" +
            " device_bean(" +
            "_id INTEGER PRIMARY KEY autoincrement," +
            "id LONG," +
            "devicePic varchar(120)," +
            "deviceName varchar(20)," +
            "userId LONG," +
            "deviceId INTEGER," +
            "recordTime varchar(20))";

    public String devicePic;
    public String deviceName;
    public int userId;
    public int deviceId;

    public DeviceBean(String devicePic, int deviceId) {
        this.devicePic = devicePic;
        this.deviceId = deviceId;
    }

    public static class BindDevice extends BaseDataObject {
        public String bindDate ;
        public DeviceBean device;
    }


}
