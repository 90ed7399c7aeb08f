/*
 * Exercises the toothbrush bind screen, the brush home screen and the brushing screen against
 * ToothbrushStub, which is driven through its advertise, button, tick and battery methods. Each
 * test logs in and turns on the Bluetooth adapter and the BLE feature through Robolectric shadows
 * before any screen is built. bind opens YSBindingActivity and only then has the brush advertise
 * in bind mode. Results are read back from toasts, the latest dialog's message view, ObjectDao
 * rows and PrefsHelper preferences.
 */
package com.welbevo.smart.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.welbevo.smart.App;
import com.welbevo.smart.AppTestCase;
import com.welbevo.smart.R;
import com.welbevo.smart.activities.commons.YSBindingActivity;
import com.welbevo.smart.activities.commons.YSBindingDeviceActivity;
import com.welbevo.smart.activities.commons.YSBrushActivity;
import com.welbevo.smart.base.toothbrush.BrushAsqController;
import com.welbevo.smart.bean.toothbrush.BrushAsq;
import com.welbevo.smart.bean.toothbrush.BrushDeviceBean;
import com.welbevo.smart.bean.toothbrush.BrushHeadBean;
import com.welbevo.smart.db.ObjectDao;
import com.welbevo.smart.stub.device.ToothbrushStub;
import com.welbevo.smart.utils.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BindingJobTest extends AppTestCase {
    /**
     * The brush's MAC; the bind check later finds the stored BrushDeviceBean by this value in
     * deviceMac.
     */
    static final String MAC = "a1b2c3d4e5f6";

    static void enableBluetooth() {
        Application app = RuntimeEnvironment.getApplication();
        // The adapter state and the BLE feature are both set through shadows, and each test calls
        // this after logIn.
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    /** The brush in pairing mode next to the bind screen (opened for the logged-in user). */
    static YSBindingActivity bind(ToothbrushStub brush) {
        // The screen is set up before the brush advertises, so the bind advertisement reaches a
        // screen that is already running.
        YSBindingActivity binding = Robolectric.buildActivity(YSBindingActivity.class).setup().get();
        brush.advertiseBind();
        return binding;
    }

    static String dialogMessage() {
        // Reads the message view of the most recent dialog; it throws NullPointerException when no
        // dialog has been shown.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void bindScreenBindsTheBrushOnceAndRefusesItAgain() {
        logIn();
        enableBluetooth();
        ToothbrushStub brush = new ToothbrushStub(MAC);
        YSBindingActivity binding = bind(brush);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertTrue(binding.isFinishing());
        // A first bind finishes the screen with RESULT_OK and stores the device for user 1001, a
        // brush head with limitDateNum 90, and the isBind flag.
        assertEquals(Activity.RESULT_OK, shadowOf(binding).getResultCode());
        BrushDeviceBean device = ObjectDao.getInstance().findByColumn("deviceMac", MAC, BrushDeviceBean.class);
        assertEquals("1001", device.userId);
        BrushHeadBean head = ObjectDao.getInstance().findByColumn("userId", "1001", BrushHeadBean.class);
        assertEquals(90, head.limitDateNum);
        assertEquals(true, PrefsHelper.getValue(binding, "SETTING_BRUSH_DATA", "isBind", false));

        // Binding the same brush again leaves the screen open with a refusal dialog naming the
        // holder, and no second device row is added.
        YSBindingActivity again = bind(brush);
        assertFalse(again.isFinishing());
        assertEquals("此牙刷已被小明绑定，请解绑后再操作。", dialogMessage());
        assertEquals(1, ObjectDao.getInstance().countAll(BrushDeviceBean.class));

        ToothbrushStub kids = new ToothbrushStub("a1b2c3d4e5f7"); // bound on a family member's bind screen
        // A second brush is bound on a bind screen opened for a family member; a later plain bind
        // of it must be refused with a dialog naming that member.
        Robolectric.buildActivity(YSBindingActivity.class, new Intent(RuntimeEnvironment.getApplication(), YSBindingActivity.class)
                .putExtra("memberInfo", BrushHomeJobTest.member()).putExtra("isMember", true)).setup();
        kids.advertiseBind();
        bind(kids);
        assertEquals("此牙刷已被小红绑定，请解绑后再操作。", dialogMessage());
    }

    @Test
    public void brushHomeFetchesAnswersAndOpensBrushingWhenTheBrushStarts() {
        logIn();
        enableBluetooth();
        ToothbrushStub brush = new ToothbrushStub(MAC);
        bind(brush);
        // the user answered the questionnaire on another phone: the answers are on the server only
        BrushAsq aim = new BrushAsq();
        aim.asqKey = BrushAsq.SMART_ASQ_KEY_MOUTH_NURSE_AIM;
        aim.asqValue = "2";
        final boolean[] uploaded = {false};
        // The flag array lets the anonymous callback record the asynchronous upload so that the
        // test can wait on it.
        new BrushAsqController(new BrushAsqController.BrushAsqCallback() {
            public void onAsqUploaded(BrushAsq.BrushResponse response) { uploaded[0] = true; }
            public void onAsqFailed() { }
            public void onAsqUserLoaded(BrushAsq.BrushResponse response) { }
        }).uploadAsq(aim);
        waitFor(() -> uploaded[0]);

        YSBindingDeviceActivity home = Robolectric.buildActivity(YSBindingDeviceActivity.class).setup().get();
        // Setting up the home screen must fetch the answers into the local BrushAsq table, and the
        // wait covers that fetch.
        waitFor(() -> ObjectDao.getInstance().countAll(BrushAsq.class) > 0);
        brush.advertiseStatus(); // idle: nothing opens
        assertEquals(null, shadowOf(home).peekNextStartedActivity());
        // Only after the button press does a status advertisement open YSBrushActivity with the
        // bound device; the home screen stores selectMemberId 0 and finishes.
        brush.pressButton();
        brush.advertiseStatus();
        Intent brushing = nextStarted(home, YSBrushActivity.class);
        assertEquals(MAC, ((BrushDeviceBean) brushing.getSerializableExtra("deviceBean")).deviceMac);
        assertEquals(0L, PrefsHelper.getValue(home, "SETTING_BRUSH_DATA", "selectMemberId", -1L));
        assertTrue(home.isFinishing());
    }

    @Test
    public void brushingScreenStartsTheBrushAndFollowsItsBeacons() {
        logIn();
        enableBluetooth();
        ToothbrushStub brush = new ToothbrushStub(MAC);
        bind(brush);
        PrefsHelper.putValue(RuntimeEnvironment.getApplication(), "SETTING_BRUSH_DATA", "mode", 3); // as Settings stores them
        PrefsHelper.putValue(RuntimeEnvironment.getApplication(), "SETTING_BRUSH_DATA", "timeDurMode", 150);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YSBrushActivity.class)
                .putExtra("memberInfo", App.getInstance().getUserInfo())
                .putExtra("deviceBean", ObjectDao.getInstance().findByColumn("deviceMac", MAC, BrushDeviceBean.class));
        YSBrushActivity screen = Robolectric.buildActivity(YSBrushActivity.class, intent).setup().get();
        // Setting up the brushing screen sends a command that the brush must read, which puts it
        // into BRUSHING with the mode and duration from the preferences.
        assertTrue(brush.readCommand());
        assertEquals(ToothbrushStub.BRUSHING, brush.getState());
        assertEquals(3, brush.getMode());
        assertEquals(150, brush.getDuration());

        // After 30 seconds of brushing and a battery level of 5, a status beacon must update the
        // battery label and a timer that starts with 00:3.
        brush.tick(30);
        brush.setBattery(5);
        brush.advertiseStatus();
        TextView battery = screen.findViewById(R.id.tv_dianliang);
        assertEquals("中电量", battery.getText().toString());
        TextView time = screen.findViewById(R.id.tv_time);
        // The timer text updates asynchronously, so the test waits for it instead of reading it at
        // once.
        waitFor(() -> time.getText().toString().startsWith("00:3"));
    }
}
