// Stand-in for the WeChat SDK's BaseResp (not served under com.tencent.mm.sdk): the WeChat app's answer.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    public int errCode;

    /**
     * The WeChat SDK also has ERR_SENT_FAILED and ERR_AUTH_DENIED.
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
    }
}
