/*
 * Runs a one-shot ShareSDK sign-in for one platform and hands the outcome to a single AuthListener
 * on the main thread. A caller first sets the platform name and listener on the shared instance,
 * then calls authorize. authorize clears any stored account and requests the user's profile. The
 * SDK's user-info callbacks become Messages posted to a main-looper Handler. A token delivered by
 * a callback Intent enters through handleAuthResponse and takes the same Handler path.
 * handleMessage is the one place that calls the listener and shows Toasts, using the application
 * context saved by authorize.
 */
package com.welbevo.smart.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.welbevo.smart.utils.CommonUtils;

import java.util.HashMap;

public class AuthManager implements Handler.Callback {

	/**
	 * All three callbacks are made from handleMessage. onAuthComplete fires only for user-info
	 * results, and onToken only for tokens posted by handleAuthResponse.
	 */
	public interface AuthListener {
		public void onAuthComplete(Platform platform, int action, HashMap<String, Object> res);
		public void onToken(String token);
		public void onAuthFailed(String error);
	}
	
	/**
	 * What codes for the Messages posted to handler; each value selects one branch of
	 * handleMessage.
	 */
	private static final int MSG_CANCEL = 1;
	private static final int MSG_ERROR = 2;
	private static final int MSG_AUTH_COMPLETE = 3;
	private static final int MSG_TOKEN = 4;

	/**
	 * Created lazily by getInstance. platformName and listener live on this one object, so each
	 * new caller's setters replace the previous caller's.
	 */
	private static AuthManager instance;
    /**
     * Application context saved by authorize and used for every Toast; it stays null until
     * authorize has run.
     */
    private Context context;
    
    private AuthListener listener;
	private String platformName;
	private Handler handler;
	/**
	 * Not reassigned anywhere in this class, so handleAuthResponse forwards every matching token.
	 */
	private boolean responseEnabled = true;
	
	public AuthManager() {
		// Bound to the main looper, so handleMessage, and with it every listener call and Toast,
		// runs on the UI thread whatever thread the SDK reports from.
		handler = new Handler(Looper.getMainLooper(), this);
	}

	public static AuthManager getInstance() {
		if (instance == null) {
			instance = new AuthManager();
		}
		return instance;
	}

	public void setPlatformName(String platformName) {
		this.platformName = platformName;
	}
	
	public void setListener(AuthListener listener) {
		this.listener = listener;
	}

	/**
	 * 授权
	 */
	public void authorize(Context context) {
		// Saved before the null checks, so even an early return leaves a context for later Toasts.
		this.context = context.getApplicationContext();
	    if (platformName == null) {
	        return ;
	    }
	    ShareSDK.initSDK(context);
	    Platform plat = ShareSDK.getPlatform(platformName);
	    if (plat == null) {
	        return;
	    }
	    // Removing a still-valid account forces a fresh authorization instead of reusing the
	    // stored one.
	    if (plat.isAuthValid()) {
	        plat.removeAccount(true);
	    }
	    plat.SSOSetting(false);
	    plat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            	// Only user-info results are forwarded; callbacks for other actions are dropped.
            	if (action == Platform.ACTION_USER_INFOR) {
                    Message msg = new Message();
                    msg.what = AuthManager.MSG_AUTH_COMPLETE;
                    msg.arg2 = action;
                    // Platform and result map travel together and are unpacked by index in
                    // handleMessage.
                    msg.obj = new Object[] {platform, res};
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onError(Platform platform, int action, Throwable t) {
                if (action == Platform.ACTION_USER_INFOR) {
                    Message msg = new Message();
                    msg.what = AuthManager.MSG_ERROR;
                    msg.arg2 = action;
                    msg.obj = t;
                    handler.sendMessage(msg);
                }
                // The trace is printed for every action, including ones that are not forwarded.
                t.printStackTrace();
            }

            @Override
            public void onCancel(Platform platform, int action) {
                if (action == Platform.ACTION_USER_INFOR) {
                    Message msg = new Message();
                    msg.what = AuthManager.MSG_CANCEL;
                    msg.arg2 = action;
                    msg.obj = platform;
                    handler.sendMessage(msg);
                }
            }
        });
	    // Requesting the current user's profile (null) starts authorization and later fires the
	    // listener above with ACTION_USER_INFOR.
	    plat.showUser(null);
	}

	public void handleAuthResponse(Intent intent) {
		if (responseEnabled) {
			Bundle bundle = intent.getExtras();
			// Posts MSG_TOKEN only when the command type is 1, a token is present and a listener
			// is set; every other intent is ignored.
			int cmd = bundle.getInt("_wxapi_command_type");
			String token = bundle.getString("_wxapi_sendauth_resp_token");
			if (cmd == 1 && token != null && listener != null) {
				Message msg = new Message();
				msg.what = AuthManager.MSG_TOKEN;
				msg.obj = token;
				handler.sendMessage(msg);
			}
		}
	}
	
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_CANCEL: { // 取消
                if (listener != null) {
                	listener.onAuthFailed("授权取消");
                }
            } break;
            case MSG_ERROR: { // 错误
                Throwable t = (Throwable) msg.obj;
                String error = t.getClass().getSimpleName();
                String text = "";
                if (CommonUtils.isNotBlank(error) || "WechatClientNotExistException".equals(error)) {
                    text = "授权失败: 请重试!";
                }
                if (CommonUtils.isBlank(text)) {
                    text = "授权失败: " + t.getMessage();
                }
                // This Toast is shown even when no listener is set, unlike the success branches.
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                if (listener != null) {
                	listener.onAuthFailed(text);
                }
                t.printStackTrace();
            } break;
            case MSG_AUTH_COMPLETE: { // 认证完成
                Object[] objs = (Object[]) msg.obj;
                Platform platform = (Platform) objs[0];
                @SuppressWarnings("unchecked")
				HashMap<String, Object> res = (HashMap<String, Object>) objs[1];
                if (listener != null) {
                	// The success Toast appears only when a listener is set.
                	Toast.makeText(context, "授权成功", Toast.LENGTH_SHORT).show();
                    listener.onAuthComplete(platform, msg.arg2, res);
                }
            } break;
            case MSG_TOKEN: {
            	String token = (String) msg.obj;
                if (listener != null) {
                	Toast.makeText(context, "授权成功", Toast.LENGTH_SHORT).show();
                	listener.onToken(token);
                }
            } break;
            default:break;
        }
		// Returning false lets the Handler also run its own handleMessage, which does nothing for
		// a plain Handler.
		return false;
	}
	
	public boolean isWechatClientValid() {
		Platform p = ShareSDK.getPlatform(Wechat.NAME);
		// True when the WeChat platform is unavailable or registered under another name; only a
		// WeChat platform that is found defers to its client check.
		return p == null || !"Wechat".equals(p.getName()) || p.isClientValid();
	}

}
