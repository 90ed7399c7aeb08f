/*
 * An electric toothbrush device bound to a member and stored in brush_device_bean, with memberId
 * and userId kept as strings to match their varchar columns.
 */
package com.welbevo.smart.bean.toothbrush;

import com.welbevo.smart.bean.BaseDataObject;

/**
 * 
 * 类描述： 用户电动牙刷设备
 *
 */
public class BrushDeviceBean extends BaseDataObject {
    public static final String DEVICE_BRUSH_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS brush_device_bean("
            + "_id INTEGER PRIMARY KEY autoincrement,"
            + "id LONG,"
            + "deviceMac varchar(20),"
            + "memberId varchar(30),"
            + "userId varchar(30),"
            + "bindTime varchar(20),"
            + "lastUseTime varchar(20),"
            + "recordTime varchar(20))";

    public String deviceMac; // 设备mac地址
    public String memberId; // 成员id
    public String userId; // 用户id
    public String bindTime; // 配对时间
    public String lastUseTime; // 最近使用时间

    /**
     * Leaves userId and lastUseTime null.
     */
    public BrushDeviceBean(String deviceMac, String memberId, String bindTime) {
        super();
        this.deviceMac = deviceMac;
        this.memberId = memberId;
        this.bindTime = bindTime;
    }

    public BrushDeviceBean() {
        super();

    }

}
