/*
 * Loads one brushing record's details from the server and passes the reply straight to the
 * activity; errors show the message and close the progress dialog.
 */
package com.welbevo.smart.presenter.toothbrush;

import com.welbevo.smart.activities.commons.YSRecordDetailsActivity;
import com.welbevo.smart.bean.toothbrush.BrushRecordBean;
import com.welbevo.smart.base.toothbrush.BrushRecordController;
import com.welbevo.smart.db.ObjectDao;
import com.welbevo.smart.presenter.BasePresenter;

import java.util.List;

public class RecordDetailsPresenter extends BasePresenter implements BrushRecordController.BrushRecordCallback {
    private YSRecordDetailsActivity view;
    private BrushRecordController brushLoader;
    /**
     * Public fields set by callers; onDeleted removes the local record whose id is recordId.
     */
    public String memberId;
    public String recordId;

    public RecordDetailsPresenter(YSRecordDetailsActivity view) {
        this.view = view;
        brushLoader = new BrushRecordController(this);
    }

    public void loadRecord(long id, boolean isMember) {
        // The id is sent as its decimal string, and the reply comes back in onRecordReq.
        brushLoader.loadRecordDetail(String.valueOf(id), isMember);
    }

    @Override
    public void onError(String message) {
        view.showToast(message);
        view.closeProgressDialog();
    }

    @Override
    public void onRecordReq(BrushRecordBean.BrushRecordReq response) {
        view.onRecordUpdated(response);
    }

    /**
     * Only the local row is removed; the view is not told.
     */
    @Override
    public void onDeleted() {
        ObjectDao.getInstance().deleteByIdString(recordId, BrushRecordBean.class);
    }

    @Override
    public void onRecordsLoaded(List<BrushRecordBean> records) {

    }

    @Override
    public void onRecordAdded(BrushRecordBean.BrushAddRes response) {

    }
}
