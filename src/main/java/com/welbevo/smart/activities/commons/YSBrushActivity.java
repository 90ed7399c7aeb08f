/*
 * Runs a live toothbrushing session against one bound brush over Bluetooth LE. initData reads the
 * device, member and mode from the intent and picks step texts and animation by the presenter's
 * duration mode. It then listens for the brush's beacon broadcasts, which drive the battery
 * display, the running or paused state, elapsed-time correction and the progress ring. Button taps
 * go the other way: each becomes a command broadcast for a short window through advertiseCommand.
 * The presenter keeps the timer and calls back through the BrushView methods; at the end
 * submitBrushRecord builds a record, the presenter saves it, and onRecordSaved opens its details
 * page.
 */
package com.welbevo.smart.activities.commons;

import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welbevo.smart.App;
import com.welbevo.smart.R;
import com.welbevo.smart.activities.BaseActivity;
import com.welbevo.smart.bean.common.BluetoothDeviceC;
import com.welbevo.smart.bean.common.MemberInfo;
import com.welbevo.smart.bean.toothbrush.BrushDeviceBean;
import com.welbevo.smart.bean.toothbrush.BrushRecordBean;
import com.welbevo.smart.presenter.toothbrush.BrushTimerPresenter;
import com.welbevo.smart.dialogs.dialoglistener.DialogClickListener;
import com.welbevo.smart.utils.ImageOptions;
import com.welbevo.smart.utils.PrefsHelper;
import com.welbevo.smart.utils.TimeUtils;
import com.welbevo.smart.utils.ble.BeaconCodeBuilder;
import com.welbevo.smart.utils.ble.BluetoothLeHelper;
import com.welbevo.smart.views.GifView;
import com.welbevo.smart.views.toothbrush.BrushView;
import com.welbevo.smart.widgets.RoundProgressBarNew;

/**
 * 描述:刷牙界面
 */
public class YSBrushActivity extends BaseActivity implements BrushView {

    private RoundProgressBarNew progressBar;
    private TextView tipsText;
    private Button startButton;
    private Button overButton;
    private TextView timeText;
    private GifView brushGif;
    private TextView batteryText;
    private ImageView batteryImage;

    private Handler handler;
    /**
     * Set once the session has ended, either by a finishing beacon or by quitBrushing; after that
     * every beacon report is ignored.
     */
    private boolean finished;
    private String startTime;
    /**
     * True until the first start command is sent; only that command carries the stored brush mode,
     * later starts send 0 in its place.
     */
    private boolean firstStart = true;
    private String[] stepNames;
    private static final int[] brushFrameIcons = {
            R.drawable.ys_1, R.drawable.ys_2, R.drawable.ys_3, R.drawable.ys_4,
            R.drawable.ys_5, R.drawable.ys_6, R.drawable.ys_7, R.drawable.ys_8,
            R.drawable.ys_9, R.drawable.ys_10, R.drawable.ys_11, R.drawable.ys_12,
            R.drawable.ys_13};
    /**
     * Read from preferences in initData, under a per-member key when isMember and a shared key
     * otherwise, defaulting to 0.
     */
    private int brushMode;
    /**
     * 1 while the brush reports that it is running, 0 otherwise; only beacon reports change it,
     * and the start button reads it to choose between its two commands.
     */
    private int brushingState;
    /**
     * Last elapsed second drawn on the progress ring, so the ring is redrawn only when the second
     * changes.
     */
    private int lastProgressSec;
    /**
     * Time of the last accepted start-button tap in milliseconds, 0 before any tap; used for the
     * 1.5 s tap guard.
     */
    private long lastClickTime;
    private MemberInfo memberInfo;
    private BluetoothLeHelper bluetoothManager;
    private BrushRecordBean brushRecord;
    private BeaconCodeBuilder beaconCodeBuilder;
    private BrushTimerPresenter brushPresenter;
    private boolean isMember;
    private BrushDeviceBean deviceBean;

    @Override
    protected void initPresenter() {
        brushPresenter = new BrushTimerPresenter(this);
        brushPresenter.attach(this);
    }

    @Override
    protected void destroyPresenter() {
        brushPresenter.detach();
    }

