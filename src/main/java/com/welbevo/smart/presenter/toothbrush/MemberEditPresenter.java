/*
 * Saves either a family member or the account owner's profile, choosing by isModify. saveMember
 * writes the member locally at once and shows progress. onResult or onError then closes the
 * progress and either returns the saved member to the view or shows a message.
 */
package com.welbevo.smart.presenter.toothbrush;

import com.welbevo.smart.App;
import com.welbevo.smart.R;
import com.welbevo.smart.activities.commons.AddFamilyMemberActivity;
import com.welbevo.smart.bean.common.BaseResponseBean;
import com.welbevo.smart.bean.common.MemberInfo;
import com.welbevo.smart.bean.common.UserBean;
import com.welbevo.smart.base.toothbrush.FamilyMemberController;
import com.welbevo.smart.db.ObjectDao;
import com.welbevo.smart.presenter.BasePresenter;
import com.welbevo.smart.utils.CommonUtils;

import java.io.File;
import java.util.Calendar;
import java.util.List;

public class MemberEditPresenter extends BasePresenter implements FamilyMemberController.MemberCallback {
    private AddFamilyMemberActivity view;
    private FamilyMemberController memberLoader;
    private MemberInfo member;

    public MemberEditPresenter(AddFamilyMemberActivity view) {
        this.view = view;
        memberLoader = new FamilyMemberController(this);
    }

    public MemberInfo getMember() {
        return member;
    }

    public void setAvatar(File file) {

    }

    /**
     * When isModify is false, the member must be a UserBean.UserInfo or the cast throws. It is
     * then given id 1 and _id 1, the row other screens read as the owner, and set as the app's
     * current user before the server replies.
     */
    public void saveMember(MemberInfo member, File imageFile, boolean isModify) {
        this.member = member;
        view.showProgressDialog();
        if (isModify) {
            memberLoader.uploadMember(member, imageFile);
        } else {
            Calendar.getInstance().set(member.birthYear, member.birthMonth, 1);
            memberLoader.uploadUserInfo((UserBean.UserInfo) member, imageFile);
            member.id = 1L;
            member._id = 1;
            App.getInstance().setUserInfo((UserBean.UserInfo) member);
        }
        // Written on both paths before any server result, so the local row holds the new values
        // even if the upload fails.
        ObjectDao.getInstance().upsertWithRecordTime(member);
    }

    @Override
    public void onResult(BaseResponseBean res) {
        view.closeProgressDialog();
        // A member's save succeeds with a MemberRes whose info has an id above 0, the owner's with
        // any reply. Any other response shows the generic server error.
        if (res != null && res instanceof MemberInfo.MemberRes) {
            member = ((MemberInfo.MemberRes) res).info;
            if (member != null && member.id != null && member.id > 0) {
                view.saveMember(member);
            } else {
                showError(null);
            }
        } else if (res != null && member instanceof UserBean.UserInfo) {
            // The owner's save shows the member held since saveMember, not data from the reply.
            view.saveMember(member);
        } else {
            showError(null);
        }
    }

    @Override
    public void onMembersLoaded(List<MemberInfo> members) {

    }

    @Override
    public void onError(String message) {
        showError(message);
    }

    @Override
    public void onDeleteResult(String message) {

    }

    /**
     * A blank message falls back to the generic server error text.
     */
    private void showError(String message) {
        view.closeProgressDialog();
        view.showToast(CommonUtils.isBlank(message) ? view.getString(R.string.error_other_server) : message);
    }

}
