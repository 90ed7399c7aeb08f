package com.welbevo.smart.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.welbevo.smart.AppTestCase;
import com.welbevo.smart.SharedState;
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
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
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
    public void multipartBodyCarriesTheFileBytes() throws Exception {
        byte[] image = new byte[1500];
        for (int i = 0; i < image.length; i++) image[i] = (byte) i;
        File file = File.createTempFile("head", ".png");
        Files.write(file.toPath(), image);
        UploadUtil.getInstance().setListener(new Results());
        byte[] body = UploadUtil.getInstance().buildMultipartBody(file, Collections.singletonMap("nickName", "小明"));
        assertTrue(new String(body, StandardCharsets.ISO_8859_1).contains("\r\n\r\n" + new String(image, StandardCharsets.ISO_8859_1) + "\r\n--"));
    }

    @Test
    public void failedUploadLeavesAnotherUploadsSlotAndRepliesReadAsUtf8() throws Exception {
        Results results = new Results();
        UploadUtil.getInstance().setListener(results);
        File image = File.createTempFile("head", ".png");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        SharedState.getInstance().selected = true; // another upload holds the slot
        UploadUtil.getInstance().uploadFileAsync(image, "headFile", "http://127.0.0.1:1/user/head", new HashMap<String, String>());
        waitFor(() -> results.messages.size() == 1 && uploads(false) == 0);
        assertEquals("3 0", results.messages.get(0));
        assertTrue(SharedState.getInstance().selected);

        SharedState.getInstance().selected = false;
        UploadUtil.getInstance().uploadFileAsync(image, "headFile", server.baseUrl() + "/user/head", new HashMap<String, String>());
        waitFor(() -> results.messages.size() == 2);
        assertTrue(results.messages.get(1).contains("登录信息无效，请重新登录")); // not logged in
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void uploadsStartedTogetherSendTheirOwnImages() throws Exception {
        logIn();
        Results results = new Results();
        UploadUtil.getInstance().setListener(results);
        SharedState.getInstance().selected = true; // another upload holds the slot
        for (int seed = 1; seed <= 2; seed++) { // photos over 200 KB, so each is compressed first
            int[] pixels = new int[320 * 320];
            Random random = new Random(seed);
            for (int i = 0; i < pixels.length; i++) pixels[i] = random.nextInt() | 0xff000000;
            File photo = File.createTempFile("photo", ".png");
            try (OutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(pixels, 320, 320, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            UploadUtil.getInstance().uploadFileAsync(photo, "headFile", server.baseUrl() + "/user/head", new HashMap<String, String>());
        }
        waitFor(() -> uploads(true) == 2);
        SharedState.getInstance().selected = false;
        waitFor(() -> results.messages.size() == 2);
        List<byte[]> arrived = new ArrayList<byte[]>();
        for (String message : results.messages) {
            File got = File.createTempFile("got", ".jpg");
            got.delete();
            Files.copy(new URL(new Gson().fromJson(message.substring(2), JsonObject.class).get("headUrl").getAsString()).openStream(), got.toPath());
            arrived.add(Files.readAllBytes(got.toPath()));
        }
        assertFalse(Arrays.equals(arrived.get(0), arrived.get(1)));
    }

    @Test
    public void zipsCloseTheirFilesAndUnzipFoldersWithoutEntries() throws Exception {
        File dir = Files.createTempDirectory("zips").toFile(), voice = new File(dir, "voice");
        voice.mkdirs();
        for (int i = 0; i < 3; i++) Files.write(new File(voice, i + ".mp3").toPath(), new byte[]{(byte) i});
        ZipUtils.zip(voice.getPath(), dir + "/a.zip");
        assertTrue(PointsZipUtils.zipFile(voice.getPath(), dir + "/b.zip"));
        assertEquals(0, openFilesIn(voice));
        // the archives hold voice/0.mp3 ... and no entry of their own for voice/
        ZipUtils.unzip(dir + "/a.zip", dir + "/out1");
        PointsZipUtils.unzipFile(dir + "/b.zip", dir + "/out2");
        assertArrayEquals(new byte[]{2}, Files.readAllBytes(new File(dir, "out1/voice/2.mp3").toPath()));
        assertArrayEquals(new byte[]{2}, Files.readAllBytes(new File(dir, "out2/voice/2.mp3").toPath()));
        assertFalse(PointsZipUtils.zipFile(voice.getPath(), dir + "/missing/c.zip"));
    }

    @Test
    public void pointsFilesTakeTheNamedFileKeepLinesAndOneWriter() throws Exception {
        PointsFileManager points = new PointsFileManager(RuntimeEnvironment.getApplication());
        points.appendRestoreLineToFile("a", "r1.txt");
        points.appendRestoreLineToFile("b", "r2.txt");
        points.closeRestoreWriter();
        assertEquals(Arrays.asList("a"), Files.readAllLines(new File(PointsFileManager.POINTS_DIR, "r1.txt").toPath()));
        assertEquals(Arrays.asList("b"), Files.readAllLines(new File(PointsFileManager.POINTS_DIR, "r2.txt").toPath()));
        // a cleared restore file is made anew by the next line
        PrefsHelper.putValue(RuntimeEnvironment.getApplication(), "route_service_data", "restore_file", "r3.txt");
        points.appendRestoreLineToFile("c", "r3.txt");
        points.clearRestoreFile();
        points.appendRestoreLineToFile("d", "r3.txt");
        assertEquals(Arrays.asList("d"), Files.readAllLines(new File(PointsFileManager.POINTS_DIR, "r3.txt").toPath()));
        File adjust = new File(PointsFileManager.POINTS_DIR, "friend_adjust_points.txt");
        for (int i = 0; i < 5; i++) points.appendAdjustPoint(i + ",0");
        assertEquals(1, openFilesIn(adjust));
        points.closeAdjustWriter();
        assertEquals(5, Files.readAllLines(adjust.toPath()).size());

        // the steps file goes after the points line by line
        File steps = new File(PointsFileManager.POINTS_DIR, "s.txt"), pointFile = new File(PointsFileManager.POINTS_DIR, "p.txt");
        Files.write(steps.toPath(), "x:1;\ny:2;\n".getBytes());
        Files.write(pointFile.toPath(), "0,0\n".getBytes());
        PointsZipUtils.appendFileContent(steps, pointFile);
        assertEquals(Arrays.asList("0,0", "x:1;", "y:2;"), Files.readAllLines(pointFile.toPath()));
    }

    /** Keeps each upload's status and message, in the order they arrive. */
    private static class Results implements UploadUtil.UploadListener {
        final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

        @Override
        public void onStart(int length) {
        }

        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onComplete(int status, String message) {
            messages.add(status + " " + message);
        }
    }

    /** Upload threads still running; with waiting, only those asleep in the wait for the shared slot. */
    private static long uploads(boolean waiting) {
        return Thread.getAllStackTraces().values().stream().filter(s -> Arrays.toString(s).contains("doUploadMap")
                && (!waiting || s[0].getMethodName().startsWith("sleep"))).count();
    }

    /** How many of this process's open files lie in the given file or folder (Linux's /proc). */
    private static int openFilesIn(File where) throws IOException {
        int n = 0;
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                if (Files.readSymbolicLink(fd.toPath()).startsWith(where.getCanonicalFile().toPath())) n++;
            } catch (IOException e) {
                // closed meanwhile
            }
        }
        return n;
    }

    @Test
    public void jsonListsUrlsEmailsAndPhotoNamesComeOutWhole() throws Exception {
        List<MemberInfo> members = ConvertUtils.fromJsonList("[{\"nickName\":\"小红\",\"userId\":1002}]", MemberInfo.class);
        assertEquals("小红", members.get(0).nickName);
        assertEquals("http://img.example.com/a.png", ConvertUtils.prefixApiBase("http://img.example.com/a.png"));
        for (String email : new String[]{"first.last@mail.example.com", "xiao_ming@example.info"}) {
            assertTrue(email, CommonUtils.isEmail(email) && ConvertUtils.isEmail(email));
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
