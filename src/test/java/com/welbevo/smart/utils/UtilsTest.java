package com.welbevo.smart.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;

import com.welbevo.smart.AppTestCase;
import com.welbevo.smart.base.IndoorAudioPlayer;
import com.welbevo.smart.bean.common.MemberInfo;
import com.welbevo.smart.bean.common.UserBean;
import com.welbevo.smart.bean.toothbrush.BrushHeadBean;
import com.welbevo.smart.bean.toothbrush.BrushRecordBean;
import com.welbevo.smart.db.DatabaseHelper;
import com.welbevo.smart.db.ObjectDao;
import com.welbevo.smart.http.NameValuePair2;
import com.welbevo.smart.service.ElapsedTimer;
import com.welbevo.smart.utils.ble.BeaconCodeBuilder;
import com.welbevo.smart.utils.receiver.NetStateReceiver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UtilsTest extends AppTestCase {

    @Test
    public void timeUtilsDatesRoundTripAndCountDays() {
        for (String now : new String[]{TimeUtils.now(), TimeUtils.getCurrentTime()}) {
            assertEquals(now, TimeUtils.formatDateString(TimeUtils.PATTERN_DATETIME, now));
            assertEquals(0, TimeUtils.daysSince(TimeUtils.parseDate(now)));
        }
        String today = TimeUtils.getCurrentDate();
        assertEquals(today, TimeUtils.formatDateString(TimeUtils.PATTERN_DATE, today));
        assertEquals(0, TimeUtils.daysSince(TimeUtils.parseDate(today)));
        assertNull(TimeUtils.parseDate("明天"));
        assertNull(TimeUtils.parseDate(null));
        // a brush record's line: its start time and duration
        assertEquals("07:30", TimeUtils.formatTime(TimeUtils.PATTERN_DATETIME, TimeUtils.PATTERN_TIME, "2026-03-01 07:30:00"));
        assertEquals("01'58''", TimeUtils.formatDuration(118));

        // a brush head changed 10 days ago, late in the evening, as its row keeps it
        Calendar changed = Calendar.getInstance();
        changed.add(Calendar.DAY_OF_MONTH, -10);
        changed.set(Calendar.HOUR_OF_DAY, 23);
        BrushHeadBean head = new BrushHeadBean("7", TimeUtils.now(), 90,
                new SimpleDateFormat(TimeUtils.PATTERN_DATETIME).format(changed.getTime()), 0);
        ObjectDao.getInstance().save(head);
        BrushHeadBean row = ObjectDao.getInstance().findByColumn("memberId", "7", BrushHeadBean.class);
        assertEquals(10, TimeUtils.daysSince(TimeUtils.parseDate(row.updateDate)));
        assertEquals(0, TimeUtils.daysSince(TimeUtils.parseDate(row.startDate)));
    }

    @Test
    public void beanRowsRoundTripThroughSqlite() {
        BrushRecordBean record = new BrushRecordBean();
        record.startTime = "2026-03-01 07:30:00";
        record.durationSec = 118;
        record.memberId = 7;
        record.macAddress = "C8:FD:19:00:00:01";
        int rowId = ObjectDao.getInstance().save(record);
        assertTrue(rowId > 0);
        for (BrushRecordBean back : new BrushRecordBean[]{
                ObjectDao.getInstance().findByRowId(String.valueOf(rowId), BrushRecordBean.class),
                ObjectDao.getInstance().findByColumn("macAddress", record.macAddress, BrushRecordBean.class)}) {
            assertEquals(rowId, back._id);
            assertEquals(record.startTime, back.startTime);
            assertEquals(118, back.durationSec);
            assertEquals(120, back.planDuration);
            assertEquals(7, back.memberId);
            assertNull(back.id);
            assertNotNull(back.recordTime);
        }

        // birthday has no column in user_info: it stays out of the row
        UserBean.UserInfo user = new UserBean.UserInfo();
        user.nickName = "小明";
        user.birthday = "2010-03-05";
        user.birthYear = 2010;
        int userRow = ObjectDao.getInstance().save(user);
        UserBean.UserInfo back = ObjectDao.getInstance().findByRowId(String.valueOf(userRow), UserBean.UserInfo.class);
        assertEquals("小明", back.nickName);
        assertEquals(2010, back.birthYear);
        assertNull(back.birthday);
    }

    @Test
    public void beanCopiesKeepProtectedFieldsAndParamsTakePrefix() {
        UserBean.UserInfo dest = new UserBean.UserInfo();
        dest.birthday = "2010-03-05";
        dest.appId = 2;
        UserBean.UserInfo src = new UserBean.UserInfo();
        src.birthday = "1999-01-01";
        src.appId = 9;
        src.nickName = "小红";
        src.userId = 1002;
        BeanUtils.copyProperties(dest, src);
        assertEquals("小红", dest.nickName);
        assertEquals(1002, dest.userId);
        assertEquals("2010-03-05", dest.birthday);
        assertEquals(2, dest.appId);

        MemberInfo member = new MemberInfo();
        member.nickName = "小红";
        member.userId = 1002;
        member.questionOptions = new ArrayList<MemberInfo.QuestionOption>();
        Map<String, String> info = params(BeanUtils.toPrefixedNameValuePairs(member, "info."));
        assertEquals("小红", info.get("info.nickName"));
        assertEquals("1002", info.get("info.userId"));
        assertTrue(info.containsKey("info.birthYear"));
        assertTrue(!info.containsKey("info.headUrl") && !info.containsKey("info.questionOptions"));
        assertEquals("小红", params(BeanUtils.toNameValuePairs(member)).get("nickName"));
    }

    @Test
    public void hexCodecGivesTwoDigitsForBeaconIds() {
        assertEquals("05", HexCodec.toHex(5));
        assertEquals("ab", HexCodec.toHex(0xab));
        assertEquals("ff", HexCodec.toHex(0x1ff));
        assertEquals(200, HexCodec.parseHex(HexCodec.toHex(200)));
        assertEquals(0, HexCodec.parseHex("zz"));
        assertEquals("68830501-0105-1230-0a00-000000000000",
                new BeaconCodeBuilder(RuntimeEnvironment.getApplication()).buildId(5, 1, 2, 3, 10));
    }

    @Test
    public void netStateReceiverToastsOnlyWhenOffline() {
        Context context = RuntimeEnvironment.getApplication();
        new NetStateReceiver().onReceive(context, null);
        assertNull(ShadowToast.getTextOfLatestToast());
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.DISCONNECTED));
        new NetStateReceiver().onReceive(context, null);
        assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
    }

    private static Map<String, String> params(List<NameValuePair2> pairs) {
        Map<String, String> map = new HashMap<String, String>();
        for (NameValuePair2 pair : pairs) {
            map.put(pair.getName(), pair.getValue());
        }
        return map;
    }

    @Test
    public void daoWritesTheTargetTableReopensAfterCloseAndReportsAFailedBatch() throws Exception {
        UserBean.UserInfo user = new UserBean.UserInfo();
        user.nickName = "小明";
        int row = ObjectDao.getInstance().save(user);
        MemberInfo copy = new MemberInfo();
        copy._id = row;
        copy.nickName = "大明";
        ObjectDao.getInstance().saveAs(copy, 0, UserBean.UserInfo.class);
        assertEquals("大明", ObjectDao.getInstance().findByRowId(String.valueOf(row), UserBean.UserInfo.class).nickName);

        DatabaseHelper.closeDatabase();
        ObjectDao.getInstance().saveAll(java.util.Arrays.asList(new BrushRecordBean()));
        assertEquals(1, ObjectDao.getInstance().countAll(BrushRecordBean.class));

        assertTrue(ObjectDao.getInstance().saveAllFields(java.util.Arrays.asList(copy), new String[]{"nickName"}));
        MemberInfo.QuestionOption noTable = new MemberInfo.QuestionOption();
        noTable._id = 1;
        assertFalse(ObjectDao.getInstance().saveAllFields(java.util.Arrays.asList(noTable), new String[]{"name"}));

        File source = File.createTempFile("sth", ".db");
        File target = new File(source.getParentFile(), "no-such-folder/sth.db");
        DatabaseHelper.copyFile(source.getPath(), target.getPath());
        assertFalse(target.exists());
    }

    @Test
    public void elapsedTimerStartsFromZeroAfterResetOrClearWhilePaused() throws Exception {
        ElapsedTimer.TimerControl control = new ElapsedTimer().createControl();
        long[] shown = new long[1];
        control.setListener((text, elapsed) -> shown[0] = elapsed);
        control.setMillisecondMode(true); // elapsed in hundredths of a second
        control.togglePause();
        Thread.sleep(300);
        control.togglePause(); // paused after 0.3 s
        control.reset();
        control.togglePause();
        control.handler.handleMessage(Message.obtain(null, 2));
        assertTrue(String.valueOf(shown[0]), shown[0] >= 0 && shown[0] < 15);
        control.togglePause();
        Thread.sleep(300);
        control.clear(); // clears and runs again
        control.handler.handleMessage(Message.obtain(null, 2));
        assertTrue(String.valueOf(shown[0]), shown[0] >= 0 && shown[0] < 15);
        control.reset();
    }

    @Test
    public void mutedIndoorPlayerStaysSilentWhenTheVolumeChanges() {
        IndoorAudioPlayer audio = new IndoorAudioPlayer(RuntimeEnvironment.getApplication(), "v", "m", 0.5f) {
        };
        MediaPlayer player = ReflectionHelpers.getField(audio, "player");
        audio.setMuted(true);
        audio.setVolume(0.8f);
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
        audio.setMuted(false);
        assertEquals(0.8f, shadowOf(player).getLeftVolume(), 0f);
    }
}
