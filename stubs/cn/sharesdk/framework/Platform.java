// Stand-in for ShareSDK's Platform (not served). Its client counts as not installed: showUser and share
// report an error (WechatClientNotExistException for WeChat), unless a test's own call gives it an account
// (setAccount: showUser then signs in with it; for WeChat the sign-in code also comes back through the app's
// wxapi.WXEntryActivity, as the WeChat app sends it) or marks the client installed (setClientValid: share
// then completes and keeps its params, see getShareParams). Callbacks come from a worker thread.
package cn.sharesdk.framework;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import java.util.HashMap;

public class Platform {
    public static final int ACTION_USER_INFOR = 1;
    public static final int ACTION_SHARE = 2;
    public static final int SHARE_IMAGE = 1;
    public static final int SHARE_WEBPAGE = 2;

    private final String name;
    private PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private PlatformDb account;
    private boolean clientValid;
    private ShareParams shareParams;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public boolean isAuthValid() {
        return db.getToken() != null;
    }

    public void removeAccount(boolean removeCookie) {
        db = new PlatformDb();
    }

    /**
     * Signing in goes the same way with or without the client's single sign-on.
     */
    public void SSOSetting(boolean disabled) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Returns only the flag a test sets, unlike ShareSDK, which checks whether the platform's app
     * is installed on the device.
     */
    public boolean isClientValid() {
        return clientValid;
    }

    /** A test's call: the account the next sign-in gets, or null for none. */
    public void setAccount(PlatformDb account) {
        this.account = account;
    }

    /** A test's call: whether the platform's app counts as installed. */
    public void setClientValid(boolean clientValid) {
        this.clientValid = clientValid;
    }

    /** The params of the last completed share, for tests. */
    public ShareParams getShareParams() {
        return shareParams;
    }

    private Throwable notInstalled() {
        return name.startsWith(Wechat.NAME) ? new WechatClientNotExistException()
                : new Exception(name + " client not installed");
    }

    /**
     * Never contacts the platform. The user argument is ignored, and without a set account it
     * fails at once, where ShareSDK signs in and fetches the profile. On success the result map is
     * always empty.
     */
    public void showUser(String user) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (account == null) {
                    listener.onError(Platform.this, ACTION_USER_INFOR, notInstalled());
                    return;
                }
                db = account;
                if (Wechat.NAME.equals(name)) {
                    final Intent intent = new Intent().setClassName(ShareSDK.context,
                            ShareSDK.context.getPackageName() + ".wxapi.WXEntryActivity");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("_wxapi_command_type", 1);
                    intent.putExtra("_wxapi_sendauth_resp_token", account.getToken());
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ShareSDK.context.startActivity(intent);
                        }
                    });
                }
                listener.onComplete(Platform.this, ACTION_USER_INFOR, new HashMap<String, Object>());
            }
        }).start();
    }

    /**
     * Sends nothing. It only keeps the params and reports completion, where ShareSDK hands the
     * content to the platform's app or service.
     */
    public void share(final ShareParams params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!clientValid) {
                    listener.onError(Platform.this, ACTION_SHARE, notInstalled());
                    return;
                }
                shareParams = params;
                listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
            }
        }).start();
    }

    /**
     * The values set, under the setter's name without "set" (e.g. "title", "imagePath").
     */
    public static class ShareParams extends HashMap<String, Object> {
        public void setShareType(int shareType) { put("shareType", shareType); }
        public void setImagePath(String imagePath) { put("imagePath", imagePath); }
        public void setImageUrl(String imageUrl) { put("imageUrl", imageUrl); }
        public void setImageData(Bitmap imageData) { put("imageData", imageData); }
        public void setTitle(String title) { put("title", title); }
        public void setText(String text) { put("text", text); }
        public void setUrl(String url) { put("url", url); }
        public void setTitleUrl(String titleUrl) { put("titleUrl", titleUrl); }
    }
}
