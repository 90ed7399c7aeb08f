/*
 * Builds the requests for sport records, voice settings and point uploads, shared through one
 * lazily created instance. Each method only assembles name/value lists and hands them to the
 * HttpApi the caller passes in. The replies therefore go to whatever handles that HttpApi, not to
 * this class.
 */
package com.welbevo.smart.account;

import android.annotation.SuppressLint;

import com.welbevo.smart.App;
import com.welbevo.smart.http.BasicNameValuePair;
import com.welbevo.smart.http.HttpApi;
import com.welbevo.smart.http.NameValuePair;
import com.welbevo.smart.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ParserError")
public class ApiRequests {
    private static ApiRequests instance;

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static ApiRequests getInstance() {
        if (instance == null) {
            instance = new ApiRequests();
        }
        return instance;
    }

    private ApiRequests() {
    }

    public void requestSportRecords(HttpApi api, int pageSize, int pageStart) {
        List<NameValuePair> formParams = new ArrayList<NameValuePair>();
        // Both paging numbers are sent as decimal strings; for example, pageSize 20 and pageStart
        // 0 become "20" and "0".
        formParams.add(new BasicNameValuePair("pageSize", pageSize + ""));
        formParams.add(new BasicNameValuePair("pageStart", pageStart + ""));
        api.putForm("/sportrecord/general", formParams, null, false);
    }

    public void requestVoiceSettings(HttpApi api) {
        List<NameValuePair> formParams = new ArrayList<NameValuePair>();
        // The form list stays empty; the channel goes in the second list passed to putForm.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("sid", App.appChannel));
        api.putForm("/setting/voices.do", formParams, params, false);
    }

    public void uploadIntegral(HttpApi api, String functionId, String integralNum) {
        List<NameValuePair> formParams = new ArrayList<NameValuePair>();
        formParams.add(new BasicNameValuePair("userId", App.getUserIdString()));
        // The date is read when the request is built, so the upload carries the device's current
        // date rather than the date the points were earned.
        formParams.add(new BasicNameValuePair("onDate", DateTimeUtils.getCurrentDate()));
        formParams.add(new BasicNameValuePair("functionId", functionId));
        formParams.add(new BasicNameValuePair("integralNum", integralNum));
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("sid", App.appChannel));
        api.postForm("/user/upLoadJiFen.do", formParams, params, false);
    }
}
