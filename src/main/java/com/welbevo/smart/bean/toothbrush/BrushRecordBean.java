/*
 * One brushing session stored in brush_record_bean: start and end time, durations, planned
 * duration, calorie, member and user, upload status, sport code and MAC address. Nested classes
 * carry the server replies for fetching and adding records, plus a wrapper around a single record.
 */
package com.welbevo.smart.bean.toothbrush;

import com.welbevo.smart.bean.BaseDataObject;
import com.welbevo.smart.bean.common.BaseResponseBean;

import java.util.List;

/**
 * 
 * 类描述： 牙刷记录
 *
 */
public class BrushRecordBean extends BaseDataObject {

    public String startTime;
    public String endTime;
    public int durationSec;
    public int durationMs10;
    public int planDuration = 120;
    public int calorie;

    public long memberId;
    public long userId;
    public int uploadStatus; // 上传状态

    public int sportCode;

    public String macAddress;

    /**
     * Each field declared above has a same-named column here.
     */
    public static final String TABLE_CREATE = "CREATE TABLE IF NOT EXISTS brush_record_bean("
            + "_id INTEGER PRIMARY KEY autoincrement,"
            + "id LONG,"
            + "startTime varchar(20)," 
            + "endTime varchar(20)," 
            + "durationSec INTEGER,"
            + "durationMs10 INTEGER," 
            + "planDuration INTEGER," 
            + "calorie INTEGER," 
            + "userId  LONG," 
            + "memberId  LONG,"
            + "uploadStatus INTEGER," 
            + "sportCode INTEGER,"
            + "macAddress varchar(20)," 
            + "recordTime varchar(20)," 
            + "gmtCreate varchar(20))"; 

    /**
     * Holds two separate lists, records and datas; each stays null unless filled.
     */
    public static class BrushRecordRes extends BaseResponseBean {
        public List<BrushRecordBean> records;
        public List<BrushRecordBean> datas;
    }

    public static class BrushAddRes extends BaseResponseBean {
        public String roadFile;
        public int id; 
    }

    /**
     * Wraps one record, and extends BaseResponseBean like the reply classes do.
     */
    public static class BrushRecordReq extends BaseResponseBean {
        public BrushRecordBean record;
    }

}
