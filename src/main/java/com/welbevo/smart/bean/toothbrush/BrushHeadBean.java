/*
 * Brush head usage stored in brush_head_bean: start date, days until a reminder, replace count and
 * update date, kept per member and user.
 */
package com.welbevo.smart.bean.toothbrush;

import com.welbevo.smart.bean.BaseDataObject;

/**
 * 
 * 类描述： 用户牙刷头
 *
 */
public class BrushHeadBean extends BaseDataObject {
    public static final String TABLE_CREATE = "CREATE TABLE IF NOT EXISTS brush_head_bean("
            + "_id INTEGER PRIMARY KEY autoincrement,"
            + "id LONG,"
            + "startDate varchar(20),"
            + "memberId varchar(30)," 
            + "userId varchar(30)," 
            + "limitDateNum INTEGER," // 触发提醒的日子
            + "replaceNum INTEGER," // 刷牙替换次数
            + "updateDate varchar(20)," 
            + "recordTime varchar(20),"
            + "gmtCreate varchar(20))"; 

    public String startDate; // 开始使用时间
    /**
     * Stays 90 unless the five-argument constructor supplies another value.
     */
    public int limitDateNum = 90; // 触发提醒的日子
    public int replaceNum; // 刷牙替换次数
    public String updateDate; // 修改时间
    public String memberId; // 成员id
    public String userId; // 用户id

    public String gmtCreate;

    public BrushHeadBean() {
        super();
    }

    /**
     * Arguments come in a different order from the fields; userId and gmtCreate are left null.
     */
    public BrushHeadBean(String memberId, String startDate, int limitDateNum,
            String updateDate, int replaceNum) {
        super();
        this.startDate = startDate;
        this.limitDateNum = limitDateNum;
        this.updateDate = updateDate;
        this.memberId = memberId;
        this.replaceNum = replaceNum;
    }

}
