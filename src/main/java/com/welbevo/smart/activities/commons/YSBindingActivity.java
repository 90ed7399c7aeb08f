/*
 * Binds a toothbrush found by a BLE scan to a member and returns the new records to the caller.
 * initData picks the member in this order: a serialized "memberInfo" extra, then a "memberId"
 * looked up in ObjectDao, then the logged-in user. It then starts scanning. Each found device's
 * uuid is checked against a fixed prefix, and the rest of it becomes the MAC. A MAC already stored
 * opens a dialog naming its owner. A new one gets device and head records saved, and finishBinding
 * returns them. Scanning stops in onPause, and the paused flag lets onResume restart it only while
 * nothing is bound yet.
 */
package com.welbevo.smart.activities.commons;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.welbevo.smart.App;
import com.welbevo.smart.R;
import com.welbevo.smart.activities.BaseActivity;
import com.welbevo.smart.bean.common.BluetoothDeviceC;
import com.welbevo.smart.bean.common.MemberInfo;
import com.welbevo.smart.bean.toothbrush.BrushDeviceBean;
import com.welbevo.smart.bean.toothbrush.BrushHeadBean;
import com.welbevo.smart.db.ObjectDao;
import com.welbevo.smart.dialogs.dialoglistener.DialogClickListener;
import com.welbevo.smart.utils.CommonUtils;
import com.welbevo.smart.utils.Logger;
import com.welbevo.smart.utils.PrefsHelper;
import com.welbevo.smart.utils.TimeUtils;
import com.welbevo.smart.utils.ble.BluetoothLeHelper;

/**
 * 用电动牙刷进行绑定
 */

public class YSBindingActivity extends BaseActivity {

    private MemberInfo memberInfo;
    private BluetoothLeHelper bluetoothScanner;
    /**
     * Set to true by stopScanning. It stops a second stop from running and tells onResume that a
     * restart is needed.
     */
    private boolean paused;
    /**
     * Only the immediately repeated MAC is skipped. Repeated advertisements of the same brush then
     * don't redo the lookup and dialog, but alternating brushes are handled again.
     */
    private String lastMac;
    /**
     * Becomes non-null once a brush is bound. From then on found devices are ignored and onResume
     * won't restart the scan.
     */
    private BrushDeviceBean deviceBean;
    private String memberId;
    private BrushHeadBean headBean;
    private boolean isMember;

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void destroyPresenter() {

    }

    @Override
    protected void initData() {
        // When the member comes from the extra, memberId is taken from its id, so memberId is
        // non-null on that path. With no memberId extra the logged-in user is used.
        memberInfo = (MemberInfo) getIntent().getSerializableExtra("memberInfo");
        if (memberInfo == null) {
            memberId = getIntent().getStringExtra("memberId");
            if (CommonUtils.isEmpty(memberId)) {
                memberInfo = App.getInstance().getUserInfo();
            } else {
                memberInfo = ObjectDao.getInstance().findByColumn("id", memberId, MemberInfo.class);
            }
        } else {
            memberId = String.valueOf(memberInfo.getId());
        }
        // isMember decides whether the new device record stores memberId or the logged-in userId.
        isMember = getIntent().getBooleanExtra("isMember", false);
        // If no member could be resolved, a toast is shown and the screen closes before any scan
        // starts.
        if (memberInfo == null) {
            showToast(R.string.error_other);
            finish();
            return;
        }
        registerHeadComponent("绑定牙刷", 0, "", 0, this, "", 0, null);
        startScanning();
    }

