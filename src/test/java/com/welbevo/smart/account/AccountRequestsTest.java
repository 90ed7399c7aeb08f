/*
 * Calls account requesters directly and checks the callbacks they report: registration, password
 * change and reset, third-party and phone binding, the upgrade check, token refresh, brush
 * records, questionnaire answers and nickname change. recorder implements each listener interface
 * as a dynamic proxy that appends every callback's name and first argument to the shared calls
 * list. await removes entries in arrival order, so each test must await callbacks in exactly the
 * order they fire, and an extra callback fails the next await. register and logInAs chain the
 * SMS-code registration with the login screen, and most tests begin with them or with logIn from
 * AppTestCase.
 */
package com.welbevo.smart.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.welbevo.smart.App;
import com.welbevo.smart.AppTestCase;
import com.welbevo.smart.activities.commons.LoginActivity;
import com.welbevo.smart.activities.main.MainActivity;
import com.welbevo.smart.base.toothbrush.BrushAsqController;
import com.welbevo.smart.base.toothbrush.BrushRecordController;
import com.welbevo.smart.base.toothbrush.BrushRecordSaveController;
import com.welbevo.smart.bean.common.BindBean;
import com.welbevo.smart.bean.common.LoginRequestBean;
import com.welbevo.smart.bean.common.LoginResponseBean;
import com.welbevo.smart.bean.common.RegistBean;
import com.welbevo.smart.bean.common.UpdateBean;
import com.welbevo.smart.bean.toothbrush.BrushAsq;
import com.welbevo.smart.bean.toothbrush.BrushRecordBean;
import com.welbevo.smart.db.ObjectDao;
import com.welbevo.smart.utils.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** The account requesters that no screen uses yet, against the server stand-in. */
public class AccountRequestsTest extends AppTestCase {
    /** Callbacks as they arrive on the main thread: {name, first argument}. */
    private final List<Object[]> calls = new ArrayList<>();

    /**
     * Every method invoked on the proxy is recorded and answered with null, so a listener method
     * with a primitive return type would throw NullPointerException when called.
     */
    private <T> T recorder(Class<T> listener) {
        return listener.cast(Proxy.newProxyInstance(listener.getClassLoader(), new Class<?>[]{listener}, (p, m, a) -> {
            // Only the first argument is kept, and a callback without arguments records null.
            calls.add(new Object[]{m.getName(), a == null ? null : a[0]});
            return null;
        }));
    }

    /** Waits for the next callback, which must be the named one; returns its argument. */
    private Object await(String callback) {
        // Waits for any queued callback, then asserts that the oldest one has the expected name;
        // an unexpected callback is not skipped but fails with its argument in the message.
        waitFor(() -> !calls.isEmpty());
        Object[] call = calls.remove(0);
        assertEquals("argument: " + call[1], callback, call[0]);
        return call[1];
    }

    private void register(String phone, String pwd) {
        RegistController regist = new RegistController(recorder(RegistController.RegistCallback.class));
        regist.requestPhoneCode(phone);
        RegistBean.RegistCodeResponse code = (RegistBean.RegistCodeResponse) await("onCodeResponse");
        // The smsId from the code response and the code that server issued for this phone are sent
        // together to complete registration.
        regist.register(phone, pwd, server.smsCode(phone), code.smsId);
        // A positive id in the reply is taken as proof that the account was created.
        assertTrue(((RegistBean.RegistResponse) await("onRegistResponse")).id > 0);
    }

    private static void logInAs(String phone, String pwd) {
        LoginActivity login = logIn(phone, pwd);
        // Login completes asynchronously; the wait ends once the login screen has started
        // something, which must then be MainActivity, with the app's user name equal to the phone.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        nextStarted(login, MainActivity.class);
        assertEquals(phone, App.getInstance().getUserInfo().userName);
    }

    @Test
    public void registerWithThePhoneCodeThenLogIn() {
        // Each test registers a different phone number, so accounts made by other tests do not
        // clash with this one.
        register("13900000001", "pass01");
        logInAs("13900000001", "pass01");
    }

