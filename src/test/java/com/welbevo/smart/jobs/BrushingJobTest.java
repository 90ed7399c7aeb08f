/*
 * Exercises the brushing screen, the record list and the record details against a ToothbrushStub
 * and the test server. The brushing tests replace the presenter's Timer with manual ticks through
 * reflection, so elapsed time, step tips and audio can be checked at exact second counts. The
 * stub's readCommand, advertiseStatus, tick and pressButton act as the brush's side of the link.
 * Records are created and read back through the server API with call. The list tests scroll to
 * trigger paging and wait on the adapter count. The last Bluetooth test inspects the phone's GATT
 * servers and a client link through Robolectric shadows.
 */
package com.welbevo.smart.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welbevo.smart.App;
import com.welbevo.smart.AppTestCase;
import com.welbevo.smart.R;
import com.welbevo.smart.activities.commons.YSBindingDeviceActivity;
import com.welbevo.smart.activities.commons.YSBrushActivity;
import com.welbevo.smart.activities.commons.YSRecordActivity;
import com.welbevo.smart.activities.commons.YSRecordDetailsActivity;
import com.welbevo.smart.bean.common.MemberInfo;
import com.welbevo.smart.bean.toothbrush.BrushDeviceBean;
import com.welbevo.smart.bean.toothbrush.BrushRecordBean;
import com.welbevo.smart.db.ObjectDao;
import com.welbevo.smart.presenter.toothbrush.BrushTimerPresenter;
import com.welbevo.smart.service.BluetoothLeService;
import com.welbevo.smart.stub.device.ToothbrushStub;
import com.welbevo.smart.utils.AudioPlayer;
import com.welbevo.smart.utils.PrefsHelper;
import com.welbevo.smart.utils.ble.BluetoothHelper;
import com.welbevo.smart.utils.ble.BluetoothLeHelper;
import com.welbevo.smart.views.GifView;
import com.welbevo.smart.widgets.RoundProgressBarNew;
import com.zenrelio.widgets.pullrecyclerview.BaseRecyclerAdapter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class BrushingJobTest extends AppTestCase {
    /**
     * MAC of the stub brush. openBrush puts it in the device bean, so the screen talks to the same
     * stub the test drives.
     */
    private static final String MAC = "a1b2c3d4e5f6";

    /** Audio resources play as one-second clips, told apart by their offset in the package; Bluetooth is on. */
    @Before
    public void playableAudio() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Every file descriptor becomes "raw@" plus its start offset. Two raw resources therefore
        // never compare equal, and raw() yields the same value for the same resource.
        DataSource.setFileDescriptorTransform((fd, offset) -> "raw@" + offset);
        BindingJobTest.enableBluetooth();
    }

    private static YSBrushActivity openBrush(MemberInfo member, boolean isMember) {
        // The activity gets the member, the isMember flag, and a device bean carrying only the
        // MAC, all as extras.
        BrushDeviceBean device = new BrushDeviceBean();
        device.deviceMac = MAC;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YSBrushActivity.class)
                .putExtra("memberInfo", member).putExtra("isMember", isMember).putExtra("deviceBean", device);
        return Robolectric.buildActivity(YSBrushActivity.class, intent).setup().get();
    }

    private static BrushTimerPresenter presenter(YSBrushActivity brush) {
        return ReflectionHelpers.getField(brush, "brushPresenter");
    }

    /** Runs the presenter's one-second tick n times here, in place of its Timer thread. */
    private static void tick(YSBrushActivity brush, int n) throws Exception {
        // Cancelling the real Timer and clearing the field stops the background thread from adding
        // seconds. From then on the count moves only when the test runs the task.
        Timer timer = ReflectionHelpers.getField(presenter(brush), "ticker");
        if (timer != null) timer.cancel();
        ReflectionHelpers.setField(presenter(brush), "ticker", null);
        // The presenter's first anonymous class is built with the presenter as its outer instance.
        // asSubclass fails at once if that class is not a TimerTask.
        TimerTask task = ReflectionHelpers.callConstructor(Class.forName(BrushTimerPresenter.class.getName() + "$1").asSubclass(TimerTask.class),
                ReflectionHelpers.ClassParameter.from(BrushTimerPresenter.class, presenter(brush)));
        shadowOf(Looper.getMainLooper()).idle(); // what the Timer thread posted so far
        for (int i = 0; i < n; i++) {
            task.run();
            // Idling after each run lets the UI updates the task posts land before the next
            // second, so tick(brush, n) leaves the screen exactly n seconds further on.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static DataSource playing(String which) {
        // The named player field of the shared AudioPlayer is read directly. Its shadow reports a
        // null data source when nothing was set, which the voice-off test relies on.
        MediaPlayer player = ReflectionHelpers.getField(AudioPlayer.getInstance(null), which);
        return shadowOf(player).getDataSource();
    }

    private static DataSource raw(int resId) {
        AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getResources().openRawResourceFd(resId);
        // Builds the DataSource the way a player gets it from a raw resource. Through the
        // transform above, it equals what a player playing that resource holds.
        return DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static String[] steps(int arrayId) {
        return RuntimeEnvironment.getApplication().getResources().getStringArray(arrayId);
    }

    /** The brush records the server keeps for the user (or a member). */
    private static JsonObject serverRecords(String memberId) {
        // Holder records and member records come from different endpoints. A page of 50 is enough
        // to read totalCount and the newest record.
        return memberId == null ? call("GET", "/sportrecord/general?pageStart=0&pageSize=50", null)
                : call("GET", "/family/member/sportrecord?pageStart=0&pageSize=50&memberId=" + memberId, null);
    }

    @Test
    public void brushingStopsAtPlannedTimeSavesRecordAndShowsResult() throws Exception {
        logIn();
        // The server count taken before brushing lets the test confirm exactly one new record.
        int before = serverRecords(null).get("totalCount").getAsInt();
        ToothbrushStub device = new ToothbrushStub(MAC);
        YSBrushActivity brush = openBrush(App.getInstance().getUserInfo(), false);
        brush.findViewById(R.id.btn_start).performClick();
        // Starting shows the toast and sends a start command, which the stub reads and which moves
        // the stub to BRUSHING.
        assertEquals("1秒后再操作", ShadowToast.getTextOfLatestToast());
        assertTrue(device.readCommand());
        assertEquals(ToothbrushStub.BRUSHING, device.getState());

        tick(brush, 0); // from here the test runs the ticks, from 0 s
        // setElapsed(0) clears any seconds counted before the real Timer was stopped.
        presenter(brush).setElapsed(0);
        tick(brush, 1);
        // After one second the screen shows 00:01, the first tip of the type 1 steps, that step's
        // voice clip, and looping background music.
        assertEquals("00:01", text(brush, R.id.tv_time));
        assertEquals(steps(R.array.brush_type1_steps)[0], text(brush, R.id.tv_tips));
        assertEquals(raw(R.raw.brush_s1), playing("voicePlayer"));
        assertEquals(raw(R.raw.brush_bg), playing("bgmPlayer"));
        MediaPlayer bgm = ReflectionHelpers.getField(AudioPlayer.getInstance(null), "bgmPlayer");
        assertTrue(bgm.isPlaying() && bgm.isLooping());
        // At 11 s the second step and its clip are playing. The next 114 ticks reach 125 s: the
        // twelfth step (index 11) shows and no result screen has opened yet.
        tick(brush, 10);
        assertEquals(steps(R.array.brush_type1_steps)[1], text(brush, R.id.tv_tips));
        assertEquals(raw(R.raw.brush_s2), playing("voicePlayer"));
        tick(brush, 114);
        assertEquals("02:05", text(brush, R.id.tv_time));
        assertEquals(steps(R.array.brush_type1_steps)[11], text(brush, R.id.tv_tips));
        assertEquals(raw(R.raw.brush_s12), playing("voicePlayer"));
        assertNull(shadowOf(brush).peekNextStartedActivity());

        tick(brush, 1); // 126 s: past the plan, the screen stops by itself
        device.tick(120);
        device.advertiseStatus(); // the brush's own "finished" comes later and must not save again
        waitFor(() -> shadowOf(brush).peekNextStartedActivity() != null);
        // The screen saves once and opens record details. The server total grows by exactly one,
        // even after the stub's finished status arrives.
        Intent result = nextStarted(brush, YSRecordDetailsActivity.class);
        assertTrue(brush.isFinishing());
        assertEquals(before + 1, serverRecords(null).get("totalCount").getAsInt());
        BrushRecordBean local = ObjectDao.getInstance().listByColumnAndClause("userId", "1001", "", BrushRecordBean.class).get(0);
        // The local row's id fetches the same record from the server: 126 s brushed, 120 s
        // planned, sport code 2001.
        JsonObject saved = call("GET", "/sportrecord/general/" + local.id, null).getAsJsonObject("record");
        assertEquals(126, saved.get("durationSec").getAsInt());
        assertEquals(120, saved.get("planDuration").getAsInt());
        assertEquals(2001, saved.get("sportCode").getAsInt());
        assertEquals(126, local.durationSec);

        YSRecordDetailsActivity details = Robolectric.buildActivity(YSRecordDetailsActivity.class, result).setup().get();
        // The details screen reads 126 s as 02'06''. For 126 of 120 s it shows progress 100, not
        // 105.
        assertEquals("02'06''", text(details, R.id.tv_time_min));
        assertEquals(100, ((ProgressBar) details.findViewById(R.id.progressbar)).getProgress());
        String line = text(details, R.id.tv_content);
        // The finish line is one of the format templates with the holder's nickname filled in.
        // Which template is used is not fixed, so any match passes.
        assertTrue(line, Arrays.stream(steps(R.array.brush_teeth_finish_txt)).anyMatch(f -> String.format(f, "小明").equals(line)));
        // Back on the holder's details opens the home without isMember and finishes the details
        // screen.
        details.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent home = nextStarted(details, YSBindingDeviceActivity.class);
        assertFalse(home.getBooleanExtra("isMember", false));
        assertTrue(details.isFinishing());
    }

    @Test
    public void memberBrushFollowsDevicePauseAndResumeAndEndsAfterConfirming() throws Exception {
        logIn();
        MemberInfo member = new MemberInfo();
        // The member is created on the server so the saved record can carry a real member id.
        member.id = call("POST", "/family/member", "info.nickName=%E5%B0%8F%E7%BA%A2").getAsJsonObject("info").get("id").getAsLong();
        member.userId = 1001;
        member.nickName = "小红";
        ObjectDao.getInstance().save(member);
        String prefix = String.valueOf(member.id);
        // These settings are keyed by the member id: a 150 s plan and voice off. The screen reads
        // them when it opens.
        PrefsHelper.putValue(RuntimeEnvironment.getApplication(), "SETTING_BRUSH_DATA", prefix + "timeDurMode", 150);
        PrefsHelper.putValue(RuntimeEnvironment.getApplication(), "SETTING_BRUSH_DATA", prefix + "switch_yuyin", false);
        ToothbrushStub device = new ToothbrushStub(MAC);
        YSBrushActivity brush = openBrush(member, true);
        // The ticker is captured right after opening, when the screen is already counting.
        Timer running = ReflectionHelpers.getField(presenter(brush), "ticker");
        // Waiting 1.6 s puts the next click past the one-second wait that the start toast asks
        // for.
        Thread.sleep(1600);
        brush.findViewById(R.id.btn_start).performClick(); // no status from the brush yet: starts again
        assertSame(running, ReflectionHelpers.getField(presenter(brush), "ticker")); // and keeps one timer
        device.readCommand();
        // The stub receives the member's planned 150 s.
        assertEquals(150, device.getDuration());
        device.advertiseStatus(); // brushing, while the screen already brushes
        assertSame(running, ReflectionHelpers.getField(presenter(brush), "ticker"));

        Thread.sleep(1600);
        brush.findViewById(R.id.btn_start).performClick(); // pause
        assertNull(ReflectionHelpers.getField(presenter(brush), "ticker"));
        // Pausing cancels and clears the Timer and sends a pause command to the stub.
        assertTrue(device.readCommand());
        assertEquals(ToothbrushStub.PAUSED, device.getState());
        device.pressButton(); // resumed on the brush itself
        device.advertiseStatus();
        assertTrue(((GifView) brush.findViewById(R.id.img_brushing)).isPlaying());
        // The brush's own resume restarts the animation and creates a new Timer, which tick then
        // takes over.
        assertTrue(ReflectionHelpers.getField(presenter(brush), "ticker") != null);
        tick(brush, 0);

        device.tick(59);
        device.advertiseStatus(); // the brush's 59 s win over the screen's count
        // The brush's 59 s of a 150 s plan shows as progress 40.
        assertEquals(40, ((RoundProgressBarNew) brush.findViewById(R.id.progressbar_brush_teeth)).getProgress());
        // One more tick reaches 60 s: 01:00 and step index 5 of the type 2 steps used for this
        // plan. Only the background music plays, because voice is off.
        tick(brush, 1);
        assertEquals("01:00", text(brush, R.id.tv_time));
        assertEquals(steps(R.array.brush_type2_steps)[5], text(brush, R.id.tv_tips));
        assertNull(playing("voicePlayer")); // voice switched off for this member
        assertEquals(raw(R.raw.brush_bg), playing("bgmPlayer"));

        // The stop button asks with tip_brush_stop. In this dialog button1 cancels and the screen
        // keeps running.
        brush.findViewById(R.id.btn_over).performClick();
        assertEquals(brush.getString(R.string.tip_brush_stop), text(ShadowDialog.getLatestDialog(), R.id.message));
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick(); // 取消
        assertFalse(brush.isFinishing());
        // Back asks whether to leave brushing. button2 confirms, which sends the stub a stop
        // command.
        brush.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("是否确认退出刷牙？", text(ShadowDialog.getLatestDialog(), R.id.message));
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick(); // 确定
        assertTrue(device.readCommand());
        assertEquals(ToothbrushStub.STOPPED, device.getState());
        // Two seconds of main-looper time run the delayed steps after stopping. The test then
        // waits for the saved record's details to open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        waitFor(() -> shadowOf(brush).peekNextStartedActivity() != null);
        Intent result = nextStarted(brush, YSRecordDetailsActivity.class);
        // The member's newest server record: 60 s brushed, plan 150, and the member's id.
        JsonObject saved = serverRecords(prefix).getAsJsonArray("records").get(0).getAsJsonObject();
        assertEquals(60, saved.get("durationSec").getAsInt());
        assertEquals(150, saved.get("planDuration").getAsInt());
        assertEquals(member.id.longValue(), saved.get("memberId").getAsLong());

        YSRecordDetailsActivity details = Robolectric.buildActivity(YSRecordDetailsActivity.class, result).setup().get();
        // 60 of 150 s gives progress 40.
        assertEquals(40, ((ProgressBar) details.findViewById(R.id.progressbar)).getProgress());
        assertTrue(text(details, R.id.tv_content).contains("小红"));
        details.findViewById(R.id.btn_header_left).performClick();
        // Leaving details opens the home for the member and stores the member as selectMemberId,
        // so the device list opens that member next time.
        Intent home = nextStarted(details, YSBindingDeviceActivity.class);
        assertEquals(prefix, home.getStringExtra("memberId"));
        assertEquals(member.id, PrefsHelper.getValue(details, "SETTING_BRUSH_DATA", "selectMemberId", 0L));
    }

    @Test
    public void recordsShowLocalRowsThenServerPagesOpenDetailsAndDelete() {
        logIn();
        // Existing server records plus the 51 added below. The local offline row is not part of
        // the final count.
        int total = serverRecords(null).get("totalCount").getAsInt() + 51;
        for (int i = 0; i < 51; i++) {
            // Start times run from 2099-01-01 10:00 to 10:50 with durations of 60 to 110 s. The
            // far-future date makes these the newest, with i = 50 (110 s) on top.
            call("PUT", "/sportrecord/general", String.format("record.startTime=2099-01-01+10%%3A%02d%%3A00&record.durationSec=%d&record.planDuration=120&record.sportCode=2001", i, 60 + i));
        }
        BrushRecordBean offline = new BrushRecordBean();
        offline.startTime = "2024-02-01 08:00:00";
        offline.durationSec = 30;
        offline.userId = 1001;
        // An offline row that exists only in the local database for user 1001.
        ObjectDao.getInstance().save(offline);
        YSRecordActivity records;
        synchronized (server) { // the server answers only after the screen has shown what it keeps
            records = Robolectric.buildActivity(YSRecordActivity.class).setup().get();
            // Inside the lock, the list holds just the local row.
            assertEquals(1, rows(records).getAdapter().getItemCount());
        }
        RecyclerView list = rows(records);
        // The first page brings 50 rows. Scrolling to the 50th row asks for the next page, after
        // which the list holds the whole server total.
        waitFor(() -> count(list) == 50);
        list.smoothScrollToPosition(49);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> count(list) == total);

        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Tapping the top row opens details with the newest record, 110 s, and that record now
        // also has a local row.
        list.getChildAt(0).performClick();
        BrushRecordBean newest = (BrushRecordBean) nextStarted(records, YSRecordDetailsActivity.class).getSerializableExtra("recordBean");
        assertEquals(110, newest.durationSec);
        assertTrue(ObjectDao.getInstance().findByColumn("id", String.valueOf(newest.id), BrushRecordBean.class) != null);

        records.findViewById(R.id.btn_header_right).performClick(); // edit
        list.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        assertEquals("是否确定删除记录？", text(ShadowDialog.getLatestDialog(), R.id.message));
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick(); // 确定
        // Deleting removes the record from the list, from the server and from the local database.
        waitFor(() -> count(list) == total - 1);
        assertEquals(total - 1, serverRecords(null).get("totalCount").getAsInt());
        assertNull(ObjectDao.getInstance().findByColumn("id", String.valueOf(newest.id), BrushRecordBean.class));
    }

    @Test
    public void recordWithoutPlanIsFetchedAndLeavingAnOldRecordJustCloses() {
        logIn();
        // The server record has a 150 s plan but the intent's copy carries 0. The details screen
        // must fetch the plan before it can show 75 of 150 s as 50.
        long id = call("PUT", "/sportrecord/general", "record.startTime=2024-01-01+10%3A00%3A00&record.durationSec=75&record.planDuration=150")
                .get("id").getAsLong();
        BrushRecordBean bare = new BrushRecordBean();
        bare.id = id;
        bare.durationSec = 75;
        bare.planDuration = 0;
        YSRecordDetailsActivity details = Robolectric.buildActivity(YSRecordDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), YSRecordDetailsActivity.class).putExtra("recordBean", bare)).setup().get();
        // 75 s reads as 01'15''.
        assertEquals("01'15''", text(details, R.id.tv_time_min));
        ProgressBar progress = details.findViewById(R.id.progressbar);
        waitFor(() -> progress.getProgress() == 50);
        // Leaving an old record only finishes the screen and opens no home, unlike the fresh
        // record in the first test.
        details.findViewById(R.id.btn_header_left).performClick();
        assertNull(shadowOf(details).getNextStartedActivity());
        assertTrue(details.isFinishing());
    }

    private static RecyclerView rows(YSRecordActivity records) {
        // The list view holds its RecyclerView as its first child.
        return (RecyclerView) ((ViewGroup) records.findViewById(R.id.list)).getChildAt(0);
    }

    private static int count(RecyclerView list) {
        // The library adapter's getCount is what the tests compare against record totals.
        return ((BaseRecyclerAdapter) list.getAdapter()).getCount();
    }

    @Test
    public void editBeforeTheFirstRecordsArriveDoesNothing() {
        logIn();
        synchronized (server) { // no records yet: nothing kept, the server has not answered
            YSRecordActivity records = Robolectric.buildActivity(YSRecordActivity.class).setup().get();
            records.findViewById(R.id.btn_header_right).performClick();
            // The header button keeps its edit label, showing edit mode was not entered.
            assertEquals(records.getString(R.string.hnjc_txt_edit), text(records, R.id.btn_header_right));
        }
    }

    @Test
    public void phoneServersOfferBothServicesAndLeavePairingToTheUserAndAClientClosesItsOldLink() {
        logIn();
        YSBrushActivity brush = openBrush(App.getInstance().getUserInfo(), false);
        brush.findViewById(R.id.btn_start).performClick(); // advertises the start command
        BluetoothAdapter adapter = brush.getSystemService(BluetoothManager.class).getAdapter();
        // Multiple advertisement support is switched on before the second helper advertises. A
        // helper that advertises builds no scan filters.
        shadowOf(adapter).setIsMultipleAdvertisementSupported(true);
        BluetoothHelper other = BluetoothHelper.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(other.startAdvertising("drys"));
        assertTrue(other.buildScanFilters().isEmpty());
        // The two phone-side helpers: the static instance held by BluetoothLeHelper and the newly
        // fetched BluetoothHelper. Each has its own GATT server.
        Object[] phones = {ReflectionHelpers.getStaticField(BluetoothLeHelper.class, "instance"), other};
        for (int i = 0; i < phones.length; i++) {
            BluetoothGattServer server = ReflectionHelpers.getField(phones[i], "gattServer");
            // the stack reports the first service added; only then may the second go in
            shadowOf(server).getGattServerCallback().onServiceAdded(BluetoothGatt.GATT_SUCCESS, server.getServices().get(0));
            // After the first service is reported, the second service is in place on the server.
            assertNotNull(server.getService(UUID.fromString("03b80e5a-ede8-4b33-a751-6ce34ec4c700")));
            BluetoothDevice central = adapter.getRemoteDevice("11:22:33:44:55:6" + i);
            shadowOf(server).notifyConnection(central);
            // A central connecting to the phone gets no pairing confirmation set by the app.
            assertNull(shadowOf(central).getPairingConfirmation());
        }

        // Connecting the client service to a second address closes the GATT of its first link.
        BluetoothLeService client = Robolectric.setupService(BluetoothLeService.class);
        assertTrue(client.initialize());
        assertTrue(client.connect("11:22:33:44:55:01"));
        BluetoothGatt first = ReflectionHelpers.getField(client, "bluetoothGatt");
        assertTrue(client.connect("11:22:33:44:55:02"));
        assertTrue(shadowOf(first).isClosed());
    }

    @Test
    public void failedNextPageIsAskedForAgainAndLoadingAgainStartsAtTheFirstPage() {
        logIn();
        // A member with 52 server records, two more than one page.
        String mid = call("POST", "/family/member", "info.nickName=%E5%B0%8F%E5%88%9A").getAsJsonObject("info").get("id").getAsString();
        for (int i = 0; i < 52; i++) {
            call("PUT", "/family/sportrecord/general", String.format("record.memberId=%s&record.startTime=2024-03-01+10%%3A%02d%%3A00&record.durationSec=%d", mid, i, 60 + i));
        }
        YSRecordActivity records = Robolectric.buildActivity(YSRecordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), YSRecordActivity.class).putExtra("memberId", mid)).setup().get();
        RecyclerView list = rows(records);
        waitFor(() -> list.getAdapter() != null && count(list) == 50); // the adapter comes with the first page
        server.expireTokens(); // the next page fails once; the token is renewed
        scrollToEnd(list);
        // The failed page shows the 登录已过期 toast. The test waits until a new token is in place
        // before scrolling again.
        waitFor(() -> "登录已过期".equals(ShadowToast.getTextOfLatestToast()) && App.authToken != null);
        scrollToEnd(list);
        // The second scroll loads the remaining two records.
        waitFor(() -> count(list) == 52);

        // A 200 s record dated the following day becomes the newest.
        call("PUT", "/family/sportrecord/general", "record.memberId=" + mid + "&record.startTime=2024-03-02+08%3A00%3A00&record.durationSec=200");
        com.welbevo.smart.presenter.toothbrush.RecordListPresenter presenter = ReflectionHelpers.getField(records, "presenter");
        // Reloading starts again at page one: 50 rows with the 200 s record first. The next page
        // then brings the total to 53.
        presenter.loadRecords();
        waitFor(() -> count(list) == 50);
        assertEquals(200, presenter.getRecords().get(0).durationSec);
        scrollToEnd(list);
        waitFor(() -> count(list) == 53);
    }

    private static void scrollToEnd(RecyclerView list) {
        // Jumping to the top first makes the smooth scroll to row 49 a real move, so the list
        // reaches its end and asks for the next page. Three seconds let the scroll finish.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.smoothScrollToPosition(49);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }
}
