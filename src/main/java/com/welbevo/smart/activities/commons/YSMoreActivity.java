/*
 * Acts as the menu page for a bound toothbrush, opening settings, head details, records, personal
 * data, help and about pages. Most targets receive the memberId extra from this page's own intent,
 * and only for members, though settings receives it every time. Unbinding deletes the device
 * record and the matching head records, then finishes with RESULT_OK. A successful return from
 * personal data is passed up to this page's caller as result code 2.
 */
package com.welbevo.smart.activities.commons;

import android.content.Intent;
import android.view.View;

import com.welbevo.smart.App;
import com.welbevo.smart.R;
import com.welbevo.smart.db.ObjectDao;
import com.welbevo.smart.activities.BaseActivity;
import com.welbevo.smart.bean.common.MemberInfo;
import com.welbevo.smart.bean.toothbrush.BrushDeviceBean;
import com.welbevo.smart.bean.toothbrush.BrushHeadBean;
import com.welbevo.smart.dialogs.dialoglistener.DialogClickListener;

/**
 * 描述:更多
 */
public class YSMoreActivity extends BaseActivity {

    private MemberInfo memberInfo;
    private boolean isMember;
    private BrushDeviceBean deviceBean;

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void destroyPresenter() {

    }

    @Override
    protected void initData() {
        memberInfo = (MemberInfo) getIntent().getSerializableExtra("memberInfo");
        isMember = getIntent().getBooleanExtra("isMember", false);
        deviceBean = (BrushDeviceBean) getIntent().getSerializableExtra("deviceBean");
    }

    @Override
    protected void initEvent() {
        findViewById(R.id.relative_setting).setOnClickListener(this);
        findViewById(R.id.relative_details_brush_head).setOnClickListener(this);
        findViewById(R.id.relative_brushing_record).setOnClickListener(this);
        findViewById(R.id.relative_personal_files).setOnClickListener(this);
        findViewById(R.id.relative_help).setOnClickListener(this);
        findViewById(R.id.relative_help_use).setOnClickListener(this);
        findViewById(R.id.relative_about).setOnClickListener(this);
        findViewById(R.id.btn_unbind).setOnClickListener(this);
    }

    @Override
    protected void initView() {
        registerHeadComponent("更多", 0, "", 0, this, "", 0, null);
    }

    @Override
    protected void onViewClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_header_left:
                finish();
                break;
            case R.id.btn_unbind:
                doDeviceUnbind();
                break;
            case R.id.relative_setting:
                intent = new Intent(this, YSSettingActivity.class);
                // Settings gets the memberId extra even for a non-member, where it is whatever
                // this page received.
                intent.putExtra("memberId", getIntent().getStringExtra("memberId"));
                startActivity(intent);
                break;
            case R.id.relative_details_brush_head:
                intent = new Intent(this, YSDetailsActivity.class);
                if (isMember) {
                    intent.putExtra("memberId", getIntent().getStringExtra("memberId"));
                }
                startActivity(intent);
                break;
            case R.id.relative_brushing_record:
                intent = new Intent(this, YSRecordActivity.class);
                if (isMember) {
                    intent.putExtra("memberId", getIntent().getStringExtra("memberId"));
                }
                startActivity(intent);
                break;
            case R.id.relative_personal_files:
                intent = new Intent(this, MyPersonalDataActivity.class);
                if (isMember) {
                    intent.putExtra("memberId", getIntent().getStringExtra("memberId"));
                }
                intent.putExtra("showBrush", true);
                // Started with request code 3, which onActivityResult matches.
                startActivityForResult(intent, 3);
                break;
            case R.id.relative_help:
                intent = new Intent(this, AppHelpActivity.class);
                intent.putExtra("indexNum", 0);
                intent.putExtra("titleName", "帮助");
                startActivity(intent);
                break;
            case R.id.relative_help_use:
                intent = new Intent(this, AppHelpActivity.class);
                intent.putExtra("indexNum", 2);
                intent.putExtra("titleName", getString(R.string.brush_use_help));
                startActivity(intent);
                break;
            case R.id.relative_about:
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("nameStr", "关于牙刷");
                intent.putExtra("urlStr", "https://www.brand.example/support/index.html");
                startActivity(intent);
                break;
        }
    }

    private void doDeviceUnbind() {
        DialogClickListener dialogClickListener = new DialogClickListener() {
            @Override
            public void doLeft() {
                closeMessageDialog();
                // Confirm is the left button. Deletes the device by its _id, then the head records
                // by member id for members or by user id otherwise. RESULT_OK is set and the page
                // closes even when no device was passed.
                if (deviceBean != null) {
                    ObjectDao.getInstance().deleteById(deviceBean._id, deviceBean);
                    if (isMember) {
                        ObjectDao.getInstance().deleteByColumnString("memberId", String.valueOf(memberInfo.id), BrushHeadBean.class);
                    } else {
                        ObjectDao.getInstance().deleteByColumnString("userId", App.getUserIdString(), BrushHeadBean.class);
                    }
                }
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void doRight() {
                closeMessageDialog();
            }

            @Override
            public void doMiddle() {

            }
        };
        showMessageDialog("是否确定解除绑定?", getString(R.string.btn_sure_text), getString(R.string.btn_cancel_text), dialogClickListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_more;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 3 && resultCode == RESULT_OK) {
            // Only an OK result for request 3 maps to result 2; any other result leaves this
            // page's result unchanged.
            setResult(2);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
