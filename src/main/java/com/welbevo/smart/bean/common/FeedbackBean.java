/*
 * Models user feedback and its replies: FeedbackRes carries a total and a list of FeedbackItemRes,
 * and each FeedbackItemRes pairs one FeedbackBean with its list of FeedBackReply. The feedback
 * itself also inherits the local storage fields of BaseDataObject.
 */
package com.welbevo.smart.bean.common;

import com.welbevo.smart.bean.BaseDataObject;

import java.util.List;

/**
 * <p>
 * Description
 * </p>
 */
public class FeedbackBean extends BaseDataObject {

    public long reportId;  //问题ID

    public Long userId;    //用户id

    public String sendName; //发送者昵称

    public String msgType;    //反馈类型

    public String gmtCreate; //创建时间

    public String gmtModified;    //修改时间

    public String feedbackTime;

    public String feedbackDetail;

    public String feedBackMsg;

    public String msgStatus;     //处理状态

    public static class FeedBackReply extends BaseResponseBean {
        public long feedbackId;
        public String msgType;
        public String sendName;
        public String msg;
        public String gmtCreate;
        public String gmtModified;
        /**
         * This is an int, while FeedbackBean.msgStatus is a String, so the two cannot be compared
         * directly.
         */
        public int msgStatus;
    }

    public static class FeedbackItemRes extends BaseResponseBean {
        public FeedbackBean feedback;
        public List<FeedBackReply> replies;
    }

    public static class FeedbackRes extends BaseResponseBean {
        public int totalCount;
        public List<FeedbackItemRes> feedbacks;
    }
}
