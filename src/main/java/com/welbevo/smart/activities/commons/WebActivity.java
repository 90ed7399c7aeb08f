/*
 * Shows the page named by the "urlStr" extra under the title "nameStr" in a WebView with
 * JavaScript and DOM storage on and caching off. getBundleData must run first, because it fills
 * the title, the URL and the authorization header. The header is only sent to URLs under the app's
 * API host. The WebViewClient sends tel: and mailto: links to system activities, swallows
 * apppayto: links, reloads API-host pages with the header, and replaces failed main-frame loads
 * with a fixed error page. The "duoruiapp" bridge gives the token and user info only while
 * currentUrl is on the API host. File-chooser results come back through onActivityResult to
 * FileChooserChromeClient.
 */
package com.welbevo.smart.activities.commons;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.welbevo.smart.App;
import com.welbevo.smart.R;
import com.welbevo.smart.activities.BaseActivity;
import com.welbevo.smart.constants.AppConstants;
import com.welbevo.smart.presenter.common.LoginPresenter;
import com.welbevo.smart.utils.CommonUtils;
import com.welbevo.smart.views.common.ActivityView;
import com.welbevo.smart.account.FileChooserChromeClient;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;

/**
 * web
 */

public class WebActivity extends BaseActivity implements ActivityView {
    /**
     * Defaults to "" so that missing extras give an empty URL and title rather than null.
     */
    private String urlStr = "";
    private String nameStr = "";

    private WebView webView;
    /**
     * Written in onPageStarted and read by the bridge methods, which WebView calls on a thread
     * other than the UI thread. That is why the field is volatile.
     */
    private volatile String currentUrl;
    private LoginPresenter presenter;
    /**
     * Filled once, in getBundleData. It holds the token only if App.authToken was non-empty at
     * that moment.
     */
    private Map<String, String> headers = new HashMap<>();
    private ProgressBar progressBar;
    private FileChooserChromeClient chromeClient;

    public static final String errorPageUrl = "https://www.vendor.example/404.404";
    public static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");

    public void getBundleData() {
        if (CommonUtils.isNotEmpty(App.authToken)) {
            headers.put("authorization", App.authToken);
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            urlStr = bundle.getString("urlStr", "");
            nameStr = bundle.getString("nameStr", "");
        }
    }

    @Override
    protected void initView() {
        // This runs before anything else here, because the header title and the loaded URL both
        // come from the bundle.
        getBundleData();
        //注冊标题;
        registerHeadComponent(nameStr, 0, "返回"
                , 0, this, null,
                0, null);

        progressBar = (ProgressBar) findViewById(R.id.web_ProgressBar);
        webView = (WebView) findViewById(R.id.web_view);
        WebSettings ws = webView.getSettings();
        //设置js可用
        if (ws != null) {
            ws.setJavaScriptEnabled(true);
            ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
            ws.setDomStorageEnabled(true);
            //将图片调整到适合webview的大小
            ws.setUseWideViewPort(true);
            //设置browser加载页面的模式。
            ws.setLoadWithOverviewMode(true);
        }
        webView.setDrawingCacheEnabled(true);
        //滚动条风格
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setHorizontalScrollBarEnabled(false);
        //添加对象调用JS交互
        webView.addJavascriptInterface(new WebJsInterface(), "duoruiapp");
        // The chrome client keeps the pending file-chooser callbacks, and onActivityResult feeds
        // the picked files back into them.
        chromeClient = new FileChooserChromeClient(this, progressBar);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                // A navigation the page starts itself carries none of the custom headers.
                // Reloading the same API-host URL through loadUrl with headers adds them, and
                // returning true cancels WebView's own header-less load.
                if (currentUrl != null && currentUrl.equals(url) && isApiHost(url)) {
                    view.loadUrl(url, headers);
                    return true;
                }
                // This uses contains, not startsWith, so any URL holding "tel:" anywhere takes
                // this branch.
                if (url.contains("tel:")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri data = Uri.parse(url);
                    intent.setData(data);
                    startActivity(intent);
                    return true;
                } else if (url.contains("mailto:")) {
                    Intent data = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    startActivity(data);
                    return true;
                } else if (url.contains("apppayto:")) {
                    return true;
                } else {
                    // The last path segment decides what happens. For ".../api/page" it is "page",
                    // which has no dot, so an API-host URL is reloaded with headers.
                    // ".../img/a.png" gives "a.png" and is left to WebView. A URL ending in "/"
                    // gives "", which has no dot, so it is reloaded too.
                    String last = url.substring(url.lastIndexOf("/") + 1);
                    if (!last.contains(".") && isApiHost(url)) {
                        view.loadUrl(url, headers);
                        return true;
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Recorded at page start, so the bridge checks the host of the page now loading.
                currentUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures switch pages. Comparing against errorPageUrl stops a
                // failing error page from reloading itself in a loop.
                if (request.isForMainFrame() && !errorPageUrl.equals(request.getUrl().toString())) {
                    view.loadUrl(errorPageUrl);
                }
            }
        });

