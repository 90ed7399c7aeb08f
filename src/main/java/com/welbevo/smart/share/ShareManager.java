/*
 * Provides sign-in and share entry points over ShareSDK. authorize configures the shared
 * AuthManager with a listener that sorts finished user-info results by platform. QQ and Sina Weibo
 * results are read from the platform's stored account into request beans and reported through
 * onLogin with login types 2 and 5. WeChat results are only printed, while tokens and failures
 * pass straight through to the LoginListener. Every share method decides whether a string is a web
 * image URL or a local path, then ends in one of two launch methods that start ShareDialog with
 * extras and request code 201.
 */
package com.welbevo.smart.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.welbevo.smart.bean.common.LoginRequestBean;
import com.welbevo.smart.bean.common.UserBean;
import com.welbevo.smart.utils.CommonUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ShareManager {

    /**
     * Each callback is optional, because every call site checks the listener for null first.
     */
    public interface LoginListener {
        //授权成功后调用该方法
        void onLogin(LoginRequestBean.QQInfo qqInfo, LoginRequestBean.WeiboInfo weiboInfo, String token, String openId, int loginType);

        //token不为空，调用该方法(目前只有微信登录才会触发)
        void onToken(String token);

        //授权失败调用该方法
        void onError(String errorMsg);
    }

    /**
     * Created lazily; the LoginListener is one field on this shared object, so the last caller to
     * set it receives every result.
     */
    private static ShareManager instance;
    /**
     * 微信，QQ登录监听器
     */
    private LoginListener loginListener;

    public static ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    /**
     * 微信，QQ登录监听器
     *
     * @param loginListener
     */
    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    /**
     * 授权
     *
     * @param platformName
     */
    public void authorize(Context mContext, final String platformName) {
        // Overwrites the AuthManager singleton's platform name and listener, so an authorization
        // still in progress reports to this new listener.
        AuthManager authManager = AuthManager.getInstance();
        authManager.setPlatformName(platformName);
        authManager.setListener(new AuthManager.AuthListener() {
            @Override
            public void onAuthComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                if (i == Platform.ACTION_USER_INFOR) {
                    if (platform.getName().equals(QQ.NAME)) {

                        handleQqLogin(platform, stringObjectHashMap);
                    } else if (platform.getName().equals(Wechat.NAME)) {
                        // WeChat user info is only logged here; a WeChat sign-in reaches the
                        // caller through onToken instead.
                        logUserInfo(platform, stringObjectHashMap);
                    } else if (platform.getName().equals(SinaWeibo.NAME)) {

                        handleWeiboLogin(platform, stringObjectHashMap);
                    }

                }
            }

            @Override
            public void onToken(String token) {
                if (loginListener != null) {
                    loginListener.onToken(token);
                }
            }

            @Override
            public void onAuthFailed(String errMsg) {
                if (loginListener != null) {
                    loginListener.onError(errMsg);
                }
            }
        });
        // Must come after the setters, because authorize reads platformName and the listener it
        // triggers.
        authManager.authorize(mContext);
    }

    /**
     * 分享
     *
     * @param mContext 分享结果会调用activity的onActivityResult
     * @param text     图片本地路径或者图片链接
     */
    public void shareUrlOrImage(Context mContext, String text) {
        if (CommonUtils.isNotBlank(text) && (text.contains("http://") || text.contains("https://"))) {
            launchShareDialog(mContext, null, null, null, null, text, null);
        } else {
            launchShareDialog(mContext, null, null, null, text, null, null);
        }
    }

    /**
     * 分享
     *
     * @param fragment
     * @param text
     */
    public void shareUrlOrImageFromFragment(Fragment fragment, String text) {
        // Uses the same routing as shareUrlOrImage, but the dialog result returns to the fragment.
        if (CommonUtils.isNotBlank(text) && (text.contains("http://") || text.contains("https://"))) {
            launchShareDialogFromFragment(fragment, null, null, null, null, text, null);
        } else {
            launchShareDialogFromFragment(fragment, null, null, null, text, null, null);
        }
    }

    /**
     * 分享
     *
     * @param mContext
     * @param title        分享标题
     * @param descript     分享描述
     * @param url          分享链接
     * @param textOrImgUrl 图片本地路径或者图片链接
     */
    public void shareWithDetails(Context mContext, String title, String descript, String url, String textOrImgUrl) {
        // Only the image argument is routed by the URL test; title, description and link pass
        // through unchanged.
        if (CommonUtils.isNotBlank(textOrImgUrl) && (textOrImgUrl.contains("http://") || textOrImgUrl.contains("https://"))) {
            launchShareDialog(mContext, title, descript, url, null, textOrImgUrl, null);
        } else {
            launchShareDialog(mContext, title, descript, url, textOrImgUrl, null, null);
        }
    }

    /**
     * 分享
     *
     * @param mContext
     * @param title    分享标题
     * @param descript 分享描述
     * @param url      分享链接
     * @param bitmap   缩列图
     */
    public void shareBitmap(final Context mContext, String title, String descript, String url, final Bitmap bitmap) {
        // Both image slots stay null here, so the bitmap sent as the "thumb" extra is the only
        // image passed.
        launchShareDialog(mContext, title, descript, url, null, null, bitmap);
    }

    public void launchShareDialog(Context mContext, String title, String descript, String url, String imagePath, String imageUrl, Bitmap bitmap) {
        // These extra keys are what ShareDialog receives. The hide flags are fixed whatever the
        // caller wants: hideWeibo and hidePyq are false, hideGc and hideSaveBtn are true.
        Intent intent = new Intent(mContext, ShareDialog.class);
        intent.putExtra("title", title);
        intent.putExtra("descript", descript);
        intent.putExtra("url", url);
        intent.putExtra("imagePath", imagePath);
        intent.putExtra("imageUrl", imageUrl);
        intent.putExtra("thumb", bitmap);
        intent.putExtra("hideWeibo", false);
        intent.putExtra("hidePyq", false);
        intent.putExtra("hideGc", true);
        intent.putExtra("hideSaveBtn", true);
        // Only an Activity can receive the result for request code 201. Any other context starts
        // the dialog in a new task and gets no result back.
        if (mContext instanceof Activity) {
            ((Activity) mContext).startActivityForResult(intent, 201);
        } else {
            mContext.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public void launchShareDialogFromFragment(Fragment fragment, String title, String descript, String url, String imagePath, String imageUrl, Bitmap bitmap) {
        Intent intent = new Intent(fragment.getContext(), ShareDialog.class);
        intent.putExtra("title", title);
        intent.putExtra("descript", descript);
        intent.putExtra("url", url);
        intent.putExtra("imagePath", imagePath);
        intent.putExtra("imageUrl", imageUrl);
        intent.putExtra("thumb", bitmap);
        intent.putExtra("hideWeibo", false);
        intent.putExtra("hidePyq", false);
        intent.putExtra("hideGc", true);
        intent.putExtra("hideSaveBtn", true);
        // The result is delivered to this fragment's onActivityResult with request code 201.
        fragment.startActivityForResult(intent, 201);
    }


    /**
     * Builds the QQ bean mostly from the platform's PlatformDb account; the result map supplies
     * only the expiry fields.
     */
    private void handleQqLogin(Platform platform, HashMap<String, Object> stringObjectHashMap) {

        Iterator it = stringObjectHashMap.entrySet().iterator();
        Map<String, Object> userInfo = new HashMap<String, Object>();

        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            Object key = entry.getKey();
            Object value = entry.getValue();
            // Keys are stringified so the lookups below work by name.
            userInfo.put(String.valueOf(key), value);
            System.out.println(key + "： " + value);
        }
        PlatformDb db = platform.getDb();

        LoginRequestBean.QQInfo qqInfo = new LoginRequestBean.QQInfo();
        qqInfo.nickName = db.getUserName();
        qqInfo.headUrl = db.getUserIcon();
        qqInfo.access_token = db.getToken();
        qqInfo.openId = db.getUserId();
        // unionId receives the same user id as openId.
        qqInfo.unionId = db.getUserId();

        if (userInfo.containsKey("expiresIn")) {
            // Parsed through its string form, so a non-numeric value throws NumberFormatException
            // out of the auth listener.
            qqInfo.expiresIn = Integer.valueOf(String.valueOf(userInfo.get("expiresIn")));
        }
        qqInfo.expiresTime = (String) userInfo.get("expiresTime");


        // Only "f" maps to female; any other gender value, including an empty one, maps to male.
        if (db.getUserGender().equals("f")) {
            qqInfo.sex = UserBean.Gender.FEMALE;
        } else {
            qqInfo.sex = UserBean.Gender.MALE;
        }
        if (loginListener != null) {
            // Login type 2 marks QQ. The token and user id are passed both separately and inside
            // the bean.
            loginListener.onLogin(qqInfo, null, db.getToken(), db.getUserId(), 2);
        }
    }

    /**
     * Mirrors handleQqLogin for Weibo, without the expiry fields, and reports login type 5.
     */
    private void handleWeiboLogin(Platform platform, HashMap<String, Object> stringObjectHashMap) {
        Iterator it = stringObjectHashMap.entrySet().iterator();
        Map<String, Object> userInfo = new HashMap<String, Object>();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            Object key = entry.getKey();
            Object value = entry.getValue();
            userInfo.put(String.valueOf(key), value);
            System.out.println(key + "： " + value);
        }

        PlatformDb db = platform.getDb();

        LoginRequestBean.WeiboInfo weiboInfo = new LoginRequestBean.WeiboInfo();
        weiboInfo.nickName = db.getUserName();
        weiboInfo.picUrl = db.getUserIcon();
        weiboInfo.accessToken = db.getToken();
        weiboInfo.openid = db.getUserId();
        // unionid repeats the same user id as openid.
        weiboInfo.unionid = db.getUserId();
        if (db.getUserGender().equals("f")) {
            weiboInfo.sex = UserBean.Gender.FEMALE;
        } else {
            weiboInfo.sex = UserBean.Gender.MALE;
        }
        if (loginListener != null) {
            loginListener.onLogin(null, weiboInfo, db.getToken(), db.getUserId(), 5);
        }
    }

    /**
     * Only prints each entry; nothing reaches the LoginListener for this platform.
     */
    private void logUserInfo(Platform platform, HashMap<String, Object> stringObjectHashMap) {
        for (Map.Entry entry : stringObjectHashMap.entrySet()) {
            Object key = entry.getKey();
            Object value = entry.getValue();
            System.out.println(key + "： " + value);
        }
    }


}
