/*
 * Drives the login flow end to end under Robolectric: the launcher, the guide and login screens,
 * token storage in ObjectDao row 1, refreshing or rejecting the token on a restart, switching
 * accounts, logout and leaving the main screen. Most tests start from the logIn helper or a fresh
 * launcher, follow each started intent with nextStarted, and poll background work with waitFor.
 * App.authToken and the access_bean and UserInfo rows are the shared state the assertions read.
 * restart clears what the app holds in memory but keeps the database, so the launcher has only the
 * stored rows to decide from.
 */
package com.welbevo.smart.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welbevo.smart.App;
import com.welbevo.smart.AppTestCase;
import com.welbevo.smart.R;
import com.welbevo.smart.activities.commons.BootPageActivity;
import com.welbevo.smart.activities.commons.InitiateActivity;
import com.welbevo.smart.activities.commons.LoginActivity;
import com.welbevo.smart.activities.main.MainActivity;
import com.welbevo.smart.bean.common.LoginResponseBean;
import com.welbevo.smart.bean.common.MemberInfo;
import com.welbevo.smart.bean.common.UserBean;
import com.welbevo.smart.db.ObjectDao;
import com.welbevo.smart.dialogs.CMessageDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Extends AppTestCase, which supplies the logIn, nextStarted, waitFor, server and call helpers
 * that every test here uses.
 */
public class LoginJobTest extends AppTestCase {

    @Test
    public void phoneLoginSavesTokenAndUserAndOpensMain() {
        logIn();
        // The access and user records are each kept as a single row under row id 1.
        LoginResponseBean.AccessBean access = ObjectDao.getInstance().findByRowId("1", LoginResponseBean.AccessBean.class);
        assertNotNull(access);
        // endsWith rather than equals because the in-memory token may carry something in front of
        // the raw access_token saved in the row.
        assertTrue(App.authToken.endsWith(access.access_token));
        UserBean.UserInfo user = ObjectDao.getInstance().findByRowId("1", UserBean.UserInfo.class);
        // 1001 and this nickname belong to the account the logIn helper signs in as.
        assertEquals(1001, user.userId);
        assertEquals("小明", user.nickName);
    }

    @Test
    public void firstStartShowsTheGuideOnlyOnce() {
        // On a fresh install the first launcher start goes to the guide, and that intent is fed
        // into a new BootPageActivity.
        InitiateActivity first = Robolectric.buildActivity(InitiateActivity.class).setup().get();
        BootPageActivity guide = Robolectric.buildActivity(BootPageActivity.class, nextStarted(first, BootPageActivity.class)).setup().get();
        // Skipping the guide leads to login, and a second launcher start then goes straight to
        // login, which shows the guide is marked as seen.
        guide.findViewById(R.id.tv_jump).performClick();
        nextStarted(guide, LoginActivity.class);
        nextStarted(Robolectric.buildActivity(InitiateActivity.class).setup().get(), LoginActivity.class);
    }

    @Test
    public void loginErrorsShowTheirMessages() {
        // Three cases in order: an empty phone, an empty password, then a wrong password that
        // reaches the server. Only the last needs waitFor, because the first two toasts appear at
        // once.
        LoginActivity login = logIn("", "123456");
        assertEquals(login.getString(R.string.please_enter_number_text), ShadowToast.getTextOfLatestToast());
        logIn("13800138000", "");
        assertEquals(login.getString(R.string.please_enter_psw_text), ShadowToast.getTextOfLatestToast());
        logIn("13800138000", "654321");
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A failed login must leave no token in memory and no access row.
        assertNull(App.authToken);
        assertNull(ObjectDao.getInstance().findByRowId("1", LoginResponseBean.AccessBean.class));
    }

    @Test
    public void anotherAccountThanLastTimeAsksBeforeClearingOldData() {
        // Logging in twice with the same account raises no prompt.
        logIn();
        logIn(); // the same account again goes straight on
        UserBean.UserInfo last = ObjectDao.getInstance().findByRowId("1", UserBean.UserInfo.class);
        // Rewrites the stored last user to id 999 and gives it a member, so the next login as 1001
        // looks like a different account with data to lose.
        last.userId = 999;
        ObjectDao.getInstance().upsertWithRecordTime(last);
        MemberInfo member = new MemberInfo();
        member.userId = 999;
        ObjectDao.getInstance().save(member);

        LoginActivity login = logIn("13800138000", "123456");
        // The prompt appears only after the server answers, hence the wait. Until it is confirmed
        // nothing is cleared, so the member row still counts 1.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CMessageDialog);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("本次登录账号与上次不一致，继续登录会清空上次用户的数据，是否继续？", ((TextView) ask.findViewById(R.id.message)).getText().toString());
        assertEquals(1, ObjectDao.getInstance().countAll(MemberInfo.class));
        // button1 confirms: the old member is deleted, main opens and user row 1 holds account
        // 1001 again.
        ask.findViewById(R.id.button1).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        nextStarted(login, MainActivity.class);
        assertEquals(0, ObjectDao.getInstance().countAll(MemberInfo.class));
        assertEquals(1001, ObjectDao.getInstance().findByRowId("1", UserBean.UserInfo.class).userId);
    }

