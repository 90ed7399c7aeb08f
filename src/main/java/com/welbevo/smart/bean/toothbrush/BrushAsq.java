/*
 * One questionnaire answer stored in the brush_asq table. It holds a question key with its value
 * and detail, the member and user it belongs to, and a smartKey that defaults to TOOTHBRUSH.
 * BrushResponse wraps a list of these answers.
 */
package com.welbevo.smart.bean.toothbrush;

import com.welbevo.smart.bean.BaseDataObject;
import com.welbevo.smart.bean.common.BaseResponseBean;

import java.util.List;

/**
 * 
 * 类描述： 用户问卷
 *
 */
public class BrushAsq extends BaseDataObject {

    public static final String TABLE_CREATE = "CREATE TABLE IF NOT EXISTS brush_asq("
            + "_id INTEGER PRIMARY KEY autoincrement,"
            + "id LONG,"
            + "asqKey varchar(20),"
            + "asqValue varchar(20)," 
            + "asqValueDetail varchar(50)," 
            + "memberId LONG,"
            + "userId LONG," 
            + "smartKey varchar(20)," 
            + "recordTime varchar(20))"; 


    public static final String SMART_KEY_TOOTHBRUSH="TOOTHBRUSH";
    public static final String SMART_ASQ_KEY_MOUTH_ATTENTION_PROBLEM="MOUTH_ATTENTION_PROBLEM";
    public static final String SMART_ASQ_KEY_MOUTH_NURSE_AIM="MOUTH_NURSE_AIM";

    // 问卷类型
    public String asqKey;
    // 类型值
    public String asqValue;
    // 类型值详情
    public String asqValueDetail;

    /**
     * Boxed, so it can be null, unlike userId, which defaults to 0.
     */
    public Long memberId;
    public long userId;
    /**
     * Same value as SMART_KEY_TOOTHBRUSH.
     */
    public String smartKey ="TOOTHBRUSH";


    public BrushAsq() {
        super();
    }

    public static class BrushResponse extends BaseResponseBean {
        public List<BrushAsq> asqs;
    }

}
