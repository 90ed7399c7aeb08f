/*
 * Shows the web page whose address arrives in the "url" extra inside an in-app WebView. initHeader
 * finds the WebView, bindEvents reads the address and loadData loads it, so loadData depends on
 * both running first. Links open inside the same WebView, and a load error switches to a fixed
 * error page.
 */
package com.welbevo.smart.activities.commons;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.welbevo.smart.R;
import com.welbevo.smart.activities.BaseActivity;

/**
 * 加载传入网址的网页界面
 */

public class ProtectSettingWeb extends BaseActivity {

    private WebView webView;
    private String url;

    @Override
    protected int getLayoutId() {
        return R.layout.protect_setting_web;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void bindEvents() {
        url = getIntent().getStringExtra("url");
    }

    @Override
    protected void loadData() {
        // A missing or empty address only shows a toast, and the WebView stays blank.
        if (url == null || "".equals(url)) {
            Toast.makeText(ProtectSettingWeb.this, "推荐网页地址错误", Toast.LENGTH_SHORT).show();
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void initHeader() {
        webView = (WebView) findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Any load error replaces the page with a fixed error address.
                view.loadUrl("https://www.vendor.example/404.404");
            }
        });
        registerHeadComponent();
    }

    @Override
    protected void handleClick(View v) {
    }

    @Override
    protected void releaseResources() {

    }


}
