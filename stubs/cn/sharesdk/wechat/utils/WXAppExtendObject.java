// Stand-in for the WeChat app-extend media object of ShareSDK (not served).
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject {
    public String extInfo;
}
