/*
 * Splash screen that decides where the app goes at launch, based on the stored token and access
 * record. With no token it clears user and brush data and goes to login or the first-run guide.
 * With an access record and a network connection it renews or resets the login through
 * LoginPresenter, then moves to the main screen after a fixed delay; offline it moves on at once.
 * LoginPresenter reports through loginSuccess and loginFail, and both can rebuild App.authToken
 * from the access record. Storage and location permissions are requested at the same time and
 * block none of this.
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
import android.widget.ImageView;

import com.welbevo.smart.App;
import com.welbevo.smart.R;
import com.welbevo.smart.activities.BaseActivity;
import com.welbevo.smart.activities.main.MainActivity;
import com.welbevo.smart.db.BrushDataCleaner;
import com.welbevo.smart.presenter.common.BindingPresenter;
import com.welbevo.smart.presenter.common.LoginPresenter;
import com.welbevo.smart.dialogs.dialoglistener.DialogClickListener;
import com.welbevo.smart.http.NetworkMonitor;
import com.welbevo.smart.utils.CommonUtils;
import com.welbevo.smart.utils.DateTimeUtils;
import com.welbevo.smart.utils.PrefsHelper;
import com.welbevo.smart.views.common.ActivityView;
import com.welbevo.smart.widgets.DLTextView;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 欢迎页展示
 */
public class InitiateActivity extends BaseActivity implements ActivityView {
    private ImageView logoBackImage;
    private ImageView logoSkipImage;
    private DLTextView skipText;

    private LoginPresenter loginPresenter;
    /**
     * Delayed hand-off to the main screen; it is cancelled in onDestroy.
     */
    private Timer skipTimer;
    private BindingPresenter presenter;
    /**
     * Identifies this screen's permission request in onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSIONS = 201;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is swallowed so the user cannot leave the splash screen while it decides where
            // to go.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_initiate;
    }

    @Override
    protected void initViews() {
        presenter = new BindingPresenter(this);
    }

    @Override
    protected void releaseResources() {
        if (presenter != null) {
            presenter.detach();
        }
        // Cleared so that a second release call skips the detach.
        presenter = null;
    }

    @Override
    protected void bindEvents() {
        // 申请存储和定位权限
        requestStorageAndLocationPermissions();
        loginPresenter = new LoginPresenter(this);
        loginPresenter.attach(this);

        if (CommonUtils.isBlank(App.authToken)) {
            // 清除用户信息
            App.getInstance().setUserInfo(null);
            BrushDataCleaner.clearBrushData(this);
            // The "isFirst" key in save_lwuser_item picks the target: if the key is present the
            // user goes to LoginActivity, and if it is absent to BootPageActivity.
            startActivity(new Intent(this, PrefsHelper.containsKey(this, "save_lwuser_item", "isFirst") ? LoginActivity.class : BootPageActivity.class));
            finish();
        } else if (App.getInstance().accessBean != null) {
            if (NetworkMonitor.isConnected(this)) {
                Date date = DateTimeUtils.parseDate(App.getInstance().accessBean.recordTime, "yyyy-MM-dd HH:mm:ss");
                Date now = new Date();
                // Elapsed time in milliseconds since the access record was saved.
                long timeLapse = now.getTime() - date.getTime();
                // 已过有效期的四分之三时重新登录
                if (timeLapse >= (App.getInstance().accessBean.expires_in - App.getInstance().accessBean.expires_in / 4) * 1000) {
                    loginPresenter.autoLogin();
                } else {
                    loginPresenter.resetLoginState();
                }
                skipTimer = new Timer();
                // Whatever the presenter does, the main screen opens 2600 ms later; run executes
                // on the Timer's own thread.
                skipTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        loginSuccess();
                    }
                }, 2600);
            } else {
                // Without a network the stored login is used as is, and the main screen opens
                // straight away.
                loginSuccess();
            }
        } else {
            // With a token but no access record, the user is sent to LoginActivity.
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    @Override
    public void onStartActivity(Bundle bundle, int position) {
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void handleClick(View v) {
    }

    @Override
    public void loginSuccess() {
        // A blank token is rebuilt by joining token_type and access_token with no separator;
        // accessBean must be non-null here.
        if (CommonUtils.isBlank(App.authToken)) {
            App.authToken = App.getInstance().accessBean.token_type + App.getInstance().accessBean.access_token;
        }

        // 自动登录成功
        Intent intent = new Intent(InitiateActivity.this, MainActivity.class);
        // SINGLE_TOP reuses a MainActivity already at the top of the task instead of creating
        // another.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending 2600 ms task so it cannot open the main screen after this activity is
        // gone.
        if (skipTimer != null) {
            skipTimer.cancel();
            skipTimer = null;
        }
    }

    @Override
    public void loginFail(String msg) {
        // A blank message falls back to the generic login error text.
        if (CommonUtils.isNotBlank(msg)) {
            showToast(msg);
        } else {
            showToast(R.string.tip_login_error);
        }
        // 自动登录失败
        if (CommonUtils.isBlank(App.authToken) && App.getInstance().accessBean != null) {
            App.authToken = App.getInstance().accessBean.token_type + App.getInstance().accessBean.access_token;
        }

        // Failure sends the user to LoginActivity only when no user info is loaded. Otherwise this
        // screen stays, and a timer already scheduled in bindEvents still calls loginSuccess.
        if (App.getInstance().getUserInfo() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    @Override
    protected void initHeader() {
        logoBackImage = (ImageView) findViewById(R.id.logo_backimg);
        logoSkipImage = (ImageView) findViewById(R.id.logo_skipimg);
        skipText = (DLTextView) findViewById(R.id.logo_skiptext);
    }

    /**
     * 动态获取读取/定位权限
     */
    private void requestStorageAndLocationPermissions() {
        // Runtime requests apply only from API 23; on older versions nothing is asked here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasWritePermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int coarsePermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            int finePermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION);
            // All three permissions are requested together whenever any one of them is missing.
            if (hasWritePermission != PackageManager.PERMISSION_GRANTED || coarsePermission != PackageManager.PERMISSION_GRANTED || finePermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSIONS);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSIONS:
                // Results follow the order of the request array. If fewer than three come back,
                // such as the empty array of a cancelled request, no dialog is shown.
                if (grantResults.length > 2 && (grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED || grantResults[2] != PackageManager.PERMISSION_GRANTED)) {
                    // The dialog has only a confirm button, which just closes it; the app carries
                    // on without the permissions.
                    showMessageDialog("应用需要的部分权限未开启，可能会导致应用功能无法正常使用", "", getString(R.string.button_sure), new DialogClickListener() {
                        @Override
                        public void doLeft() {

                        }

                        @Override
                        public void doRight() {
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

    @Override
    public void onFinish() {
        finish();
    }
}
