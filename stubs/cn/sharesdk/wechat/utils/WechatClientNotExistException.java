// Stand-in for ShareSDK's WechatClientNotExistException (not served): reported when the WeChat app is not installed.
package cn.sharesdk.wechat.utils;

public class WechatClientNotExistException extends Exception {
}
