/*
 * Exercises the profile screens against the test server: the My tab's summary, edits to the
 * account holder's or a family member's nickname, sex, birthday and questionnaire answers, and
 * avatar changes from the gallery or the camera. MyPersonalDataActivity holds the edits and sends
 * them when its header back button is pressed, after checking that the birthday and then the sex
 * are set. The tests then poll ObjectDao and read the server back with call. The private helpers
 * play the user and the system: sheetItem opens the avatar sheet, cropped acts as the system crop
 * screen, writeImage supplies image bytes, and pick turns a NumberPicker wheel as a finger would.
 */
package com.welbevo.smart.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welbevo.smart.App;
import com.welbevo.smart.AppTestCase;
import com.welbevo.smart.R;
import com.welbevo.smart.activities.commons.MyPersonalDataActivity;
import com.welbevo.smart.activities.commons.PreviewImageActivity;
import com.welbevo.smart.activities.commons.UpdateNicknameActivity;
import com.welbevo.smart.activities.main.MainActivity;
import com.welbevo.smart.bean.common.MemberInfo;
import com.welbevo.smart.constants.AppConstants;
import com.welbevo.smart.bean.common.UserBean;
import com.welbevo.smart.bean.toothbrush.BrushAsq;
import com.welbevo.smart.db.ObjectDao;
import com.welbevo.smart.widgets.ProgressDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.OutputStream;

public class ProfileJobTest extends AppTestCase {

