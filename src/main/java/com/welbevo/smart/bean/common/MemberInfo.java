/*
 * Family member profile, stored locally in member_info and sent or received through MemberRes. A
 * member can carry a questionnaire as QuestionOption entries, each holding its list of selectable
 * QuestionOptionItem.
 */
package com.welbevo.smart.bean.common;

import com.welbevo.smart.bean.BaseDataObject;

import java.util.List;

/**
 * <p>
 * Description
 * </p>
 */
public class MemberInfo extends BaseDataObject {

    /**
     * Columns mirror the scalar fields and the inherited _id, id and recordTime; questionOptions
     * and appId have no column, so they are not kept in this table.
     */
    public static final String TABLE_CREATE = "CREATE TABLE IF NOT EXISTS" +
            " member_info(" +
            "_id INTEGER PRIMARY KEY autoincrement," +
            "id LONG," +
            "relation varchar(32)," +
            "nickName varchar(22)," +
            "userId LONG," +
            "sex varchar(8)," +
            "birthYear INTEGER," +
            "height INTEGER," +
            "weight INTEGER," +
            "birthMonth INTEGER," +
            "birthDay INTEGER," +
            "headUrl varchar(120)," +
            "isDel varchar(5)," +
            "recordTime varchar(20)," +
            "gmtCreate varchar(20))";

    public String gmtCreate;

    /**
     * Kept as text and stored in a varchar(5) column.
     */
    public String isDel;

    public String relation; //关系

    public String nickName;
    public long userId;

    public String sex;
    public int birthYear;
    public int weight;
    public int height;
    public int birthMonth;
    public int birthDay;

    public String headUrl;

    /**
     * 针对用户的问卷
     */
    @CustomAnno(canOverwrite = false)
    public List<QuestionOption> questionOptions;

    /**
     * info returns a single saved member, and members returns a list of them.
     */
    public static class MemberRes extends BaseResponseBean{
        public MemberInfo info;/** 保存的信息 ***/
        public List<MemberInfo> members;
    }


    /**
     * 问题
     */
    public static class QuestionOption extends BaseDataObject {
        // 问题名
        public String name;
        // 选择
        public int selId;

        // 数据选项
        @CustomAnno(canOverwrite = false)
        public List<QuestionOptionItem> itemList;

    }

    public static class QuestionOptionItem extends BaseDataObject {

        public String name;// 名称
        /**
         * Links the option back to its question.
         */
        public int questionId;// 问题ID
    }
}
