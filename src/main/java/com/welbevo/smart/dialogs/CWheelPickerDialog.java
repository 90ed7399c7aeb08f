/*
 * Presents a bottom panel of up to four scroll wheels for picking free text, a bounded integer, a
 * decimal, a date or a time, and reports the choice to a DialogWheelClickListener. Every setter
 * sets the type and the wheel count and fills the first wheel; the digit, decimal, date and time
 * setters also fill the min, max and current arrays and let the clamp methods build the later
 * wheels. Wheel changes reach onValueChange, which re-clamps the wheels so the combined value
 * stays in range. Finish reports the joined wheel labels and the raw current array.
 */
package com.welbevo.smart.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbevo.smart.R;
import com.welbevo.smart.dialogs.dialoglistener.DialogWheelClickListener;
import com.welbevo.smart.widgets.WheelPickerView;
import com.welbevo.smart.widgets.widgetlistener.WheelPickerListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Listens both to its own two buttons and to every wheel, so all input handling lives in this
 * class.
 */
public class CWheelPickerDialog extends Dialog implements View.OnClickListener,WheelPickerListener {
    /**
     * 长月
     */
    final List<String> longMonths = Arrays.asList("1", "3", "5", "7", "8", "10", "12");
    /**
     * 短月
     */
    final List<String> shortMonths = Arrays.asList("4", "6", "9", "11");

    /**
     * Holds four slots, one per wheel. Digit pickers store one digit per slot, right-aligned;
     * dates store year, month counted from 1, and day; times store hour, minute and second. Slots
     * past the visible count stay 0.
     */
    private int[] maxValues = new int[4];
    private int[] minValues = new int[4];
    /**
     * Tracks the selection of each wheel as a number rather than a label, and is passed by
     * reference to the listener on finish.
     */
    private int[] currentValues = new int[4];
    private Context mContext;
    private DialogWheelClickListener mListener;
    private WheelPickerView[] mPicker = new WheelPickerView[4];
    /**
     * Number of wheels in use, from 1 to 4; it indexes mPicker, so every setter assigns it before
     * calling configurePickers.
     */
    private int mPickerVisibleCount = 1;

    /**
     * Number of trailing wheels that come after the decimal point; it is 0 for every type except
     * DECIMAL.
     */
    private int mDecimalCount = 0;

    /**
     * While false, dismiss plays the hide animation first. The end of that animation sets it to
     * true so the next dismiss closes the window, and show resets it.
     */
    private boolean mReadyToDismiss;// 滑动退出
    private Animation mHiddenAnimation;
    private Animation mVisibleAnimation;

    private TextView mTitleView;
    private TextView mCancelBtn;
    private TextView mFinishBtn;
    private LinearLayout mPanel;

    /**
     * Passed back unchanged as the first argument of OnValue, so a listener shared by several
     * dialogs can tell them apart.
     */
    private int mPickerId = 0;

    public int getPickerId() {
        return mPickerId;
    }

    public void setPickerId(int mPickerId) {
        this.mPickerId = mPickerId;
    }


    /**
     * The views are inflated here rather than in onCreate, so the setters can be called right
     * after construction and before show.
     */
    public CWheelPickerDialog(Context context, DialogWheelClickListener listener) {
        super(context, R.style.dialog3);
        this.mContext = context;
        mListener = listener;
        initView();
    }

    public static enum PickerType {
        /**
         * 文本完全自定义的选择器
         */
        TEXT,
        /**
         * 仅限数字的选择器，只能显示0－9以内的整数
         */
        INTEGER,
        /**
         * 小数选择器，可设置小数点保留位数
         */
        DECIMAL,
        /**
         * 日期选择器，显示年月日
         */
        DATE_Y_M_D,
        /**
         * 日期选择器，显示年月
         */
        DATE_Y_M,
        /**
         * 时间选择器，显示时分秒
         */
        TIME_H_M_S,
        /**
         * 时间选择器，显示时分
         */
        TIME_H_M
    }

    private PickerType mPickerType = PickerType.TEXT;

    /**
     * 设置类型
     *
     * @param type
     */
    public void setPickerType(PickerType type) {
        mPickerType = type;
    }

    /**
     * 设置Title显示的文字
     *
     * @param text
     */
    public void setTitleText(String text) {
        if (mTitleView != null) {
            mTitleView.setText(text);
        }
    }