    @Override
    protected void initListener() {
        findViewById(R.id.tv_help).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_help)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.btn_header_left:
                finish();
                break;
            case R.id.tv_help:
                Intent intent = new Intent(this, AppHelpActivity.class);
                intent.putExtra("indexNum", 2);
                intent.putExtra("titleName", getString(R.string.brush_use_help));
                startActivity(intent);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_brush_teeth_connect_bluetooth;
    }

    public void startScanning() {
        if (bluetoothScanner == null) {
            bluetoothScanner = BluetoothLeHelper.getInstance(this);
        }
        bluetoothScanner.startScan(new BluetoothLeHelper.OnDeviceFoundListener() {
            @Override
            public void onDeviceFound(BluetoothDeviceC bluetoothDeviceC) {
                if (bluetoothDeviceC.uuid == null || bluetoothDeviceC.uuid.length() == 0)
                    return;
                // Only the part before the first ';' is compared.
                String uuid = bluetoothDeviceC.uuid.substring(0, bluetoothDeviceC.uuid.indexOf(";"));
                Logger.logWithDefaultTag(uuid + ",");
                // The prefix is lowercased but startsWith is case-sensitive, so only uuids
                // reported in lower case match.
                if (uuid.startsWith("68820501-EEEE-0000-0000-".toLowerCase())
                        && deviceBean == null) {
                    // The MAC is whatever follows the 24-character prefix. A 36-character uuid
                    // leaves 12 characters.
                    String mac = uuid.substring("68820501-EEEE-0000-0000-".length(), uuid.length());
                    // lastMac starts as null, and equalsIgnoreCase(null) is false, so the first
                    // brush always goes through.
                    if (mac.equalsIgnoreCase(lastMac)) return;
                    lastMac = mac;
                    BrushDeviceBean deviceBean = ObjectDao.getInstance().findByColumn("deviceMac",
                            mac, BrushDeviceBean.class);
                    if (deviceBean != null) {
                        String messageStr = "";
                        // The owner is the stored member when memberId is a positive number, or ""
                        // if that member isn't found. Otherwise the owner is the logged-in user.
                        if (CommonUtils.isNotEmpty(deviceBean.memberId) && Long.valueOf(deviceBean.memberId) > 0) {
                            MemberInfo memberInfo = ObjectDao.getInstance().findByColumn("id", deviceBean.memberId, MemberInfo.class);
                            if (memberInfo != null)
                                messageStr = memberInfo.nickName;
                        } else {
                            messageStr = App.getInstance().getUserInfo().nickName;
                        }
                        // The dialog is skipped while one is already showing, so repeated scan
                        // hits don't stack dialogs.
                        if (!isShowMessageDialog()) {
                            showMessageDialog("此牙刷已被" + messageStr + "绑定，请解绑后再操作。", ""
                                    , getString(R.string.btn_sure_text),
                                    new DialogClickListener() {
                                        @Override
                                        public void doLeft() {
                                            closeMessageDialog();
                                        }

                                        @Override
                                        public void doRight() {
                                            closeMessageDialog();
                                        }

                                        @Override
                                        public void doMiddle() {
                                        }
                                    });
                        }
                        return;
                    }
                    // The outer deviceBean field is set here, not the local variable declared
                    // above, and that is what stops further scan handling.
                    YSBindingActivity.this.deviceBean = new BrushDeviceBean(mac, isMember ? memberId : "", TimeUtils.getCurrentTime());
                    if (!isMember)
                        YSBindingActivity.this.deviceBean.userId = App.getUserIdString();
                    ObjectDao.getInstance().save(YSBindingActivity.this.deviceBean);
                    // The head record always carries memberId, even when isMember is false. In
                    // that case it also gets the userId.
                    headBean = new BrushHeadBean(memberId, TimeUtils.getCurrentTime(), 90, TimeUtils.getCurrentTime(), 0);
                    if (!isMember)
                        headBean.userId = App.getUserIdString();
                    ObjectDao.getInstance().save(headBean);
                    finishBinding();
                }
            }
        });
    }

    private void finishBinding() {
        // Scanning is stopped first so that no further found-device callbacks arrive while the
        // result is being built.
        stopScanning();
        showToast("绑定成功");
        Intent intent = new Intent();
        intent.putExtra("headBean", headBean);
        intent.putExtra("deviceBean", deviceBean);
        setResult(Activity.RESULT_OK, intent);
        // The "isBind" flag in the "SETTING_BRUSH_DATA" preferences is set to true on every
        // successful bind.
        PrefsHelper.putValue(YSBindingActivity.this, "SETTING_BRUSH_DATA",
                "isBind", true);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopScanning();
    }

    private void stopScanning() {
        // Advertising is stopped along with the scan. The paused guard makes repeated calls
        // harmless.
        if (!paused && bluetoothScanner != null) {
            bluetoothScanner.stopScan();
            bluetoothScanner.stopAdvertising();
            paused = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // resume scanning only while no device has been bound yet
        if (paused && bluetoothScanner != null && deviceBean == null) {
            startScanning();
            // paused is cleared only after a restart, so a later onPause stops the scan again.
            paused = false;
        }
    }
}
