/*
 * Receives WeChat callbacks through the ShareSDK handler activity: the launch intent goes to
 * AuthManager before the base class handles it. A WeChat request for app content relaunches this
 * app's launcher entry. A request to show a message toasts its extension info when it carries an
 * app-extend object.
 */
package com.welbevo.smart.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.welbevo.smart.share.AuthManager;

/**
 * 以下内容主要用于微信登录与微信分享
 */

public class WXEntryActivity extends WechatHandlerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState){
        // Runs before super.onCreate, so the auth manager sees the launch intent ahead of the base
        // class's own handling.
        AuthManager.getInstance().handleAuthResponse(getIntent());
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
        Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
        startActivity(iLaunchMyself);
    }

    @Override
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
        if (msg != null && msg.mediaObject != null && (msg.mediaObject instanceof WXAppExtendObject)) {
            WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
            Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
        }
    }

}