    /**
     * 填充一个数字滚轮数据。
     *
     * @param index     哪一个滚轮
     * @param minValue  滚轮的最小值
     * @param maxValue  滚轮的最大值
     * @param isCyclic  是否循环滚动
     */
    private void populatePicker(int index, int minValue, int maxValue, boolean isCyclic) {
        // Builds one label for each integer from minValue to maxValue inclusive, e.g. 3 and 7 give
        // "3" through "7"; the labels have no zero padding.
        List<String> contents = new ArrayList<String>();
        for (int i = minValue; i <= maxValue; i++) {
            contents.add("" + i);
        }
        String[] displayContents = contents.toArray(new String[contents.size()]);
        if (isCyclic) {
            mPicker[index].updateDisplayedValues(displayContents, false);
        } else {
            mPicker[index].updateDisplayedValues(displayContents);
        }
    }

    /**
     * 支持非数字，表示纯文本选择的滚轮。
     *
     * @param strValues
     * @param defValue
     */
    public void setTextValues(String[] strValues, int defValue) {
        // Uses a single wheel, which starts at position defValue.
        setPickerType(CWheelPickerDialog.PickerType.TEXT);

        mPickerVisibleCount = 1;
        mDecimalCount = 0;
        configurePickers();

        setPickerTextValues(0, strValues, defValue);
    }

    private void setPickerTextValues(int index, String[] strValues, int defValue) {
        //0 检查有效性
        if (index >= mPickerVisibleCount || index < 0) return;
        // currentValues also records defValue, so pressing finish without scrolling still reports
        // it.
        mPicker[index].updateDisplayedValues(strValues);
        mPicker[index].setValue(defValue);
        currentValues[index] = defValue;
    }

    /**
     * 最大与最小值
     *
     * @param minValue
     * @param maxValue
     * @param defValue
     */
    public void setIntegerRange(Integer minValue, Integer maxValue, Integer defValue) {
        // The type is set to TEXT, not INTEGER: one wheel lists every number from min to max, e.g.
        // 1 to 5 shows "1" through "5", and the result is read straight from the selected label.
        setPickerType(CWheelPickerDialog.PickerType.TEXT);

        // Equal bounds are rejected as well; a null argument fails when it is unboxed.
        if (minValue >= maxValue) {
            throw new IllegalArgumentException("minValue Must be less than maxValue");
        }
        mPickerVisibleCount = 1;
        mDecimalCount = 0;
        configurePickers();

        setupPicker(0, minValue, maxValue, defValue);
    }

    /**
     * 设置数字的范围，以下为2个选择器的举例，当左边手指选择到最大位时，右边最大位只能选择最大数字的最大位以内的数字。
     * 当左边手指选择时，如果小于最小位，右边最小位同等规则（谨防过去时）
     *
     * @param minValue
     * @param maxValue
     * @param defValue
     */
    public void setDigitRange(Integer minValue, Integer maxValue, Integer defValue) {
        setPickerType(CWheelPickerDialog.PickerType.INTEGER);

        if (minValue >= maxValue) {
            throw new IllegalArgumentException("minValue Must be less than maxValue");
        }
        // One wheel per digit of maxValue, e.g. 250 needs three wheels; a maxValue above 9999
        // would need more than four and is rejected.
        mPickerVisibleCount = maxValue.toString().length();
        if (mPickerVisibleCount > 4 || mPickerVisibleCount < 1) {
            throw new IllegalArgumentException("Number length between 1 and 4");
        }
        mDecimalCount = 0;
        configurePickers();

        // With three wheels, minValue 5 splits to {0,0,5,0}: the smaller bound gets leading zeros
        // so its digits line up with those of the larger.
        maxValues = splitDigits(maxValue);
        minValues = splitDigits(minValue);

        // The default is clamped into range before it is split, so the wheels always start inside
        // the range.
        if (defValue < minValue) defValue = minValue;
        if (defValue > maxValue) defValue = maxValue;
        currentValues = splitDigits(defValue);

        // Only the leading wheel is set up directly, as a non-cyclic wheel over its own digit
        // range. Calling the clamp with index 0 then builds every later wheel from the leading
        // digit.
        setupPicker(0, minValues[0], maxValues[0], currentValues[0]);
        clampSubsequentPickers(0, 0, currentValues[0]);
    }