    @Override
    protected void initData() {
        handler = new Handler();
        startTime = TimeUtils.now();
        deviceBean = (BrushDeviceBean) getIntent().getSerializableExtra("deviceBean");
        isMember = getIntent().getBooleanExtra("isMember", false);
        bluetoothManager = BluetoothLeHelper.getInstance(this);
        beaconCodeBuilder = BeaconCodeBuilder.getInstance(this);
        memberInfo = (MemberInfo) getIntent().getSerializableExtra("memberInfo");
        if (isMember) {
            // The member key is the member id followed by "mode", so member 7 reads "7mode"; the
            // presenter is configured with the same id so its settings match.
            brushMode = (int) PrefsHelper.getValue(YSBrushActivity.this, "SETTING_BRUSH_DATA", memberInfo.getId() + "mode", 0);
            brushPresenter.configure(String.valueOf(memberInfo.getId()));
        } else {
            brushMode = (int) PrefsHelper.getValue(YSBrushActivity.this, "SETTING_BRUSH_DATA", "mode", 0);
            brushPresenter.configure("");
        }
        if (memberInfo == null || deviceBean == null) {
            showToast(R.string.error_other);
            return;
        }
        // A duration mode of 120 selects the first step-text set, and any other value selects the
        // second; onStepChanged indexes the chosen array by step.
        if (brushPresenter.getDurationMode() == 120) {
            stepNames = getResources().getStringArray(R.array.brush_type1_steps);
        } else {
            stepNames = getResources().getStringArray(R.array.brush_type2_steps);
        }
        // The commands built below end in the bound device's MAC.
        beaconCodeBuilder.setDeviceSuffix(deviceBean.deviceMac);
        registerHeadComponent(memberInfo.nickName, 0, "", 0, this, "", 0, null);
        ImageLoader.getInstance().displayImage(memberInfo.headUrl, (ImageView) findViewById(R.id.img_title_head), ImageOptions.forSex(memberInfo.sex));
        // Each scan result from the bound brush updates the battery, play state, elapsed time and
        // progress, in that order.
        bluetoothManager.setOnDeviceFoundListener(new BluetoothLeHelper.OnDeviceFoundListener() {
            @Override
            public void onDeviceFound(BluetoothDeviceC device) {
                // Skips results with no uuid text, and skips everything once the session is
                // finished.
                if (!(device.uuid == null || device.uuid.length() == 0 || finished)) {
                    // The beacon payload is the text before the first ';'; it is parsed and used
                    // only when its address matches the bound device's MAC, ignoring case.
                    String beaconString = device.uuid.substring(0, device.uuid.indexOf(";"));
                    BeaconCodeBuilder.BeaconInfo beaconInfo = beaconCodeBuilder.parseBeaconInfo(beaconString);
                    if (beaconInfo != null && beaconInfo.address.equalsIgnoreCase(deviceBean.deviceMac)) {
                        // 电池检测
                        if (batteryLevel > beaconInfo.battery) {
                            batteryLevel = beaconInfo.battery;
                            if (batteryLevel < 3) {
                                batteryImage.setImageResource(batteryIcons[2]);
                                batteryText.setText("请充电");
                                batteryText.setTextColor(getResources().getColor(R.color.red_text_color));
                            } else if (batteryLevel < 8) {
                                batteryImage.setImageResource(batteryIcons[1]);
                                batteryText.setText("中电量");
                                batteryText.setTextColor(getResources().getColor(R.color.main_title_text_color));
                            } else {
                                batteryImage.setImageResource(batteryIcons[0]);
                                batteryText.setText("高电量");
                                batteryText.setTextColor(getResources().getColor(R.color.main_title_text_color));
                            }
                        }
                        // 电机状态
                        if (!finished && (beaconInfo.motorState == 0 || beaconInfo.motorState == 3)) { // 刷牙完成
                            finished = true;
                            submitBrushRecord();
                        } else if (beaconInfo.motorState == 1) { // 正在刷牙
                            brushingState = 1;
                            if (!brushGif.isPlaying()) {
                                brushGif.setPaused(false);
                                brushPresenter.startTimer();
                                startButton.setBackgroundResource(R.drawable.btn_sy_pause);
                            }
                        } else { // 刷牙暂停
                            brushPresenter.stopTimer();
                            brushGif.setPaused(true);
                            startButton.setBackgroundResource(R.drawable.btn_sy_start);
                            brushingState = 0;
                        }
                        // 同步时间
                        if (beaconInfo.elapsed != 0 && Math.abs(beaconInfo.elapsed - brushPresenter.getElapsed()) > 3) {
                            brushPresenter.setElapsed(beaconInfo.elapsed);
                        }
                        // 刷新界面
                        if (lastProgressSec != brushPresenter.getElapsed()) {
                            // Progress is (elapsed + 1) / duration as a percentage, so 59 s of a
                            // 120 s mode gives 60 / 120 × 100 = 50.
                            progressBar.setProgress((int) ((brushPresenter.getElapsed() + 1f) / brushPresenter.getDurationMode() * 100f));
                            lastProgressSec = brushPresenter.getElapsed();
                        }
                    }
                }
            }
        });
        // The animation is chosen by the same 120-second test as the step texts.
        if (brushPresenter.getDurationMode() == 120) {
            brushGif.setMovieResource(R.drawable.brush_sth);
        } else {
            brushGif.setMovieResource(R.drawable.brush_shetou);
        }
    }

