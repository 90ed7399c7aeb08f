// Stand-in for the WeChat message class ShareSDK hands to WechatHandlerActivity (not served).
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
    public Object mediaObject;
}
