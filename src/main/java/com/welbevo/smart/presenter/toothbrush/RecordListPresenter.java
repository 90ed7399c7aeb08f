/*
 * Lists brushing records for the current user, or for the member named by the intent's memberId
 * extra. loadRecords first shows stored records newest first, then requests page 0 from the
 * server, and loadNextPage requests later pages one at a time. Server pages are saved locally and
 * added to the shown list. A deleted record is removed from both the view and the local table.
 */
package com.welbevo.smart.presenter.toothbrush;

import com.welbevo.smart.App;
import com.welbevo.smart.R;
import com.welbevo.smart.activities.commons.YSRecordActivity;
import com.welbevo.smart.bean.toothbrush.BrushRecordBean;
import com.welbevo.smart.constants.AppConstants;
import com.welbevo.smart.base.toothbrush.BrushRecordController;
import com.welbevo.smart.db.ObjectDao;
import com.welbevo.smart.presenter.BasePresenter;
import com.welbevo.smart.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class RecordListPresenter extends BasePresenter implements BrushRecordController.BrushRecordCallback {
    private YSRecordActivity view;
    private BrushRecordController recordLoader;
    private List<BrushRecordBean> records;
    public String recordId;
    public String memberId;

    private int page;
    private boolean loading;
    private boolean noMoreData;
    private boolean forMember;

    public RecordListPresenter(YSRecordActivity view) {
        this.view = view;
        recordLoader = new BrushRecordController(this);
    }

    public void deleteRecord(String id) {
        recordId = id;
        // The record is deleted on the server. forMember is set only by loadRecords when
        // an intent memberId is present.
        recordLoader.deleteRecord(id, forMember);
    }

    public void loadRecords() {
        if (records != null)
            records.clear();
        else
            records = new ArrayList<>();
        // A blank or missing extra means the owner's records, read by userId.
        memberId = view.getIntent().getStringExtra("memberId");
        view.showProgressDialog();
        if (CommonUtils.isNotBlank(memberId)) {
            forMember = true;
            records.addAll(ObjectDao.getInstance().listByColumnAndClause("memberId", memberId, " order by startTime desc", BrushRecordBean.class));
        } else
            records.addAll(ObjectDao.getInstance().listByColumnAndClause("userId", App.getUserIdString(), " order by startTime desc", BrushRecordBean.class));


        // Each call starts again at page 0 and leaves page at 1.
        page = 0;
        noMoreData = false;
        recordLoader.loadRecords(memberId, page);
        page++;
        // An empty cache is not shown; the view waits for the server page.
        if (records.size() != 0) {
            view.showRecords(records);
        }
    }

    /**
     * Example: after loadRecords page is 1, so this asks for page 1 and leaves page at 2.
     */
    public void loadNextPage() {
        // Only one page request runs at a time. loading is cleared in onRecordsLoaded and onError.
        if (!noMoreData && !loading) {
            loading = true;
            recordLoader.loadRecords(memberId, page);
            page++;
        }
    }

    public List<BrushRecordBean> getRecords() {
        return records;
    }

    @Override
    public void onError(String message) {
        // A blank message falls back to the generic server error text.
        view.showToast(CommonUtils.isBlank(message) ? view.getString(R.string.error_other_server) : message);
        view.closeProgressDialog();
        // A failed next page is asked for again by the next loadNextPage.
        if (loading) page--;
        loading = false;
    }

    @Override
    public void onRecordsLoaded(List<BrushRecordBean> data) {
        // page is 1 when the reply answers loadRecords' request and no next page has been sent
        // since, so the server rows replace the cached ones; otherwise they are appended.
        if (page == 1) records.clear();
        // A page shorter than AppConstants.MAX_COUNT is taken as the last, so loadNextPage stops
        // asking.
        if (data.size() < AppConstants.MAX_COUNT) noMoreData = true;
        records.addAll(data);
        ObjectDao.getInstance().saveAll(data);
        view.showRecords(records);
        view.closeProgressDialog();
        loading = false;
    }

    @Override
    public void onRecordAdded(BrushRecordBean.BrushAddRes response) {

    }

    @Override
    public void onDeleted() {
        // recordId is the id from the last deleteRecord call.
        view.removeCurrentRecord();
        ObjectDao.getInstance().deleteByColumnString("id", recordId, BrushRecordBean.class);
    }

    @Override
    public void onRecordReq(BrushRecordBean.BrushRecordReq response) {

    }
}
