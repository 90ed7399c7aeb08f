/*
 * The inherited showFeedbackItems defaults to showFeedbackList with the same list, so implementers
 * provide only showFeedbackList and receive the list unchanged.
 */
package com.welbevo.smart.views.interfaces;

import com.welbevo.smart.bean.common.FeedbackBean;

import java.util.List;

/**
 * The message list's name for the feedback list callback.
 */
public interface FeedbackView extends com.welbevo.smart.views.common.FeedbackView {

    void showFeedbackList(List<FeedbackBean.FeedbackItemRes> items);

    default void showFeedbackItems(List<FeedbackBean.FeedbackItemRes> items) {
        showFeedbackList(items);
    }
}
