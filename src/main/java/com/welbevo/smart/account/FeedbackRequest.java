/*
 * Loads the current user's feedback list and submits new feedback with up to three image
 * attachments, both against the same path. Because that path is shared, replies are told apart by
 * HTTP method: onJsonSuccess treats a "get" reply as the list and any other reply as a submission.
 * Every error is logged and then passed to the single onFeedbackError callback.
 */
package com.welbevo.smart.account;

import com.welbevo.smart.App;
import com.welbevo.smart.base.BaseHttpRequester;
import com.welbevo.smart.bean.common.BaseResponseBean;
import com.welbevo.smart.bean.common.FeedbackBean;
import com.welbevo.smart.http.BasicNameValuePair;
import com.welbevo.smart.http.NameValuePair;
import com.welbevo.smart.utils.ConvertUtils;
import com.welbevo.smart.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedbackRequest extends BaseHttpRequester {
    private FeedbackListener listener;

    public FeedbackRequest(FeedbackListener listener) {
        super(1);
        this.listener = listener;
    }

    /**
     * Loads the feedback list: putForm with two lists sends a GET to the path that submitFeedback
     * posts to.
     */
    public void requestFeedbacks() {
        httpClient.putForm("/app/userfeedback", null, null, false);
    }

    public void submitFeedback(String detail, String contact, File imgFirst, File imgSecond, File imgThird) {
        // The user id is sent twice, once bare and once under the "feedback." prefix, alongside
        // the device model and OS release read from the Build class.
        List<NameValuePair> paramPairs = new ArrayList<NameValuePair>();
        paramPairs.add(new BasicNameValuePair("userId", App.getUserIdString()));
        paramPairs.add(new BasicNameValuePair("feedback.userId", App.getUserIdString()));
        // The title is always an empty string, and the client type and app version are sent as
        // fixed values.
        paramPairs.add(new BasicNameValuePair("feedback.title", ""));
        paramPairs.add(new BasicNameValuePair("feedback.feedbackDetail", detail));
        paramPairs.add(new BasicNameValuePair("feedback.deviceType", android.os.Build.MODEL));
        paramPairs.add(new BasicNameValuePair("feedback.deviceSysVer", android.os.Build.VERSION.RELEASE));
        paramPairs.add(new BasicNameValuePair("feedback.contactWay", contact));
        paramPairs.add(new BasicNameValuePair("feedback.appClient", "1"));
        paramPairs.add(new BasicNameValuePair("feedback.appVersion", "1.0"));
        // Only non-null images are added, so the map holds zero to three entries keyed by field
        // name; passing all three as null sends the form with no files.
        Map<String, File> files = new HashMap<String, File>();
        if (imgFirst != null) {
            files.put("imgFirst", imgFirst);
        }
        if (imgSecond != null) {
            files.put("imgSecond", imgSecond);
        }
        if (imgThird != null) {
            files.put("imgThird", imgThird);
        }
        httpClient.postMultipartWithFiles("/app/userfeedback", paramPairs, null, files, false);
    }

    @Override
    public void onJsonSuccess(String json, String url, String methodType) {
        // The method match ignores case, so "GET" and "get" both take the list branch.
        if ("get".equalsIgnoreCase(methodType)) {
            FeedbackBean.FeedbackRes res = ConvertUtils.fromJsonWithDate(json, FeedbackBean.FeedbackRes.class);
            // The listener receives only the feedbacks list taken from the parsed wrapper.
            listener.onFeedbackList(res.feedbacks);
        } else {
            listener.onFeedbackSubmitted();
        }
    }

    @Override
    public void onJsonError(String json, String url, String methodType) {
        Logger.logVerbose(url, json);
        listener.onFeedbackError(json);
    }

    @Override
    public void onBeanSuccess(BaseResponseBean baseResponse, String url, String methodType) {

    }

    public interface FeedbackListener {
        void onFeedbackSubmitted();

        void onFeedbackError(String error);

        void onFeedbackList(List<FeedbackBean.FeedbackItemRes> feedbacks);
    }
}
