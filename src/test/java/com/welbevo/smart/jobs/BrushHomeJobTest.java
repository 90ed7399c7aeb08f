/*
 * Drives the toothbrush home, head-details, more, settings and family screens under Robolectric,
 * and checks what each one shows and which screen it opens. Each test logs in, seeds rows through
 * ObjectDao or values under the "SETTING_BRUSH_DATA" preferences, builds an activity, clicks views
 * and reads the intent that gets started. Child results are handed back with receiveResult, so a
 * child screen's outcome reaches the home screen the way the framework would deliver it. Head age
 * is set by back-dating a head row's dates with daysAgo, and the screens turn that age into days
 * left or an expired notice.
 */
package com.welbevo.smart.jobs;

import static com.welbevo.smart.jobs.BindingJobTest.bind;
import static com.welbevo.smart.jobs.BindingJobTest.dialogMessage;
import static com.welbevo.smart.jobs.BindingJobTest.enableBluetooth;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.welbevo.smart.App;
import com.welbevo.smart.AppTestCase;
import com.welbevo.smart.R;
import com.welbevo.smart.activities.commons.AppHelpActivity;
import com.welbevo.smart.activities.commons.FamilyMemberActivity;
import com.welbevo.smart.activities.commons.MyPersonalDataActivity;
import com.welbevo.smart.activities.commons.WebActivity;
import com.welbevo.smart.activities.commons.YSBindingActivity;
import com.welbevo.smart.activities.commons.YSBindingDeviceActivity;
import com.welbevo.smart.activities.commons.YSDetailsActivity;
import com.welbevo.smart.activities.commons.YSMoreActivity;
import com.welbevo.smart.activities.commons.YSQuestionActivity;
import com.welbevo.smart.activities.commons.YSRecordActivity;
import com.welbevo.smart.activities.commons.YSSettingActivity;
import com.welbevo.smart.activities.main.MainActivity;
import com.welbevo.smart.bean.common.MemberInfo;
import com.welbevo.smart.bean.toothbrush.BrushDeviceBean;
import com.welbevo.smart.bean.toothbrush.BrushHeadBean;
import com.welbevo.smart.db.ObjectDao;
import com.welbevo.smart.stub.device.ToothbrushStub;
import com.welbevo.smart.utils.PrefsHelper;
import com.welbevo.smart.utils.TimeUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

public class BrushHomeJobTest extends AppTestCase {

    /** A family member as the family screens keep it in member_info. */
    static MemberInfo member() {
        // Saved with id 77 under user 1001. The tests pass 77 as the "memberId" extra, store it as
        // selectMemberId, and use it as the prefix of the member's setting keys.
        MemberInfo m = new MemberInfo();
        m.id = 77L;
        m.userId = 1001;
        m.nickName = "小红";
        ObjectDao.getInstance().save(m);
        return m;
    }

    /**
     * Formats today minus the given number of days as yyyy-MM-dd with Locale.US, so the digits
     * stay ASCII whatever the device locale is. daysAgo(0) is today, and the result matches the
     * date text the details screen shows.
     */
    private static String daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    /** A head row of the given age, as bind and replace write it. */
    private static BrushHeadBean head(String memberId, String userId, int daysOld) {
        // Both date arguments get the same back-dated day, so the head reads as used for daysOld
        // days whichever of the two dates a screen uses. userId is set afterwards and is null for
        // a member's head.
        BrushHeadBean head = new BrushHeadBean(memberId, daysAgo(daysOld), 90, daysAgo(daysOld), 0);
        head.userId = userId;
        ObjectDao.getInstance().save(head);
        return head;
    }

