package com.welbevo.smart.base.toothbrush;

import com.welbevo.smart.bean.common.BaseResponseBean;
import com.welbevo.smart.bean.toothbrush.BrushRecordBean;
import com.welbevo.smart.base.BaseHttpRequester;
import com.welbevo.smart.http.BasicNameValuePair;
import com.welbevo.smart.http.NameValuePair2;
import com.welbevo.smart.utils.CommonUtils;
import com.welbevo.smart.utils.ConvertUtils;
import com.welbevo.smart.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads, saves and deletes brushing records, either for the user or for a family member chosen by
 * id.
 */
public class BrushRecordController extends BaseHttpRequester {
    private BrushRecordCallback callback;

    public BrushRecordController(BrushRecordCallback callback) {
        super(1);
        this.callback = callback;
    }

    //save
    public void saveBrushRecord(BrushRecordBean record) {
        BrushRecordBean.BrushRecordReq req = new BrushRecordBean.BrushRecordReq();
        req.record = record;
        httpClient.post("/sportrecord/general", req,null,false);
    }

    /**
     * Pages hold 50 records and pageStart is an offset, so page 2 sends pageStart 100. A blank
     * memberId selects the user's own records, and memberId is sent only on the member path.
     */
    public void loadRecords(String memberId,int page) {
        List<NameValuePair2> params = new ArrayList<>();
        params.add(new BasicNameValuePair("pageStart", String.valueOf(page * 50)));
        params.add(new BasicNameValuePair("pageSize", String.valueOf(50)));
        if (CommonUtils.isBlank(memberId)) {
            httpClient.post("/sportrecord/general", params,null,false);
        } else {
            params.add(new BasicNameValuePair("memberId", memberId));
            httpClient.post("/family/member/sportrecord", params,null,false);
        }
    }

    /**
     * isMember picks the path, and in both forms recordId is the last path segment.
     */
    public void loadRecordDetail(String recordId, boolean isMember) {
        List<NameValuePair2> params = new ArrayList<>();
        if (!isMember) {
            httpClient.post("/sportrecord/general/" + recordId, params,null,false);
        } else {
            httpClient.post(String.format("/family/member/sportrecord/%s", recordId), params,null,false);
        }
    }

    /**
     * Uses the same path choice as loadRecordDetail, sent as a DELETE with no parameters.
     */
    public void deleteRecord(String id, boolean isMember) {
        if (isMember) {
            httpClient.delete(String.format("/family/member/sportrecord/%s", id), null,null,false);
        } else {
            httpClient.delete("/sportrecord/general/" + id, null,null,false);
        }
    }

    @Override
    public void onBeanSuccess(BaseResponseBean bean, String url, String method) {

    }

    @Override
    public void onJsonSuccess(String body, String url, String method) {
        // Replies are sorted by method first, then by path. A GET on either list path is read as a
        // record list. Any other GET is read as a single record.
        if ("get".equalsIgnoreCase(method)) {
            if ("/sportrecord/general".equals(url)) {
                BrushRecordBean.BrushRecordRes res = ConvertUtils.fromJsonWithDate(body, BrushRecordBean.BrushRecordRes.class);
                callback.onRecordsLoaded(res.records);
            } else if ("/family/member/sportrecord".equals(url)) {
                BrushRecordBean.BrushRecordRes res = ConvertUtils.fromJsonWithDate(body, BrushRecordBean.BrushRecordRes.class);
                callback.onRecordsLoaded(res.records);
            } else {
                BrushRecordBean.BrushRecordReq res = ConvertUtils.fromJsonWithDate(body, BrushRecordBean.BrushRecordReq.class);
                callback.onRecordReq(res);
            }
        } else if ("delete".equalsIgnoreCase(method)) {
            // Any DELETE reply reports onDeleted without reading the body.
            callback.onDeleted();
        } else {
            // Every other method is read as an add result.
            BrushRecordBean.BrushAddRes res = ConvertUtils.fromJsonWithDate(body, BrushRecordBean.BrushAddRes.class);
            callback.onRecordAdded(res);
        }
    }

    @Override
    public void onJsonError(String json, String url, String method) {
        Logger.logVerbose(url,json);
        if(callback!=null)
            callback.onError(json);
    }

    public interface BrushRecordCallback {
        void onRecordsLoaded(List<BrushRecordBean> records);

        void onError(String error);

        void onRecordReq(BrushRecordBean.BrushRecordReq req);

        void onRecordAdded(BrushRecordBean.BrushAddRes res);

        void onDeleted();
    }
}
