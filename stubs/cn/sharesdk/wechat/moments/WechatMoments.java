// Stand-in for ShareSDK's WechatMoments platform (not served): only its NAME, the key for ShareSDK.getPlatform.
package cn.sharesdk.wechat.moments;

/**
 * A plain class here, unlike ShareSDK's WechatMoments, which extends Platform.
 */
public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
