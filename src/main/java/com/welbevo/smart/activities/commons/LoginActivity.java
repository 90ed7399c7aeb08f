/*
 * Login screen offering WeChat, QQ and Weibo sign-in and a phone/password form, all handled by
 * LoginPresenter. The main view and the phone view share the screen and are swapped by visibility:
 * the account button shows the form, and Back hides it again. The presenter answers through
 * loginSuccess, which opens MainActivity, and loginFail, which shows the message. Storage,
 * phone-state and location permissions are requested at start, and a denial of storage or phone
 * state closes the screen once its dialog is confirmed.
 */
package com.welbevo.smart.activities.commons;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.welbevo.smart.R;
import com.welbevo.smart.db.ObjectDao;
import com.welbevo.smart.activities.BaseActivity;
import com.welbevo.smart.activities.main.MainActivity;
import com.welbevo.smart.bean.common.UserBean;
import com.welbevo.smart.presenter.common.LoginPresenter;
import com.welbevo.smart.dialogs.dialoglistener.DialogClickListener;
import com.welbevo.smart.utils.CommonUtils;
import com.welbevo.smart.views.common.ActivityView;

/**
 * 登陆
 */
public class LoginActivity extends BaseActivity implements ActivityView {
    private LoginPresenter presenter;
    private TextView phoneEdit;
    private TextView passwordEdit;
    /**
     * Saved user loaded in onResume when the screen is opened with the "invalid" extra.
     */
    private UserBean.UserInfo userInfo;
    /**
     * Identifies this screen's permission request in onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSIONS = 201;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_smart_login;
    }

    @Override
    protected void initViews() {
        presenter = new LoginPresenter(this);
        presenter.attach(this);
    }

    @Override
    protected void releaseResources() {
        if (presenter != null) {
            presenter.detach();
        }
    }

    @Override
    public void onStartActivity(Bundle bundle, int position) {
    }

    @Override
    public void bindEvents() {
        requestLoginPermissions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 获取登录时保存信息
        if (getIntent().getBooleanExtra("invalid", false)) {
            userInfo = ObjectDao.getInstance().findByRowId("1", UserBean.UserInfo.class);
            presenter.setUserInfo(userInfo);
        }
    }

    @Override
    protected void loadData() {
        findViewById(R.id.linear_login_weixin).setOnClickListener(this);
        findViewById(R.id.linear_login_qq).setOnClickListener(this);
        findViewById(R.id.linear_login_weibo).setOnClickListener(this);

        findViewById(R.id.btn_account_login).setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
    }

    @Override
    public void initHeader() {
        phoneEdit = (TextView) findViewById(R.id.edit_username);
        passwordEdit = (TextView) findViewById(R.id.edit_psw);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back only steps out of the phone form while the form is visible; otherwise the default
        // handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && findViewById(R.id.linear_login_phone_view).getVisibility() == View.VISIBLE) {
            findViewById(R.id.linear_login_phone_view).setVisibility(View.GONE);
            findViewById(R.id.linear_login_main_view).setVisibility(View.VISIBLE);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void handleClick(View v) {
        switch (v.getId()) {
            case R.id.btn_account_login:
                // Swaps in the phone/password form without leaving the activity.
                findViewById(R.id.linear_login_main_view).setVisibility(View.GONE);
                findViewById(R.id.linear_login_phone_view).setVisibility(View.VISIBLE);
                break;
            case R.id.linear_login_weixin: // 微信登录
                presenter.loginWechat();
                break;
            case R.id.linear_login_qq: // QQ登录
                presenter.loginQQ();
                break;
            case R.id.linear_login_weibo: // 微博登录
                presenter.loginWeibo();
                break;
            case R.id.btn_login:
                String phone = phoneEdit.getText().toString();
                String pwd = passwordEdit.getText().toString();

                // Both fields are checked before the presenter is called.
                if (CommonUtils.isBlank(phone)) {
                    showToast(R.string.please_enter_number_text);
                    return;
                }
                if (CommonUtils.isBlank(pwd)) {
                    showToast(R.string.please_enter_psw_text);
                    return;
                }
                presenter.loginByAccount(phone, pwd);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void loginSuccess() {
        // 登录成功
        finish();
        // finish only marks the activity to close, so this later startActivity call still launches
        // MainActivity.
        startActivity(new Intent(LoginActivity.this, MainActivity.class));
    }

    @Override
    public void loginFail(String msg) {
        // 登录失败
        showToast(msg);
    }

    @Override
    public void onFinish() {
        finish();
    }


    /**
     * 动态获取读取/定位权限
     */
    private void requestLoginPermissions() {
        // Runtime checks apply from API 23; older versions skip the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasWritePermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int coarsePermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            int finePermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION);
            int readPhonePermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_PHONE_STATE);
            if (hasWritePermission != PackageManager.PERMISSION_GRANTED || readPhonePermission != PackageManager.PERMISSION_GRANTED
                    || coarsePermission != PackageManager.PERMISSION_GRANTED || finePermission != PackageManager.PERMISSION_GRANTED) {
                // The array order matters: onRequestPermissionsResult reads indexes 0 and 1 as
                // storage and phone state, and 2 and 3 as location.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSIONS);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSIONS:
                // 存储或电话权限被拒绝时无法使用
                if (grantResults != null && grantResults.length > 1 && (grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED)) {
                    showMessageDialog("应用需要的部分权限未开启，导致应用功能无法正常使用", "", getString(R.string.button_sure), new DialogClickListener() {
                        @Override
                        public void doLeft() {

                        }

                        @Override
                        public void doRight() {
                            closeMessageDialog();
                            finish();
                        }

                        @Override
                        public void doMiddle() {

                        }
                    });
                } else if (grantResults == null || grantResults.length <= 3 || grantResults[3] != PackageManager.PERMISSION_GRANTED || grantResults[2] != PackageManager.PERMISSION_GRANTED) {
                    showMessageDialog("应用需要的部分权限未开启，可能会导致应用功能无法正常使用", "", getString(R.string.button_sure), new DialogClickListener() {
                        @Override
                        public void doLeft() {

                        }

                        @Override
                        public void doRight() {
                            // Unlike the storage and phone case, the screen stays open here.
                            closeMessageDialog();
                        }

                        @Override
                        public void doMiddle() {

                        }
                    });
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
