/*
 * Shows how long the current toothbrush head has been in use and how many days remain, and lets
 * the user record a replacement. The head record comes from the intent, or else from the local
 * database by member id or by user id. refreshView turns its update date and day limit into the
 * figures and colours shown. A replacement is saved and redrawn at once, and exitPage returns the
 * updated record to the caller only when a replacement happened.
 */
package com.welbevo.smart.activities.commons;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.welbevo.smart.App;
import com.welbevo.smart.R;
import com.welbevo.smart.db.ObjectDao;
import com.welbevo.smart.activities.BaseActivity;
import com.welbevo.smart.constants.AppConstants;
import com.welbevo.smart.bean.toothbrush.BrushHeadBean;
import com.welbevo.smart.dialogs.dialoglistener.DialogClickListener;
import com.welbevo.smart.utils.CommonUtils;
import com.welbevo.smart.utils.TimeUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * 描述:刷头详情
 */
public class YSDetailsActivity extends BaseActivity {

    private TextView updateDateText;
    private TextView daysLeftText;
    private TextView usedDaysText;

    private BrushHeadBean headBean;
    /**
     * Set after a confirmed replacement; exitPage returns a result only when it is true.
     */
    private boolean headReplaced;
    /**
     * Non-blank only when the caller passed a member; it picks the lookup column and is stored on
     * replaced heads.
     */
    private String memberId;

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void destroyPresenter() {

    }

    @Override
    protected void initData() {
        headBean = (BrushHeadBean) getIntent().getSerializableExtra("ysHead");
        memberId = getIntent().getStringExtra("memberId");
        // With no record in the intent, the database lookup uses memberId when it is not blank and
        // the signed-in user's id otherwise.
        if (headBean == null) {
            if (CommonUtils.isNotBlank(memberId)) {
                headBean = ObjectDao.getInstance().findByColumn("memberId", memberId, BrushHeadBean.class);
            } else {
                headBean = ObjectDao.getInstance().findByColumn("userId", App.getUserIdString(), BrushHeadBean.class);
            }
        }
        // With no record found, the figures are left unfilled until a replacement creates one.
        if (headBean == null) {
            return;
        }
        refreshView();
    }

    private void refreshView() {
        Date updateDate = TimeUtils.parseDate(headBean.updateDate);
        int usedDays = 0;
        // Days are counted only when now is after the update date, so a future date counts as 0
        // used days.
        if (Calendar.getInstance().getTime().after(updateDate)) {
            usedDays = TimeUtils.daysSince(updateDate);
        }
        // With a 90-day limit and 55 days used, 35 days remain. That falls in the above-20 band
        // and takes the second hint colour.
        int daysLeft = headBean.limitDateNum - usedDays;
        daysLeftText.setText(daysLeft + "天");
        if (daysLeft > 40) {
            daysLeftText.setTextColor(getResources().getColor(R.color.text_hint_color1));
        } else if (daysLeft > 20) {
            daysLeftText.setTextColor(getResources().getColor(R.color.text_hint_color2));
        } else if (daysLeft > 5) {
            daysLeftText.setTextColor(getResources().getColor(R.color.text_hint_color3));
        } else if (daysLeft >= 0) {
            daysLeftText.setTextColor(getResources().getColor(R.color.text_hint_color4));
        } else {
            // Once the limit is passed, the label is hidden and the overdue text replaces the day
            // count.
            findViewById(R.id.tv_date_label).setVisibility(View.GONE);
            daysLeftText.setTextColor(getResources().getColor(R.color.text_hint_color4));
            daysLeftText.setText(R.string.hnjc_brush_outtime_tip);
        }
        usedDaysText.setText(usedDays + "天");
        updateDateText.setText(TimeUtils.formatDateString(TimeUtils.DATE_PATTERN, headBean.updateDate));
    }

    @Override
    protected void initEvent() {
        findViewById(R.id.tv_why).setOnClickListener(this);
        findViewById(R.id.btn_replace).setOnClickListener(this);
        findViewById(R.id.btn_go_buy).setOnClickListener(this);

    }

    @Override
    protected void initView() {
        registerHeadComponent(getString(R.string.brush_head_title), 0, "", 0, this, "", 0, null);
        daysLeftText = (TextView) findViewById(R.id.tv_num_days);
        updateDateText = (TextView) findViewById(R.id.tv_update_date);
        usedDaysText = (TextView) findViewById(R.id.tv_already_used);
    }

    @Override
    protected void onViewClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_header_left) {
            exitPage();
        } else if (i == R.id.tv_why) {
            Intent intent = new Intent(this, AppHelpActivity.class);
            intent.putExtra("indexNum", 1);
            intent.putExtra("titleName", "为什么要更换刷头");
            startActivity(intent);
        } else if (i == R.id.btn_replace) {
            DialogClickListener dialogClickListener = new DialogClickListener() {
                @Override
                public void doLeft() {
                    closeMessageDialog();
                }

                @Override
                public void doRight() {
                    // Confirming resets the head: the count goes up by one, the date becomes now
                    // and the limit becomes 90 days. It is then saved and redrawn. With no head
                    // record yet, a new one is started.
                    closeMessageDialog();
                    if (headBean == null) headBean = new BrushHeadBean();
                    headBean.replaceNum = headBean.replaceNum + 1;
                    headBean.updateDate = TimeUtils.now();
                    headBean.memberId = memberId;
                    headBean.userId = App.getUserIdString();
                    headBean.limitDateNum = 90;
                    ObjectDao.getInstance().upsertWithRecordTime(headBean);
                    refreshView();
                    headReplaced = true;
                }

                @Override
                public void doMiddle() {

                }
            };
            // In this dialog cancel is the left button and confirm is the right, so doRight does
            // the replacement.
            showMessageDialog(getString(R.string.tip_replace_head), getString(R.string.btn_cancel_text), getString(R.string.btn_sure_text), dialogClickListener);
        } else if (i == R.id.btn_go_buy) {
            Intent intent = new Intent(this, WebActivity.class);
            // Opens the purchase page in the in-app web view, at the host constant plus a fixed
            // path.
            intent.putExtra("urlStr", AppConstants.ApiEndpoints.TEST_HOST + "/smart/toothbrush/buyHead");
            intent.putExtra("nameStr", "购买刷头");
            startActivity(intent);
        }
    }

    private void exitPage() {
        // The caller gets RESULT_OK with the new head record only after a replacement; otherwise
        // no result is set.
        if (headReplaced) {
            Intent data = new Intent();
            data.putExtra("headBean", headBean);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_brush_head_details;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back goes through exitPage, so a replacement is still reported to the caller.
                exitPage();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
