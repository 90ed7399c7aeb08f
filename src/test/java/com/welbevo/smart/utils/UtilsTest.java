package com.welbevo.smart.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welbevo.smart.AppTestCase;
import com.welbevo.smart.bean.common.MemberInfo;
import com.welbevo.smart.bean.common.UserBean;
import com.welbevo.smart.bean.toothbrush.BrushHeadBean;
import com.welbevo.smart.bean.toothbrush.BrushRecordBean;
import com.welbevo.smart.db.ObjectDao;
import com.welbevo.smart.http.NameValuePair2;
import com.welbevo.smart.utils.ble.BeaconCodeBuilder;
import com.welbevo.smart.utils.receiver.NetStateReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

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
    public void jsonListsUrlsEmailsAndPhotoNamesComeOutWhole() throws Exception {
        List<MemberInfo> members = CommonUtils2.fromJsonList("[{\"nickName\":\"小红\",\"userId\":1002}]", MemberInfo.class);
        assertEquals("小红", members.get(0).nickName);
        assertEquals("http://img.example.com/a.png", CommonUtils2.prefixApiBase("http://img.example.com/a.png"));
        for (String email : new String[]{"first.last@mail.example.com", "xiao_ming@example.info"}) {
            assertTrue(email, CommonUtils.isEmail(email) && CommonUtils2.isEmail(email));
        }
        // photo names: yyyyMMddHHmmss, so no two moments share a name
        SimpleDateFormat compact = new SimpleDateFormat("yyyyMMddHHmmss");
        compact.setLenient(false);
        for (String name : new String[]{DateTimeUtils.getPhotoFileName(), DateTimeUtils.getCurrentTimeCompact() + ".jpg"}) {
            assertTrue(name, name.matches("\\d{14}\\.jpg"));
            compact.parse(name);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imagesScaleToBothLimitsAndSaveClosedAtAnySize() throws Exception {
        int[] pixels = new int[400 * 400];
        Random random = new Random(1);
        for (int i = 0; i < pixels.length; i++) pixels[i] = random.nextInt();
        Bitmap photo = Bitmap.createBitmap(pixels, 400, 400, Bitmap.Config.ARGB_8888);
        File dir = Files.createTempDirectory("images").toFile();
        String path = new File(dir, "photo.jpg").getPath();
        int openFiles = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++) ImageUtils.saveBitmapToFile(photo, path);
        assertTrue(new File("/proc/self/fd").list().length < openFiles + 10);
        // a square photo keeps to both limits
        assertEquals(100, ImageUtils.decodeScaledBitmapFile(path, 100, 100).getWidth());
        ImageUtils.saveScaledBitmap(photo, path, 100, 100);
        assertEquals(100, BitmapFactory.decodeFile(path).getWidth());
        // a detailed photo that stays over the size at the lowest quality is saved at that quality
        File small = new File(dir, "small.jpg");
        ImageUtils.saveBitmapWithMaxSize(photo, small.getPath(), 1);
        assertTrue(small.length() > 1024);
    }

    @Test
    public void marketPermissionsAndStatusBarReadTheSystem() {
        Context context = RuntimeEnvironment.getApplication();
        // meta-data without a channel: the store page still opens
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData.remove("UMENG_CHANNEL");
        MarketUtils.loadChannel(context);
        MarketUtils.openMarket(context);
        assertEquals("market://details?id=" + context.getPackageName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // an interrupted permission dialog is no grant
        final List<String> calls = new ArrayList<String>();
        PermissionUtils.requestPermissionsForResult(Robolectric.buildActivity(Activity.class).setup().get(), 7,
                new String[]{Manifest.permission.RECORD_AUDIO}, new PermissionUtils.PermissionCallback() {
                    public void onPermissionGranted() { calls.add("granted"); }
                    public void onPermissionDenied() { calls.add("denied"); }
                    public void onPermissionResult(String[] permissions) { calls.add(permissions.length + " denied"); }
                });
        PermissionUtils.onRequestPermissionsResultDetailed(7, new String[0], new int[0]);
        assertEquals("[denied]", calls.toString());
        assertTrue(ScreenUtils.getStatusBarHeight(context) > 0);
    }
}