    @Override
    protected void onStop() {
        // Presenter output is muted while the page is not visible and unmuted when it returns.
        brushPresenter.setMuted(true);
        super.onStop();
    }

    @Override
    protected void onResume() {
        brushPresenter.setMuted(false);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        brushPresenter.detach();
        releaseBluetooth();
        super.onDestroy();
    }

    /**
     * Stops both scanning and advertising; it runs on destroy and when the record is submitted, so
     * no radio work outlives the session.
     */
    private void releaseBluetooth() {
        if (bluetoothManager != null) {
            bluetoothManager.stopScan();
            bluetoothManager.stopAdvertising();
        }
    }

    @Override
    protected void initEvent() {
        startButton.setOnClickListener(this);
        overButton.setOnClickListener(this);
        // Clicking at once starts the session on entry: brushingState is still 0, so the start
        // branch sends the first command with the stored mode.
        startButton.performClick();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_brush_teeth;
    }

    @Override
    protected void initView() {
        // Keeps the screen on for the whole session.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        progressBar = (RoundProgressBarNew) findViewById(R.id.progressbar_brush_teeth);
        batteryImage = (ImageView) findViewById(R.id.img_dianliang);
        tipsText = (TextView) findViewById(R.id.tv_tips);
        timeText = (TextView) findViewById(R.id.tv_time);
        brushGif = (GifView) findViewById(R.id.img_brushing);
        startButton = (Button) findViewById(R.id.btn_start);
        overButton = (Button) findViewById(R.id.btn_over);
        batteryText = (TextView) findViewById(R.id.tv_dianliang);
        // The button starts in its pause look because initEvent starts the session right away.
        startButton.setBackgroundResource(R.drawable.btn_sy_pause);
    }

    /**
     * Asks before leaving; the left (confirm) button ends the session through quitBrushing, and
     * the right one only closes the dialog.
     */
    private void confirmQuit() {
        DialogClickListener dialogClickListener = new DialogClickListener() {
            @Override
            public void doLeft() {
                quitBrushing();
            }

            @Override
            public void doRight() {
                closeMessageDialog();
            }

            @Override
            public void doMiddle() {

            }
        };
        showMessageDialog("是否确认退出刷牙？", getString(R.string.btn_sure_text), getString(R.string.btn_cancel_text), dialogClickListener);
    }