        // The first load sends the headers only to the API host; any other URL gets an empty map.
        webView.loadUrl(urlStr, isApiHost(urlStr) ? headers : new HashMap<String, String>());
    }


    @Override
    protected void initPresenter() {
        presenter = new LoginPresenter(this);
    }

    @Override
    protected void destroyPresenter() {
        presenter.detachView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // A result for request code 1 with RESULT_OK closes this screen as well.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                finish();
            }

        }
        // for Lollipop, all in one
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // parseResult turns the chooser result into a Uri array, or null on cancel. The
            // callback is cleared after one use, so a later code-3 result with no callback returns
            // early.
            if (requestCode == 3) {
                if (null == chromeClient.getFilePathCallback()) return;
                chromeClient.getFilePathCallback().onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                chromeClient.setFilePathCallback(null);
            }
        } else {
            if (requestCode == 2) {
                if (null == chromeClient.getUploadMessage()) return;
                // A cancelled or empty result passes null to the callback.
                Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
                chromeClient.getUploadMessage().onReceiveValue(result);
                chromeClient.setUploadMessage(null);
            } else
                Toast.makeText(getBaseContext(), "Failed to Upload Image", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_header_left:
                finish();
                break;
        }
    }

    @Override
    protected void onViewClick(View v) {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView history first and closes the screen only when there is
        // none left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
            super.onBackPressed();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    public void onStartActivity(Bundle bundle, int flag) {

    }

    @Override
    public void loginFail(String errorMsg) {

    }

    @Override
    public void loginSuccess() {

    }

    @Override
    public void onFinish() {

    }

    /** The token and the user's credentials go only to pages of the app's own API host. */
    public static boolean isApiHost(String url) {
        // The trailing "/" in the prefix test keeps out a host that only begins with the same
        // characters. A null URL returns false.
        return url != null && url.startsWith(AppConstants.ApiEndpoints.TEST_HOST + "/");
    }

    public class WebJsInterface {

        @JavascriptInterface
        public void defaultPay(String payInfo) {
            String[] arr = payInfo.split("___");
            int flags = arr.length;
        }

        @JavascriptInterface
        public String defaultToken() {
            // Pages not on the API host get "" instead of the token.
            if (!isApiHost(currentUrl))
                return "";
            return App.authToken;
        }

        //0用户ID  1密码  2 registerMobile  3nickName 4headUrl
        @JavascriptInterface
        public String getUserInfo() {
            // The result is "" when there is no logged-in user or the page is off the API host.
            // Otherwise five fields are returned, each followed by "___". For example, a userName
            // of "abc" fails the 11-digit test and is sent as "null", and an empty nickname or
            // head URL is also sent as the literal string "null".
            if (App.getInstance().getUserInfo() == null || !isApiHost(currentUrl))
                return "";

            String registerMobile = App.getInstance().getUserInfo().userName;
            registerMobile = registerMobile.matches("\\d{11}") ? registerMobile : "null";

            String nickName = App.getInstance().getUserInfo().nickName;
            nickName = CommonUtils.isEmpty(nickName) ? "null" : nickName;

            String headUrl = App.getInstance().getUserInfo().headUrl;
            headUrl = CommonUtils.isEmpty(headUrl) ? "null" : headUrl;

            return App.getInstance().getUserInfo().getId() + "___" +
                    App.getInstance().getUserInfo().loginPwd + "___" +
                    registerMobile + "___" +
                    nickName + "___" +
                    headUrl + "___";
        }
    }

}
