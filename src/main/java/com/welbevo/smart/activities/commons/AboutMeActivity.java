/*
 * Shows the app's about screen. The presenter is built with this activity as its AboutView.
 * initData asks it to load the version, and the text comes back through setVersionText into the
 * version label. Taps on the version label and the website label are handled in onViewClick.
 */
package com.welbevo.smart.activities.commons;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.welbevo.smart.R;
import com.welbevo.smart.activities.BaseActivity;
import com.welbevo.smart.presenter.common.AboutPresenter;
import com.welbevo.smart.utils.MarketUtils;
import com.welbevo.smart.views.common.AboutView;

/**
 * 关于
 */
public class AboutMeActivity extends BaseActivity implements AboutView {
    private TextView versionText, officialWebsiteText;
    private AboutPresenter presenter;

    @Override
    protected void createPresenter() {
        presenter = new AboutPresenter(this);
    }

    @Override
    protected void destroyPresenter() {

    }

    @Override
    protected void initData() {
        presenter.loadVersion();
    }

    @Override
    protected void setListeners() {
        versionText.setOnClickListener(this);
        officialWebsiteText.setOnClickListener(this);
        findViewById(R.id.testRun).setOnClickListener(this);
    }

    @Override
    protected void initViews() {
        // Only the title is set; the remaining header arguments are left empty, zero or null, and
        // this activity is passed in.
        registerHeadComponent(getString(R.string.about_me),0, "",0, this, "",0, null);
        versionText = (TextView) findViewById(R.id.text_version);
        officialWebsiteText = (TextView) findViewById(R.id.text_official_website);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.btn_header_left:
                finish();
                break;
            case R.id.text_version:
                // Overwrites the loaded version with the market channel joined to the debuggable
                // flag, in the form <channel>_isDebug_true or <channel>_isDebug_false.
                versionText.setText(MarketUtils.channel + "_isDebug_" + AboutPresenter.isDebuggable(this));
                break;
            case R.id.text_official_website:
                Uri uri = Uri.parse("http://" + getResources().getString(R.string.official_website));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void setVersionText(String versionText) {
        this.versionText.setText(versionText);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.about_me;
    }
}
