/*
 * Drives the login screen's WeChat, QQ and Weibo buttons under Robolectric against ShareSDK
 * platforms that the tests set up directly. With no account, each button must end in a failure
 * toast. With an account, the screen must reach MainActivity and leave a token and a user in row
 * 1. Sign-in answers arrive asynchronously, so every step after a click polls with waitFor.
 * Platform state lasts beyond a single test, so the @After hook returns all four platforms to the
 * empty state before the next test builds its screen.
 */
package com.welbevo.smart.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welbevo.smart.App;
import com.welbevo.smart.AppTestCase;
import com.welbevo.smart.R;
import com.welbevo.smart.activities.commons.LoginActivity;
import com.welbevo.smart.activities.main.MainActivity;
import com.welbevo.smart.bean.common.LoginResponseBean;
import com.welbevo.smart.bean.common.UserBean;
import com.welbevo.smart.db.ObjectDao;
import com.welbevo.smart.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/** ShareSDK sign-in as the login screen uses it. */
public class SdkTest extends AppTestCase {

    /** The ShareSDK stand-in keeps its platforms for the process: back to "no client, no account". */
    @After
    public void resetPlatforms() {
        // WechatMoments is reset as well, although no test here clicks it, so every test starts
        // from the same platform state whatever ran before.
        resetPlatforms(Wechat.NAME, WechatMoments.NAME, QQ.NAME, SinaWeibo.NAME);
    }

    /**
     * Static and varargs, so any set of platform names can be cleared without an instance.
     */
    static void resetPlatforms(String... names) {
        for (String name : names) {
            Platform p = ShareSDK.getPlatform(name);
            // The account is cleared, the client marked invalid and any stored account removed,
            // which is the starting state the failure test relies on.
            p.setAccount(null);
            p.setClientValid(false);
            p.removeAccount(true);
        }
    }

    @Test
    public void socialLoginWithoutClientShowsNotInstalled() {
        // setup() runs the activity through create, start and resume, so the buttons exist and
        // accept clicks.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        for (int button : new int[]{R.id.linear_login_weixin, R.id.linear_login_qq, R.id.linear_login_weibo}) {
            // The failure text is the same for all three buttons, so the toast is reset before
            // each click; otherwise the wait would pass at once on the previous button's toast.
            ShadowToast.reset();
            login.findViewById(button).performClick();
            waitFor(() -> "授权失败: 请重试!".equals(ShadowToast.getTextOfLatestToast()));
            // A dialog must have been shown during the attempt, since getLatestDialog would
            // otherwise be null and this line would throw; the dialog has to be closed again after
            // the failure.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        // None of the three failed attempts may start another screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void qqLoginWithAccountSavesToken() {
        // The nickname 小红 is the one socialLogin puts into the platform account, so this checks
        // that it reached the saved user row.
        assertEquals("小红", socialLogin(QQ.NAME, R.id.linear_login_qq).nickName);
    }

    @Test
    public void weiboLoginWithAccountSavesToken() {
        assertEquals("小红", socialLogin(SinaWeibo.NAME, R.id.linear_login_weibo).nickName);
    }

    @Test
    public void wechatLoginWithAccountSavesToken() {
        UserBean.UserInfo user = socialLogin(Wechat.NAME, R.id.linear_login_weixin);
        // WeChat is checked through the saved user id rather than the nickname: the id must be
        // positive and not 1001.
        assertTrue(user.userId > 0 && user.userId != 1001);
    }

    /** Signs in through the login screen with a platform account; returns the saved user. */
    private UserBean.UserInfo socialLogin(String platform, int button) {
        // Token and id carry the platform name, so each platform's values differ; the nickname
        // given here is the one the tests later read back.
        ShareSDK.getPlatform(platform).setAccount(new PlatformDb("token-" + platform, "open-" + platform, "小红", null, "f"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(button).performClick();
        // Only WeChat needs the extra step of delivering the app's answer before the login can
        // finish.
        if (platform.equals(Wechat.NAME)) {
            // the WeChat app answers by starting the app's WXEntryActivity with the sign-in code
            waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            // peek in the wait leaves the intent queued; getNextStartedActivity then takes it, so
            // the wait below sees only the login screen's own next start.
            Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Building WXEntryActivity with that intent hands it the sign-in answer the same way
            // the system would.
            Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        }
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        // The intent taken from the login screen is checked against MainActivity as the expected
        // target.
        nextStarted(login, MainActivity.class);
        LoginResponseBean.AccessBean access = ObjectDao.getInstance().findByRowId("1", LoginResponseBean.AccessBean.class);
        // The app-wide token only has to end with the stored access token, so a prefix in front of
        // it is allowed.
        assertTrue(App.authToken.endsWith(access.access_token));
        return ObjectDao.getInstance().findByRowId("1", UserBean.UserInfo.class);
    }
}
