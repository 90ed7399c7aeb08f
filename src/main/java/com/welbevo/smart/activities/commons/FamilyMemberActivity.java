/*
 * Lists the family members held by FamilyMemberPresenter and lets the user open, add or delete
 * one. The presenter is created and attached in initViews and asked to load in bindEvents;
 * showMembers then builds the adapter once and only refreshes it after that. Rows are read back by
 * adapter position from presenter.getMembers(), so both lists must keep the same order. A deletion
 * updates the presenter list, the stored selected-member preference and the local brush-device
 * table. Deleting the member passed in by the intent is flagged so that closing the screen reports
 * it.
 */
package com.welbevo.smart.activities.commons;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.zenrelio.widgets.pullrecyclerview.BaseRecyclerAdapter;
import com.zenrelio.widgets.pullrecyclerview.PullRecyclerView;
import com.welbevo.smart.R;
import com.welbevo.smart.activities.BaseActivity;
import com.welbevo.smart.adapters.common.MemberAdapter;
import com.welbevo.smart.bean.common.MemberInfo;
import com.welbevo.smart.bean.toothbrush.BrushDeviceBean;
import com.welbevo.smart.db.ObjectDao;
import com.welbevo.smart.presenter.toothbrush.FamilyMemberPresenter;
import com.welbevo.smart.dialogs.dialoglistener.AbsDialogClickListener;
import com.welbevo.smart.utils.PrefsHelper;

import java.util.List;

/**
 * 家庭成员
 */
public class FamilyMemberActivity extends BaseActivity implements MemberAdapter.OnMemberDeleteListener {
    private PullRecyclerView recyclerView;
    private Button addButton;//新增家庭成员按钮
    private Button rightButton;//右上角编辑按钮
    private MemberAdapter adapter;
    private FamilyMemberPresenter presenter;
    /**
     * Position of the last tapped row; request 2 also uses it to pick which entry to replace.
     */
    private int selectedPosition;
    /**
     * Read from the launching intent in bindEvents; when the extra is absent it is null, and then
     * no deletion ever sets memberDeleted.
     */
    private String memberId; // 传入的成员ID
    /**
     * Set only when the member matching memberId is deleted; it makes finishWithResult report
     * result code 2.
     */
    private boolean memberDeleted; // 传入的成员是否已被删除

    @Override
    protected int getLayoutId() {
        return R.layout.activity_family_member;
    }

    @Override
    protected void initViews() {
        presenter = new FamilyMemberPresenter(this);
        presenter.attach(this);
    }

    @Override
    protected void releaseResources() {
        presenter.detach();
    }

    @Override
    public void bindEvents() {
        presenter.loadMembers();
        memberId = getIntent().getStringExtra("memberId");
    }

    @Override
    protected void loadData() {
        // addButton is assigned in initHeader, so initHeader must have run before this step or
        // this line throws a NullPointerException.
        addButton.setOnClickListener(this);
    }

    @Override
    protected void initHeader() {
        addButton = (Button) findViewById(R.id.add_family);
        recyclerView = (PullRecyclerView) findViewById(R.id.pulllistview);
        // The list is fixed here, with no pull-to-refresh and no load-more paging.
        recyclerView.enablePullRefresh(false);
        recyclerView.enableLoadMore(false);
        rightButton = (Button) findViewById(R.id.btn_header_right);
        // Header with a title, a left back button and a right edit button, and both buttons route
        // their clicks to this activity.
        registerHeadComponent(getString(R.string.hnjc_txt_family), 0, getString(R.string.hnjc_txt_back), 0,
                this, getString(R.string.hnjc_txt_edit), 0, this);
    }

