/*
 * Shows the WeChat payment result and hosts a JavaScript-enabled WebView. bindEvents creates the
 * WeChat API and passes it the launch intent, and onNewIntent passes it each later intent, so
 * onResp can toast the outcome and close the screen. initHeader configures the WebView and records
 * each page URL as it starts loading. It also exposes a bridge that hands the auth token and user
 * fields only to pages whose last started URL passes WebActivity.isApiHost. onActivityResult
 * returns file-chooser picks to the chrome client.
 */
package com.welbevo.smart.wxapi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.welbevo.smart.App;
import com.welbevo.smart.R;
import com.welbevo.smart.activities.BaseActivity;
import com.welbevo.smart.activities.commons.WebActivity;
import com.welbevo.smart.presenter.common.LoginPresenter;
import com.welbevo.smart.utils.CommonUtils;
import com.welbevo.smart.views.common.ActivityView;
import com.welbevo.smart.account.FileChooserChromeClient;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class WXPayEntryActivity extends BaseActivity implements ActivityView,IWXAPIEventHandler{

	private static final String TAG = "WXPayEntryActivity";

    private WebView webView;
    /**
     * Written in onPageStarted on the UI thread and read by bridge methods, which JavaScript calls
     * on a different thread; volatile makes the latest URL visible there.
     */
    private volatile String pageUrl;
    private IWXAPI wxApi;
    private LoginPresenter presenter;
    private Map<String,String> headers = new HashMap<>();

    /**
     * Kept as a field so onActivityResult can hand chooser results back to the callbacks this
     * client stores.
     */
    private FileChooserChromeClient chromeClient;

    private ProgressBar progressBar;




    @Override
    protected int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected void initViews() {
        presenter = new LoginPresenter(this);

    }

    @Override
    protected void releaseResources() {
        presenter.detach();
    }

    @Override
    protected void handleClick(View view) {

    }


    @Override
    protected void loadData() {
    }

    @Override
    protected void bindEvents() {
        // handleIntent parses the intent WeChat started this activity with and calls onReq or
        // onResp on this handler.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void initHeader() {
        registerHeadComponent("支付结果", 0, "返回", 0, null, null, 0, null);


        progressBar = (ProgressBar) findViewById(R.id.web_ProgressBar);
        webView = (WebView) findViewById(R.id.web_view);

        WebSettings webSettings = webView.getSettings();
        if (webSettings != null) {
            webSettings.setJavaScriptEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
        }
        webView.setDrawingCacheEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        // The @JavascriptInterface methods of WXPayJsBridge become callable from page scripts as
        // methods of the global object duoruiapp.
        webView.addJavascriptInterface(new WXPayJsBridge(), "duoruiapp");
        webView.setHorizontalScrollbarOverlay(false);
        chromeClient = new FileChooserChromeClient(this,progressBar);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Recorded at every page start, redirects included, so the bridge's host checks
                // apply to the page now loading.
                pageUrl = url;
            }
        });
        headers.put("authorization", App.authToken);

    }

    public class WXPayJsBridge {

        @JavascriptInterface
        public void defaultPay(String body) {

            String[] strings = body.split("___");
            int length = strings.length;

        }

        @JavascriptInterface
        public String defaultToken() {
            // Returns an empty string, not null, when the current page is not an API host.
            if (!WebActivity.isApiHost(pageUrl)) {
                return "";
            }
            return App.authToken;
        }

        @JavascriptInterface
        public String getUserInfo() {
            if (App.getInstance().getUserInfo() == null || !WebActivity.isApiHost(pageUrl)) {
                return "";
            } else {
                String userName = App.getInstance().getUserInfo().userName;
                // A user name of exactly eleven digits counts as the registered mobile; otherwise
                // the literal text null is sent. For example, 12345678901 passes, while user_01
                // gives null.
                String registerMobile = !(userName.matches("\\d{11}")) ? "null" : userName;
                String nickName = App.getInstance().getUserInfo().nickName;
                String shownNickName = CommonUtils.isBlank(nickName) ? "null" : nickName;
                String headUrl = App.getInstance().getUserInfo().headUrl;
                String shownHeadUrl = CommonUtils.isBlank(headUrl) ? "null" : headUrl;
                // Joins id, loginPwd, mobile, nick name and head URL with ___ and adds a trailing
                // separator. Blank values appear as the literal null, so every field keeps its
                // position.
                return App.getInstance().getUserInfo().getId() + "___" + App.getInstance().getUserInfo().loginPwd + "___" + registerMobile + "___" + shownNickName + "___" + shownHeadUrl + "___";
            }


        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current before WeChat parses the new intent; this is how a
        // payment result reaches onResp while the activity already exists.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onResp(BaseResp resp){

        // Cancel, any other non-OK code and success each toast a message and finish; only the text
        // differs.
        if(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL){
            Toast.makeText(this, "支付已取消", Toast.LENGTH_SHORT).show();
            finish();
        }else if(resp.errCode != BaseResp.ErrCode.ERR_OK){
            Toast.makeText(this, "支付出现错误，支付失败", Toast.LENGTH_SHORT).show();
            finish();
        }else{
            Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req){
    }

    @Override
    public void loginSuccess() {

    }

    @Override
    public void loginFail(String msg) {
    }

    @Override
    public void onStartActivity(Bundle bundle, int flags) {

    }

    @Override
    public void onFinish() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, request code 3 is parsed by FileChooserParams.parseResult
            // into a Uri array. The callback is cleared after answering, so a later result finds
            // null and returns early.
            if (requestCode == 3) {
                if (null == chromeClient.getFilePathCallback())
                    return;
                chromeClient.getFilePathCallback().onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                chromeClient.setFilePathCallback(null);
            }
        } else {
            if (requestCode == 2) {
                if (null == chromeClient.getUploadMessage()) {
                    return;
                }
                // A cancelled pick or a missing intent yields null, which still answers the
                // callback and ends the page's upload request.
                Uri uri = (intent == null || resultCode != RESULT_OK) ? null : intent.getData();
                chromeClient.getUploadMessage().onReceiveValue(uri);
                chromeClient.setUploadMessage(null);
            } else {
                // On older devices, any request code other than 2 gets only this failure toast.
                Toast.makeText(getBaseContext(), "Failed to Upload Image", Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

}
