// Stand-in for ShareSDK's SinaWeibo platform (not served): only its NAME, the key for ShareSDK.getPlatform.
package cn.sharesdk.sina.weibo;

/**
 * A plain class here, unlike ShareSDK's SinaWeibo, which extends Platform.
 */
public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