    /**
     * 设置小数的范围，以下为3个选择器的举例，当左边手指选择到最大位时，右边最大位只能选择最大数字的最大位以内的数字。
     * 当左边手指选择时，如果小于最小位，右边最小位同等规则（谨防过去时）
     * @param minValue
     * @param maxValue
     * @param defValue
     */
    public void setDecimalRange(Float minValue, Float maxValue, Float defValue,int decimalCount) {
        setPickerType(CWheelPickerDialog.PickerType.DECIMAL);

        if (minValue >= maxValue) {
            throw new IllegalArgumentException("minValue Must be less than maxValue");
        }
        // The wheel count is the number of integer digits of maxValue plus decimalCount, e.g. 12.5
        // with one decimal has its point at index 2, which gives three wheels.
        mPickerVisibleCount = maxValue.toString().indexOf(".") + decimalCount;
        if (mPickerVisibleCount > 4 || mPickerVisibleCount < 1) {
            throw new IllegalArgumentException("Number length between 1 and 4");
        }
        // Must be set before configurePickers, which puts the point hint on the last integer
        // wheel, at index count minus decimals minus one.
        mDecimalCount = decimalCount;
        configurePickers();

        // Values are scaled to integers before splitting, e.g. 12.5 with one decimal becomes 125
        // and splits into {1,2,5,0}. Rounding keeps a float such as 2.3 (2.2999...) at 23.
        int maxIntValue = (int) Math.round(maxValue * Math.pow(10, decimalCount));
        int minIntValue = (int) Math.round(minValue * Math.pow(10, decimalCount));
        int defIntValue = (int) Math.round(defValue * Math.pow(10, decimalCount));

        maxValues = splitDigits(maxIntValue);
        minValues = splitDigits(minIntValue);

        if (defIntValue > maxIntValue) defIntValue = maxIntValue;
        if (defIntValue < minIntValue) defIntValue = minIntValue;
        currentValues = splitDigits(defIntValue);

        // From here on, decimals behave exactly like setDigitRange; the point appears only as a
        // hint and in getSelectedValue.
        setupPicker(0, minValues[0], maxValues[0], currentValues[0]);
        clampSubsequentPickers(0, 0, currentValues[0]);
    }

    /**
     * 数字选择器设置
     *
     * @param index
     * @param minValue
     * @param maxValue
     * @param defValue
     */
    private void setupPicker(int index, int minValue, int maxValue, int defValue) {
        // Replaces the content, the minimum and the maximum together. A default outside the new
        // range skips setValue, and currentValues is not touched here.
        populatePicker(index, minValue, maxValue, false);
        mPicker[index].setMinValue(minValue);
        mPicker[index].setMaxValue(maxValue);
        if (defValue <= maxValue && defValue >= minValue) {
            mPicker[index].setValue(defValue);
        }
    }

    /**
     * 循环的数字选择器设置
     *
     * @param index
     * @param minValue
     * @param maxValue
     * @param defValue
     */
    private void setupCyclicPicker(int index, int minValue, int maxValue, int defValue) {
        // Works the same as setupPicker except for the content overload it calls; in the range
        // modes, every wheel after the first is built this way.
        populatePicker(index, minValue, maxValue, true);
        mPicker[index].setMinValue(minValue);
        mPicker[index].setMaxValue(maxValue);
        if (defValue <= maxValue && defValue >= minValue) {
            mPicker[index].setValue(defValue);
        }
    }

