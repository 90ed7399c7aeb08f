package com.welbevo.smart.activities;

import android.os.Bundle;

import com.welbevo.smart.utils.ActivityStack;

public abstract class BaseActivity extends BaseNoCreateActivity {


    protected abstract int getLayoutId();

    protected abstract void initHeader();

    protected abstract void loadData();

    protected abstract void bindEvents();

    protected abstract void initViews();

    protected abstract void releaseResources();

    protected void initExtras() {

    }

    /**
     * setContentView must come before initViews so the views exist. Events are bound before
     * loadData, and initExtras runs last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().push(this);
        setContentView(getLayoutId());
        initViews();
        initHeader();
        bindEvents();
        loadData();
        initExtras();
    }

    @Override
    protected void onDestroy() {
        // Subclass cleanup runs before the framework teardown. The activity leaves ActivityStack
        // only after super.onDestroy.
        releaseResources();
        super.onDestroy();
        ActivityStack.getInstance().remove(this);
    }

}