    /**
     * Clicks the view and returns the intent that nextStarted yields for the expected activity
     * class, so a test can check the target and read its extras in one step.
     */
    private static Intent click(Activity activity, int id, Class<? extends Activity> expected) {
        activity.findViewById(id).performClick();
        return nextStarted(activity, expected);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void homeTabOpensBrushHomeForSelectedMemberAndSecondDeviceIsComing() {
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The device list view holds its RecyclerView as its first child. Row 0 opens the
        // toothbrush home and row 1 is the second device.
        RecyclerView list = (RecyclerView) ((android.view.ViewGroup) main.findViewById(R.id.list_devices)).getChildAt(0);
        list.getChildAt(0).performClick();
        // While no member is selected in the preferences, the home is opened without a "memberId"
        // extra.
        assertNull(nextStarted(main, YSBindingDeviceActivity.class).getStringExtra("memberId"));

        member();
        // Storing selectMemberId as 77 makes the next tap open the home for that member, with the
        // id passed as the string "77" and isMember set to true.
        PrefsHelper.putValue(main, "SETTING_BRUSH_DATA", "selectMemberId", 77L);
        list.getChildAt(0).performClick();
        Intent home = nextStarted(main, YSBindingDeviceActivity.class);
        assertEquals("77", home.getStringExtra("memberId"));
        assertTrue(home.getBooleanExtra("isMember", false));

        // Tapping the second row only shows the 敬请期待 toast and starts no activity.
        list.getChildAt(1).performClick();
        assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void brushHomeWithoutBrushOffersBuyAndBindThenAsksQuestionnaireOnce() {
        logIn();
        enableBluetooth();
        MemberInfo me = App.getInstance().getUserInfo(); // as the profile screen leaves the holder
        me.sex = "M";
        me.birthYear = 1990;
        me.birthMonth = 5;
        YSBindingDeviceActivity home = Robolectric.buildActivity(YSBindingDeviceActivity.class).setup().get();
        // Without a bound brush, the home is titled with the holder's nickname, shows the
        // buy-and-bind panel, and shows "--天" instead of a day count.
        assertEquals("小明", text(home, R.id.txt_header_title));
        assertTrue(shown(home, R.id.linear_state_buy_binding));
        assertEquals("--天", text(home, R.id.tv_num_days));
        // With no device bound, the header's right button shows a prompt to bind first and opens
        // nothing.
        home.findViewById(R.id.btn_header_right).performClick();
        assertEquals("您还未绑定设备，现在去绑定设备解锁全部功能", dialogMessage());
        assertNull(shadowOf(home).getNextStartedActivity());
        // The bind intent is kept so its result can be delivered later. The buy button opens a web
        // page whose URL ends in the toothbrush buy path.
        Intent toBind = click(home, R.id.btn_binding_device, YSBindingActivity.class);
        assertTrue(click(home, R.id.btn_go_buy, WebActivity.class).getStringExtra("urlStr").endsWith("/smart/toothbrush/buy"));
        // bind() runs the binding flow against a stub brush. Its result intent, delivered as
        // RESULT_OK for the pending bind request, is what makes the home open the questionnaire.
        shadowOf(home).receiveResult(toBind, Activity.RESULT_OK, shadowOf(bind(new ToothbrushStub(BindingJobTest.MAC))).getResultIntent());
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        nextStarted(home, YSQuestionActivity.class);
        long later = System.currentTimeMillis() + 500; // every answer reply has come by then
        waitFor(() -> System.currentTimeMillis() > later);
        // No further start after the wait shows the questionnaire is asked only once per bind.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void brushHomeShowsHeadLifeInBandsAndOpensEveryBrushJob() {
        logIn();
        enableBluetooth();
        bind(new ToothbrushStub(BindingJobTest.MAC));
        // After bind(), the head row belongs to user 1001. Moving only updateDate back 60 days
        // ages the head without changing its other fields.
        BrushHeadBean head = ObjectDao.getInstance().findByColumn("userId", "1001", BrushHeadBean.class);
        head.updateDate = daysAgo(60);
        ObjectDao.getInstance().upsertWithRecordTime(head);
        YSBindingDeviceActivity home = Robolectric.buildActivity(YSBindingDeviceActivity.class).setup().get();
        TextView days = home.findViewById(R.id.tv_num_days);
        // A 60-day-old head shows 30天 in the hint color, and a replaced head shows 90天 further
        // down, so the count is the days left out of 90.
        assertEquals("30天", days.getText().toString());
        assertEquals(home.getResources().getColor(R.color.text_hint_color2), days.getCurrentTextColor());
        assertTrue(shown(home, R.id.tv_help));
        assertFalse(shown(home, R.id.linear_state_buy_binding));
        click(home, R.id.btn_header_right, YSMoreActivity.class);
        // Head details receive the current head row as the serializable "ysHead" extra. Matching
        // _id values show it is the same row.
        assertEquals(head._id, ((BrushHeadBean) click(home, R.id.btn_brush_head_details, YSDetailsActivity.class)
                .getSerializableExtra("ysHead"))._id);
        // Help opened from the home starts at page index 2.
        assertEquals(2, click(home, R.id.tv_help, AppHelpActivity.class).getIntExtra("indexNum", 0));
        click(home, R.id.btn_member_family, FamilyMemberActivity.class);

        // At 100 days the head is past its life: the days text becomes the expired notice, the
        // date label hides and the buy-head panel shows.
        head.updateDate = daysAgo(100);
        ObjectDao.getInstance().upsertWithRecordTime(head);
        home = Robolectric.buildActivity(YSBindingDeviceActivity.class).setup().get();
        assertEquals("刷头已过期，请及时更换", text(home, R.id.tv_num_days));
        assertFalse(shown(home, R.id.tv_date_label));
        assertTrue(shown(home, R.id.linear_state_buy_binding1));
        assertTrue(click(home, R.id.btn_go_buy1, WebActivity.class).getStringExtra("urlStr").endsWith("/smart/toothbrush/buyHead"));
        // Confirming the replace dialog with button1 restarts the count at 90 days and hides the
        // buy-head panel again, without leaving the home.
        home.findViewById(R.id.btn_replace).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertEquals("90天", text(home, R.id.tv_num_days));
        assertTrue(shown(home, R.id.tv_date_label));
        assertFalse(shown(home, R.id.linear_state_buy_binding1));
    }

    @Test
    public void brushHeadReplacedKeepsItsMemberAndRestartsTheCount() {
        YSBindingDeviceActivity home = memberHomeWithOldHead();
        assertEquals("小红", text(home, R.id.txt_header_title));
        // The details intent is kept so the details screen's result can be passed back to the home
        // afterwards.
        Intent toDetails = click(home, R.id.btn_brush_head_details, YSDetailsActivity.class);
        YSDetailsActivity details = Robolectric.buildActivity(YSDetailsActivity.class, toDetails).setup().get();
        // For the 100-day-old head, details show the expired notice, 100 days used, and the
        // back-dated update date.
        assertEquals("刷头已过期，请及时更换", text(details, R.id.tv_num_days));
        assertEquals("100天", text(details, R.id.tv_already_used));
        assertEquals(daysAgo(100), text(details, R.id.tv_update_date));
        // The "why" link opens help at index 1, a different page from the home's help at index 2.
        assertEquals(1, click(details, R.id.tv_why, AppHelpActivity.class).getIntExtra("indexNum", 0));
        assertTrue(click(details, R.id.btn_go_buy, WebActivity.class).getStringExtra("urlStr").endsWith("/smart/toothbrush/buyHead"));

        details.findViewById(R.id.btn_replace).performClick();
        assertEquals("确定已更换新刷头吗？", dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertEquals("90天", text(details, R.id.tv_num_days));
        // Replacing updates the member's existing row rather than adding one. The row still
        // carries memberId 77, replaceNum goes from 0 to 1, and the table still holds exactly one
        // head.
        BrushHeadBean saved = ObjectDao.getInstance().findByColumn("memberId", "77", BrushHeadBean.class);
        assertEquals(1, saved.replaceNum);
        assertEquals(1, ObjectDao.getInstance().countAll(BrushHeadBean.class));
        // Leaving details sets RESULT_OK. Delivering that result to the home makes the home reread
        // the head, so it shows 90 days, shows the date label and hides the buy-head panel.
        details.findViewById(R.id.btn_header_left).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        shadowOf(home).receiveResult(toDetails, Activity.RESULT_OK, shadowOf(details).getResultIntent());
        assertEquals("90天", text(home, R.id.tv_num_days));
        assertTrue(shown(home, R.id.tv_date_label));
        assertFalse(shown(home, R.id.linear_state_buy_binding1));
    }

    @Test
    public void moreOpensEachEntryAndUnbindReturnsHomeWithoutBrush() {
        logIn();
        enableBluetooth();
        bind(new ToothbrushStub(BindingJobTest.MAC));
        BrushHeadBean head = ObjectDao.getInstance().findByColumn("userId", "1001", BrushHeadBean.class);
        head.updateDate = daysAgo(100); // the buy-head panel shows
        ObjectDao.getInstance().upsertWithRecordTime(head);
        YSBindingDeviceActivity home = Robolectric.buildActivity(YSBindingDeviceActivity.class).setup().get();
        // The more screen is built from the intent the home started, so it receives the same
        // extras.
        Intent toMore = click(home, R.id.btn_header_right, YSMoreActivity.class);
        YSMoreActivity more = Robolectric.buildActivity(YSMoreActivity.class, toMore).setup().get();
        click(more, R.id.relative_setting, YSSettingActivity.class);
        click(more, R.id.relative_details_brush_head, YSDetailsActivity.class);
        click(more, R.id.relative_brushing_record, YSRecordActivity.class);
        click(more, R.id.relative_personal_files, MyPersonalDataActivity.class);
        // The two help entries open different pages, index 0 and index 2. The default of -1 tells
        // a missing extra apart from page 0.
        assertEquals(0, click(more, R.id.relative_help, AppHelpActivity.class).getIntExtra("indexNum", -1));
        assertEquals(2, click(more, R.id.relative_help_use, AppHelpActivity.class).getIntExtra("indexNum", -1));
        assertEquals("关于牙刷", click(more, R.id.relative_about, WebActivity.class).getStringExtra("nameStr"));

        // In this dialog button2 confirms. Unbinding deletes both the device row and the head row
        // and finishes the more screen.
        more.findViewById(R.id.btn_unbind).performClick();
        assertEquals("是否确定解除绑定?", dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        assertEquals(0, ObjectDao.getInstance().countAll(BrushDeviceBean.class));
        assertEquals(0, ObjectDao.getInstance().countAll(BrushHeadBean.class));
        assertTrue(more.isFinishing());
        // Handing the more screen's own result code to the home puts the home back in the no-brush
        // state: bind panel shown, buy-head panel hidden, no day count.
        shadowOf(home).receiveResult(toMore, shadowOf(more).getResultCode(), null);
        assertTrue(shown(home, R.id.linear_state_buy_binding));
        assertFalse(shown(home, R.id.linear_state_buy_binding1));
        assertEquals("--天", text(home, R.id.tv_num_days));
    }

    @Test
    public void settingsStoreDurationModeAndSwitchesPerMember() {
        logIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YSSettingActivity.class).putExtra("memberId", "77");
        YSSettingActivity settings = Robolectric.buildActivity(YSSettingActivity.class, intent).setup().get();
        // The member has no stored settings yet, so the screen shows the defaults: 2 minutes and
        // 清洁.
        assertEquals("2分钟", text(settings, R.id.text_time));
        assertEquals("清洁", text(settings, R.id.text_mode));

        // Row 1 of the time picker reads 2分钟30秒 and is stored as 150, the seconds in that time.
        // Row 2 of the mode picker reads 亮白 and is stored as 3.
        pick(settings, R.id.linear_set_time, 1);
        assertEquals("2分钟30秒", text(settings, R.id.text_time));
        pick(settings, R.id.linear_set_mode, 2);
        assertEquals("亮白", text(settings, R.id.text_mode));
        ((CheckBox) settings.findViewById(R.id.switch_bgm)).performClick();
        ((CheckBox) settings.findViewById(R.id.switch_yuyin)).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the switches slide over

        // Every key carries the member id "77" as a prefix. The unprefixed timeDurMode staying at
        // 0 shows the holder's own settings are untouched.
        assertEquals(150, PrefsHelper.getValue(settings, "SETTING_BRUSH_DATA", "77timeDurMode", 0));
        assertEquals(3, PrefsHelper.getValue(settings, "SETTING_BRUSH_DATA", "77mode", 0));
        // The reads pass true as the default, so a false result can only come from a stored value.
        assertEquals(false, PrefsHelper.getValue(settings, "SETTING_BRUSH_DATA", "77switch_bgm", true));
        assertEquals(false, PrefsHelper.getValue(settings, "SETTING_BRUSH_DATA", "77switch_yuyin", true));
        assertEquals(0, PrefsHelper.getValue(settings, "SETTING_BRUSH_DATA", "timeDurMode", 0));
    }

    /** Logs in and opens the brush home of member 77 (小红), whose head is 100 days old. */
    private static YSBindingDeviceActivity memberHomeWithOldHead() {
        logIn();
        member();
        // The member's head is stored with a null userId, so it is found by memberId alone.
        head("77", null, 100);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YSBindingDeviceActivity.class)
                .putExtra("memberId", "77").putExtra("isMember", true);
        return Robolectric.buildActivity(YSBindingDeviceActivity.class, intent).setup().get();
    }

    /** Opens a picker, turns its wheel to the row as a finished scroll does, and taps finish. */
    private static void pick(Activity activity, int id, int row) {
        activity.findViewById(id).performClick();
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        // NumberPicker.setValue does not notify its value-change listener. The hidden
        // setValueInternal called with true does notify, as a finished fling would, so the dialog
        // records the row before finish is tapped.
        ReflectionHelpers.callInstanceMethod(NumberPicker.class, picker.findViewById(R.id.picker1), "setValueInternal",
                ReflectionHelpers.ClassParameter.from(int.class, row), ReflectionHelpers.ClassParameter.from(boolean.class, true));
        picker.findViewById(R.id.tv_finish).performClick();
    }

    @Test
    public void deletedMemberWithAnOldHeadSwitchesToTheHolderWithoutTheBuyHeadPanel() {
        YSBindingDeviceActivity home = memberHomeWithOldHead();
        assertTrue(shown(home, R.id.linear_state_buy_binding1));
        // Result code 2 from the family screen makes the home switch to the holder. The holder has
        // no head row, so the buy-head panel hides.
        shadowOf(home).receiveResult(click(home, R.id.btn_member_family, FamilyMemberActivity.class), 2, null);
        assertEquals("小明", text(home, R.id.txt_header_title));
        assertFalse(shown(home, R.id.linear_state_buy_binding1));
    }

    @Test
    public void replacingWithoutAHeadRecordStartsOne() {
        logIn();
        // With no head row for the holder, confirming replace creates one: 90 days left, and
        // replaceNum 1 under user 1001.
        YSDetailsActivity details = Robolectric.buildActivity(YSDetailsActivity.class).setup().get();
        details.findViewById(R.id.btn_replace).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertEquals("90天", text(details, R.id.tv_num_days));
        assertEquals(1, ObjectDao.getInstance().findByColumn("userId", "1001", BrushHeadBean.class).replaceNum);
    }

    @Test
    public void downloadedMusicArchiveIsUnzippedIntoTheMusicFolder() throws Exception {
        logIn();
        // Builds a one-entry zip in memory that holds the bytes "MP3" as voice1.mp3.
        java.io.ByteArrayOutputStream zip = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(zip)) {
            z.putNextEntry(new java.util.zip.ZipEntry("voice1.mp3"));
            z.write("MP3".getBytes("UTF-8"));
        }
        // The archive is uploaded as a profile picture so the test server hosts it. The headUrl in
        // the reply is then a URL the app can download from.
        okhttp3.Request upload = new okhttp3.Request.Builder().url(server.baseUrl() + "/user/head").header("authorization", App.authToken)
                .post(new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM).addFormDataPart("headFile", "voices.zip",
                        okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/zip"), zip.toByteArray())).build()).build();
        String url;
        try (okhttp3.Response reply = new okhttp3.OkHttpClient().newCall(upload).execute()) {
            url = new com.google.gson.Gson().fromJson(reply.body().string(), com.google.gson.JsonObject.class).get("headUrl").getAsString();
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The presenter and its musicDir are read by reflection. downloadMusic finishes off the
        // test thread, so the test waits for the unzipped file to appear and then compares its
        // bytes.
        com.welbevo.smart.presenter.home.MainPresenter presenter = ReflectionHelpers.getField(main, "presenter");
        presenter.downloadMusic(url);
        java.io.File voice = new java.io.File((String) ReflectionHelpers.getField(presenter, "musicDir"), "voice1.mp3");
        waitFor(voice::exists);
        assertEquals("MP3", new String(java.nio.file.Files.readAllBytes(voice.toPath()), "UTF-8"));
    }

    @Test
    public void aLongPressOnASettingsSwitchWithoutAMoveKeepsIt() {
        logIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YSSettingActivity.class).putExtra("memberId", "77");
        YSSettingActivity settings = Robolectric.buildActivity(YSSettingActivity.class, intent).setup().get();
        CheckBox bgm = (CheckBox) settings.findViewById(R.id.switch_bgm);
        // Down and up at the same point, one second apart, make a long press with no move.
        bgm.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        bgm.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The switch stays checked. Reading with a default of true shows that no false was stored.
        assertTrue(bgm.isChecked());
        assertEquals(true, PrefsHelper.getValue(settings, "SETTING_BRUSH_DATA", "77switch_bgm", true));
    }
}
