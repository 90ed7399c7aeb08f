/*
 * Handles login by account, by stored credentials and by third-party authorization through
 * ShareManager, and finishes a successful login by storing the token and fetching the user
 * profile. QQ and Weibo results arrive in onLogin with a platform code, a WeChat access token
 * arrives in onToken, and each goes to the matching LoginRequest call. LoginRequest answers
 * through onLoginSuccess, onUserInfo and the error callbacks. The error code APP40031 sends the
 * user back to the login screen. A login as a different account from the user stored at row 1 asks
 * for confirmation first, then clears local brush data. The profile is cached in App and saved as
 * row 1.
 */
package com.welbevo.smart.presenter.common;

import android.content.Context;
import android.content.Intent;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.welbevo.smart.App;
import com.welbevo.smart.R;
import com.welbevo.smart.activities.commons.LoginActivity;
import com.welbevo.smart.bean.common.BaseResponseBean;
import com.welbevo.smart.bean.common.LoginRequestBean;
import com.welbevo.smart.bean.common.LoginResponseBean;
import com.welbevo.smart.bean.common.ResponseBean;
import com.welbevo.smart.bean.common.UserBean;
import com.welbevo.smart.db.BrushDataCleaner;
import com.welbevo.smart.db.ObjectDao;
import com.welbevo.smart.dialogs.dialoglistener.AbsDialogClickListener;
import com.welbevo.smart.account.LoginRequest;
import com.welbevo.smart.presenter.BasePresenter;
import com.welbevo.smart.share.ShareManager;
import com.welbevo.smart.utils.BeanUtils;
import com.welbevo.smart.utils.CommonUtils;
import com.welbevo.smart.views.common.ActivityView;

public class LoginPresenter extends BasePresenter implements LoginRequest.LoginResultListener, ShareManager.LoginListener {


  private ActivityView view;

  private LoginRequest model;

  private ShareManager shareManager;

  private UserBean.UserInfo userInfo;

  public LoginPresenter(ActivityView activityView) {
    this.view = activityView;
    attach((Context) activityView);
    shareManager = ShareManager.getInstance();
    // ShareManager comes from getInstance, and this presenter registers as its login listener so
    // that authorize results are delivered here.
    shareManager.setLoginListener(this);
    model = new LoginRequest(this);
  }

  /*request the auto login*/
  public void autoLogin() {
    model.autoLogin();
  }

  /*request login by account*/
  public void loginByAccount(String name, String pwd) {
    view.showProgressDialog();
    model.login(name, pwd);
  }

  /*request the wechat login*/
  public void loginWechat() {
    view.showProgressDialog();
    shareManager.authorize(context, Wechat.NAME);
  }

  /*request the QQ login*/
  public void loginQQ() {
    view.showProgressDialog();
    shareManager.authorize(context, QQ.NAME);
  }

  /*request the weibo login*/
  public void loginWeibo() {
    view.showProgressDialog();
    shareManager.authorize(context, SinaWeibo.NAME);
  }

  @Override
  public void onLogin(LoginRequestBean.QQInfo qqInfo, LoginRequestBean.WeiboInfo weiboInfo, String principal, String token,
      int thirdPlatform) {
    view.closeProgressDialog();
    // Code 2 goes to the QQ login and 5 to the Weibo login. Any other code only closes the dialog.
    if (thirdPlatform == 2) {
      model.loginWithQq(qqInfo);
    } else if (thirdPlatform == 5) {
      model.loginWithWeibo(weiboInfo);
    }
  }


  @Override
  public void onError(String message) {
    // Only the dialog is closed; the message is not shown to the user.
    view.closeProgressDialog();
  }


