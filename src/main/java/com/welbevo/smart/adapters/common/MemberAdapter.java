/*
 * Binds the member rows on the device-binding screen: avatar, name, a read-only check mark for the
 * currently selected member, and a delete button shown only in edit mode for members other than
 * the account's own UserInfo entry. The selected member comes from the stored preference id.
 * Delete taps pass the row's MemberInfo to a caller-supplied listener.
 */
package com.welbevo.smart.adapters.common;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.zenrelio.widgets.pullrecyclerview.BaseRecyclerAdapter;
import com.zenrelio.widgets.pullrecyclerview.BaseViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welbevo.smart.R;
import com.welbevo.smart.bean.common.MemberInfo;
import com.welbevo.smart.bean.common.UserBean;
import com.welbevo.smart.utils.ImageOptions;
import com.welbevo.smart.utils.PrefsHelper;

import java.util.List;

/**
 * 类说明: 我的-设备-绑定设备-用户列表适配器
 */
public class MemberAdapter extends BaseRecyclerAdapter {
    /**
     * Applied only when a row is bound, so rows already on screen change only after they are bound
     * again.
     */
    private boolean editMode;
    private OnMemberDeleteListener deleteListener;

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        MemberInfo member = (MemberInfo) item;
        bindMember(holder, member);
    }

    public MemberAdapter(Context context, int layoutId, List<MemberInfo> data, OnMemberDeleteListener listener) {
        super(context, layoutId, data);
        deleteListener = listener;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public boolean isEditMode() {
        return editMode;
    }

    protected void bindMember(BaseViewHolder holder, MemberInfo member) {
        // The default avatar options depend on the member's sex.
        ImageLoader.getInstance().displayImage(member.headUrl,
                (ImageView) holder.getView(R.id.img_family_member_head), ImageOptions.getAvatarOptions(member.sex));

        // Read from preferences on every bind. A missing value defaults to 0, which means no
        // member id has been stored.
        long selectedMemberId = (Long) PrefsHelper.getValue(mContext, "SETTING_BRUSH_DATA", "selectMemberId", Long.valueOf(0L));
        //是否被选中
        if ((member.getId() !=null && selectedMemberId == member.getId() && selectedMemberId > 0)
                || (selectedMemberId == 0 && member instanceof UserBean.UserInfo)) {
            ((CheckBox) holder.getView(R.id.chb_select)).setChecked(true);
        } else {
            ((CheckBox) holder.getView(R.id.chb_select)).setChecked(false);
        }
        ((CheckBox) holder.getView(R.id.chb_select)).setClickable(false);
        holder.setText(R.id.text_family_member_name, member.nickName); //用户名称

        View deleteView = holder.getView(R.id.btn_delete);   //删除按钮
        if (deleteView != null) {
            // Tagging the row's member lets the click handler report the member currently bound to
            // this recycled row.
            deleteView.setTag(member);
            //是否是可编辑状态，用户添加的用户，才能删除
            if (editMode && !(member instanceof UserBean.UserInfo)) {
                deleteView.setVisibility(View.VISIBLE);
            } else {
                deleteView.setVisibility(View.GONE);
            }
            deleteView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (deleteListener != null) {
                        deleteListener.onDelete(v, (MemberInfo) v.getTag());
                    }
                }
            });
        }
    }

    public interface OnMemberDeleteListener {

        public void onDelete(View v, MemberInfo member);
    }
}
