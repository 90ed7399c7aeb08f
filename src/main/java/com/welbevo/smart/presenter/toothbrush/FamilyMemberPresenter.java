/*
 * Keeps the family member list shown by the activity, with the account owner's user info (local
 * row 1) always at index 0. loadMembers shows the locally stored members at once and then asks the
 * server. onMembersLoaded replaces the stored members, refills the same list object, and fetches
 * brushing answers for members that have none stored. Deletion goes to the server first, and the
 * local row is removed when the result arrives.
 */
package com.welbevo.smart.presenter.toothbrush;

import com.welbevo.smart.R;
import com.welbevo.smart.activities.commons.FamilyMemberActivity;
import com.welbevo.smart.bean.common.BaseResponseBean;
import com.welbevo.smart.bean.common.MemberInfo;
import com.welbevo.smart.bean.common.UserBean;
import com.welbevo.smart.bean.toothbrush.BrushAsq;
import com.welbevo.smart.base.toothbrush.BrushAsqController;
import com.welbevo.smart.base.toothbrush.FamilyMemberController;
import com.welbevo.smart.db.ObjectDao;
import com.welbevo.smart.presenter.BasePresenter;
import com.welbevo.smart.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class FamilyMemberPresenter extends BasePresenter
        implements FamilyMemberController.MemberCallback, BrushAsqController.BrushAsqCallback {
    private FamilyMemberActivity view;
    private FamilyMemberController memberLoader;
    private BrushAsqController brushLoader;
    private List<MemberInfo> members;
    private MemberInfo deletedMember;

    public FamilyMemberPresenter(FamilyMemberActivity view) {
        this.view = view;
        memberLoader = new FamilyMemberController(this);
        brushLoader = new BrushAsqController(this);
    }

    public void deleteMember(MemberInfo selected) {
        deletedMember = selected;
        view.showProgressDialog();
        // The member is deleted on the server. deletedMember is kept so onDeleteResult
        // can remove the local row.
        memberLoader.deleteMember(String.valueOf(selected.getId()));
    }

    /**
     * Clears and refills the existing list rather than making a new one, so a list the view
     * already holds sees the change.
     */
    public void loadMembers() {
        if (members != null) {
            members.clear();
        } else {
            members = new ArrayList<>();
        }
        members.addAll(ObjectDao.getInstance().listAllOrderedByTime(MemberInfo.class));
        // The owner is inserted after the members are added, so it stays first whatever their
        // order.
        members.add(0, ObjectDao.getInstance().findByRowId("1", UserBean.UserInfo.class));
        view.showMembers(members);
        view.showProgressDialog();
        memberLoader.loadMembers();
    }

    public List<MemberInfo> getMembers() {
        return members;
    }

    @Override
    public void onError(String message) {
        view.closeProgressDialog();
        view.showToast(CommonUtils.isBlank(message) ? view.getString(R.string.error_other_server) : message);
    }

    /**
     * Needs loadMembers to have run first, since members is only created there. A null or empty
     * server list leaves the stored and shown members unchanged.
     */
    @Override
    public void onMembersLoaded(List<MemberInfo> memberList) {
        view.closeProgressDialog();
        if (memberList == null || memberList.size() == 0) return;
        ObjectDao.getInstance().deleteAll(MemberInfo.class);
        ObjectDao.getInstance().saveAllFields(memberList, new String[]{"userId", "id", "nickName",
                "relation", "sex", "birthYear", "birthMonth", "birthDay",
                "headUrl", "height", "weight"});
        // The owner is prepended only after the members are saved, so it is never written into the
        // member table; this also changes the list passed in.
        memberList.add(0, ObjectDao.getInstance().findByRowId("1", UserBean.UserInfo.class));
        members.clear();
        members.addAll(memberList);
        view.showMembers(members);
        // index 0 is the account owner; only family members without answers are fetched
        for (int i = 1; i < memberList.size(); i++)
            if (ObjectDao.getInstance().listByColumn("memberId", String.valueOf(memberList.get(i).getId()), BrushAsq.class).size() == 0)
                brushLoader.loadAsq(String.valueOf(memberList.get(i).getId()), true);
    }

    @Override
    public void onResult(BaseResponseBean res) {

    }

    @Override
    public void onDeleteResult(String message) {
        view.closeProgressDialog();
        view.refreshList();
        // Uses deletedMember from the last deleteMember call; the view is refreshed before the
        // local row is removed.
        ObjectDao.getInstance().deleteByColumnString("id", String.valueOf(deletedMember.id), MemberInfo.class);
    }

    @Override
    public void onAsqUploaded(BrushAsq.BrushResponse response) {

    }

    @Override
    public void onAsqUserLoaded(BrushAsq.BrushResponse response) {
        if (response != null && response.asqs != null && response.asqs.size() > 0) {
            ObjectDao.getInstance().saveAll(response.asqs);
        }
    }

    @Override
    public void onAsqFailed() {
        view.closeProgressDialog();
    }


}