    @Test
    public void nextStartWithSavedTokenGoesToMain() {
        logIn();
        // restart drops the in-memory token and user, so reaching main shows the launcher read the
        // saved access row.
        ActivityController<InitiateActivity> start = restart();
        waitFor(() -> shadowOf(start.get()).peekNextStartedActivity() != null);
        nextStarted(start.get(), MainActivity.class);
    }

    @Test
    public void tokenPastThreeQuartersOfItsLifeIsRefreshed() {
        logIn();
        LoginResponseBean.AccessBean old = ObjectDao.getInstance().findByRowId("1", LoginResponseBean.AccessBean.class);
        // Backdates recordTime by expires_in × 800 ms, which is 80% of the lifetime if expires_in
        // is in seconds. With expires_in 7200, for example, the record is 5760 s old, past the
        // three-quarter mark of 5400 s.
        old.recordTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - old.expires_in * 800L));
        // The table is emptied first so the backdated copy is the only access row.
        ObjectDao.getInstance().deleteTable("access_bean");
        ObjectDao.getInstance().save(old);

        ActivityController<InitiateActivity> start = restart();
        // Waits for a new token (one not ending with the old one) as well as the navigation,
        // because the refresh runs in the background before main opens.
        waitFor(() -> App.authToken != null && !App.authToken.endsWith(old.access_token) && shadowOf(start.get()).peekNextStartedActivity() != null);
        nextStarted(start.get(), MainActivity.class);
        // The refreshed token is saved back to row 1 as well as held in memory.
        assertTrue(App.authToken.endsWith(ObjectDao.getInstance().findByRowId("1", LoginResponseBean.AccessBean.class).access_token));
        start.pause().stop().destroy();
    }

    @Test
    public void tokenTheServerRejectsSendsTheUserToLogin() {
        logIn();
        LoginResponseBean.AccessBean old = ObjectDao.getInstance().findByRowId("1", LoginResponseBean.AccessBean.class);
        // The test server does not know this token, yet a row is still saved, so only the server's
        // rejection can send the user back to login.
        old.access_token = "unknown";
        ObjectDao.getInstance().deleteTable("access_bean");
        ObjectDao.getInstance().save(old);

        ActivityController<InitiateActivity> start = restart();
        waitFor(() -> shadowOf(start.get()).peekNextStartedActivity() != null);
        // The login intent carries invalid=true, the token is cleared and the launcher finishes
        // itself.
        assertTrue(nextStarted(start.get(), LoginActivity.class).getBooleanExtra("invalid", false));
        assertEquals("登录信息无效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertNull(App.authToken);
        assertTrue(start.get().isFinishing());
        start.pause().stop().destroy();
    }

    @Test
    public void logoutFromMyTabClearsDataAndOpensLogin() {
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.bottomTabBar)).getChildAt(1).performClick();
        // The exit row sits on the tab opened by the second child of the bottom tab bar, and it
        // asks for confirmation first.
        main.findViewById(R.id.relative_exit_logon).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确认退出当前账号?", ((TextView) ask.findViewById(R.id.message)).getText().toString());
        // Confirming clears the token and both row-1 records and replaces main with login.
        ask.findViewById(R.id.button1).performClick();
        nextStarted(main, LoginActivity.class);
        assertTrue(main.isFinishing());
        assertNull(App.authToken);
        assertNull(ObjectDao.getInstance().findByRowId("1", LoginResponseBean.AccessBean.class));
        assertNull(ObjectDao.getInstance().findByRowId("1", UserBean.UserInfo.class));
    }

    /** Only up to the finish: the main screen's onDestroy then ends the process (ActivityStack.exitApp, System.exit). */
    @Test
    public void twoBackPressesOnMainLeaveTheApp() {
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first back press only shows a toast and keeps main open; the second finishes it.
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void shortPermissionResultsAreHandled() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Answers request 201 with three null permission names and all-zero results; the handler
        // copes with this and shows its dialog about permissions that are not granted.
        login.onRequestPermissionsResult(201, new String[3], new int[3]);
        assertEquals("应用需要的部分权限未开启，可能会导致应用功能无法正常使用",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void birthdayGivesTheOneBasedMonth() {
        // setUserInfo splits the yyyy-MM-dd birthday into birthYear and birthMonth. "03" becoming
        // 3 shows the month is one-based, not Calendar's zero-based value.
        UserBean.UserInfo user = new UserBean.UserInfo();
        user.birthday = "1990-03-15";
        App.getInstance().setUserInfo(user);
        assertEquals(1990, user.birthYear);
        assertEquals(3, user.birthMonth);
    }

    /** The next start of the app: what it holds in memory is gone, the launcher runs. */
    private static ActivityController<InitiateActivity> restart() {
        // Only what is held in memory goes. The saved access row survives this, as
        // nextStartWithSavedTokenGoesToMain shows by reaching main.
        App.getInstance().logout();
        App.getInstance().setUserInfo((UserBean.UserInfo) null);
        // setup runs create, start and resume, so the launcher's start-up logic has run by the
        // time the controller is returned.
        return Robolectric.buildActivity(InitiateActivity.class).setup();
    }
}
