/*
 * Shows the brush state of the account user or of one family member, and watches Bluetooth LE
 * beacons so that a known brush being switched on opens the brushing screen. bindEvents resolves
 * the member from the intent and loads the questionnaire, device and head records from ObjectDao.
 * updateViews then sets the panels and starts scanning if any device record is stored. startScan
 * needs a questionnaire record first: it asks the presenter to load one, and onBrushListLoaded
 * takes such a list and either resumes the scan or opens the questionnaire. onPause stops
 * scanning, onResume posts delayedScan to restart it, and child screens report back through
 * onActivityResult, which reloads state and redraws.
 */
package com.welbevo.smart.activities.commons;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welbevo.smart.App;
import com.welbevo.smart.R;
import com.welbevo.smart.constants.AppConstants;
import com.welbevo.smart.db.ObjectDao;
import com.welbevo.smart.activities.BaseActivity;
import com.welbevo.smart.activities.main.MainActivity;
import com.welbevo.smart.bean.common.BluetoothDeviceC;
import com.welbevo.smart.bean.common.MemberInfo;
import com.welbevo.smart.bean.toothbrush.BrushAsq;
import com.welbevo.smart.bean.toothbrush.BrushDeviceBean;
import com.welbevo.smart.bean.toothbrush.BrushHeadBean;
import com.welbevo.smart.presenter.toothbrush.BindingPresenter;
import com.welbevo.smart.dialogs.dialoglistener.AbsDialogClickListener;
import com.welbevo.smart.dialogs.dialoglistener.DialogClickListener;
import com.welbevo.smart.utils.CommonUtils;
import com.welbevo.smart.utils.ImageOptions;
import com.welbevo.smart.utils.PrefsHelper;
import com.welbevo.smart.utils.AudioPlayer;
import com.welbevo.smart.utils.TimeUtils;
import com.welbevo.smart.utils.ble.BeaconCodeBuilder;
import com.welbevo.smart.utils.ble.BluetoothLeHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 绑定设备
 */
public class YSBindingDeviceActivity extends BaseActivity {

