package com.welbevo.smart.activities;

import android.os.Bundle;

import com.welbevo.smart.utils.ActivityStack;

public abstract class BaseActivity extends BaseNoCreateActivity {


    protected abstract int getLayoutId();

    protected void initHeader() {}

    protected void loadData() {}

    protected void bindEvents() {}

    protected void initViews() {}

    protected void releaseResources() {}

    // Hooks of the screens written with presenter-style names; each screen overrides its own set.
    protected void createPresenter() {}
    protected void initPresenter() {}
    protected void initView() {}
    protected void initData() {}
    protected void setListeners() {}
    protected void initListener() {}
    protected void initEvent() {}
    protected void destroyPresenter() {}

    protected void initExtras() {

    }

    /**
     * setContentView must come before initViews so the views exist. Events are bound before
     * loadData, and initExtras runs last. The presenter-style hooks run presenter first, then
     * views, data, and listeners/events last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().push(this);
        setContentView(getLayoutId());
        createPresenter();
        initPresenter();
        initViews();
        initView();
        initHeader();
        bindEvents();
        loadData();
        initData();
        setListeners();
        initListener();
        initEvent();
        initExtras();
    }

    @Override
    protected void onDestroy() {
        // Subclass cleanup runs before the framework teardown. The activity leaves ActivityStack
        // only after super.onDestroy.
        releaseResources();
        destroyPresenter();
        super.onDestroy();
        ActivityStack.getInstance().remove(this);
    }

}
