/*
 * Shows feedback entries from a FeedbackPresenter in a PullRecyclerView with pull-to-refresh
 * turned off. The presenter is created in initViews and the list view is found in initHeader.
 * bindEvents reloads the presenter and binds an adapter built over presenter.getFeedbackList().
 * Later presenter callbacks through FeedbackView only ask that adapter to redraw. bindEvents uses
 * both presenter and messageList, so initViews and initHeader must run before it.
 */
package com.welbevo.smart.activities.commons;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenrelio.widgets.pullrecyclerview.BaseRecyclerAdapter;
import com.zenrelio.widgets.pullrecyclerview.PullRecyclerView;
import com.welbevo.smart.R;
import com.welbevo.smart.activities.BaseActivity;
import com.welbevo.smart.adapters.common.FeedbackAdapter;
import com.welbevo.smart.bean.common.FeedbackBean;
import com.welbevo.smart.presenter.common.FeedbackPresenter;
import com.welbevo.smart.views.interfaces.FeedbackView;

import java.util.List;

public class MessageListActivity extends BaseActivity implements View.OnClickListener, FeedbackView {
    private PullRecyclerView messageList;
    private FeedbackAdapter messageAdapter;
    private FeedbackPresenter presenter;

    @Override
    protected void initViews() {
        // The presenter gets this activity as its FeedbackView, so results come back through
        // showFeedbackList, onFinish and onStartActivity.
        presenter = new FeedbackPresenter(this);
    }

    @Override
    protected void releaseResources() {

    }

    @Override
    protected void loadData() {


    }

    @Override
    public void initHeader() {
        registerHeadComponent(getString(R.string.hnjc_text_feedback), 0, getString(R.string.back), 0, null, "", 0, null);
        findViewById(R.id.btn_feedback).setOnClickListener(this);
        // The list is looked up here, so bindEvents, which sets its adapter, can only run after
        // initHeader.
        messageList = (PullRecyclerView) findViewById(R.id.list_msg_list);
        initList();
    }

    /**
     * 布局ID
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_the_message_list;
    }

    @Override
    public void bindEvents() {
        // The reload is requested before the adapter is built, and the adapter is handed whatever
        // list the presenter holds at that moment.
        presenter.reload();
        messageAdapter = new FeedbackAdapter(this, R.layout.item_the_message_list, presenter.getFeedbackList());
        messageList.setAdapter(messageAdapter);
        messageList.setEmptyView(R.layout.empty_white);
        // Only pull-to-refresh is disabled, so reloading happens through onActivityResult rather
        // than by swiping.
        messageList.enablePullRefresh(false);
        messageList.getAdapter().setLoadMoreListener(new BaseRecyclerAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

            }
        });
    }

    @Override
    protected void handleClick(View v) {
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 with RESULT_OK is the only result that reloads the list; other codes and
        // cancelled results are ignored.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            presenter.reload();
        }

    }

    @Override
    public void showFeedbackList(List<FeedbackBean.FeedbackItemRes> data) {
        // Only the adapter is notified and the data argument is not read, so the rows shown come
        // from the list passed to the adapter in bindEvents.
        messageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFinish() {
        finish();
    }

    @Override
    public void onStartActivity(Bundle bundle, int reqCode) {

    }

    private void initList() {

    }

}
