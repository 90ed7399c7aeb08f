/*
 * Binds toothbrush brushing records to list rows: the start date, the start time and the formatted
 * duration. In edit mode it also shows a per-row delete button that reports the tapped record to a
 * listener supplied by the caller.
 */
package com.welbevo.smart.adapters.common;

import android.content.Context;
import android.view.View;

import com.zenrelio.widgets.pullrecyclerview.BaseRecyclerAdapter;
import com.zenrelio.widgets.pullrecyclerview.BaseViewHolder;
import com.welbevo.smart.R;
import com.welbevo.smart.bean.toothbrush.BrushRecordBean;
import com.welbevo.smart.utils.TimeUtils;

import java.util.List;

/**
 * 类说明: 牙刷-我的-刷牙记录列表适配器
 */
public class BrushRecordAdapter extends BaseRecyclerAdapter {
    /**
     * Read only when a row is bound, so changing it leaves existing rows as they were until they
     * are bound again.
     */
    private boolean editMode;
    /**
     * May be null. Taps on the delete button are then ignored.
     */
    private OnRecordDeleteListener deleteListener;

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        BrushRecordBean bean = (BrushRecordBean) item;
        bindRecord(holder, bean);
    }

    public BrushRecordAdapter(Context context, int layoutId, List<BrushRecordBean> data, OnRecordDeleteListener listener) {
        super(context, layoutId, data);
        deleteListener = listener;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public boolean isEditMode() {
        return editMode;
    }

    protected void bindRecord(BaseViewHolder holder, BrushRecordBean recordBean) {
        // startTime goes through TimeUtils.formatTime twice with PATTERN_DATETIME, once with
        // PATTERN_DATE for the date field and once with PATTERN_TIME for the time field.
        holder.setText(R.id.text_date_year, TimeUtils.formatTime(TimeUtils.PATTERN_DATETIME, TimeUtils.PATTERN_DATE, recordBean.startTime));
        holder.setText(R.id.text_time, TimeUtils.formatTime(TimeUtils.PATTERN_DATETIME, TimeUtils.PATTERN_TIME, recordBean.startTime));
        holder.setText(R.id.text_min, TimeUtils.formatDuration(recordBean.durationSec));

        View deleteView = holder.getView(R.id.btn_delete);
        // Layouts without btn_delete skip all delete handling.
        if (deleteView != null) {
            // The bean travels on the view's tag, so the click reads whichever record the recycled
            // row shows at click time.
            deleteView.setTag(recordBean);
            if (editMode) {
                deleteView.setVisibility(View.VISIBLE);
            } else {
                // GONE must be set explicitly because a recycled row may still be visible from an
                // earlier edit-mode bind.
                deleteView.setVisibility(View.GONE);
            }
            deleteView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (deleteListener != null) {
                        deleteListener.onDelete(v, (BrushRecordBean) v.getTag());
                    }
                }
            });
        }
    }

    public interface OnRecordDeleteListener {

        public void onDelete(View v, BrushRecordBean recordBean);
    }
}