  /** check the login success callback */
  @Override
  public void onLoginSuccess(LoginResponseBean loginResponse) {
    view.closeProgressDialog();
    // This code leads back to the login screen and logs out, and nothing is stored.
    if ("APP40031".equals(loginResponse.errCode)) {
      navigateToLogin();
      return;
    }
    // Loads the previous user from row 1, the same row that onUserInfo writes, so the two accounts
    // can be compared.
    userInfo=(UserBean.UserInfo) ObjectDao.getInstance().findByRowId("1",UserBean.UserInfo.class);
    if (userInfo!=null) {
      view.closeProgressDialog();
      // Asks before switching accounts only when the server gives a positive userId that differs
      // from the stored userId. Cancel saves nothing.
      if(loginResponse.userId>0&&userInfo.userId!=loginResponse.userId) {
        view.showMessageDialog("本次登录账号与上次不一致，继续登录会清空上次用户的数据，是否继续？", context.getString(R.string.button_cancel), context.getString(R.string.button_sure), new AbsDialogClickListener() {
          @Override
          public void doLeft() {
            view.closeMessageDialog();
          }

          @Override
          public void doRight() {
            view.closeMessageDialog();
            // The previous user's brush data is wiped before the new token is saved and the
            // profile is requested.
            BrushDataCleaner.clearBrushData(context);
            view.showProgressDialog();
            saveLogin(loginResponse);
          }
        });
      } else {
        saveLogin(loginResponse);
      }
    } else {
      saveLogin(loginResponse);
    }
  }


  private void saveLogin(LoginResponseBean loginResponseBean)
  {
    // App.authToken is token_type and access_token joined exactly as they are. It is set before
    // the profile is requested, so the new token is already in App when that request starts.
    App.authToken = loginResponseBean.token_type + loginResponseBean.access_token;
    /*request the userInfo*/
    model.requestUserInfo();
    /*save the access token*/
    LoginResponseBean.AccessBean accessBean = new LoginResponseBean.AccessBean();
    // Matching properties are copied into an AccessBean pinned to _id 1. Then access_token is
    // assigned explicitly.
    BeanUtils.copyProperties(accessBean, loginResponseBean);
    accessBean._id = 1;
    accessBean.access_token=loginResponseBean.access_token;
    ObjectDao.getInstance().save(accessBean);
  }

  public void resetLoginState() {
    // Fetches the profile again without a new login step, and the result arrives in onUserInfo.
    model.requestUserInfo();
  }

  /** check the login user information */
  @Override
  public void onUserInfo(ResponseBean.UserInfoRes userInfoRes) {
    if (userInfoRes.resultCode.equals(BaseResponseBean.ResultCode.SUCCESS)) {
      UserBean.UserInfo userInfo = userInfoRes.userInfo;
      App.getInstance().setUserInfo(userInfo);
      // Pins the user to row 1 so that the next onLoginSuccess finds this user for the account
      // comparison.
      userInfo._id = 1;
      userInfo.setId(1l);
      ObjectDao.getInstance().saveWithMode(userInfo, 0);
      /*logged in check*/
      view.loginSuccess();
    } else {
      // Any result code other than success is shown as a network error, whatever the server said.
      view.loginFail(context.getString(R.string.error_network));
    }
  }

  /*check the login error type*/
  @Override
  public void onLoginError(String message) {
    view.closeProgressDialog();
    // A blank message falls back to the network-error string.
    String error = CommonUtils.isBlank(message) ? context.getString(R.string.error_network) : message;
    view.loginFail(error);
  }


  private void navigateToLogin() {
    Intent intent = new Intent(context, LoginActivity.class);
    // SINGLE_TOP reuses a LoginActivity already on top, and the invalid extra is set to true
    // before App logs out.
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    intent.putExtra("invalid", true);
    context.startActivity(intent);
    App.getInstance().logout();
  }

  public void setUserInfo(UserBean.UserInfo userInfo) {
    // The next onLoginSuccess overwrites a value set here with the row loaded from the database.
    this.userInfo = userInfo;
  }

  /*login with the wechat access token*/
  @Override
  public void onToken(String accessToken) {
    model.loginWithWechat(accessToken);
  }
}
