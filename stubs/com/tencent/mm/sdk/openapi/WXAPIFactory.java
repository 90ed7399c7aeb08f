// Stand-in for the WeChat SDK's WXAPIFactory (not served under com.tencent.mm.sdk). The WeChat app counts as
// not installed, so sendReq sends nothing and returns false (no payment happens). handleIntent passes the
// answer in an intent the WeChat app started the activity with to the handler: an intent carrying the int
// extra "_wxapi_command_type" gives a BaseResp whose errCode is the int extra "_wxapi_baseresp_errcode", ERR_COMM
// (unpaid) without it.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean sendReq(BaseReq req) {
                // Nothing is sent and the result is always false, unlike the WeChat SDK, which
                // hands the request to the WeChat app.
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra("_wxapi_command_type")) {
                    return false;
                }
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", BaseResp.ErrCode.ERR_COMM);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
