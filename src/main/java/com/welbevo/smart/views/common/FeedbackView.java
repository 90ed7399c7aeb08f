/*
 * Adds to BaseView closing, navigation with a bundle and flag, and delivery of loaded feedback
 * items; sub-interfaces may rename the delivery.
 */
package com.welbevo.smart.views.common;

import android.os.Bundle;

import com.welbevo.smart.bean.common.FeedbackBean;
import com.welbevo.smart.views.BaseView;

import java.util.List;

/**
 * Screens fed by FeedbackPresenter.
 */
public interface FeedbackView extends BaseView {

    void onFinish();

    void onStartActivity(Bundle bundle, int flag);

    void showFeedbackItems(List<FeedbackBean.FeedbackItemRes> items);
}
