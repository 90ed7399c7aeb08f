/*
 * Fetches brushing answers for a member on the device-binding screen. Any answers that arrive are
 * stored in the local database and the same list is handed to the activity. A failed request shows
 * the generic server error.
 */
package com.welbevo.smart.presenter.toothbrush;

import android.content.Context;

import com.welbevo.smart.R;
import com.welbevo.smart.activities.commons.YSBindingDeviceActivity;
import com.welbevo.smart.bean.toothbrush.BrushAsq;
import com.welbevo.smart.base.toothbrush.BrushAsqController;
import com.welbevo.smart.db.ObjectDao;
import com.welbevo.smart.presenter.BasePresenter;

public class BindingPresenter extends BasePresenter implements BrushAsqController.BrushAsqCallback {
    private YSBindingDeviceActivity view;
    private BrushAsqController brushLoader;

    public BindingPresenter(YSBindingDeviceActivity view) {
        this.view = view;
        // The presenter is the controller's callback, so every result arrives in the methods
        // below.
        brushLoader = new BrushAsqController(this);
    }

    @Override
    public void attach(Context context) {
        super.attach(context);
    }

    public void loadAsq(String memberId, boolean isMember) {
        // Only requests answers for the given member. The result arrives in
        // onAsqUserLoaded.
        brushLoader.loadAsq(memberId, isMember);
    }

    @Override
    public void onAsqUserLoaded(BrushAsq.BrushResponse response) {
        // A null response or answer list is ignored, so the view gets no call and no message.
        if (response != null && response.asqs != null) {
            ObjectDao.getInstance().saveAll(response.asqs);
            view.onBrushListLoaded(response.asqs);
        }
    }

    @Override
    public void onAsqFailed() {
        // Failure only shows a toast, and no retry is made.
        view.showToast(R.string.error_other_server);
    }

    @Override
    public void onAsqUploaded(BrushAsq.BrushResponse response) {

    }
}
