/*
 * Brushing settings for one member. They are stored in SETTING_BRUSH_DATA preferences under keys
 * prefixed with the member id, or with an empty string when there is none. bindEvents reads the
 * duration, mode, background-music and voice switches and shows them. Each switch writes its new
 * value as soon as it changes. The duration and mode rows open a freshly built wheel picker, and
 * the picker's callback writes the chosen value back.
 */
package com.welbevo.smart.activities.commons;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.welbevo.smart.R;
import com.welbevo.smart.activities.BaseActivity;
import com.welbevo.smart.dialogs.CWheelPickerDialog;
import com.welbevo.smart.dialogs.dialoglistener.DialogWheelClickListener;
import com.welbevo.smart.presenter.common.AboutPresenter;
import com.welbevo.smart.utils.CommonUtils;
import com.welbevo.smart.utils.PrefsHelper;
import com.welbevo.smart.views.common.AboutView;

/**
 * 设置
 */
public class YSSettingActivity extends BaseActivity implements AboutView {

    private AboutPresenter presenter;


    private TextView tipTextFirst;
    private TextView tipTextSecond;
    private CheckBox bgmSwitch;
    private CheckBox voiceSwitch;

    private TextView timeText;
    private TextView modeText;

    private CWheelPickerDialog pickerDialog;
    /**
     * Stored mode values are 1-based, so stored mode m is shown as modeOptions[m - 1].
     */
    private String[] modeOptions = new String[]{"清洁","抛光","亮白","按摩","敏感"};
    private String[] timeOptions = new String[]{"2分钟","2分钟30秒"};

    /**
     * Parallel to timeOptions: index 0 stores 120 s and index 1 stores 150 s.
     */
    private int[] timeDurationValues = new int[]{120, 150};

    /**
     * Holds the stored duration in seconds. Only 120 maps to option 0, and any other value shows
     * option 1.
     */
    private int timeDurationMode;
    private int brushMode;

    /**
     * Prefix for every preference key, giving each member separate settings.
     */
    private String memberId;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_brush_teeth_setting;
    }

    @Override
    protected void initViews() {
        presenter = new AboutPresenter(this);
    }

    @Override
    protected void loadData() {
        findViewById(R.id.linear_set_time).setOnClickListener(this);
        findViewById(R.id.linear_set_mode).setOnClickListener(this);
        bgmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Written on each toggle under "<memberId>switch_bgm", so no save step is needed.
                PrefsHelper.putValue(getBaseContext(), "SETTING_BRUSH_DATA", memberId + "switch_bgm", Boolean.valueOf(b));
            }
        });

        voiceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                PrefsHelper.putValue(getBaseContext(), "SETTING_BRUSH_DATA", memberId + "switch_yuyin", Boolean.valueOf(b));
            }
        });
    }

    @Override
    protected void bindEvents() {
        memberId = getIntent().getStringExtra("memberId");
        // A blank id becomes "" so keys are plain, such as "mode". Without this, a null id would
        // be concatenated as "null".
        if(CommonUtils.isBlank(memberId)) {
            memberId = "";
        }

        // The defaults are 120 s and mode 1, and both switches default to on. The casts require
        // the stored values to have these same types.
        timeDurationMode = (Integer) PrefsHelper.getValue(this, "SETTING_BRUSH_DATA", memberId + "timeDurMode", Integer.valueOf(120));
        brushMode = (Integer) PrefsHelper.getValue(this, "SETTING_BRUSH_DATA", memberId + "mode", Integer.valueOf(1));
        boolean bgmSw =  (Boolean)PrefsHelper.getValue(getBaseContext(), "SETTING_BRUSH_DATA",memberId + "switch_bgm", Boolean.valueOf(true));
        bgmSwitch.setChecked(bgmSw);
        boolean yuSw = (Boolean)PrefsHelper.getValue(getBaseContext(), "SETTING_BRUSH_DATA",memberId + "switch_yuyin", Boolean.valueOf(true));
        voiceSwitch.setChecked(yuSw);

        // For example, a stored 150 shows timeOptions[1].
        timeText.setText(timeOptions[timeDurationMode == 120 ? 0 :1]);
        // For example, a stored mode 3 shows modeOptions[2].
        modeText.setText(modeOptions[brushMode - 1]);
    }

    @Override
    protected void initHeader() {
        registerHeadComponent("牙刷设置", 0, "", 0, this, "", 0, null);

        timeText = (TextView) this.findViewById(R.id.text_time);
        modeText = (TextView) this.findViewById(R.id.text_mode);
        bgmSwitch = (CheckBox) this.findViewById(R.id.switch_bgm);
        voiceSwitch = (CheckBox) this.findViewById(R.id.switch_yuyin);
    }

    @Override
    protected void handleClick(View v) {
        switch (v.getId()) {
            case R.id.btn_header_left:
                finish();
                break;
            case R.id.linear_set_time:
                showPicker();
                pickerDialog.setPickerId(0);
                pickerDialog.setTextValues(timeOptions, timeDurationMode == 120 ? 0 : 1);
                pickerDialog.show();
                break;
            case R.id.linear_set_mode:
                showPicker();
                pickerDialog.setPickerId(1);
                pickerDialog.setTextValues(modeOptions, brushMode - 1);
                pickerDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Builds a new dialog each time without showing it. Callers must set the picker id and values
     * afterwards, then call show.
     */
    private void showPicker() {

        pickerDialog = null;
        pickerDialog = new CWheelPickerDialog(this, new DialogWheelClickListener() {
            @Override
            public void OnValue(int pickerId, CWheelPickerDialog.PickerType pickerType, String text, int pickerNum, int[] nums) {

                // 0 = duration, 1 = mode
                switch (pickerId) {
                    // nums[0] is the chosen index, and duration stores the matching seconds. For
                    // example, index 1 stores 150.
                    case 0:
                        timeText.setText(text);
                        PrefsHelper.putValue(getBaseContext(), "SETTING_BRUSH_DATA",memberId + "timeDurMode", Integer.valueOf(timeDurationValues[nums[0]]));
                        break;
                    case 1:
                        modeText.setText(text);
                        // Mode stores the index plus 1. For example, index 4 stores 5.
                        PrefsHelper.putValue(getBaseContext(), "SETTING_BRUSH_DATA",memberId + "mode", Integer.valueOf(nums[0] + 1));
                        break;
                }
            }

            @Override
            public void OnCancel() {

            }
        });

    }

    @Override
    public void onValueSelected(String s) {

    }

    @Override
    protected void releaseResources() {

    }
}
