/*
 * Base for classes that send HTTP requests through an HttpApi and receive the results on the
 * thread that built them. The HttpApi calls back into one of the two onResult methods. These pack
 * the outcome into a Bundle and post it to handler. handleMessage parses string payloads into a
 * BaseResponseBean and passes successes to dispatchResult and failures to onJsonError.
 * dispatchResult sorts each reply into onJsonSuccess, onBeanSuccess, handleResult or
 * onBeanResultWithLabel, or reports an error, refreshing the token or forcing a new login for
 * certain error codes. Replies for /oauth/token are caught first, to update App.authToken and the
 * stored access bean.
 */
package com.welbevo.smart.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.welbevo.smart.App;
import com.welbevo.smart.activities.commons.LoginActivity;
import com.welbevo.smart.account.LoginRequest;
import com.welbevo.smart.bean.common.BaseResponseBean;
import com.welbevo.smart.bean.common.LoginRequestBean;
import com.welbevo.smart.bean.common.LoginResponseBean;
import com.welbevo.smart.db.ObjectDao;
import com.welbevo.smart.http.BeanResponseCallback;
import com.welbevo.smart.http.HttpApi;
import com.welbevo.smart.http.NetModelFactory;
import com.welbevo.smart.http.NetModelProvider;
import com.welbevo.smart.utils.BeanUtils;
import com.welbevo.smart.utils.CommonUtils;
import com.welbevo.smart.utils.ConvertUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseHttpRequester implements BeanResponseCallback {

    /**
     * Set by initWithType, which also registers this object as the client's callback, so replies
     * reach one of the onResult methods below.
     */
    public HttpApi httpClient;

    /**
     * The what of the messages that onResult posts and handleMessage switches on.
     */
    private final int successWhat = 1, failureWhat = 2;

    public ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Created with no Looper argument, so it binds to the looper of the thread that constructs the
     * requester. All result callbacks run on that thread, which must have a Looper.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            BaseResponseBean obj = null;
            String result = null;

            String url;
            String method;
            int label;

            Bundle data = msg.getData();
            if (data == null) {
                return;
            }

            url = data.getString("url");
            label = data.getInt("label");
            // The json entry is a String when posted by the string onResult and a BaseResponseBean
            // when posted by the bean one. A null payload from either path leaves both result and
            // obj null, which dispatchResult answers with a token refresh and an error.
            if (data.get("json") instanceof String) {
                result = data.getString("json");
            } else {
                obj = (BaseResponseBean) data.getSerializable("json");
            }

            try {
                switch (msg.what) {
                // Has no break, but it falls into default, which breaks, so case failureWhat is never
                // reached from here.
                case successWhat:
                    if (result != null) {
                        obj = ConvertUtils.fromJson(result,
                                BaseResponseBean.class);
                    }
                    method = data.getString("method");
                    dispatchResult(obj, result, url, method, label);

                default:
                    break;
                case failureWhat:
                    method = data.getString("method");
                    // On the bean path result is null here, so onJsonError receives a null
                    // message.
                    onJsonError(result, url, method);
                    break;
                }
            } catch (Exception e) {
                // errors thrown while handling a result are ignored
            }
        };
    };

    /**
     * Uses key 0, which selects the NetModelProvider client.
     */
    public BaseHttpRequester() {
        init(App.getAppContext());
    }

    /**
     * Any nonzero key selects a client from NetModelFactory instead.
     */
    public BaseHttpRequester(int key) {
        initWithType(App.getAppContext(), key);
    }

    /**
     * Receives a successful string reply with label 0; string replies with other labels go through
     * handleResult, which forwards here by default.
     */
    public abstract void onJsonSuccess(String result, String reqId,
            String reason);

    /**
     * Receives every failure, either with the message chosen by dispatchResult or with the raw
     * payload of a failure reported by the HttpApi.
     */
    public abstract void onJsonError(String result, String reqId, String reason);

    /**
     * Receives a successful bean reply with label 0.
     */
    public abstract void onBeanSuccess(BaseResponseBean object, String reqId,
            String reason);

    /** 刷新token */
    public void refreshToken() {
        //添加登录刷新token
        App.authToken=null;
        // App.authToken is cleared before the request; the string onResult stores the new token
        // when a reply arrives with reqId /oauth/token.
        LoginRequestBean lrb = LoginRequest.buildLoginBean();
        lrb.grant_type = "refresh_token";
        lrb.refresh_token = App.getInstance().accessBean.refresh_token;

        httpClient.postBean("/oauth/token", BeanUtils.toMap(lrb), null, false);
    }

    /***************************************** HttpClient ************************************************/

    @Override
    public void onResult(boolean success, BaseResponseBean responseBean, String reqId, int label, String reason) {

        // The url key carries reqId and the method key carries reason; handleMessage reads them
        // back under the same keys.
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("url", reqId);

        bundle.putSerializable("json", responseBean);
        bundle.putString("method", reason);
        bundle.putInt("label", label);
        msg.setData(bundle);

        if (success) {
            msg.what = successWhat;
        } else {
            msg.what = failureWhat;
        }
        // Handling happens later on the handler's thread, not inside this callback.
        handler.sendMessage(msg);

    }

    @Override
    public void onResult(boolean success, String data, String reqId, int label, String reason) {
        // Token replies are handled here before the normal path.
        if("/oauth/token".equals(reqId)){
            LoginResponseBean lAcess = ConvertUtils.fromJson(data, LoginResponseBean.class);
            if (lAcess != null && CommonUtils.isNotEmpty(lAcess.access_token)) {
                // Token type and access token are joined with no separator; for example, type
                // bearer and token ab12 give bearerab12.
                App.authToken=lAcess.token_type+lAcess.access_token;
                LoginResponseBean.AccessBean accessBean = new LoginResponseBean.AccessBean();
                BeanUtils.copyProperties(accessBean, lAcess);
                accessBean.access_token = lAcess.access_token;
                accessBean._id = 1;
                // The table is emptied first, so the new bean, with _id 1, is saved into an empty
                // table.
                ObjectDao.getInstance().deleteTable( "access_bean");
                ObjectDao.getInstance().save(accessBean);
                App.getInstance().accessBean = accessBean;
                // only the login requester passes the token response on to its handler
                if (!(this instanceof LoginRequest)) {
                    return;
                }

        } else {
                //token值为空，需要重新登录
                forceLogin();
            }
        }




        // Reached for every reply except a valid token reply received by a requester that is not a
        // LoginRequest; after forceLogin the reply is still posted.
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("url", reqId);
        bundle.putString("json", data);
        bundle.putString("method", reason);
        bundle.putInt("label", label);
        msg.setData(bundle);

        if (success) {
            msg.what = successWhat;
        } else {
            msg.what = failureWhat;
        }
        handler.sendMessage(msg);

    }

    /**
     * Called only from handleMessage. A non-empty data string selects the string callbacks, while
     * bean replies, whose data is null, get the bean callbacks.
     */
    private void dispatchResult(BaseResponseBean responseBean, String data, String reqId, String reason,int label) {

        if (responseBean == null) {
            refreshToken();
            onJsonError("未知错误", reqId, reason);
            return;
        }

        // Any one of three markers counts as success, so a reply with an empty resultCode but
        // reqResult "0" still succeeds.
        if (BaseResponseBean.ResultCode.SUCCESS.equals(responseBean.resultCode)
                || CommonUtils.isNotEmpty(responseBean.access_token)
                || "0".equals(responseBean.reqResult)) {

            if (CommonUtils.isNotEmpty(data)) {
                // Label 0 marks an unlabelled request; other labels go to handleResult so the
                // subclass can tell several requests apart.
                if(label==0){
                onJsonSuccess(data, reqId, reason);
                }else{
                   handleResult(data, reqId, reason,label);
                }
            } else {
                if(label==0){
                onBeanSuccess(responseBean, reqId, reason);
                }else{
                // onBeanResultWithLabel does nothing unless a subclass overrides it.
                onBeanResultWithLabel(responseBean,reqId,reason,label);
                }
            }
        } else {

            // For any errCode, errCodeDes is toasted when present. APP40030 refreshes the token
            // and still reports the error below, while APP40031 forces a new login and returns
            // without calling onJsonError.
            if (CommonUtils.isNotEmpty(responseBean.errCode)) {
                if (CommonUtils.isNotEmpty(responseBean.errCodeDes)) {
                    Toast.makeText(App.getAppContext(),
                            responseBean.errCodeDes, Toast.LENGTH_SHORT).show();
                }
                if(responseBean.errCode.equals("APP40030")){
                    refreshToken();
                }else if(responseBean.errCode.equals("APP40031")){
                    forceLogin();
                    return;
                }

            }

            // With returnCode SUCCESS, errCodeDes or a fixed message is used; otherwise returnMsg
            // is tried after errCodeDes and before the generic message.
            if (BaseResponseBean.ResultCode.SUCCESS.equals(responseBean.returnCode)) {
                if (CommonUtils.isNotEmpty(responseBean.errCodeDes)) {
                    onJsonError(responseBean.errCodeDes, reqId, reason);
                } else {
                    onJsonError("服务端业务处理出错", reqId, reason);
                }
            } else {
                if (CommonUtils.isNotEmpty(responseBean.errCodeDes)) {
                    onJsonError(responseBean.errCodeDes, reqId, reason);
                } else if (CommonUtils.isNotEmpty(responseBean.returnMsg)) {
                    onJsonError(responseBean.returnMsg, reqId, reason);
                } else {
                    onJsonError("访问错误", reqId, reason);
                }
            }
        }
    }

    /**
     * Open activities are finished before LoginActivity starts, and logout runs last. NEW_TASK is needed
     * because the start uses the application context.
     */
    private void forceLogin() {
        App.getInstance().finishAllActivities();

        Intent i = new Intent(App.getAppContext(),
                LoginActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.putExtra("invalid", true);
        App.getAppContext().startActivity(i);

        App.getInstance().logout();
    }

    /**
     * Does nothing by default, so labelled bean successes are dropped unless a subclass overrides
     * this.
     */
    public void onBeanResultWithLabel(BaseResponseBean object, String reqId,
                                      String reason, int label) {

    }

    public void init(Context context) {
        initWithType(context, 0);
    }

    /**
     * Runs from both constructors; calling it again replaces httpClient and registers this object
     * on the new client.
     */
    public void initWithType(Context context, int key) {
        if (key == 0) {
            httpClient = NetModelProvider.provideHttpApi(context);
        } else {
            httpClient = NetModelFactory.createHttpApi(context);
        }
        httpClient.setCallback(this);
    }

    /**
     * cancelRequests and isBusy both act on the current httpClient.
     */
    public void cancelRequests() {
        httpClient.cancel(App.getAppContext());
    }

    public boolean isBusy() {
        return httpClient.isBusy();
    }

    /**
     * Forwards labelled string replies to onJsonSuccess, dropping the label; override it to route
     * replies by label.
     */
    public void handleResult(String data, String reqId, String reason, int label) {
        onJsonSuccess(data,reqId,reason);
    }

}