    /**
     * 设置时间的范围
     *
     * @param startDate
     * @param endDate
     * @param defDate
     */
    public void setDateRange(Calendar startDate, Calendar endDate, Calendar defDate,boolean isHasDay) {
        if(isHasDay){//选择年月日
            setPickerType(CWheelPickerDialog.PickerType.DATE_Y_M_D);
        }else{//选择年月
            setPickerType(CWheelPickerDialog.PickerType.DATE_Y_M);
        }
        // Only the instants are compared, so equal start and end are allowed.
        if (startDate.getTimeInMillis() > endDate.getTimeInMillis()) {
            throw new IllegalArgumentException("startDate Must be less than endDate");
        }
        if (mPickerType == CWheelPickerDialog.PickerType.DATE_Y_M) {
            mPickerVisibleCount = 2;
        } else if (mPickerType == CWheelPickerDialog.PickerType.DATE_Y_M_D) {
            mPickerVisibleCount = 3;
        }
        mDecimalCount = 0;
        configurePickers();

        currentValues[0] = defDate.get(Calendar.YEAR);
        currentValues[1] = defDate.get(Calendar.MONTH) + 1;//Calendar 以0代表一月，滚轮以1代表一月
        currentValues[2] = defDate.get(Calendar.DAY_OF_MONTH);

        // The fourth slot is not used for dates and is set to 0.
        minValues = new int[]{startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH) + 1,
                startDate.get(Calendar.DAY_OF_MONTH), 0};
        maxValues = new int[]{endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH) + 1,
                endDate.get(Calendar.DAY_OF_MONTH), 0};

        // The year wheel is the only non-cyclic one; clampDatePickers with index 0 then builds the
        // month and day wheels from the default year.
        setupPicker(0, minValues[0], maxValues[0], currentValues[0]);

        clampDatePickers(0, 0, currentValues[0]);
    }

    /**
     * 时间时分秒是否显示
     *
     * @param startTime
     * @param endTime
     * @param defTime
     */
    public void setTimeRange(Calendar startTime, Calendar endTime, Calendar defTime, boolean isHasSeconds) {
        if(isHasSeconds){//选择时分秒
            setPickerType(CWheelPickerDialog.PickerType.TIME_H_M_S);
        }else{//选择时分
            setPickerType(CWheelPickerDialog.PickerType.TIME_H_M);
        }

        // getTimeInMillis includes the date, so this check compares full instants, while the
        // wheels below use only hour, minute and second.
        if (startTime.getTimeInMillis() > endTime.getTimeInMillis()) {
            throw new IllegalArgumentException("startTime Must be less than endTime");
        }
        // For TIME_H_M the seconds are still read and the third wheel is still configured by the
        // clamp, but configurePickers makes only two wheels visible.
        if (mPickerType == CWheelPickerDialog.PickerType.TIME_H_M) {
            mPickerVisibleCount = 2;
        } else if (mPickerType == CWheelPickerDialog.PickerType.TIME_H_M_S) {
            mPickerVisibleCount = 3;
        }
        mDecimalCount = 0;
        configurePickers();

        currentValues[0] = defTime.get(Calendar.HOUR_OF_DAY);
        currentValues[1] = defTime.get(Calendar.MINUTE);
        currentValues[2] = defTime.get(Calendar.SECOND);

        minValues = new int[]{startTime.get(Calendar.HOUR_OF_DAY), startTime.get(Calendar.MINUTE),
                startTime.get(Calendar.SECOND), 0};
        maxValues = new int[]{endTime.get(Calendar.HOUR_OF_DAY), endTime.get(Calendar.MINUTE),
                endTime.get(Calendar.SECOND), 0};

        setupPicker(0, minValues[0], maxValues[0], currentValues[0]);

        clampTimePickers(0, 0, currentValues[0]);
    }

    /**
     * Fills digits from the rightmost visible slot toward the left, e.g. with three wheels 42
     * gives {0,4,2,0}. Zero gives all zeros, and slots at or beyond the visible count stay 0.
     */
    private int[] splitDigits(int value) {
        int index = mPickerVisibleCount;
        int[] result = new int[4];
        while (value > 0) {
            result[index - 1] = value % 10;
            value /= 10;
            index--;
        }
        return result;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void initView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View contentView = inflater.inflate(R.layout.dialog_wheel_picker, null);
        setContentView(contentView);

        mPanel = (LinearLayout) contentView.findViewById(R.id.ll_panel);
        mCancelBtn = (TextView) contentView.findViewById(R.id.tv_cancel);
        mFinishBtn = (TextView) contentView.findViewById(R.id.tv_finish);
        mTitleView = (TextView) contentView.findViewById(R.id.tv_title);
        mPicker[0] = (WheelPickerView) contentView.findViewById(R.id.picker1);
        mPicker[1] = (WheelPickerView) contentView.findViewById(R.id.picker2);
        mPicker[2] = (WheelPickerView) contentView.findViewById(R.id.picker3);
        mPicker[3] = (WheelPickerView) contentView.findViewById(R.id.picker4);

        // mPickerVisibleCount starts at 1, so the check passes and all four wheels get this dialog
        // as their listener. Each wheel's index tells onValueChange which slot changed.
        for (int i = 0; i < 4; i++) {
            mPicker[i].setWrapSelectorWheel(false);//默认不循环
            mPicker[i].setIndex(i);
            if (mPickerVisibleCount > 0) {
                mPicker[i].setWheelPickerListener(this);
            }
        }

        mCancelBtn.setOnClickListener(this);
        mFinishBtn.setOnClickListener(this);
        setCanceledOnTouchOutside(false);
        createAnimations();
    }

    /**
     * Makes the first mPickerVisibleCount wheels visible and gives them hints: the point marker
     * for DECIMAL, or unit labels by position from the date or time string array. TEXT and INTEGER
     * get no hints.
     */
    private void configurePickers() {
        String[] displayContents = new String[0];
        if (mPickerType == PickerType.DECIMAL) {
            //0 设置小数点
            mPicker[mPickerVisibleCount - mDecimalCount - 1].setHintText("●");
        } else if (mPickerType == PickerType.DATE_Y_M_D || mPickerType == PickerType.DATE_Y_M) {
            displayContents = mContext.getResources().getStringArray(R.array.date_unit);
        } else if (mPickerType == PickerType.TIME_H_M_S || mPickerType == PickerType.TIME_H_M) {
            displayContents = mContext.getResources().getStringArray(R.array.time_unit);
        }

        for (int i = 0; i < mPickerVisibleCount; i++) {
            mPicker[i].setVisibility(View.VISIBLE);
            if (i < displayContents.length) {
                mPicker[i].setHintText(displayContents[i]);
            }
            // 清除该Listener，防止因顺序导致问题
            mPicker[i].setWheelPickerListener(null);
            // 重新设置监听
            if (mPickerVisibleCount > 0) {
                mPicker[i].setWheelPickerListener(this);
            }
        }
    }


    /**
     * 设置第一个滚轮的提示文字
     *
     * @param text
     */
    public void setHint(String text) {
        // May overwrite the hint that configurePickers put on the first wheel, so call it after
        // the range setter.
        if (mPickerVisibleCount > 0) {
            mPicker[0].setHintText(text);
        }
    }

    /**
     * 选中的内容
     *
     * @return
     */
    public String getSelectedValue(){
        // Built from the label of each visible wheel, not from currentValues. TEXT reads only
        // wheel 0; INTEGER joins the digits and keeps leading zeros, e.g. 0, 4, 2 gives "042".
        String result = "";

        if(mPickerType == PickerType.TEXT){

            result = mPicker[0].getContentByCurrValue();

        }else if(mPickerType == PickerType.INTEGER){

            for(int i = 0; i < mPickerVisibleCount; i++){

                result += mPicker[i].getContentByCurrValue();

            }

        }else if(mPickerType == PickerType.DECIMAL){

            for(int i = 0; i < mPickerVisibleCount; i++){
                // The point goes before the first decimal wheel: with three wheels and one decimal
                // it lands before index 2, so 1, 2, 5 gives "12.5".
                if(mPickerVisibleCount - i == mDecimalCount){
                    result += "." + mPicker[i].getContentByCurrValue();
                }else{
                    result += mPicker[i].getContentByCurrValue();
                }

            }

        }else if(mPickerType == PickerType.DATE_Y_M){

            // Dates are joined with '-' and times with ':', all without padding because
            // populatePicker writes plain numbers, e.g. time wheels showing 9, 5 and 30 give
            // "9:5:30".
            for(int i = 0; i < mPickerVisibleCount; i++){
                if(result == ""){
                    result = mPicker[i].getContentByCurrValue();
                }else{
                    result += "-" + mPicker[i].getContentByCurrValue();
                }
            }

        }else if(mPickerType == PickerType.DATE_Y_M_D){

            for(int i = 0; i < mPickerVisibleCount; i++){
                if(result == ""){
                    result = mPicker[i].getContentByCurrValue();
                }else{
                    result += "-" + mPicker[i].getContentByCurrValue();
                }
            }

        }else if(mPickerType == PickerType.TIME_H_M){

            for(int i = 0; i < mPickerVisibleCount; i++){
                if(result == ""){
                    result = mPicker[i].getContentByCurrValue();
                }else{
                    result += ":" + mPicker[i].getContentByCurrValue();
                }
            }

        }else if(mPickerType == PickerType.TIME_H_M_S){

            for(int i = 0; i < mPickerVisibleCount; i++){
                if(result == ""){
                    result = mPicker[i].getContentByCurrValue();
                }else{
                    result += ":" + mPicker[i].getContentByCurrValue();
                }
            }

        }

        return result;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                if (mListener != null) {
                    // dismiss here only starts the hide animation, so the listener runs before the
                    // window actually closes. Without a listener, neither button closes the
                    // dialog.
                    dismiss();
                    mListener.OnCancel();
                }
                break;
            case R.id.tv_finish:
                if (mListener != null) {
                    dismiss();
                    mListener.OnValue(mPickerId, mPickerType, getSelectedValue(), mPickerVisibleCount, currentValues);
                }
                break;
            default:

        }
    }

    @Override
    public void onScrollStateChange(WheelPickerView view, int scrollState) {

    }

    @Override
    public void onValueChange(WheelPickerView picker, int oldVal, int newVal) {
        // The wheel's own index selects the slot; TEXT, which includes the single-wheel integer
        // range, only records the new value.
        int index = picker.getIndex();
        if (mPickerType == PickerType.INTEGER || mPickerType == PickerType.DECIMAL) {
            //1 整数类型时被滚轮选择的值滚定义逻辑
            clampSubsequentPickers(index, oldVal, newVal);
        } else if (mPickerType == PickerType.DATE_Y_M_D || mPickerType == PickerType.DATE_Y_M) {
            //2 日期类型时被选择的日期滚轮定义逻辑
            clampDatePickers(index, oldVal, newVal);
        } else if (mPickerType == PickerType.TIME_H_M_S || mPickerType == PickerType.TIME_H_M) {
            //3 时间类型逻辑
            clampTimePickers(index, oldVal, newVal);
        } else {
            currentValues[index] = newVal;
        }
    }

    @Override
    public void onValueChangeRelativeToRaw(WheelPickerView picker, int oldVal, int newVal, String[] choiceRawArray) {

    }

    @Override
    public void onValueChangeInScrolling(WheelPickerView picker, int scrollFragmentIndex, int curScrollFragment) {

    }


    /**
     * 整数类型时，滚动选择的值
     *
     * @param index
     * @param oldValue
     * @param newValue
     */
    private void clampSubsequentPickers(int index, int oldValue, int newValue) {
        // Records the change, then walks every pair of wheels from the left, even when the change
        // was further right, and rebuilds wheel i+1 from the state of wheel i. Clamped values are
        // written back before the next pass, so a clamp on one wheel feeds the check for the wheel
        // after it. A change on the last wheel rebuilds nothing.
        currentValues[index] = newValue;
        // When the preceding digit is on its maximum, the one following it is also
        // constrained with an upper bound:
        //当前方的面值在向上滚动,且到达最大值时，后面的面值也会有一个上界
        if (index < mPickerVisibleCount - 1) {
            // These count how many leading wheels in a row sit on their max or min digit; a wheel
            // bounds the next one only while every wheel before it sits on the same bound.
            int fixedDigitsToTheMaximum = 0;
            int fixedDigitsToTheMinimum = 0;
            for (int i = 0; i < mPickerVisibleCount - 1; i++) {
                if (currentValues[i] == maxValues[i] && i == fixedDigitsToTheMaximum) {//前位值为当前最大值
                    fixedDigitsToTheMaximum++;
                    // Leading digits on the minimum as well, e.g. 1 of 12..19, bound the next one
                    // from below too.
                    int low = 0;
                    if (currentValues[i] == minValues[i] && i == fixedDigitsToTheMinimum) {
                        fixedDigitsToTheMinimum++;
                        low = minValues[i + 1];
                    }
                    // Example for 120..250: wheel 0 on 2 limits wheel 1 to 0..5, and wheel 1 then
                    // on 5 limits wheel 2 to 0..0. The value is clamped first, so the wheel is
                    // rebuilt on a legal position.
                    if (currentValues[i + 1] > maxValues[i + 1]) {
                        currentValues[i + 1] = maxValues[i + 1];
                    }
                    if (currentValues[i + 1] < low) currentValues[i + 1] = low;
                    setupCyclicPicker(i + 1, low, maxValues[i + 1], currentValues[i + 1]);
                } else if (currentValues[i] == minValues[i] && i == fixedDigitsToTheMinimum) {//前位值为当前最小值
                    // For 120..250 with wheel 0 on 1, wheel 1 runs 2..9; wheel 2 then stays 0..9
                    // because the last digit of the minimum is 0.
                    fixedDigitsToTheMinimum++;
                    if (currentValues[i + 1] < minValues[i + 1]) {
                        currentValues[i + 1] = minValues[i + 1];
                    }
                    setupCyclicPicker(i + 1, minValues[i + 1], 9, currentValues[i + 1]);
                } else {
                    // A wheel that already spans 0..9 is left alone, so it is not rebuilt on every
                    // scroll.
                    if (mPicker[i + 1].getMinValue() != 0 || mPicker[i + 1].getMaxValue() != 9) {
                        setupCyclicPicker(i + 1, 0, 9, currentValues[i + 1]);
                    }
                }
            }
        }
    }

    /**
     * 日期类型时滚动定义逻辑
     *
     * @param index
     * @param oldValue
     * @param newValue
     */
    private void clampDatePickers(int index, int oldValue, int newValue) {
        // Only a change of year or month rebuilds wheels; a change of day is just recorded.
        // February gets 29 days in years divisible by 4 but not by 100, or divisible by 400.
        currentValues[index] = newValue;
        // 需要处理平闰年
        int daysinMonth = ((currentValues[0] % 4 == 0 && currentValues[0] % 100 != 0)
                || (currentValues[0] % 400 == 0)) ? 29 : 28;
        if (index < 2) {
            boolean atMaxYear = false;
            boolean atMinYear = false;

            // 月份
            if (currentValues[0] == maxValues[0]) {
                // In a range within one year the start month bounds the wheel as well.
                atMinYear = currentValues[0] == minValues[0];
                // E.g. for a range inside one year from month 3 to month 8, the month wheel runs
                // 3..8 at that year.
                int minMonth = atMinYear ? minValues[1] : 1;
                if (currentValues[1] > maxValues[1]) {
                    currentValues[1] = maxValues[1];
                }
                if (currentValues[1] < minMonth) currentValues[1] = minMonth;
                setupCyclicPicker(1, minMonth, maxValues[1], currentValues[1]);
                atMaxYear = true;
            } else if (currentValues[0] == minValues[0]) {
                // At the start year only the lower month bound applies, and the wheel runs up to
                // 12.
                if (currentValues[1] < minValues[1]) {
                    currentValues[1] = minValues[1];
                }
                setupCyclicPicker(1, minValues[1], 12, currentValues[1]);
                atMinYear = true;
            } else {
                // Years in between get the full 1..12 wheel, which is rebuilt only if it does not
                // already span that.
                if (mPicker[1].getMinValue() != 1 || mPicker[1].getMaxValue() != 12) {
                    setupCyclicPicker(1, 1, 12, currentValues[1]);
                }
            }

            // 天
            if (longMonths.contains("" + mPicker[1].getValue())) {
                // The month is read back from the month wheel; a month in neither list keeps the
                // February count computed above.
                daysinMonth = 31;
            } else if (shortMonths.contains("" + mPicker[1].getValue())) {
                daysinMonth = 30;
            }

            // atMaxYear and atMinYear make the day bound tighten only when the year is also at the
            // range edge.
            if (currentValues[1] == maxValues[1] && atMaxYear) {
                // The last day is capped by the end date's day, not by the month length; the first
                // day rises to the start day only when year and month also match the start.
                int minDay = currentValues[1] == minValues[1] && atMinYear ? minValues[2] : 1;
                if (currentValues[2] > maxValues[2]) {
                    currentValues[2] = maxValues[2];
                }
                if (currentValues[2] < minDay) currentValues[2] = minDay;
                setupCyclicPicker(2, minDay, maxValues[2], currentValues[2]);
            } else if (currentValues[1] == minValues[1] && atMinYear) {
                if (currentValues[2] < minValues[2]) {
                    currentValues[2] = minValues[2];
                }
                setupCyclicPicker(2, minValues[2], daysinMonth, currentValues[2]);
            } else {
                if (mPicker[2].getMinValue() != 1 || mPicker[2].getMaxValue() != daysinMonth) {
                    // Moving to a shorter month pulls the day down, e.g. day 31 becomes 30 when
                    // the month changes to 4.
                    if (currentValues[2] > daysinMonth) {
                        currentValues[2] = daysinMonth;
                    }
                    setupCyclicPicker(2, 1, daysinMonth, currentValues[2]);
                }
            }
        }
    }

    @Override
    public void show() {
        super.show();

        // The previous close left the flag true, so resetting it makes the next dismiss play the
        // hide animation again.
        mReadyToDismiss = false;//弹出选择时
        mPanel.clearAnimation();
        mPanel.setVisibility(View.VISIBLE);
        // 从下向上进入的动画
        mPanel.setAnimation(mVisibleAnimation);
    }

    /**
     * 时间类型滚动定义逻辑
     *
     * @param index
     * @param oldValue
     * @param newValue
     */
    private void clampTimePickers(int index, int oldValue, int newValue) {
        // Follows the same cascade as the date clamp over hour, minute and second, with fixed
        // 0..59 ranges; a change of second is only recorded. E.g. for 9:30 to 17:45, minutes run
        // 0..45 at hour 17 and 30..59 at hour 9.
        currentValues[index] = newValue;
        boolean atMaxHour = false;
        boolean atMinHour = false;

        if (index < 2) {
            // 时
            if (currentValues[0] == maxValues[0]) {
                // In a range within one hour the start minute bounds the wheel as well.
                atMinHour = currentValues[0] == minValues[0];
                int minMinute = atMinHour ? minValues[1] : 0;
                if (currentValues[1] > maxValues[1]) {
                    currentValues[1] = maxValues[1];
                }
                if (currentValues[1] < minMinute) currentValues[1] = minMinute;
                setupCyclicPicker(1, minMinute, maxValues[1], currentValues[1]);
                atMaxHour = true;
            } else if (currentValues[0] == minValues[0]) {
                if (currentValues[1] < minValues[1]) {
                    currentValues[1] = minValues[1];
                }
                setupCyclicPicker(1, minValues[1], 59, currentValues[1]);
                atMinHour = true;
            } else {
                if (mPicker[1].getMinValue() != 0 || mPicker[1].getMaxValue() != 59) {
                    setupCyclicPicker(1, 0, 59, currentValues[1]);
                }
            }
            // 分
            if (currentValues[1] == maxValues[1] && atMaxHour) {
                // The flags make the seconds tighten only when the hour is also at the range edge,
                // so minute 45 during hour 12 does not limit the seconds.
                int minSecond = currentValues[1] == minValues[1] && atMinHour ? minValues[2] : 0;
                if (currentValues[2] > maxValues[2]) {
                    currentValues[2] = maxValues[2];
                }
                if (currentValues[2] < minSecond) currentValues[2] = minSecond;
                setupCyclicPicker(2, minSecond, maxValues[2], currentValues[2]);
            } else if (currentValues[1] == minValues[1] && atMinHour) {
                if (currentValues[2] < minValues[2]) {
                    currentValues[2] = minValues[2];
                }
                setupCyclicPicker(2, minValues[2], 59, currentValues[2]);
            } else {
                if (mPicker[2].getMinValue() != 0 || mPicker[2].getMaxValue() != 59) {
                    setupCyclicPicker(2, 0, 59, currentValues[2]);
                }
            }

        }
    }

    // 底部弹入弹出动画
    private void createAnimations() {
        // Y offsets are relative to the panel's own height: showing slides up from one height
        // below to rest, and hiding slides back down, each taking 300 ms.
        mVisibleAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
                0.0f);
        mVisibleAnimation.setDuration(300);

        mHiddenAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                1.0f);
        mHiddenAnimation.setDuration(300);
    }

    private void hideView() {
        mPanel.clearAnimation();
        mPanel.setVisibility(View.GONE);
    }

    /**
     * Returns false and clears the flag if it is already set. Otherwise it installs a listener
     * that, when the hide animation ends, sets the flag and calls dismiss again, so the second
     * call reaches super.dismiss; the listener is replaced on each call.
     */
    private boolean startDismissAnimation() {
        // 如果Popup已经消失，则不要产生动画
        if (mReadyToDismiss) {
            mReadyToDismiss = false;
            return false;
        }
        mHiddenAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mReadyToDismiss = true;
                dismiss();

            }
        });
        mPanel.clearAnimation();
        mPanel.setAnimation(mHiddenAnimation);
        mPanel.setVisibility(View.GONE);
        return true;
    }

    @Override
    public void dismiss() {
        // Closing happens in two phases: the first call animates, and the call from the end of the
        // animation actually dismisses.
        if (mReadyToDismiss) {
            super.dismiss();
        } else {
            startDismissAnimation();
        }
    }
}
