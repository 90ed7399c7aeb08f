package com.welbevo.smart.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.welbevo.smart.App;
import com.welbevo.smart.AppTestCase;
import com.welbevo.smart.R;
import com.welbevo.smart.activities.commons.AboutMeActivity;
import com.welbevo.smart.activities.commons.BootPageActivity;
import com.welbevo.smart.activities.commons.FeedbackActivity;
import com.welbevo.smart.activities.commons.LoginActivity;
import com.welbevo.smart.activities.commons.MessageListActivity;
import com.welbevo.smart.activities.commons.MyPersonalDataActivity;
import com.welbevo.smart.activities.commons.YSMoreActivity;
import com.welbevo.smart.activities.commons.YSSettingActivity;
import com.welbevo.smart.utils.PrefsHelper;
import com.zenrelio.widgets.pullrecyclerview.PullRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** One screen of each hook family (A: initViews.., B: createPresenter.., C: initPresenter..) and the presenter callbacks. */
public class BaseHooksTest extends AppTestCase {

    @Test
    public void bootPageShowsItsPagesAndSkipOpensLogin() {
        BootPageActivity boot = Robolectric.buildActivity(BootPageActivity.class).setup().get();
        assertEquals(4, ((ViewPager) boot.findViewById(R.id.viewPager)).getAdapter().getCount());
        boot.findViewById(R.id.tv_jump).performClick();
        nextStarted(boot, LoginActivity.class);
        assertTrue(boot.isFinishing());
        assertEquals(1, PrefsHelper.getValue(App.getAppContext(), "save_lwuser_item", "isFirst", 0));
    }

    @Test
    public void moreScreenButtonsOpenTheirScreensAndUnbindConfirms() {
        Intent extras = new Intent().putExtra("memberId", "7").putExtra("isMember", true);
        YSMoreActivity more = Robolectric.buildActivity(YSMoreActivity.class, extras).setup().get();
        more.findViewById(R.id.relative_setting).performClick();
        assertEquals("7", nextStarted(more, YSSettingActivity.class).getStringExtra("memberId"));
        more.findViewById(R.id.relative_personal_files).performClick();
        assertTrue(nextStarted(more, MyPersonalDataActivity.class).getBooleanExtra("showBrush", false));
        more.findViewById(R.id.btn_unbind).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(more).getResultCode());
        assertTrue(more.isFinishing());
    }

    @Test
    public void presenterCallbacksReachTheirScreens() {
        AboutMeActivity about = Robolectric.buildActivity(AboutMeActivity.class).setup().get();
        assertEquals("1.0.1", ((TextView) about.findViewById(R.id.text_version)).getText().toString());

        logIn();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((TextView) feedback.findViewById(R.id.editValue)).setText("刷头松动");
        ((TextView) feedback.findViewById(R.id.edit_contacts)).setText("13800138000");
        feedback.findViewById(R.id.btn_submit).performClick();
        waitFor(feedback::isFinishing);

        MessageListActivity messages = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        RecyclerView rows = (RecyclerView) ((PullRecyclerView) messages.findViewById(R.id.list_msg_list)).getChildAt(0);
        waitFor(() -> rows.getChildCount() == 1);
        assertEquals("刷头松动", ((TextView) rows.getChildAt(0).findViewById(R.id.text_msg_user)).getText().toString());
    }
}