    @Override
    protected void onViewClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_header_left) {
            confirmQuit();
        } else if (i == R.id.btn_start) {
            long now = System.currentTimeMillis();
            // Taps less than 1500 ms after the last accepted one are rejected. A rejected tap does
            // not update lastClickTime, so the window counts from the last tap that went through.
            if (lastClickTime != 0 && now - lastClickTime < 1500) {
                showToast("1秒后再操作");
                return;
            }
            lastClickTime = now;
            // Sends the command built with 3 and stops the timer and animation. brushingState is
            // left as is until the brush reports its new state.
            if (brushingState == 1) { // 暂停
                advertiseCommand(beaconCodeBuilder.buildId(3, 0, 0, 0, brushPresenter.getDurationMode()));
                brushPresenter.stopTimer();
                brushGif.setPaused(true);
                startButton.setBackgroundResource(R.drawable.btn_sy_start);
            } else {
                brushPresenter.startTimer();
                // Starts the local timer before broadcasting; only the first start passes
                // brushMode.
                advertiseCommand(beaconCodeBuilder.buildId(1, firstStart ? brushMode : 0, 0, 0, brushPresenter.getDurationMode()));
                firstStart = false;
                brushGif.setPaused(false);
                startButton.setBackgroundResource(R.drawable.btn_sy_pause);
            }
        } else if (i == R.id.btn_over) {
            DialogClickListener dialogClickListener = new DialogClickListener() {
                @Override
                public void doLeft() {
                    quitBrushing();
                }

                @Override
                public void doRight() {
                    closeMessageDialog();
                }

                @Override
                public void doMiddle() {

                }
            };
            // The finish button uses the same confirm flow as back, with its own prompt text.
            showMessageDialog(getString(R.string.tip_brush_stop), getString(R.string.btn_sure_text), getString(R.string.btn_cancel_text), dialogClickListener);
        }
    }

    private Runnable stopBluetoothTask = new Runnable() {
        @Override
        public void run() {
            stopBluetooth();
        }
    };

    /**
     * Sends the command built with 2 and shows progress. Setting finished makes later beacons
     * ignored, and the record is submitted 2 s later so the command has time to go out first.
     */
    private void quitBrushing() {
        advertiseCommand(beaconCodeBuilder.buildId(2, 0, 0, 0, brushPresenter.getDurationMode()));
        closeMessageDialog();
        showProgressDialog();
        finished = true;
        handler.postDelayed(finishBrushingTask, 2000);
    }

    private Runnable finishBrushingTask = new Runnable() {
        @Override
        public void run() {
            submitBrushRecord();
        }
    };

    /**
     * Restarts advertising with the new id and reschedules the stop for 2.5 s later. Removing the
     * earlier stop first means a quick second command gets its full window instead of being cut
     * short by the first one's timer.
     */
    private void advertiseCommand(String id) {
        stopBluetooth();
        bluetoothManager.startAdvertising(id);
        handler.removeCallbacks(stopBluetoothTask);
        handler.postDelayed(stopBluetoothTask, 2500);
    }

    /**
     * Errors from stopping advertising are swallowed so that teardown and command switching carry
     * on.
     */
    private void stopBluetooth() {
        try {
            if (bluetoothManager != null) {
                bluetoothManager.stopAdvertising();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void showElapsedTime(final int seconds) {
        // Posts to the UI thread so the presenter can report time from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                timeText.setText(TimeUtils.formatTime(seconds, false));
            }
        });
    }

    @Override
    public void submitBrushRecord() {
        // Drops any delayed submit still queued by quitBrushing, so it does not run again after
        // this call.
        handler.removeCallbacks(finishBrushingTask);
        releaseBluetooth();
        brushPresenter.stopTimer();
        brushGif.setPaused(true);
        brushRecord = new BrushRecordBean();
        brushRecord.sportCode = 2001;
        brushRecord.startTime = startTime;
        brushRecord.endTime = TimeUtils.now();
        brushRecord.durationSec = brushPresenter.getElapsed();
        brushRecord.userId = App.getInstance().getUserInfo().userId;
        if (isMember) {
            brushRecord.memberId = memberInfo.getId();
        }
        brushRecord.planDuration = brushPresenter.getDurationMode();
        // A duration within 5 s of the plan is rounded to the plan. With a plan of 120, 117
        // becomes 120 (difference 3), while 110 stays 110.
        brushRecord.durationSec = Math.abs(brushRecord.planDuration - brushRecord.durationSec) < 5 ? brushRecord.planDuration : brushRecord.durationSec;
        brushPresenter.saveRecord(brushRecord, isMember);
    }

    @Override
    public void onRecordSaved() {
        closeProgressDialog();
        // Closes this page before opening the details of the new record, marked as new.
        finish();
        finished = true;
        Intent intent = new Intent(this, YSRecordDetailsActivity.class);
        intent.putExtra("recordBean", brushRecord);
        intent.putExtra("newRecord", true);
        startActivity(intent);
    }

    @Override
    public void onStepChanged(int step) {
        // The animation time is in milliseconds; it is moved to the timer's position only when it
        // has drifted more than 3 s. For example, 45000 ms against 40 s elapsed is a drift of 5,
        // so it seeks to 40000.
        if (Math.abs(brushGif.getmCurrentAnimationTime() / 1000 - brushPresenter.getElapsed()) > 3) {
            brushGif.setMovieTime(brushPresenter.getElapsed() * 1000);
        }
        tipsText.setText(stepNames[step]);
    }

    private static final int[] batteryIcons = {R.drawable.dianliang_1,
            R.drawable.dianliang_2, R.drawable.dianliang_3};
    private static final int batteryIconCount = batteryIcons.length;
    /**
     * Starts above every reported level, so the first report below 10 sets the battery display.
     */
    private int batteryLevel = 10;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the same confirm dialog instead of closing at once.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                confirmQuit();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
