package com.welbevo.smart.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welbevo.smart.AppTestCase;
import com.welbevo.smart.R;
import com.welbevo.smart.activities.commons.AddFamilyMemberActivity;
import com.welbevo.smart.activities.commons.FeedbackActivity;
import com.welbevo.smart.activities.commons.YSSettingActivity;
import com.welbevo.smart.activities.main.MainActivity;
import com.welbevo.smart.utils.PrefsHelper;
import com.welbevo.smart.widgets.WheelPickerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The header, tab bar, action sheet and wheel picker through the screens that use them. */
public class WidgetsTest extends AppTestCase {

    @Test
    public void headerBackButtonFinishesTheScreen() {
        // default back listener of the base; the unused right button is hidden
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        assertEquals("反馈", ((TextView) feedback.findViewById(R.id.txt_header_title)).getText().toString());
        assertEquals(View.GONE, feedback.findViewById(R.id.btn_header_right).getVisibility());
        feedback.findViewById(R.id.btn_header_left).performClick();
        assertTrue(feedback.isFinishing());
        // a screen that takes the header's clicks itself
        YSSettingActivity settings = Robolectric.buildActivity(YSSettingActivity.class).setup().get();
        settings.findViewById(R.id.btn_header_left).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void mainTabBarSwitchesPages() {
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup tabs = main.findViewById(R.id.bottomTabBar);
        ViewPager pager = main.findViewById(R.id.viewPager);
        assertEquals(0, pager.getCurrentItem());
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected());
        tabs.getChildAt(0).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void actionSheetItemReachesTheScreen() {
        AddFamilyMemberActivity add = Robolectric.buildActivity(AddFamilyMemberActivity.class,
                new Intent().putExtra("member", true)).setup().get();
        add.findViewById(R.id.img_head_portrait).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) add.getSupportFragmentManager().findFragmentByTag("actionSheet");
        Dialog dialog = sheet.getDialog();
        ViewGroup buttons = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("查看大头像", ((TextView) buttons.getChildAt(2)).getText().toString());
        buttons.getChildAt(0).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(103, pick.requestCode);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void wheelPickerReturnsTheChosenValueToSettings() {
        YSSettingActivity settings = Robolectric.buildActivity(YSSettingActivity.class).setup().get();
        settings.findViewById(R.id.linear_set_mode).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        WheelPickerView wheel = dialog.findViewById(R.id.picker1);
        assertEquals("清洁", wheel.getContentByCurrValue());
        // NumberPicker tells its listener only on a real scroll
        wheel.setValue(3);
        wheel.onValueChange(wheel, 0, 3);
        dialog.findViewById(R.id.tv_finish).performClick();
        assertEquals("按摩", ((TextView) settings.findViewById(R.id.text_mode)).getText().toString());
        assertEquals(4, PrefsHelper.getValue(settings, "SETTING_BRUSH_DATA", "mode", 1));
    }
}
