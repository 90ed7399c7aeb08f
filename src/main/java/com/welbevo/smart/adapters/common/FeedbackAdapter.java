/*
 * Binds feedback rows, showing the user's message with its time and, when there is one, the first
 * administrator reply with its time. Each row both shows and hides the reply views, because
 * recycled rows would otherwise keep an earlier row's reply.
 */
package com.welbevo.smart.adapters.common;

import android.content.Context;
import android.view.View;

import com.zenrelio.widgets.pullrecyclerview.BaseRecyclerAdapter;
import com.zenrelio.widgets.pullrecyclerview.BaseViewHolder;
import com.welbevo.smart.R;
import com.welbevo.smart.bean.common.FeedbackBean;

import java.util.List;

/**
 * 类说明: 我的-设置-意见反馈适配器
 */
public class FeedbackAdapter extends BaseRecyclerAdapter {
    /**
     * Holds the same list passed to the constructor.
     */
    private List<FeedbackBean.FeedbackItemRes> feedbacks;

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        FeedbackBean.FeedbackItemRes feedback = (FeedbackBean.FeedbackItemRes) item;
        bindFeedback(holder, feedback);
    }

    public FeedbackAdapter(Context context, int layoutId, List data) {
        super(context, layoutId, data);
        feedbacks = data;
    }

    protected void bindFeedback(BaseViewHolder holder, FeedbackBean.FeedbackItemRes feedback) {
        holder.setText(R.id.text_msg_user, feedback.feedback.feedbackDetail);
        // The time string is shown as-is, followed by the 反馈： label suffix.
        holder.setText(R.id.text_msg_time, feedback.feedback.feedbackTime + " 反馈：");

        //意见反馈后的管理员回复信息
        if (feedback.replies != null && feedback.replies.size() > 0) {
            holder.getView(R.id.text_msg_admin).setVisibility(View.VISIBLE);
            holder.getView(R.id.text_admin_time).setVisibility(View.VISIBLE);
            holder.setText(R.id.text_msg_admin, feedback.replies.get(0).msg);
            holder.setText(R.id.text_admin_time, feedback.replies.get(0).gmtModified + " 回复：");
        } else {
            holder.getView(R.id.text_msg_admin).setVisibility(View.GONE);
            holder.getView(R.id.text_admin_time).setVisibility(View.GONE);
        }
    }
}
