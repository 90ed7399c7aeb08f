// Stand-in for ShareSDK's Wechat platform (not served): only its NAME, the key for ShareSDK.getPlatform.
package cn.sharesdk.wechat.friends;

/**
 * A plain class here, unlike ShareSDK's Wechat, which extends Platform.
 */
public class Wechat {
    public static final String NAME = "Wechat";
}
