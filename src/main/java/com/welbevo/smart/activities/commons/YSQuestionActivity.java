/*
 * A two-question oral-care questionnaire. The user picks an option in a radio group, and the
 * confirm button wraps that choice in a BrushAsq and passes it to the presenter's submitAnswer.
 * advanceQuestion then switches the screen to the second question. After the second question it
 * finishes, first opening the device-binding screen for members. The radio groups are looked up in
 * initHeader, so initHeader must run before loadData attaches listeners to them.
 */
package com.welbevo.smart.activities.commons;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welbevo.smart.R;
import com.welbevo.smart.activities.BaseActivity;
import com.welbevo.smart.bean.toothbrush.BrushAsq;
import com.welbevo.smart.presenter.toothbrush.QuestionPresenter;

public class YSQuestionActivity extends BaseActivity {

    private QuestionPresenter presenter;

    private BrushAsq asqAnswer;

    private TextView upMsgText;
    private RadioGroup firstOptionGroup;
    private RadioGroup secondOptionGroup;

    /**
     * Answer value sent on confirm. It starts at 1, so confirming without touching a radio button
     * submits "1".
     */
    private int selectedAnswer = 1;

    /**
     * 0 selects the first question and 1 the second. It is read from the "questionIndex" extra and
     * incremented by advanceQuestion.
     */
    private int questionIndex;

    /**
     * Only when true does finishing the second question open YSBindingDeviceActivity.
     */
    private boolean isMember;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_personal_files2;
    }

    @Override
    protected void initViews() {
        presenter = new QuestionPresenter(this);
    }

    @Override
    protected void loadData() {
        this.findViewById(R.id.btn_sure).setOnClickListener(this);
        // Maps the checked button of the first group to 1..4. Any other id, including -1 when
        // nothing is checked, falls through to 4.
        firstOptionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (radioGroup.getCheckedRadioButtonId() == R.id.radio_btn_1) {
                    selectedAnswer = 1;
                } else if (radioGroup.getCheckedRadioButtonId() == R.id.radio_btn_2) {
                    selectedAnswer = 2;
                } else if (radioGroup.getCheckedRadioButtonId() == R.id.radio_btn_3) {
                    selectedAnswer = 3;
                } else {
                    selectedAnswer = 4;
                }
            }
        });
        // The second group has five answers. Any id other than the first four buttons gives 5.
        secondOptionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (radioGroup.getCheckedRadioButtonId() == R.id.radio_btn_21) {
                    selectedAnswer = 1;
                } else if (radioGroup.getCheckedRadioButtonId() == R.id.radio_btn_22) {
                    selectedAnswer = 2;
                } else if (radioGroup.getCheckedRadioButtonId() == R.id.radio_btn_23) {
                    selectedAnswer = 3;
                } else if (radioGroup.getCheckedRadioButtonId() == R.id.radio_btn_24) {
                    selectedAnswer = 4;
                } else  {
                    selectedAnswer = 5;
                }
            }
        });
    }

    @Override
    protected void bindEvents() {
        // Without the extra the index defaults to 0, so the screen starts at the first question.
        questionIndex = this.getIntent().getIntExtra("questionIndex", 0);
        isMember = this.getIntent().getBooleanExtra("isMember", false);

        // Member loading is started here. advanceQuestion later reads the result through
        // presenter.getMember().
        presenter.loadMember();
    }

    @Override
    protected void initHeader() {
        registerHeadComponent("个人档案", 0, "", 0, this, "", 0, null);

        upMsgText = (TextView) this.findViewById(R.id.tv_up_msg);
        firstOptionGroup = (RadioGroup) this.findViewById(R.id.radiogroup_1);
        secondOptionGroup = (RadioGroup) this.findViewById(R.id.radiogroup_2);
    }

    @Override
    protected void handleClick(View v) {
        switch (v.getId()) {
            case R.id.btn_header_left:
                this.finish();
                break;
            case R.id.btn_sure:

                // The key depends only on questionIndex: 0 gives MOUTH_NURSE_AIM, and any other
                // value gives MOUTH_ATTENTION_PROBLEM.
                asqAnswer = new BrushAsq();
                if (questionIndex == 0) {
                    asqAnswer.asqKey = "MOUTH_NURSE_AIM";
                } else {
                    asqAnswer.asqKey = "MOUTH_ATTENTION_PROBLEM";
                }
                // Sent as a decimal string, for example 3 becomes "3".
                asqAnswer.asqValue = String.valueOf(selectedAnswer);

                presenter.submitAnswer(asqAnswer);
                break;
        }
    }
    /**
     * On index 1 it ends the questionnaire. On any other index it reconfigures the layout for the
     * second question. Both paths increment the index, so 0 becomes 1 after the switch.
     */
    public void advanceQuestion() {

        if (questionIndex == 1) {
            if (isMember) {
                Intent brushingDevice = new Intent(this, YSBindingDeviceActivity.class);
                // The member extras are attached only when the presenter has a member. Otherwise
                // the binding screen opens with neither "memberInfo" nor "isMember".
                if (presenter.getMember() != null) {
                    brushingDevice.putExtra("memberInfo", presenter.getMember());
                    brushingDevice.putExtra("isMember", true);
                }
                startActivity(brushingDevice);
            }

            finish();
        } else {

            // Reset because the second group's listener fires only on a change. Without it the
            // first answer would be submitted for the second question.
            selectedAnswer = 1;
            upMsgText.setText("目前最关注的口腔健康问题：");
            secondOptionGroup.setVisibility(View.VISIBLE);
            firstOptionGroup.setVisibility(View.GONE);
            Button btn = (Button) findViewById(R.id.btn_sure);
            btn.setText("完成");
        }

        questionIndex++;
    }

    @Override
    protected void releaseResources() {
        this.presenter.release();
    }
}