    @Test
    public void changedPasswordLogsIn() {
        register("13900000002", "pass02");
        logInAs("13900000002", "pass02");
        PasswordController password = new PasswordController(recorder(PasswordController.PasswordCallback.class));
        // A wrong old password must bring onPasswordError with the server's message as the next
        // callback, before the correct change is sent.
        password.changePassword("wrong", "new02");
        assertEquals("原密码错误", await("onPasswordError"));
        password.changePassword("pass02", "new02");
        await("onPasswordChanged");
        // Logging in with the new password proves that the change reached the server.
        logInAs("13900000002", "new02");
    }

    @Test
    public void passwordResetWithTheSmsCodeLogsIn() {
        register("13900000003", "pass03");
        PasswordResetRequest reset = new PasswordResetRequest(recorder(PasswordResetRequest.PasswordResetListener.class));
        reset.requestResetCode("13900000003");
        String smsId = ((RegistBean.RegistCodeResponse) await("onResetCodeResponse")).smsId;
        // A fixed wrong code must fail first; the phone number fills both of the last two
        // arguments.
        reset.resetPassword("000000", "new03", smsId, "13900000003", "13900000003");
        assertEquals("验证码错误", await("onResetFailed"));
        // A fresh code is requested, and its smsId is used for the second, correct attempt.
        reset.requestResetCode("13900000003");
        smsId = ((RegistBean.RegistCodeResponse) await("onResetCodeResponse")).smsId;
        reset.resetPassword(server.smsCode("13900000003"), "new03", smsId, "13900000003", "13900000003");
        assertTrue(((RegistBean.RegistResponse) await("onResetResponse")).id > 0);
        logInAs("13900000003", "new03");
    }

    @Test
    public void bindThirdAccountsUnbindThePhoneAndBindAnother() {
        register("13900000004", "pass04");
        logInAs("13900000004", "pass04");
        AccountBindRequest binds = new AccountBindRequest(recorder(AccountBindRequest.AccountBindListener.class));
        binds.bindWechat("wx-code-4");
        // Each bind replies with the new binding, whose accountType or nickname comes from the
        // server.
        assertEquals("THIRD_WCHAT", ((BindBean.BindingResult) await("onWechatBound")).account.accountType);
        LoginRequestBean.QQInfo qq = new LoginRequestBean.QQInfo();
        qq.openId = "qq-4";
        qq.nickName = "QQ四";
        binds.bindQq(qq);
        assertEquals("QQ四", ((BindBean.BindingResult) await("onQqBound")).account.thirdNickName);
        LoginRequestBean.WeiboInfo weibo = new LoginRequestBean.WeiboInfo();
        weibo.openid = "wb-4";
        binds.bindWeibo(weibo);
        assertEquals("THIRD_SINAWEIBO", ((BindBean.BindingResult) await("onWeiboBound")).account.accountType);
        binds.requestAccounts();
        List<BindBean.Binding> accounts = ((BindBean.BindingResult) await("onAccountsLoaded")).accounts;
        // Four bindings are expected: the phone used at registration, listed first, plus the three
        // third-party accounts just added.
        assertEquals(4, accounts.size());
        assertEquals("PHONE", accounts.get(0).accountType);
        // Unbinding the phone binding by its id must leave three bindings.
        binds.requestUnbind(accounts.get(0).id);
        await("onUnbindSuccess");
        binds.requestAccounts();
        assertEquals(3, ((BindBean.BindingResult) await("onAccountsLoaded")).accounts.size());

        PhoneBindRequest phone = new PhoneBindRequest(recorder(PhoneBindRequest.PhoneBindListener.class));
        phone.phone = "13900000005";
        BindBean.RequestCode code = new BindBean.RequestCode();
        code.phoneNum = phone.phone;
        code.appCode = "2";
        phone.requestPhoneCode(code);
        BindBean.RequestBindPhone bind = new BindBean.RequestBindPhone();
        // The smsId from onPhoneCodeSent and the server's code for the new number go into the bind
        // request; pwd becomes that number's login password, which the final logInAs checks.
        bind.smsId = ((BindBean.BindCodeResponse) await("onPhoneCodeSent")).smsId;
        bind.phoneNum = phone.phone;
        bind.code = server.smsCode(phone.phone);
        bind.pwd = "pass05";
        phone.bindPhone(bind);
        await("onPhoneBound");
        // A successful phone bind stores the number in the binds preferences under the key phone.
        assertEquals("13900000005", PrefsHelper.getValue(App.getAppContext(), "binds", "phone", ""));
        logInAs("13900000005", "pass05");
    }

