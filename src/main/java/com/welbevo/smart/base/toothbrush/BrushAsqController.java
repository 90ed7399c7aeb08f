package com.welbevo.smart.base.toothbrush;

import com.welbevo.smart.bean.common.BaseResponseBean;
import com.welbevo.smart.bean.toothbrush.BrushAsq;
import com.welbevo.smart.base.BaseHttpRequester;
import com.welbevo.smart.utils.ConvertUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Uploads questionnaire answers and loads them for the user or for one family member.
 */
public class BrushAsqController extends BaseHttpRequester {
    private BrushAsqCallback callback;

    public BrushAsqController(BrushAsqCallback callback) {
        this.callback = callback;
    }

    /**
     * A single answer is sent wrapped in a one-element list.
     */
    public void uploadAsq(BrushAsq asq) {
        List<BrushAsq> asqs = new ArrayList<>();
        asqs.add(asq);
        // Sent as a request body object, not as query parameters.
        httpClient.post("/smart/toothbrush/asq", (Object) asqs,null,false);
    }

    /**
     * memberId is used only when isMember is true. Both loads post with no body.
     */
    public void loadAsq(String memberId, boolean isMember) {
        if (isMember) {
            String url = String.format("/smart/toothbrush/asq/member/%s", memberId);
            httpClient.post(url, null,null,false);
        } else {
            httpClient.post("/smart/toothbrush/asq/user", null,null,false);
        }
    }

    @Override
    public void onBeanSuccess(BaseResponseBean bean, String url, String method) {

    }

    @Override
    public void onJsonSuccess(String body, String url, String method) {
        // Upload replies go to onAsqLoaded. User and member loads both go to onAsqUserLoaded, and
        // member loads land in the last branch because their path contains the id.
        if ("/smart/toothbrush/asq".equals(url)) {
            if(callback!=null){
                BrushAsq.BrushResponse response = ConvertUtils.fromJsonWithDate(body, BrushAsq.BrushResponse.class);
                callback.onAsqLoaded(response);
            }
        } else if ("/smart/toothbrush/asq/user".equals(url)) {
            if(callback!=null){
                BrushAsq.BrushResponse response = ConvertUtils.fromJsonWithDate(body, BrushAsq.BrushResponse.class);
                callback.onAsqUserLoaded(response);
            }
        } else {
            if(callback!=null){
                BrushAsq.BrushResponse response = ConvertUtils.fromJsonWithDate(body, BrushAsq.BrushResponse.class);
                callback.onAsqUserLoaded(response);
            }
        }
    }

    @Override
    public void onJsonError(String json, String url, String method) {
        // Failures reach the callback with no detail.
        if(callback!=null)
            callback.onAsqFailed();
    }

    /**
     * All three requests share the BrushResponse reply type.
     */
    public interface BrushAsqCallback {
        void onAsqLoaded(BrushAsq.BrushResponse response);

        void onAsqFailed();

        void onAsqUserLoaded(BrushAsq.BrushResponse response);
    }
}
