package com.welbevo.smart.account;

import com.welbevo.smart.App;
import com.welbevo.smart.base.BaseHttpRequester;
import com.welbevo.smart.bean.common.BaseResponseBean;
import com.welbevo.smart.bean.common.UpdateBean;
import com.welbevo.smart.http.BasicNameValuePair;
import com.welbevo.smart.http.NameValuePair2;
import com.welbevo.smart.utils.ConvertUtils;

import java.util.ArrayList;
import java.util.List;

public class UpgradeRequest extends BaseHttpRequester {
    private UpgradeListener listener;

    public UpgradeRequest(UpgradeListener listener) {
        this.listener = listener;
    }

    /**
     * Sends the upgrade check as a form PUT. The userId is read from App at call time, and
     * currentVersion is sent exactly as given.
     */
    public void requestUpgrade(String currentVersion) {
        List<NameValuePair2> params = new ArrayList<NameValuePair2>();
        params.add(new BasicNameValuePair("userId", App.getUserIdString()));
        params.add(new BasicNameValuePair("appCode", "2"));
        params.add(new BasicNameValuePair("clientVer", currentVersion));
        params.add(new BasicNameValuePair("clientType", "1"));
        httpClient.putForm("/appclient/checkupgrade", params, null, false);
    }

    @Override
    public void onJsonSuccess(String json, String url, String methodType) {
        // Only this path is handled. The literal must match the one in requestUpgrade, or the
        // result is dropped with no callback.
        if ("/appclient/checkupgrade".equals(url)) {
            UpdateBean upgradeInfo = ConvertUtils.fromJsonWithDate(json,UpdateBean.class);
            // If the JSON does not parse, or there is no listener, no callback fires at all.
            if (upgradeInfo != null && listener != null) {
                listener.onUpgradeAvailable(upgradeInfo);
            }
        }
    }

    @Override
    public void onJsonError(String json, String url, String methodType) {
        // The error path needs a non-null listener.
        listener.onUpgradeError(json);
    }

    @Override
    public void onBeanSuccess(BaseResponseBean baseResponse, String url, String methodType) {

    }

    public interface UpgradeListener {
        void onUpgradeAvailable(UpdateBean upgradeInfo);
        void onUpgradeError(String error);
    }
}
