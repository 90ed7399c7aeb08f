/*
 * Result screen for one brushing record, received as the "recordBean" extra. It shows the brushing
 * time, a progress bar with the share of the planned duration, and a randomly chosen message
 * containing a nickname. When the record has no planned duration, the presenter is asked to reload
 * it, and onRecordUpdated redraws the progress from the reloaded record. The back key and the
 * header's left button both leave through exitPage. When the "newRecord" extra is true, exitPage
 * first opens the device-binding screen.
 */
package com.welbevo.smart.activities.commons;

import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbevo.smart.App;
import com.welbevo.smart.R;
import com.welbevo.smart.activities.BaseActivity;
import com.welbevo.smart.bean.common.MemberInfo;
import com.welbevo.smart.bean.toothbrush.BrushRecordBean;
import com.welbevo.smart.db.ObjectDao;
import com.welbevo.smart.presenter.toothbrush.RecordDetailsPresenter;
import com.welbevo.smart.utils.PrefsHelper;
import com.welbevo.smart.utils.TimeUtils;

/**
 * 刷牙完成
 */
public class YSRecordDetailsActivity extends BaseActivity {


    private ProgressBar progressBar;

    private TextView durationText;
    private TextView contentText;

    private BrushRecordBean record;

    private RecordDetailsPresenter presenter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_brush_teeth_finish;
    }

    @Override
    protected void initViews() {
        presenter = new RecordDetailsPresenter(this);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void bindEvents() {
        record = (BrushRecordBean) getIntent().getSerializableExtra("recordBean");
        if (record == null)
            return;

        // A zero planned duration triggers a reload. The second argument is true only for records
        // with a member id above 0.
        if (record.planDuration == 0) {
            presenter.loadRecord(record.id, record.memberId > 0);
        }

        durationText.setText(TimeUtils.formatDuration(record.durationSec, false));
        // Set to 120 only after the reload request, so the bar can be drawn right away without
        // dividing by zero. For example, 90 s gives (90.1 / 120) * 100 = 75.08, shown as 75.
        if (record.planDuration == 0)
            record.planDuration = 120;
        // The animated overload is used only when the SDK version is above N. Otherwise progress
        // is set without animation.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            progressBar.setProgress((int) ((record.durationSec + 0.1f) / record.planDuration * 100),true);
        }else{
            progressBar.setProgress((int) ((record.durationSec + 0.1f) / record.planDuration * 100));
        }
        String[] args = getResources().getStringArray(R.array.brush_teeth_finish_txt);
        // Yields an index from 0 to 6, so the string array needs at least seven entries.
        int index = (int) (Math.random() * 7);
        if (record.memberId > 0) {
            // The member's nickname comes from the local database by id. If no member is found,
            // the content text stays unchanged.
            MemberInfo memberInfo = ObjectDao.getInstance().findByColumn("id", String.valueOf(record.memberId), MemberInfo.class);
            if (memberInfo != null)
                contentText.setText(String.format(args[index], memberInfo.nickName));
        } else {
            // Records without a member id above 0 use the signed-in user's nickname.
            contentText.setText(String.format(args[index], App.getInstance().getUserInfo().nickName));
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through exitPage and is consumed, so the default back handling never
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            exitPage();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void exitPage() {
        boolean newRecord = getIntent().getBooleanExtra("newRecord", false);
        if (newRecord) {
            Intent brushingDevice = new Intent(this, YSBindingDeviceActivity.class);
            if (record.memberId > 0) {
                // The member id is stored as a Long under "selectMemberId" in SETTING_BRUSH_DATA,
                // and passed to the binding screen as a string.
                PrefsHelper.putValue(this, "SETTING_BRUSH_DATA", "selectMemberId", Long.valueOf(record.memberId));
                brushingDevice.putExtra("memberId", String.valueOf(record.memberId));
                brushingDevice.putExtra("isMember", true);
            }

            startActivity(brushingDevice);
        }

        finish();
    }

    @Override
    protected void initHeader() {
        registerHeadComponent("刷牙记录", 0, "", 0, this, "", 0, null);

        durationText = (TextView) findViewById(R.id.tv_time_min);
        contentText = (TextView) findViewById(R.id.tv_content);
        progressBar = (ProgressBar) this.findViewById(R.id.progressbar);
    }

    @Override
    protected void handleClick(View v) {
        if (v.getId() == R.id.btn_header_left) {
            exitPage();
        }

    }

    @Override
    protected void releaseResources() {

    }

    /**
     * Progress is recomputed from the returned record's own planDuration and set without
     * animation. A null record leaves the bar as it is.
     */
    public void onRecordUpdated(BrushRecordBean.BrushRecordReq req) {
        if (req.record != null) {
            progressBar.setProgress((int) ((req.record.durationSec + 0.1f) / req.record.planDuration * 100));
        }
    }
}
