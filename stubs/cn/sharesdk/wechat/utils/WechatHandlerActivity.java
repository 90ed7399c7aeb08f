// Stand-in for ShareSDK's WechatHandlerActivity (not served): the screen the WeChat app returns to.
// The intent's extras are read by the subclass; this base only closes the screen.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {

    /**
     * Never calls the handlers below, which ShareSDK's base does.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