    @Test
    public void upgradeCheckOffersTheNewerRelease() {
        logIn();
        // A client on 1.0.0 must be offered 1.0.1; update is compared as the string "true", not a
        // boolean.
        new UpgradeRequest(recorder(UpgradeRequest.UpgradeListener.class)).requestUpgrade("1.0.0");
        UpdateBean update = (UpdateBean) await("onUpgradeAvailable");
        assertEquals("true", update.update);
        assertEquals("1.0.1", update.version);
        assertEquals("首个版本", update.upgradeLogs.get(0).detail);
    }

    @Test
    public void tokenRefreshStoresTheNewToken() {
        logIn();
        String old = App.authToken;
        // refreshToken reports through no listener method, so the test waits on App.authToken
        // instead; old must be non-null after logIn or old.equals throws.
        new TokenRequest(recorder(TokenRequest.TokenListener.class)).refreshToken();
        waitFor(() -> App.authToken != null);
        assertFalse(old.equals(App.authToken));
        // The new token must equal "bearer" followed by the access_token that is saved in database
        // row 1, and calls staying empty shows that no callback fired.
        assertEquals(App.authToken, "bearer" + ObjectDao.getInstance().findByRowId("1", LoginResponseBean.AccessBean.class).access_token);
        assertTrue(calls.isEmpty());
    }

    @Test
    public void apiRequestsSportRecordsReachTheRequesterHoldingTheApi() {
        logIn();
        BrushRecordBean record = new BrushRecordBean();
        record.startTime = "2024-05-01 08:00:00";
        record.durationSec = 120;
        // Exactly one record is saved first, so the list loaded afterwards holds only that record.
        new BrushRecordSaveController(recorder(BrushRecordSaveController.BrushSaveCallback.class)).saveRecord(record, false);
        await("onSaveSuccess");
        BrushRecordController records = new BrushRecordController(recorder(BrushRecordController.BrushRecordCallback.class));
        // The request goes through the ApiRequests singleton but on the BrushRecordController's
        // own httpClient, so the reply reaches that controller's callback as onRecordsLoaded.
        ApiRequests.getInstance().requestSportRecords(records.httpClient, 20, 0);
        @SuppressWarnings("unchecked")
        List<BrushRecordBean> loaded = (List<BrushRecordBean>) await("onRecordsLoaded");
        assertEquals(1, loaded.size());
        assertEquals("2024-05-01 08:00:00", loaded.get(0).startTime);
    }

    @Test
    public void mainScreenStartSavesTheUsersAnswersInBrushAsq() {
        logIn();
        BrushAsq answer = new BrushAsq();
        answer.asqKey = BrushAsq.SMART_ASQ_KEY_MOUTH_NURSE_AIM;
        answer.asqValue = "2";
        answer.userId = 1001;
        new BrushAsqController(recorder(BrushAsqController.BrushAsqCallback.class)).uploadAsq(answer);
        await("onAsqUploaded");
        // The upload alone stores nothing locally; rows appear only after MainActivity is set up,
        // and they must carry the uploaded key, value and user id.
        assertEquals(0, ObjectDao.getInstance().countAll(BrushAsq.class));
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> ObjectDao.getInstance().countAll(BrushAsq.class) > 0);
        BrushAsq saved = ObjectDao.getInstance().findByColumn("asqKey", BrushAsq.SMART_ASQ_KEY_MOUTH_NURSE_AIM, BrushAsq.class);
        assertEquals("2", saved.asqValue);
        assertEquals(1001, saved.userId);
    }

    @Test
    public void nicknameChangeIsNotReportedAsALogin() {
        logIn();
        LoginRequest login = new LoginRequest(recorder(LoginRequest.LoginResultListener.class));
        login.updateNickname("新昵称");
        // updateNickname has no awaited callback, so the server's user info is polled through call
        // until the new nickname shows; after that, onUserInfo must be the next callback, and a
        // login callback queued first would fail the await.
        waitFor(() -> "新昵称".equals(call("GET", "/user/info", null).getAsJsonObject("userInfo").get("nickName").getAsString()));
        login.requestUserInfo();
        assertEquals("新昵称", ((com.welbevo.smart.bean.common.ResponseBean.UserInfoRes) await("onUserInfo")).userInfo.nickName);
    }
}