    @Test
    public void myTabShowsProfileAndOpensEditor() {
        logIn();
        // Height is in centimetres and weight in grams: 65500 is shown as 65.5KG, so the tab
        // divides the weight by 1000.
        App.getInstance().getUserInfo().height = 172;
        App.getInstance().getUserInfo().weight = 65500;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.bottomTabBar)).getChildAt(1).performClick();
        assertEquals("小明", text(main, R.id.txt_nickname));
        // The ID line puts a full-width colon and a space before the user id.
        assertEquals("ID： 1001", text(main, R.id.txt_sign));
        assertEquals("172CM", text(main, R.id.tv_cm));
        assertEquals("65.5KG", text(main, R.id.tv_kg));
        main.findViewById(R.id.btn_modify).performClick();
        nextStarted(main, MyPersonalDataActivity.class);
    }

    @Test
    public void ownDataNeedsBirthdayAndSexThenSavesOnLeaving() {
        logIn();
        MyPersonalDataActivity screen = Robolectric.buildActivity(MyPersonalDataActivity.class).setup().get();
        // Leaving is refused while the birthday is unset, then while the sex is unset. Each
        // refusal shows a toast and keeps the screen open.
        screen.findViewById(R.id.btn_header_left).performClick();
        assertEquals("请填写生日", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.linear_user_data_health).performClick();
        // Wheel 0 is the year and wheel 1 the month; for the holder the field shows 2015-06, with
        // the month padded to two digits.
        pick(0, 2015);
        pick(1, 6);
        finishPicker();
        assertEquals("2015-06", text(screen, R.id.text_data_health));
        screen.findViewById(R.id.btn_header_left).performClick();
        assertEquals("请填写性别", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.linear_user_sex).performClick();
        // On the sex wheel, value 1 is female, which is saved as F.
        pick(0, 1);
        finishPicker();
        assertEquals("女", text(screen, R.id.text_sex));

        screen.findViewById(R.id.linear_user_nickname).performClick();
        // The nickname editor is built from the intent the screen started, and its result is
        // handed back by hand as the system would.
        Intent toNickname = nextStarted(screen, UpdateNicknameActivity.class);
        UpdateNicknameActivity nickname = Robolectric.buildActivity(UpdateNicknameActivity.class, toNickname).setup().get();
        // An empty nickname is refused inside the editor, through the text_message label rather
        // than a toast.
        nickname.findViewById(R.id.btn_header_right).performClick();
        assertEquals(nickname.getString(R.string.please_enter_nickname_text), text(nickname, R.id.text_message));
        ((TextView) nickname.findViewById(R.id.edt_nickname)).setText("大明");
        nickname.findViewById(R.id.btn_header_right).performClick();
        assertTrue(nickname.isFinishing());
        shadowOf(screen).receiveResult(toNickname, shadowOf(nickname).getResultCode(), shadowOf(nickname).getResultIntent());
        assertEquals("大明", text(screen, R.id.text_nickname));

        // With birthday and sex set, leaving finishes with RESULT_OK. The save runs in the
        // background, so the row is polled.
        screen.findViewById(R.id.btn_header_left).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        waitFor(() -> "大明".equals(ObjectDao.getInstance().findByRowId("1", UserBean.UserInfo.class).nickName));
        UserBean.UserInfo row = ObjectDao.getInstance().findByRowId("1", UserBean.UserInfo.class);
        assertEquals("F", row.sex);
        assertEquals(2015, row.birthYear);
        assertEquals(6, row.birthMonth);
        // The same fields must reach the server's /user/info.
        JsonObject onServer = call("GET", "/user/info", null).getAsJsonObject("userInfo");
        assertEquals("大明", onServer.get("nickName").getAsString());
        assertEquals("F", onServer.get("sex").getAsString());
        assertEquals(2015, onServer.get("birthYear").getAsInt());
        assertEquals(6, onServer.get("birthMonth").getAsInt());
    }

    @Test
    public void decemberBirthdayOpensAndSavesUnchangedAndAFirstSexSaves() {
        logIn();
        // Sets December 1991 and no sex. The pickers must open on the stored year and month 12,
        // and confirming an untouched sex picker must save its default, M.
        App.getInstance().getUserInfo().birthYear = 1991;
        App.getInstance().getUserInfo().birthMonth = 12;
        App.getInstance().getUserInfo().sex = null; // not set yet
        MyPersonalDataActivity screen = Robolectric.buildActivity(MyPersonalDataActivity.class).setup().get();
        screen.findViewById(R.id.linear_user_data_health).performClick();
        assertEquals(1991, ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.picker1)).getValue());
        assertEquals(12, ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.picker2)).getValue());
        // Confirming without turning a wheel keeps 1991-12 unchanged.
        finishPicker();
        screen.findViewById(R.id.linear_user_sex).performClick();
        finishPicker();
        screen.findViewById(R.id.btn_header_left).performClick();
        assertTrue(screen.isFinishing());
        waitFor(() -> "M".equals(ObjectDao.getInstance().findByRowId("1", UserBean.UserInfo.class).sex));
        assertEquals(12, ObjectDao.getInstance().findByRowId("1", UserBean.UserInfo.class).birthMonth);
        JsonObject onServer = call("GET", "/user/info", null).getAsJsonObject("userInfo");
        assertEquals(1991, onServer.get("birthYear").getAsInt());
        assertEquals(12, onServer.get("birthMonth").getAsInt());
    }

    @Test
    public void memberDataShowsAnswersAndSavesOnLeaving() {
        logIn();
        // Creates a member on the server with birth day 20, which the screen never shows, so the
        // test can check that the save keeps it.
        JsonObject created = call("POST", "/family/member", "info.nickName=Tom&info.sex=M&info.birthYear=2016&info.birthMonth=3&info.birthDay=20");
        // The server's answer supplies the id. The member and one saved answer (aim value 2) go
        // into the local tables for the screen to read.
        MemberInfo member = new Gson().fromJson(created.get("info"), MemberInfo.class);
        JsonElement holderHead = call("GET", "/user/info", null).getAsJsonObject("userInfo").get("headUrl");
        ObjectDao.getInstance().upsertWithRecordTime(member);
        final long id = member.getId();
        // asq builds the row with userId 1001, the logged-in account.
        ObjectDao.getInstance().upsertWithRecordTime(asq("MOUTH_NURSE_AIM", "2", id));

        // memberId switches the screen to that member, and showBrush adds the questionnaire rows.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MyPersonalDataActivity.class)
                .putExtra("memberId", String.valueOf(id)).putExtra("showBrush", true);
        MyPersonalDataActivity screen = Robolectric.buildActivity(MyPersonalDataActivity.class, open).setup().get();
        assertEquals("Tom", text(screen, R.id.text_nickname));
        assertEquals("男", text(screen, R.id.text_sex));
        // The member's birthday shows as 2016-3 with an unpadded month, unlike the holder's
        // 2015-06.
        assertEquals("2016-3", text(screen, R.id.text_data_health));
        // The stored MOUTH_NURSE_AIM value 2 is shown with the label lbl_q1_a2.
        assertEquals(screen.getString(R.string.lbl_q1_a2), text(screen, R.id.text_health_problem));

        for (int answer : new int[]{4, 2}) { // a first answer, then a change: one row, the last answer
            screen.findViewById(R.id.text_target).performClick();
            pick(0, answer);
            finishPicker();
        }
        // Picker value 2 is shown as lbl_q2_a3 and stored as "3", so the stored answer is the
        // picker value plus one.
        assertEquals(screen.getString(R.string.lbl_q2_a3), text(screen, R.id.text_target));
        // Two answers still leave a single MOUTH_ATTENTION_PROBLEM row for the member, found by
        // memberId and asqKey.
        assertEquals("3", ObjectDao.getInstance().findByTwoColumns("memberId", String.valueOf(id), "asqKey", "MOUTH_ATTENTION_PROBLEM", BrushAsq.class).asqValue);
        // The answer is sent at once, before leaving, so the server's list for this member is
        // polled.
        waitFor(() -> call("GET", "/smart/toothbrush/asq/member/" + id, null).toString().contains("MOUTH_ATTENTION_PROBLEM"));

        screen.findViewById(R.id.linear_user_sex).performClick();
        pick(0, 1);
        finishPicker();
        screen.findViewById(R.id.linear_user_nickname).performClick();
        // The nickname comes back directly as RESULT_OK with the nickname extra, without running
        // the editor.
        shadowOf(screen).receiveResult(nextStarted(screen, UpdateNicknameActivity.class), Activity.RESULT_OK, new Intent().putExtra("nickname", "汤姆"));
        uploadFromGallery(screen);
        screen.findViewById(R.id.btn_header_left).performClick();
        // Member edits go to the member row found by id, not to row 1.
        waitFor(() -> "汤姆".equals(ObjectDao.getInstance().findByColumn("id", String.valueOf(id), MemberInfo.class).nickName));
        assertEquals("F", ObjectDao.getInstance().findByColumn("id", String.valueOf(id), MemberInfo.class).sex);
        JsonObject onServer = null;
        // Picks this member out of the server's list by its id.
        for (JsonElement m : call("GET", "/family/member", null).getAsJsonArray("members"))
            if (m.getAsJsonObject().get("id").getAsLong() == id) onServer = m.getAsJsonObject();
        assertEquals("汤姆", onServer.get("nickName").getAsString());
        assertEquals("F", onServer.get("sex").getAsString());
        assertEquals(2016, onServer.get("birthYear").getAsInt());
        assertEquals(20, onServer.get("birthDay").getAsInt()); // the day the screen does not show stays
        // the member keeps the new avatar; the account holder's stays as it was
        assertEquals(onServer.get("headUrl").getAsString(), ObjectDao.getInstance().findByColumn("id", String.valueOf(id), MemberInfo.class).headUrl);
        // holderHead was read before the upload, so an equal value shows the member's new avatar
        // left the holder's untouched.
        assertEquals(holderHead, call("GET", "/user/info", null).getAsJsonObject("userInfo").get("headUrl"));
    }

    @Test
    public void avatarFromGalleryIsCroppedUploadedShownLargeAndSavedOnLeaving() {
        logIn();
        // Birthday and sex are set so that leaving is not refused.
        App.getInstance().getUserInfo().birthYear = 1990;
        App.getInstance().getUserInfo().sex = "F";
        MyPersonalDataActivity screen = Robolectric.buildActivity(MyPersonalDataActivity.class).setup().get();
        uploadFromGallery(screen);
        // The upload has already stored the new head URL in user row 1, before the screen is left.
        String head = ObjectDao.getInstance().findByRowId("1", UserBean.UserInfo.class).headUrl;
        // Sheet item 2 opens the large preview, passing that URL as its path.
        Intent large = sheetItem(screen, 2);
        assertEquals(PreviewImageActivity.class.getName(), large.getComponent().getClassName());
        assertEquals(head, large.getStringExtra("path"));

        screen.findViewById(R.id.btn_header_left).performClick();
        // Leaving sends the profile; after that the server's user info contains the head URL.
        waitFor(() -> call("GET", "/user/info", null).getAsJsonObject("userInfo").toString().contains(head));
    }

    @Test
    public void avatarFromCameraFailsWithMessage() {
        logIn();
        MyPersonalDataActivity screen = Robolectric.buildActivity(MyPersonalDataActivity.class).setup().get();
        // Sheet item 1 starts the camera with an output uri, and the test writes the photo there
        // as a camera app would.
        Intent capture = sheetItem(screen, 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri shot = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeImage(shot);
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
        // Expiring the tokens before the crop returns makes the upload that follows fail.
        server.expireTokens();
        // The crop request takes the camera's uri as its input.
        assertEquals(shot, cropped(screen).getData());
        waitFor(() -> "头像上传失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure, the temporary shot file at SHOT_PIC_PATH no longer exists.
        assertFalse(new File(AppConstants.StoragePaths.SHOT_PIC_PATH).exists());
    }

    /** Chooses an item of the avatar action sheet; returns the intent it started. */
    private static Intent sheetItem(Activity screen, int index) {
        screen.findViewById(R.id.linear_user_head).performClick();
        // Idling the main looper lets the sheet dialog show before its panel is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet items are the children of the first view in the dialog content, in order:
        // gallery 0, camera 1, preview 2.
        ViewGroup panel = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        panel.getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, so each started activity is read
        // only once.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    /** Picks a photo from the gallery, crops it and waits for the upload's points dialog. */
    private static void uploadFromGallery(Activity screen) {
        // Item 0 must be a pick action; its result is the chosen image uri.
        Intent pick = sheetItem(screen, 0);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        cropped(screen);
        // The ProgressDialog, shown once the upload succeeds, carries the success and points text
        // in its first content child.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        Dialog points = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) ((ViewGroup) points.findViewById(android.R.id.content)).getChildAt(0)).getText().toString().startsWith("头像上传成功"));
    }

    /** The system crop answers: it writes the cropped image where asked; returns its request. */
    private static Intent cropped(Activity screen) {
        // The screen must have started the system crop action with an output uri. The test writes
        // a 64×64 PNG there and returns RESULT_OK, as a crop app would.
        Intent crop = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        writeImage(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, null);
        return crop;
    }

    private static void writeImage(Uri uri) {
        // Opens the uri through the app's content resolver, the way an outside app would write
        // into it.
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(uri)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            // An IO failure fails the test at once rather than leaving an empty image behind.
            throw new AssertionError(e);
        }
    }

    private static BrushAsq asq(String key, String value, long memberId) {
        BrushAsq a = new BrushAsq();
        a.asqKey = key;
        a.asqValue = value;
        a.memberId = memberId;
        a.userId = 1001;
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Turns a wheel of the open picker as a finger would (the change is reported to the dialog). */
    private static void pick(int wheel, int value) {
        // Wheel indexes 0 to 2 map to picker1 to picker3; any other index throws.
        int[] ids = {R.id.picker1, R.id.picker2, R.id.picker3};
        NumberPicker picker = (NumberPicker) ShadowDialog.getLatestDialog().findViewById(ids[wheel]);
        // setValueInternal with notify set to true fires the value-change listener, which setValue
        // does not, so the dialog records the choice.
        ReflectionHelpers.callInstanceMethod(NumberPicker.class, picker, "setValueInternal",
                ClassParameter.from(int.class, value), ClassParameter.from(boolean.class, true));
    }

    private static void finishPicker() {
        // tv_finish confirms the picker dialog and applies the chosen values to the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_finish).performClick();
    }
}