    @Override
    protected void handleClick(View v) {
        switch (v.getId()) {
            case R.id.btn_header_left://左边关闭
                finishWithResult();
                break;
            case R.id.btn_header_right://右边编辑
                // Edit taps before the first showMembers call do nothing, because there is no
                // adapter yet to switch.
                if (adapter == null) {
                    break;
                }
                // Toggles edit mode and flips the label between edit and confirm;
                // notifyDataSetChanged redraws every row so each row picks up the new mode.
                if (adapter.isEditMode()) {
                    rightButton.setText(getString(R.string.hnjc_txt_edit));
                    adapter.setEditMode(false);
                    adapter.notifyDataSetChanged();
                } else {
                    rightButton.setText(getString(R.string.button_sure));
                    adapter.setEditMode(true);
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.add_family://新增家庭成员
                // Caps the family at 10: with 10 or more members a toast is shown and the add
                // screen is not opened; a null list passes the check.
                if (presenter.getMembers() != null && (presenter.getMembers().size() >= 10)) {
                    showToast(getString(R.string.hnjc_txt_family_members));
                    return;
                }
                Intent intent = new Intent(this, AddFamilyMemberActivity.class);
                // The "member" flag and request code 1 mark this as an add; onActivityResult
                // closes this screen when the add screen returns RESULT_OK.
                intent.putExtra("member", true);
                startActivityForResult(intent, 1);
                break;
            default:
                break;
        }
    }

    private void deleteMember(final MemberInfo info) {
        presenter.deleteMember(info);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult(); // 点击返回键
            // Returning true consumes Back, so the result set in finishWithResult is not bypassed
            // by the default handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void finishWithResult() {
        // Without such a deletion no result is set, so the caller receives Android's default
        // RESULT_CANCELED.
        if (memberDeleted) {
            setResult(2);
        }
        finish();
    }

    public void showMembers(List<MemberInfo> members) {
        // On the first call the adapter is built around this list instance; on later calls it is
        // only refreshed, and the list passed in is used only for the size check below.
        if (adapter == null) {
            // 初始化adapter
            adapter = new MemberAdapter(this, R.layout.item_family_member, members, this);
            recyclerView.setAdapter(adapter);
            recyclerView.setEmptyView(R.layout.empty_white);
            recyclerView.getAdapter().setOnRecyclerItemClickListener(new BaseRecyclerAdapter.OnRecyclerItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    selectedPosition = position;
                    Intent intent = new Intent(FamilyMemberActivity.this, YSBindingDeviceActivity.class);
                    // The member is looked up in the presenter's list by adapter position, which
                    // assumes both lists are in the same order.
                    MemberInfo info = presenter.getMembers().get(selectedPosition);
                    //切换变量
                    PrefsHelper.putValue(getBaseContext(), "SETTING_BRUSH_DATA", "selectMemberId", info.getId());
                    // Position 0 is the account owner, so the binding screen opens without member
                    // extras. Any other row passes its id as a string, the full MemberInfo and
                    // isMember.
                    if (selectedPosition > 0) { // 第一项是本人
                        intent.putExtra("memberId", String.valueOf(info.getId()));
                        intent.putExtra("memberInfo", info);
                        intent.putExtra("isMember", true);
                    }
                    startActivity(intent);
                    // The screen reports RESULT_OK and closes as soon as a member is chosen.
                    setResult(RESULT_OK);
                    finish();
                }
            });
        } else {
            adapter.notifyDataSetChanged();
        }
        // The edit button is hidden for an empty list, since there is nothing to edit.
        if (members.size() == 0) {
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    public void refreshList() {
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the add screen: a successful add closes this list with RESULT_OK instead of
        // reloading it.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // 添加成功后关闭
                setResult(RESULT_OK);
                finish();
            }
        } else if (requestCode == 2) { // 更新成员信息
            if (resultCode == RESULT_OK && data != null) {
                MemberInfo memberInfo = (MemberInfo) data.getSerializableExtra("memberInfo");
                // Replaces the entry at the last tapped position with the returned MemberInfo, so
                // the row order stays the same.
                presenter.getMembers().set(selectedPosition, memberInfo);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDelete(View view, final MemberInfo member) {
        // A null member is ignored without showing the confirmation dialog.
        if (member == null) {
            return;
        }
        showMessageDialog(getString(R.string.hnjc_txt_remove),
                getString(R.string.button_cancel), getString(R.string.button_sure), new AbsDialogClickListener() {
                    @Override
                    public void doRight() {
                        // The member is removed from the presenter's list before the presenter's
                        // delete call is made.
                        presenter.getMembers().remove(member);
                        deleteMember(member);
                        // 如果删除的是当前选中的成员，重置选中项
                        Long selectedId = (Long) PrefsHelper.getValue(getBaseContext(), "SETTING_BRUSH_DATA", "selectMemberId", 0L);
                        if (selectedId.longValue() == member.id.longValue()) {
                            PrefsHelper.putValue(getBaseContext(), "SETTING_BRUSH_DATA", "selectMemberId", 0L);
                        }
                        // 删除该成员的牙刷设备记录
                        ObjectDao.getInstance().deleteByColumnString("memberId", String.valueOf(member.getId()), BrushDeviceBean.class);
                        // Only the member passed in by the intent is flagged. For example,
                        // memberId "15" and a deleted member with id 15 set memberDeleted, so
                        // closing returns result 2.
                        if (String.valueOf(member.getId()).equals(memberId)) {
                            memberDeleted = true;
                        }
                        closeMessageDialog();
                    }

                    @Override
                    public void doLeft() {
                        closeMessageDialog();
                    }
                });
    }
}
