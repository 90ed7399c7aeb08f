/*
 * Brushing-record list with paged loading, edit mode and per-row deletion. The presenter loads
 * records, and showRecords builds the adapter on its first call and only redraws on later calls.
 * Scrolling near the end asks the presenter for the next page. Deleting goes from a row's delete
 * control to onDelete, which stores the record and asks for confirmation. The presenter is then
 * asked to delete it by id, and removeCurrentRecord drops that stored record from
 * presenter.getRecords(). Tapping a row opens YSRecordDetailsActivity with the record at that
 * position.
 */
package com.welbevo.smart.activities.commons;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.zenrelio.widgets.pullrecyclerview.BaseRecyclerAdapter;
import com.zenrelio.widgets.pullrecyclerview.PullRecyclerView;
import com.welbevo.smart.R;
import com.welbevo.smart.activities.BaseActivity;
import com.welbevo.smart.adapters.common.BrushRecordAdapter;
import com.welbevo.smart.bean.toothbrush.BrushRecordBean;
import com.welbevo.smart.presenter.toothbrush.RecordListPresenter;
import com.welbevo.smart.dialogs.dialoglistener.AbsDialogClickListener;

import java.util.List;

/**
 * 刷牙记录
 */
public class YSRecordActivity extends BaseActivity implements BrushRecordAdapter.OnRecordDeleteListener {

    private RecordListPresenter presenter;

    private BrushRecordAdapter adapter;

    private int editPosition;

    private PullRecyclerView recordList;

    private Button editButton;

    /**
     * Record awaiting deletion. It is kept in a field so the dialog callback and
     * removeCurrentRecord act on the same object.
     */
    private BrushRecordBean pendingRecord;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_brush_teeth_record;
    }

    @Override
    protected void initViews() {

        presenter = new RecordListPresenter(this);
        presenter.attachView(this);
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void bindEvents() {
        presenter.loadRecords();
    }

    @Override
    protected void initHeader() {
        recordList = (PullRecyclerView) findViewById(R.id.list);
        // Pull-to-refresh is off, so new data arrives only through the scroll-triggered next-page
        // load.
        recordList.enablePullRefresh(false);
        recordList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // load the next page once at least 50 records are shown and the end is reached
                if (adapter.getCount() >= 50
                        && recordList.getLastVisibleItemPosition() > adapter.getCount() - 2) {
                    // With 50 records the threshold is position 48, so the next page is requested
                    // only when position 49, the last row, is visible. The check runs on every
                    // scroll state change.
                    presenter.loadNextPage();
                }

                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        editButton = (Button) findViewById(R.id.btn_header_right);
        // Back text goes on the left and edit text on the right, with this activity handling the
        // right button. showRecords hides that button when the list is empty.
        registerHeadComponent("刷牙记录", 0, getString(R.string.hnjc_txt_back), 0, null, getString(R.string.hnjc_txt_edit), 0, this);
    }

    @Override
    protected void handleClick(View v) {
        if (v.getId() == R.id.btn_header_right && adapter != null) {
            // Toggles edit mode. While editing, the header button reads as confirm. The full
            // redraw is needed so every row shows or hides its delete control. Nothing happens
            // until the first showRecords call has built the adapter.
            if (adapter.isEditMode()) {
                editButton.setText(getString(R.string.hnjc_txt_edit));
                adapter.setEditMode(false);
                adapter.notifyDataSetChanged();
            } else {

                editButton.setText(getString(R.string.button_sure));
                adapter.setEditMode(true);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Only converts the call into a presenter request. The list changes later through
     * removeCurrentRecord.
     */
    private void deleteRecord(String recordId) {
        presenter.deleteRecord(recordId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on request code 2 with RESULT_OK and non-null data. The record in the
        // "memberInfo" extra replaces the entry at editPosition, then the list redraws. Other
        // results are ignored.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    BrushRecordBean record = (BrushRecordBean) data.getSerializableExtra("memberInfo");
                    presenter.getRecords().set(editPosition, record);
                    adapter.notifyDataSetChanged();
                }

            }
        }
    }

    /**
     * Removes pendingRecord from the presenter's list by equality and redraws. It does nothing
     * before showRecords has created the adapter.
     */
    public void removeCurrentRecord() {
        if (adapter != null) {
            presenter.getRecords().remove(pendingRecord);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Later calls only redraw the existing adapter, so the list it already holds must have been
     * updated beforehand. Rows are looked up by position in presenter.getRecords() when tapped.
     */
    public void showRecords(List<BrushRecordBean> records) {
        if (adapter == null) {

            adapter = new BrushRecordAdapter(this, R.layout.item_brush_teeth_record1, records, this);
            recordList.setAdapter(adapter);
            recordList.setEmptyView(R.layout.empty_white);
            recordList.getAdapter().setOnRecyclerItemClickListener(new BaseRecyclerAdapter.OnRecyclerItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Intent intent = new Intent(getBaseContext(), YSRecordDetailsActivity.class);
                    intent.putExtra("recordBean", presenter.getRecords().get(position));
                    startActivity(intent);
                }
            });
            recordList.enableLoadDoneTip(true, R.string.load_done_tip);
        } else {
            adapter.notifyDataSetChanged();
        }
        // The edit button is hidden when there are no records and shown again once there are any.
        if (records.size() == 0) {
            editButton.setVisibility(View.GONE);
        } else {
            editButton.setVisibility(View.VISIBLE);
        }
        // The load-more footer is removed after every result, including an empty one.
        hideLoadMore();
    }

    public void hideLoadMore() {
        recordList.removeFooterView();
    }

    @Override
    protected void releaseResources() {
        this.presenter.release();
    }

    @Override
    public void onDelete(View view, final BrushRecordBean record) {
        // A null record is ignored and no dialog appears.
        if (record == null) {
            return;
        }
        // A second onDelete before confirming replaces this value, so the confirm button acts on
        // the latest record.
        pendingRecord = record;
        showMessageDialog("是否确定删除记录？", getString(R.string.button_cancel), getString(R.string.button_sure), new AbsDialogClickListener() {
            @Override
            public void doRight() {
                // The id is sent as its string form, and the dialog closes right after the
                // request.
                deleteRecord(String.valueOf(pendingRecord.getId()));
                closeMessageDialog();
            }

            @Override
            public void doLeft() {
                closeMessageDialog();
            }
        });
    }

}