    /**
     * Owner whose brush is shown. The scan callback can replace it when a beacon matches a stored
     * device that belongs to someone else.
     */
    private MemberInfo member;
    /**
     * Text id used as the memberId lookup key when isMember is true. It is set to "" when the
     * screen switches back to the account user.
     */
    private String memberId;
    private String pendingId;
    private TextView tvNumDays;
    /**
     * Questionnaire record for the current owner. While it is null, startScan loads it instead of
     * scanning.
     */
    private BrushAsq brushAsq = null;
    private BrushDeviceBean deviceBean;
    private BrushHeadBean headBean;
    private BluetoothLeHelper bluetoothScanner;
    /**
     * scanPaused stops stopScan from stopping the scanner twice and tells delayedScan to restart
     * it. deviceMatched lets a beacon match open the brush screen only once. isMember picks
     * memberId or the account user id as the record key. paused is set in onPause, and device
     * callbacks are ignored while it is set.
     */
    private boolean scanPaused,deviceMatched,isMember,paused,pendingCheck;//pendingCheck:再问卷界面返回后，是否需要扫描
    /**
     * Created in bindEvents; stopScan and onResume touch it only when it is non-null.
     */
    private Handler handler;
    private BindingPresenter presenter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_brush_teeth_binding;
    }

    @Override
    protected void initViews() {
        presenter = new BindingPresenter(this);
    }

    /**
     * Resolves the owner in this order: a serialized memberInfo extra, else a memberId extra
     * looked up in ObjectDao, else the account user when the id is blank. For example, an intent
     * carrying only memberId "12" loads the MemberInfo row with id "12". isMember defaults to
     * false. The method is also fed the result data of request 3.
     */
    private void loadMemberFromIntent(Intent intent) {
        this.member = (MemberInfo) intent.getSerializableExtra("memberInfo");
        if (this.member == null) {
            this.memberId = intent.getStringExtra("memberId");
            if (CommonUtils.isBlank(this.memberId)) {
                this.member = App.getInstance().getUserInfo();
            } else {
                this.member = ObjectDao.getInstance().findByColumn("id", this.memberId, MemberInfo.class);
            }
        } else {
            // The id is turned into text by concatenation, so memberId matches the member passed
            // in.
            this.memberId = this.member.getId() + "";
        }
        this.isMember = intent.getBooleanExtra("isMember", false);
    }

    /**
     * Each of the three records is looked up by memberId for a family member, or by the account
     * user id otherwise. memberId and isMember must be loaded before this runs.
     */
    private void loadBrushData() {
        if (this.isMember) {
            this.brushAsq = ObjectDao.getInstance().findByColumn("memberId", this.memberId, BrushAsq.class);
        } else {
            this.brushAsq = ObjectDao.getInstance().findByColumn("userId", App.getUserIdString(), BrushAsq.class);
        }

        if (this.isMember) {
            this.deviceBean = ObjectDao.getInstance().findByColumn("memberId", this.memberId, BrushDeviceBean.class);
        } else {
            this.deviceBean = ObjectDao.getInstance().findByColumn("userId", App.getUserIdString(), BrushDeviceBean.class);
        }

        if (this.isMember) {
            this.headBean = ObjectDao.getInstance().findByColumn("memberId", this.memberId, BrushHeadBean.class);
        } else {
            this.headBean = ObjectDao.getInstance().findByColumn("userId", App.getUserIdString(), BrushHeadBean.class);
        }
    }

    @Override
    protected void bindEvents() {
        // The handler is created before updateViews, because later lifecycle calls post
        // delayedScan on it.
        this.handler = new Handler();

        loadMemberFromIntent(getIntent());
        loadBrushData();
        // updateViews may call startScan, so the owner and records must be loaded before it runs.
        updateViews();

        AudioPlayer audioPlayer = AudioPlayer.getInstance(this);
        // Only family members get an audio prefix; switching back to the account user through
        // request 5 resets it to "".
        if (this.isMember) {
            audioPlayer.setPrefix(this.memberId);
        }
    }

    /**
     * The header shows the owner's nickname and avatar, or the app name when there is no owner. A
     * bound device shows the open label and help link in place of the bind/buy panel, and a head
     * record fills the days counter.
     */
    private void updateViews() {
        if (this.member != null) {
            registerHeadComponent(this.member.nickName, 0, "", 0, this, "更多", 0, this);
            ImageLoader.getInstance().displayImage(
                    this.member.headUrl,
                    (ImageView) findViewById(R.id.img_title_head),
                    ImageOptions.getHeadOptions(this.member.sex));
        } else {
            registerHeadComponent(getString(R.string.app_name), 0, "", 0, this, "更多", 0, this);
        }

        if (this.deviceBean != null) {
            findViewById(R.id.linear_state_buy_binding).setVisibility(View.GONE);
            findViewById(R.id.tv_label_openb).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_help).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_label_openb).setVisibility(View.GONE);
            findViewById(R.id.tv_help).setVisibility(View.GONE);
            findViewById(R.id.linear_state_buy_binding).setVisibility(View.VISIBLE);
        }

        // With no brush head record only the "--" placeholder is shown and the buy-head panel is
        // hidden; the head-details button keeps its layout visibility.
        if (this.headBean == null) {
            tvNumDays.setText("--天");
            findViewById(R.id.linear_state_buy_binding1).setVisibility(View.GONE);
        } else {
            findViewById(R.id.btn_brush_head_details).setVisibility(View.VISIBLE);
            updateDaysLeft();
        }

        // Counts device records of every owner, not just this one. The scan callback can switch to
        // whichever stored device's owner it matches.
        if (ObjectDao.getInstance().countAll(BrushDeviceBean.class) > 0) {
            startScan();
        }
    }

    /**
     * Needs a non-null headBean. If now is past updateDate, remaining is limitDateNum minus the
     * days since; otherwise it is 90. For example, limit 90 with 50 days used gives 40, which is
     * not above 40, so the text takes the second colour.
     */
    private void updateDaysLeft() {
        Date date = TimeUtils.parseDate(headBean.updateDate);
        int remaining;
        if (Calendar.getInstance().getTime().after(date)) {
            int daysUsed = TimeUtils.daysSince(date);
            remaining = this.headBean.limitDateNum - daysUsed;
        } else {
            // 90 is the same limit that the replace action writes into limitDateNum.
            remaining = 90;
        }
        this.tvNumDays.setText(remaining + "天");
        findViewById(R.id.tv_date_label).setVisibility(View.VISIBLE);
        findViewById(R.id.linear_state_buy_binding1).setVisibility(View.GONE);
        // Colour bands: above 40, 21 to 40, 6 to 20, and 5 or less.
        if (remaining > 40) {
            this.tvNumDays.setTextColor(getResources().getColor(R.color.text_hint_color1));
        } else if (remaining > 20) {
            this.tvNumDays.setTextColor(getResources().getColor(R.color.text_hint_color2));
        } else if (remaining > 5) {
            this.tvNumDays.setTextColor(getResources().getColor(R.color.text_hint_color3));
        } else {
            // At 5 days or less the buy-head panel replaces the bind/buy panel. A negative count,
            // such as -3, replaces the number with the overdue tip and hides the date label.
            if (remaining >= 0) {
                this.tvNumDays.setTextColor(getResources().getColor(R.color.text_hint_color4));
            } else {
                this.tvNumDays.setTextColor(getResources().getColor(R.color.text_hint_color4));
                this.tvNumDays.setText(R.string.hnjc_brush_outtime_tip);
                findViewById(R.id.tv_date_label).setVisibility(View.GONE);
            }

            findViewById(R.id.linear_state_buy_binding1).setVisibility(View.VISIBLE);
            findViewById(R.id.linear_state_buy_binding).setVisibility(View.GONE);
        }
    }

    /**
     * Uses the first element as the questionnaire record and resumes scanning only when startScan
     * set pendingCheck. An empty list opens the questionnaire only if the owner has a sex, a
     * birthYear above 0 and a bound device; otherwise nothing happens.
     */
    public void onBrushListLoaded(List<BrushAsq> list) {
        if (list.size() > 0) {
            this.brushAsq = list.get(0);
            if (this.pendingCheck) {
                startScan();
            }
        } else if (this.member != null && CommonUtils.isNotBlank(this.member.sex) && this.member.birthYear > 0 && this.deviceBean != null) {
            openQuestionnaire();
        }
    }

    private void openQuestionnaire() {
        Intent intent = new Intent(this, YSQuestionActivity.class);
        intent.putExtra("memberInfo", this.member);
        intent.putExtra("isMember", this.isMember);
        // Request 4; its result restarts the scan when pendingCheck is set.
        startActivityForResult(intent, 4);
    }

    /**
     * With no owner, it shows an error and returns to the main screen. It sets pendingCheck, then
     * either loads the missing questionnaire or reuses the scanner helper obtained on first use
     * and installs the device-found listener.
     */
    public void startScan() {
        if (this.member == null) {
            showToast(R.string.error_other);
            backToMain();
        } else {
            this.pendingCheck = true;
            if (this.brushAsq == null) {
                // The key passed matches the one loadBrushData uses: memberId for a family member,
                // the account user id otherwise.
                this.presenter.loadAsq(this.isMember ? this.memberId : App.getUserIdString(), this.isMember);
            } else {
                if (bluetoothScanner == null) {
                    this.bluetoothScanner = BluetoothLeHelper.getInstance(this);
                }

                bluetoothScanner.setOnDeviceFoundListener(new BluetoothLeHelper.OnDeviceFoundListener() {
                    @Override
                    public void onDeviceFound(BluetoothDeviceC device) {
                        // Callbacks are dropped while the screen is paused. The text before the
                        // first ';' of the uuid is parsed as beacon info.
                        if (!paused && device.uuid != null && device.uuid.length() != 0) {
                            String beaconString = device.uuid.substring(0, device.uuid.indexOf(";"));
                            BeaconCodeBuilder.BeaconInfo beaconInfo = BeaconCodeBuilder.getInstance(YSBindingDeviceActivity.this).parseBeaconInfo(beaconString);
                            // Only beacons with motorState 1 count. deviceMatched stops a second match
                            // from opening the brush screen twice.
                            if (beaconInfo != null && !deviceMatched && beaconInfo.motorState == 1) {
                                // The currently bound device is checked first, by MAC address
                                // ignoring case.
                                if (deviceBean != null && deviceBean.deviceMac.equalsIgnoreCase(beaconInfo.address)) {
                                    deviceMatched = true;
                                    openBrushActivity();
                                } else {
                                    // Otherwise stored devices are searched in time order for the
                                    // same MAC, and the first match wins.
                                    List<BrushDeviceBean> list = ObjectDao.getInstance().listAllOrderedByTime(BrushDeviceBean.class);
                                    if (list.size() > 0) {
                                        Iterator<BrushDeviceBean> listIterator = list.iterator();

                                        // The inner loops skip null entries and devices with
                                        // another MAC. The return ends the callback when none are
                                        // left.
                                        while(true) {
                                            BrushDeviceBean deviceBean;
                                            do {
                                                do {
                                                    if (!listIterator.hasNext()) {
                                                        return;
                                                    }

                                                    deviceBean = listIterator.next();
                                                } while(deviceBean == null);
                                            } while(!deviceBean.deviceMac.equalsIgnoreCase(beaconInfo.address));

                                            // A blank memberId on the matched device means it
                                            // belongs to the account user. member and isMember are
                                            // overwritten here, before the null check below.
                                            if (CommonUtils.isBlank(deviceBean.memberId)) {
                                                member = App.getInstance().getUserInfo();
                                                isMember = false;
                                            } else {
                                                member = ObjectDao.getInstance().findByColumn("id", deviceBean.memberId, MemberInfo.class);
                                                isMember = true;
                                            }

                                            // Only a resolved owner takes over the matched device.
                                            // If the lookup gives null, deviceMatched stays false,
                                            // so a later beacon can try again.
                                            if (member != null) {
                                                YSBindingDeviceActivity.this.deviceBean = deviceBean;
                                                deviceMatched = true;
                                                openBrushActivity();
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Recounts the days without the colour handling, the panel handling or the future-date case.
     * Returns early when there is no head record.
     */
    private void refreshDaysLeft() {
        if (this.headBean == null) {
            return;
        }

        findViewById(R.id.linear_state_buy_binding).setVisibility(View.GONE);
        Date date = TimeUtils.parseDate(this.headBean.updateDate);
        int daysUsed = TimeUtils.daysSince(date);
        int remaining = this.headBean.limitDateNum - daysUsed;
        this.tvNumDays.setText(remaining + "天");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Scanning and advertising are stopped with the screen.
        stopScan();
    }

    /**
     * Stops scanning and closes this screen, then opens the brush screen. It stores the selected
     * member id in preferences (0 for the account user), so member must be non-null when isMember
     * is true.
     */
    public void openBrushActivity() {
        stopScan();
        finish();
        Intent intent = new Intent(this, YSBrushActivity.class);
        if (this.isMember) {
            PrefsHelper.putValue(this, "SETTING_BRUSH_DATA", "selectMemberId", this.member.getId());
        } else {
            PrefsHelper.putValue(this, "SETTING_BRUSH_DATA", "selectMemberId", 0L);
        }

        intent.putExtra("memberInfo", this.member);
        intent.putExtra("isMember", this.isMember);
        intent.putExtra("deviceBean", this.deviceBean);
        startActivity(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void onPause() {
        super.onPause();

        // paused is set before stopping, so callbacks that arrive meanwhile are ignored.
        // scanPaused is then forced true so that delayedScan restarts the scan on resume.
        this.paused = true;
        stopScan();
        this.scanPaused = true;
    }

    /**
     * Removing the pending delayedScan stops a paused or destroyed screen from restarting the
     * scan. The scanner is stopped only once until scanPaused is cleared again.
     */
    private void stopScan() {
        if (this.handler != null) {
            this.handler.removeCallbacks(this.delayedScan);
        }

        if (this.bluetoothScanner != null && !this.scanPaused) {
            this.bluetoothScanner.stopScan();
            this.bluetoothScanner.stopAdvertising();
            this.scanPaused = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.handler != null) {
            // Restarts scanning one second after resume through delayedScan.
            this.handler.postDelayed(this.delayedScan, 1000L);
        }

    }

    /**
     * Restarts only if the scanner was created earlier, a device is bound and scanning was paused,
     * and clears both pause flags. On the first resume after creation scanPaused is still false,
     * so this does nothing; updateViews started that scan.
     */
    private Runnable delayedScan = new Runnable() {
        @Override
        public void run() {
            if (YSBindingDeviceActivity.this.scanPaused && (YSBindingDeviceActivity.this.bluetoothScanner != null && YSBindingDeviceActivity.this.deviceBean != null)) {
                YSBindingDeviceActivity.this.startScan();
                YSBindingDeviceActivity.this.scanPaused = false;
                YSBindingDeviceActivity.this.paused = false;
            }

        }
    };

    @Override
    protected void loadData() {
        // These click targets share handleClick with the header buttons wired in initHeader.
        findViewById(R.id.tv_help).setOnClickListener(this);
        findViewById(R.id.btn_replace).setOnClickListener(this);
        findViewById(R.id.btn_go_buy1).setOnClickListener(this);

        TextView tv = (TextView)findViewById(R.id.tv_help);
        tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
    }

    @Override
    protected void initHeader() {
        // updateViews and updateDaysLeft write to tvNumDays, so it has to be set before they run.
        this.tvNumDays = (TextView) findViewById(R.id.tv_num_days);
        ((ImageView) findViewById(R.id.img_title_head)).setBackgroundResource(R.drawable.head_boy);
        findViewById(R.id.btn_member_family).setOnClickListener(this);
        findViewById(R.id.btn_brush_head_details).setOnClickListener(this);
        findViewById(R.id.btn_go_buy).setOnClickListener(this);
        findViewById(R.id.btn_binding_device).setOnClickListener(this);
    }

    @Override
    protected void handleClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_header_left:
                backToMain();
                break;
            // The more screen needs a bound device and is opened as request 1; OK means unbind,
            // and 2 means name or avatar changed.
            case R.id.btn_header_right: // 更多
                if (this.deviceBean == null) {
                    showNotBoundDialog();
                } else {
                    intent = new Intent(this, YSMoreActivity.class);
                    intent.putExtra("memberInfo", this.member);
                    intent.putExtra("isMember", this.isMember);
                    intent.putExtra("deviceBean", this.deviceBean);
                    intent.putExtra("memberId", this.memberId);
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.btn_brush_head_details:
                // Head details need a head record and are opened as request 6, which returns the
                // updated head.
                if (this.headBean == null) {
                    showNotBoundDialog();
                } else {
                    intent = new Intent(this, YSDetailsActivity.class);
                    intent.putExtra("ysHead", this.headBean);
                    intent.putExtra("memberId", this.memberId);
                    startActivityForResult(intent, 6);
                }
                break;
            case R.id.btn_replace: // 更换
                showMessageDialog(getString(R.string.tip_replace_head), getString(R.string.btn_cancel_text),
                        getString(R.string.btn_sure_text), new DialogClickListener() {
                            @Override
                            public void doLeft() {
                                closeMessageDialog();
                            }

                            @Override
                            public void doRight() {
                                closeMessageDialog();
                                // Confirming a replacement counts it, restarts the period from now
                                // with a 90-day limit, stamps the current owner ids, saves, and
                                // redraws. Right after saving the count shows 90 whichever branch
                                // runs.
                                headBean.replaceNum = headBean.replaceNum + 1;
                                headBean.updateDate = TimeUtils.getCurrentDate();
                                headBean.memberId = memberId;
                                headBean.userId = App.getUserIdString();
                                headBean.limitDateNum = 90;
                                ObjectDao.getInstance().upsertWithRecordTime(headBean);
                                updateDaysLeft();
                            }

                            @Override
                            public void doMiddle() {

                            }
                        });
                break;
            case R.id.btn_binding_device: // 绑定
                // Request 2 returns the new head and device records.
                intent = new Intent(this, YSBindingActivity.class);
                intent.putExtra("memberInfo", this.member);
                intent.putExtra("memberId", this.memberId);
                intent.putExtra("isMember", this.isMember);
                startActivityForResult(intent, 2);
                break;
            case R.id.tv_help: // 使用说明
                intent = new Intent(this, AppHelpActivity.class);
                intent.putExtra("indexNum", 2);
                intent.putExtra("titleName", this.getString(R.string.brush_use_help));
                startActivity(intent);
                break;
            case R.id.btn_go_buy1:
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("urlStr", AppConstants.ApiEndpoints.TEST_HOST + "/smart/toothbrush/buyHead");
                intent.putExtra("nameStr", "购买刷头");
                startActivity(intent);
                break;
            case R.id.btn_go_buy: // 购买
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("nameStr", "购买牙刷");
                intent.putExtra("urlStr", AppConstants.ApiEndpoints.TEST_HOST + "/smart/toothbrush/buy");
                startActivity(intent);
                break;
            case R.id.btn_member_family:
                // The family screen is blocked only when all four hold: no bind flag in
                // preferences, no head record, not a member, and no stored members. Otherwise it
                // records the selected member id the way openBrushActivity does.
                if (!(boolean) PrefsHelper.getValue(this, "SETTING_BRUSH_DATA", "isBind", false)
                        && this.headBean == null && !this.isMember
                        && ObjectDao.getInstance().countAll(MemberInfo.class) == 0) {
                    showNotBoundDialog();
                } else {
                    intent = new Intent(this, FamilyMemberActivity.class);
                    if (this.isMember && this.member != null) {
                        PrefsHelper.putValue(this, "SETTING_BRUSH_DATA", "selectMemberId", this.member.getId());
                    } else {
                        PrefsHelper.putValue(this, "SETTING_BRUSH_DATA", "selectMemberId", 0L);
                    }
                    intent.putExtra("memberId", this.memberId);
                    startActivityForResult(intent, 5);
                }
                break;
            default:
                break;
        }
    }

    private void showNotBoundDialog() {
        // The left button text is empty; the right button only closes the dialog.
        showMessageDialog("您还未绑定设备，现在去绑定设备解锁全部功能", "", getString(R.string.button_sure), new AbsDialogClickListener() {
            @Override
            public void doRight() {
                YSBindingDeviceActivity.this.closeMessageDialog();
            }

            @Override
            public void doLeft() {
                super.doLeft();
            }
        });
    }

    /**
     * Request codes: 1 more, 2 bind, 3 add member, 4 questionnaire, 5 family, 6 head details.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // After unbinding, the device and head are dropped from this screen and the bind/buy
            // panel replaces the buy-head panel.
            if (resultCode == RESULT_OK) {// 解除绑定
                this.deviceBean = null;
                this.headBean = null;
                this.tvNumDays.setText("--天");
                findViewById(R.id.linear_state_buy_binding1).setVisibility(View.GONE);
                findViewById(R.id.linear_state_buy_binding).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_label_openb).setVisibility(View.GONE);
                findViewById(R.id.tv_help).setVisibility(View.GONE);
            } else if (resultCode == 2) {// 更新名字和头像
                if (this.member != null) {
                    if (this.isMember) {
                        // Only a family member is reloaded from the database; for the account user
                        // the header is redrawn from the object already held.
                        this.member = ObjectDao.getInstance().findByColumn("id", String.valueOf(this.member.id), MemberInfo.class);
                    }

                    registerHeadComponent(this.member.nickName, 0, "", 0, this, "更多", 0, this);
                    ImageLoader.getInstance().displayImage(
                            this.member.headUrl,
                            (ImageView) findViewById(R.id.img_title_head),
                            ImageOptions.getHeadOptions(this.member.sex));
                }
            }
        } else if (requestCode == 2) {// 绑定成功返回
            if (resultCode == RESULT_OK && data != null) {
                // Takes the new records from the result, then updateViews redraws and may start
                // the scan.
                this.headBean = (BrushHeadBean) data.getSerializableExtra("headBean");
                this.deviceBean = (BrushDeviceBean) data.getSerializableExtra("deviceBean");
                updateViews();
                // The birthday check reads the account user's info, not the member's. Without a
                // birthday, or without a non-zero birth year and month, the add-member screen
                // opens as request 3.
                if (this.member != null && (!CommonUtils.isBlank(App.getInstance().getUserInfo().birthday) || App.getInstance().getUserInfo().birthYear != 0 && App.getInstance().getUserInfo().birthMonth != 0)) {
                    // updateViews has started the scan; an empty answer reply opens the questionnaire.
                } else {
                    startActivityForResult(new Intent(this, AddFamilyMemberActivity.class), 3);
                }
            }
        } else if (requestCode == 3) { //添加牙刷成员返回
            if (RESULT_OK == resultCode) {
                if (data != null) {
                    // The result data is read like a launch intent, so it must carry the
                    // memberInfo, memberId and isMember extras.
                    this.loadMemberFromIntent(data);
                    this.loadBrushData();
                    this.updateViews();
                }
            }
        } else if (requestCode == 4) { // 问卷
            if (this.pendingCheck) {
                startScan();
            }

        } else if (requestCode == 5) { // 家人管理返回
            // OK returns to the main screen. Result 2 switches to the account user, clears the
            // records, reloads them by user id, redraws, and resets the audio prefix.
            if (RESULT_OK == resultCode) {
                this.backToMain();
            } else if (2 == resultCode) {
                this.memberId = "";
                this.member = App.getInstance().getUserInfo();
                this.isMember = false;
                this.headBean = null;
                this.deviceBean = null;
                this.loadBrushData();
                this.updateViews();
                AudioPlayer.getInstance(this).setPrefix("");
            }
        } else if (requestCode == 6 && resultCode == RESULT_OK && data != null) {
            // Request 6 returns the edited head record, and the counter is recomputed from it.
            this.headBean = (BrushHeadBean) data.getSerializableExtra("headBean");
            this.updateDaysLeft();
        }

    }

    /**
     * Closes this screen before opening the main screen; both the header back button and the back
     * key use this.
     */
    private void backToMain() {
        finish();
        startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes to the main screen instead of the default back behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToMain();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void releaseResources() {

    }
}
