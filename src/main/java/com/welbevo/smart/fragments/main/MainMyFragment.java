/*
 * Profile tab that shows the signed-in user's nickname, height, weight, avatar and display ID,
 * with rows to edit the profile, send feedback, view messages, read the about screen or log out.
 * initViews binds the views and initData fills them from the user info stored in App. initData
 * runs again when the tab becomes visible and when the edit screen returns RESULT_OK for request
 * 106. Logging out asks for confirmation, then clears the stored user and token, wipes the brush
 * data and returns to the login screen. No presenter is created.
 */
package com.welbevo.smart.fragments.main;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welbevo.smart.App;
import com.welbevo.smart.R;
import com.welbevo.smart.activities.commons.AboutMeActivity;
import com.welbevo.smart.activities.commons.FeedbackActivity;
import com.welbevo.smart.activities.commons.LoginActivity;
import com.welbevo.smart.activities.commons.MessageListActivity;
import com.welbevo.smart.activities.commons.MyPersonalDataActivity;
import com.welbevo.smart.bean.common.UserBean;
import com.welbevo.smart.db.BrushDataCleaner;
import com.welbevo.smart.dialogs.dialoglistener.AbsDialogClickListener;
import com.welbevo.smart.fragments.BaseFragment;
import com.welbevo.smart.presenter.BasePresenter;
import com.welbevo.smart.presenter.home.BodyInfoPresenter;
import com.welbevo.smart.utils.CommonUtils;
import com.welbevo.smart.utils.ImageOptions;
import com.welbevo.smart.widgets.RoundedImageView;

public class MainMyFragment extends BaseFragment {

    private RoundedImageView headImage;
    private TextView cmTextView;
    private TextView weightTextView;
    private TextView nicknameView;
    private UserBean.UserInfo userInfo;

    public MainMyFragment() {
    }

    public static MainMyFragment newInstance() {
        return new MainMyFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_smart_my;
    }

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    /**
     * Returns null, so BaseFragment skips presenter attach and detach for this tab.
     */
    protected BodyInfoPresenter newPresenter() {
        return null;
    }


    @Override
    protected void onUserVisible(boolean visible) {
        // User info is read again each time the tab is shown, so changes made on other screens
        // appear.
        if (visible) {
            initData();
        }
    }

    @Override
    protected void initData() {
        super.initData();
        this.userInfo = App.getInstance().getUserInfo();
        // Stays "--" when the stored weight is 0 or less.
        String weight = "--";
        if (userInfo != null) {
            String height = String.valueOf(userInfo.height);
            if (userInfo.weight > 0)
                weight = String.valueOf(userInfo.weight / 1000F);
            // A height of 0 is shown as "0" without a unit; for example, 170 becomes "170CM".
            if (!height.equals("0")) {
                height += "CM";
            }
            // weight is either "--" or the text of a positive float such as "65.5", never "0", so
            // "KG" is appended in every case.
            if (!weight.equals("0")) {
                weight += "KG";
            }
            // When no user is stored, none of these views are updated and they keep their earlier
            // or layout text.
            nicknameView.setText(userInfo.nickName);
            cmTextView.setText(height);
            weightTextView.setText(weight);
            ImageLoader.getInstance().displayImage(userInfo.headUrl, headImage,ImageOptions.getHeadOptions(userInfo.sex));

            // The ID line is updated only when displayId is not blank.
            if (CommonUtils.isNotBlank(userInfo.displayId)) {
                TextView text = (TextView) findView(R.id.txt_sign);
                text.setText("ID： " + userInfo.displayId);
            }
        }
    }

    @Override
    public void refreshData() {
        super.refreshData();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Each of these rows goes through BaseFragment.onClick to onViewClick below.
        findView(R.id.btn_modify).setOnClickListener(this);
        findView(R.id.relative_feedback).setOnClickListener(this);
        findView(R.id.relative_my_feedback).setOnClickListener(this);
        findView(R.id.relative_wo_about).setOnClickListener(this);
        findView(R.id.relative_exit_logon).setOnClickListener(this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        headImage = (RoundedImageView) findView(R.id.img_head);
        cmTextView = (TextView) findView(R.id.tv_cm);
        weightTextView = (TextView) findView(R.id.tv_kg);
        nicknameView = (TextView) findView(R.id.txt_nickname);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onViewClick(View view) {
        super.onViewClick(view);
        Intent intent;
        int id = view.getId();
        switch (id) {
            case R.id.btn_modify:
                // onActivityResult matches request code 106 to reload the profile.
                startActivityForResult(new Intent(context, MyPersonalDataActivity.class), 106);
                break;
            case R.id.relative_exit_logon:
                // The confirmation uses the cancelable default, and the listener overrides both
                // doLeft and doRight.
                showMessageDialog("确认退出当前账号?", getString(R.string.button_cancel), getString(R.string.button_sure), new AbsDialogClickListener() {
                    @Override
                    public void doLeft() {
                        closeMessageDialog();
                    }

                    @Override
                    public void doRight() {
                        // Close the dialog, clear the user and the auth token, wipe the brush
                        // data, then finish this activity and start the login screen before
                        // finishAllActivities runs.
                        closeMessageDialog();
                        App.getInstance().setUserInfo(null);
                        App.authToken = null;
                        BrushDataCleaner.clearBrushData(context);
                        getActivity().finish();
                        startActivity(new Intent(context,LoginActivity.class));
                        App.getInstance().finishAllActivities();
                    }
                });
                break;
            case R.id.relative_feedback:
                intent = new Intent(context, FeedbackActivity.class);
                startActivity(intent);
                break;
            case R.id.relative_my_feedback:
                intent = new Intent(context, MessageListActivity.class);
                startActivity(intent);
                break;
            case R.id.relative_wo_about:
                intent = new Intent(context, AboutMeActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply reloads the data; if the edit screen is cancelled, the shown
        // values stay as they are.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 106:
                    initData();
                    break;
            }
        }
    }
}
