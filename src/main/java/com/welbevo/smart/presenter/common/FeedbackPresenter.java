/*
 * Checks and submits user feedback and loads the list of past feedback. The network work goes to a
 * FeedbackRequest that is created with this presenter as its listener. Each request opens the
 * view's progress dialog, and the callbacks close it, show a toast and, after a successful submit,
 * finish the screen. A received list replaces the contents of the cached feedbackList.
 */
package com.welbevo.smart.presenter.common;

import com.welbevo.smart.R;
import com.welbevo.smart.bean.common.FeedbackBean;
import com.welbevo.smart.account.FeedbackRequest;
import com.welbevo.smart.constants.AppConstants;
import com.welbevo.smart.presenter.BasePresenter;
import com.welbevo.smart.utils.CommonUtils;
import com.welbevo.smart.views.common.FeedbackView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * FeedbackPresenter submit the feedback, and handle the callbacks when submitting feedback.
 */

public class FeedbackPresenter extends BasePresenter implements FeedbackRequest.FeedbackListener {

  private FeedbackView view;

  private FeedbackRequest model;

  private List<FeedbackBean.FeedbackItemRes> feedbackList = new ArrayList<>();

  private int currentPage;

  private boolean loading;

  public FeedbackPresenter(FeedbackView view) {
    this.view = view;
    model = new FeedbackRequest(this);
  }

  public void loadFeedbacks() {
    view.showProgressDialog();
    model.requestFeedbacks();
  }

  /**
   * submit feedback requests.
   */
  public void submitFeedback(String content, String contact, File file, File file2, File file3) {
    /*check the format of the phone number*/
    if (!contact.matches(AppConstants.ValidationPatterns.PHONE_REGEX)) {
      // Reached unless contact is 11 digits starting 12 to 19; "13812345678" and "19812345678"
      // pass, "11812345678" fails. A null contact throws here.
      view.showToast("请填写有效的手机号码");
      return;
    }
    // This runs only after the contact passes, so a bad contact is reported first even when the
    // content is also blank.
    if (CommonUtils.isBlank(content)) {
      view.showToast("请先输入反馈内容。");
      return;
    }
    view.showProgressDialog();
    // The progress dialog opened here is closed in onFeedbackSubmitted or onFeedbackError.
    model.submitFeedback(content, contact, file, file2, file3);
  }

  /**
   * reload the feedback list unless it is loading.
   */
  public void reload() {
    if (loading) return;
    loadFeedbacks();
  }

  public List<FeedbackBean.FeedbackItemRes> getFeedbackList() {
    return feedbackList;
  }

  @Override
  public void onFeedbackSubmitted() {
    view.closeProgressDialog();
    view.showToast(R.string.save_success);
    view.onFinish();
  }

  @Override
  public void onFeedbackError(String message) {
    view.closeProgressDialog();
    if (CommonUtils.isNotBlank(message)) {
      view.showToast(message);
    } else {
      // When the server message is blank, a generic upload-error string is shown instead.
      view.showToast(R.string.error_data_upload);
    }
  }

  @Override
  public void onFeedbackList(List<FeedbackBean.FeedbackItemRes> feedBack) {
    // The same list object is cleared and refilled, so a reference taken from getFeedbackList
    // stays current.
    feedbackList.clear();
    feedbackList.addAll(feedBack);
    view.showFeedbackItems(feedbackList);
    view.closeProgressDialog();

  }


}
