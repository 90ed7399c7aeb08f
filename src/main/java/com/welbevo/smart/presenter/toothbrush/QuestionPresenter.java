/*
 * Uploads each questionnaire answer for the member passed to the activity. Once the server
 * replies, it stores the returned answers and moves the screen to the next question. A failure
 * shows the generic server error.
 */
package com.welbevo.smart.presenter.toothbrush;

import android.content.Context;

import com.welbevo.smart.App;
import com.welbevo.smart.R;
import com.welbevo.smart.activities.commons.YSQuestionActivity;
import com.welbevo.smart.bean.common.MemberInfo;
import com.welbevo.smart.bean.common.UserBean;
import com.welbevo.smart.bean.toothbrush.BrushAsq;
import com.welbevo.smart.base.toothbrush.BrushAsqController;
import com.welbevo.smart.db.ObjectDao;
import com.welbevo.smart.presenter.BasePresenter;

public class QuestionPresenter extends BasePresenter implements BrushAsqController.BrushAsqCallback {
    private YSQuestionActivity view;
    private BrushAsqController asqSaver;
    private MemberInfo member;

    public QuestionPresenter(YSQuestionActivity view) {
        this.view = view;
        asqSaver = new BrushAsqController(this);
    }

    /**
     * Reads the "memberInfo" extra; if this is not called first, submitAnswer treats the answer as
     * the owner's.
     */
    public void loadMember() {
        member = (MemberInfo) view.getIntent().getSerializableExtra("memberInfo");
    }

    public MemberInfo getMember() {
        return member;
    }

    @Override
    public void attach(Context context) {
        super.attach(context);
    }

    public void submitAnswer(BrushAsq asq) {
        // The member id is set only for family members, not for the owner's UserInfo, while the
        // user id is always the current user's.
        if (member != null && !(member instanceof UserBean.UserInfo))
            asq.memberId = member.getId();
        asq.userId = App.getInstance().getUserInfo().userId;
        asqSaver.uploadAsq(asq);
    }

    @Override
    public void onAsqUploaded(BrushAsq.BrushResponse response) {
        ObjectDao.getInstance().saveAll(response.asqs);
        view.advanceQuestion();
    }

    @Override
    public void onAsqFailed() {
        view.showToast(R.string.error_other_server);
    }

    @Override
    public void onAsqUserLoaded(BrushAsq.BrushResponse response) {

    }
}
