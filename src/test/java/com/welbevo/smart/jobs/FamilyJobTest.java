/*
 * Drives the family-member screens end to end under Robolectric against the backend reached
 * through call: the member list, adding and editing a member, the own-profile form and the
 * two-step questionnaire. Each test logs in with an empty member list, seeds members through the
 * HTTP API, builds an activity and clicks its views as a user would. Replies arrive off the main
 * thread, so any assertion that depends on one polls with waitFor first. Results are checked in
 * three places: the intents that were started, the local ObjectDao tables and PrefsHelper values,
 * and what the server reports afterwards.
 */
package com.welbevo.smart.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.welbevo.smart.AppTestCase;
import com.welbevo.smart.R;
import com.welbevo.smart.activities.commons.AddFamilyMemberActivity;
import com.welbevo.smart.activities.commons.FamilyMemberActivity;
import com.welbevo.smart.activities.commons.UpdateNicknameActivity;
import com.welbevo.smart.activities.commons.YSBindingDeviceActivity;
import com.welbevo.smart.activities.commons.YSQuestionActivity;
import com.welbevo.smart.bean.common.MemberInfo;
import com.welbevo.smart.bean.common.UserBean;
import com.welbevo.smart.bean.toothbrush.BrushAsq;
import com.welbevo.smart.bean.toothbrush.BrushDeviceBean;
import com.welbevo.smart.db.ObjectDao;
import com.welbevo.smart.utils.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.OutputStream;

public class FamilyJobTest extends AppTestCase {

    @Test
    public void listShowsUserThenServerMembersStopsAtTenAndTapOpensBrushHome() {
        logInWithNoMembers();
        // Nine members plus the logged-in user make ten rows; ids keeps their server ids in
        // insertion order, so ids[k] belongs to row k+1.
        long[] ids = new long[9];
        for (int i = 0; i < 9; i++) ids[i] = addOnServer("M" + i).getId();
        FamilyMemberActivity list = Robolectric.buildActivity(FamilyMemberActivity.class).setup().get();
        // The list loads asynchronously, so the row count is polled; 10 means the user row came
        // first and all nine server members were appended after it.
        waitFor(() -> rows(list).getAdapter().getItemCount() == 10);
        assertEquals("小明", name(list, 0));
        assertEquals("M0", name(list, 1));
        assertEquals("M8", name(list, 9));
        // The fetched members are also cached locally, one row each, with the birth fields exactly
        // as addOnServer posted them (day 9).
        assertEquals(9, ObjectDao.getInstance().countAll(MemberInfo.class));
        assertEquals(9, ObjectDao.getInstance().findByColumn("id", String.valueOf(ids[0]), MemberInfo.class).birthDay);

        // With ten entries the add button refuses: it shows the family-members toast and starts no
        // activity.
        list.findViewById(R.id.add_family).performClick();
        assertEquals(list.getString(R.string.hnjc_txt_family_members), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());

        // Row 2 is the second server member, ids[1], because row 0 is the user; tapping it passes
        // that id as a string with isMember true, stores it as the selected member and closes the
        // list.
        row(list, 2).performClick();
        Intent home = nextStarted(list, YSBindingDeviceActivity.class);
        assertEquals(String.valueOf(ids[1]), home.getStringExtra("memberId"));
        assertTrue(home.getBooleanExtra("isMember", false));
        assertEquals(ids[1], PrefsHelper.getValue(list, "SETTING_BRUSH_DATA", "selectMemberId", 0L));
        assertTrue(list.isFinishing());
    }

    @Test
    public void editModeDeletesMemberAfterConfirming() {
        logInWithNoMembers();
        addOnServer("Ann");
        long bob = addOnServer("Bob").getId();
        // Bob is made the selected member and given a bound brush, so the delete can be seen
        // clearing both.
        PrefsHelper.putValue(RuntimeEnvironment.getApplication(), "SETTING_BRUSH_DATA", "selectMemberId", bob);
        ObjectDao.getInstance().save(new BrushDeviceBean("AA:BB:CC:DD:EE:FF", String.valueOf(bob), "2024-01-01"));
        // The list is opened for Bob through memberId; three rows are expected: the user, Ann and
        // Bob.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), FamilyMemberActivity.class).putExtra("memberId", String.valueOf(bob));
        FamilyMemberActivity list = Robolectric.buildActivity(FamilyMemberActivity.class, open).setup().get();
        waitFor(() -> rows(list).getAdapter().getItemCount() == 3);

        // The right header button switches to edit mode; idling the main looper lets the adapter
        // rebind so the delete buttons appear.
        list.findViewById(R.id.btn_header_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The user row offers no delete button even in edit mode.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.btn_delete).getVisibility());
        // Deleting row 2 (Bob) first asks for confirmation with the remove message; button1 is the
        // confirming button.
        row(list, 2).findViewById(R.id.btn_delete).performClick();
        assertEquals(list.getString(R.string.hnjc_txt_remove), dialogText(R.id.message));
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        // The delete goes to the server before the local cache, so waiting for Bob's local row to
        // disappear marks the end of the round trip.
        waitFor(() -> ObjectDao.getInstance().findByColumn("id", String.valueOf(bob), MemberInfo.class) == null);
        JsonArray left = call("GET", "/family/member", null).getAsJsonArray("members");
        assertEquals(1, left.size());
        assertEquals("Ann", left.get(0).getAsJsonObject().get("nickName").getAsString());
        // Removing the selected member also drops its bound device and resets selectMemberId to 0,
        // while Ann stays on the server.
        assertEquals(0, ObjectDao.getInstance().countAll(BrushDeviceBean.class));
        assertEquals(0L, PrefsHelper.getValue(list, "SETTING_BRUSH_DATA", "selectMemberId", 0L));
        // Leaving through the left header button reports result code 2 to the caller.
        list.findViewById(R.id.btn_header_left).performClick();
        assertEquals(2, shadowOf(list).getResultCode());
    }

    @Test
    public void addMemberChecksNicknameUploadsAndAsksQuestionnaire() {
        logInWithNoMembers();
        FamilyMemberActivity list = Robolectric.buildActivity(FamilyMemberActivity.class).setup().get();
        // With no members the add button opens AddFamilyMemberActivity; the intent it built is
        // replayed to create that screen.
        list.findViewById(R.id.add_family).performClick();
        Intent toAdd = nextStarted(list, AddFamilyMemberActivity.class);
        AddFamilyMemberActivity add = Robolectric.buildActivity(AddFamilyMemberActivity.class, toAdd).setup().get();
        ((TextView) add.findViewById(R.id.text_nickname)).setText(" 红 ");
        // A one-character nickname padded with spaces is refused with the length toast, so the
        // padding does not count toward the 2 to 20 characters.
        add.findViewById(R.id.btn_sure).performClick();
        assertEquals("请填写2~20位的昵称", ShadowToast.getTextOfLatestToast());

        ((TextView) add.findViewById(R.id.text_nickname)).setText("小红");
        // The birthday field opens a two-wheel dialog: wheel 0 is the year and wheel 1 the month,
        // and finishing writes year-month with a two-digit month, so 2012 and 5 give 2012-05.
        add.findViewById(R.id.edt_birthday_year).performClick();
        pick(0, 2012);
        pick(1, 5);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_finish).performClick();
        assertEquals("2012-05", ((TextView) add.findViewById(R.id.edt_birthday_year)).getText().toString());
        ((RadioButton) add.findViewById(R.id.checkbox_sex_girl)).setChecked(true);
        // The portrait opens a chooser dialog; its first option, reached as the first child of the
        // first child of the content view, starts the gallery pick.
        add.findViewById(R.id.img_head_portrait).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
        Intent pickImage = shadowOf(add).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pickImage.getAction());
        // A gallery result makes the screen start a crop that carries EXTRA_OUTPUT; a real PNG is
        // written to that Uri so the crop result has an image to upload.
        shadowOf(add).receiveResult(pickImage, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/9")));
        Intent crop = shadowOf(add).getNextStartedActivity();
        writeImage(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(add).receiveResult(crop, Activity.RESULT_OK, null);

        // Submitting uploads the member and then opens the questionnaire, so the test waits for a
        // started activity instead of a fixed time.
        add.findViewById(R.id.btn_sure).performClick();
        waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);
        Intent question = nextStarted(add, YSQuestionActivity.class);
        MemberInfo saved = (MemberInfo) question.getSerializableExtra("memberInfo");
        assertTrue(question.getBooleanExtra("isMember", false));
        // The new member becomes the selected one and is cached under its server id; on the server
        // it has sex F from the girl button, the picked year and month, and a head image URL.
        assertEquals(saved.getId(), PrefsHelper.getValue(add, "SETTING_BRUSH_DATA", "selectMemberId", 0L));
        assertEquals("小红", ObjectDao.getInstance().findByColumn("id", String.valueOf(saved.getId()), MemberInfo.class).nickName);
        com.google.gson.JsonObject onServer = call("GET", "/family/member", null).getAsJsonArray("members").get(0).getAsJsonObject();
        assertEquals("小红", onServer.get("nickName").getAsString());
        assertEquals("F", onServer.get("sex").getAsString());
        assertEquals(2012, onServer.get("birthYear").getAsInt());
        assertEquals(5, onServer.get("birthMonth").getAsInt());
        assertTrue(onServer.has("headUrl"));
        // The add screen hands RESULT_OK back to the list and closes.
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertTrue(add.isFinishing());
    }

    @Test
    public void editMemberPreselectsItsSexAndTakesTheReturnedNickname() {
        logInWithNoMembers();
        // Ann was posted with sex F, so opening her in edit mode (member true plus memberInfo)
        // must preselect the girl button.
        MemberInfo ann = addOnServer("Ann");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AddFamilyMemberActivity.class)
                .putExtra("member", true).putExtra("memberInfo", ann);
        AddFamilyMemberActivity edit = Robolectric.buildActivity(AddFamilyMemberActivity.class, open).setup().get();
        assertTrue(((RadioButton) edit.findViewById(R.id.checkbox_sex_girl)).isChecked());
        // onClick is called directly with the sex row; the wheel dialog's current value must show
        // the female entry, which matches the stored sex.
        edit.onClick(edit.findViewById(R.id.linear_user_sex));
        NumberPicker sexWheel = (NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.picker1);
        assertEquals("女", sexWheel.getDisplayedValues()[sexWheel.getValue()]);
        // The nickname row starts UpdateNicknameActivity, and the nickname extra of its OK result
        // replaces the shown name.
        edit.onClick(edit.findViewById(R.id.linear_user_nickname));
        shadowOf(edit).receiveResult(nextStarted(edit, UpdateNicknameActivity.class), Activity.RESULT_OK, new Intent().putExtra("nickname", "安妮"));
        assertEquals("安妮", ((TextView) edit.findViewById(R.id.text_nickname)).getText().toString());

        // In edit mode, submitting updates the server and closes without opening the
        // questionnaire.
        edit.findViewById(R.id.btn_sure).performClick();
        waitFor(edit::isFinishing);
        assertNull(shadowOf(edit).getNextStartedActivity());
        assertEquals("安妮", call("GET", "/family/member", null).getAsJsonArray("members").get(0).getAsJsonObject().get("nickName").getAsString());
    }

    @Test
    public void ownProfileModeSavesUserInfoThenAsksQuestionnaire() {
        logInWithNoMembers();
        // Built with no extras, the screen edits the logged-in user's own profile and shows that
        // user's nickname.
        AddFamilyMemberActivity own = Robolectric.buildActivity(AddFamilyMemberActivity.class).setup().get();
        assertEquals("小明", ((TextView) own.findViewById(R.id.text_nickname)).getText().toString());
        own.findViewById(R.id.edt_birthday_year).performClick();
        // Only the year wheel is set, and finishing the dialog still succeeds.
        pick(0, 1990);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_finish).performClick();
        ((RadioButton) own.findViewById(R.id.checkbox_sex_boy)).setChecked(true);
        // Saving the own profile opens the questionnaire with isMember false; reading it with a
        // default of true proves the extra was actually set.
        own.findViewById(R.id.btn_sure).performClick();
        waitFor(() -> shadowOf(own).peekNextStartedActivity() != null);
        Intent question = nextStarted(own, YSQuestionActivity.class);
        assertFalse(question.getBooleanExtra("isMember", true));
        // The server's user info gets the year and M from the boy button, and the local UserInfo
        // row with row id 1 gets the year too.
        com.google.gson.JsonObject onServer = call("GET", "/user/info", null).getAsJsonObject("userInfo");
        assertEquals(1990, onServer.get("birthYear").getAsInt());
        assertEquals("M", onServer.get("sex").getAsString());
        assertEquals(1990, ObjectDao.getInstance().findByRowId("1", UserBean.UserInfo.class).birthYear);
    }

    @Test
    public void questionnairePostsBothAnswersThenOpensMemberBrushHome() {
        logInWithNoMembers();
        // The questionnaire is opened for a member the same way the add flow opens it.
        MemberInfo kid = addOnServer("Kid");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), YSQuestionActivity.class)
                .putExtra("memberInfo", kid).putExtra("isMember", true);
        YSQuestionActivity question = Robolectric.buildActivity(YSQuestionActivity.class, open).setup().get();
        ((RadioButton) question.findViewById(R.id.radio_btn_3)).setChecked(true);
        // The first submit stores the first answer and reveals the second group instead of leaving
        // the screen.
        question.findViewById(R.id.btn_sure).performClick();
        waitFor(() -> question.findViewById(R.id.radiogroup_2).getVisibility() == View.VISIBLE);
        ((RadioButton) question.findViewById(R.id.radio_btn_25)).setChecked(true);
        // The second submit ends the questionnaire: it opens the member's brush home with the same
        // MemberInfo and closes.
        question.findViewById(R.id.btn_sure).performClick();
        waitFor(() -> shadowOf(question).peekNextStartedActivity() != null);
        Intent home = nextStarted(question, YSBindingDeviceActivity.class);
        assertEquals(kid.getId(), ((MemberInfo) home.getSerializableExtra("memberInfo")).getId());
        assertTrue(question.isFinishing());

        // Each answer is kept locally as a BrushAsq row keyed by member id and question key:
        // radio_btn_3 gives value 3 for MOUTH_NURSE_AIM and radio_btn_25 gives value 5 for
        // MOUTH_ATTENTION_PROBLEM, and the server returns the same pairs.
        String id = String.valueOf(kid.getId());
        assertEquals("3", ObjectDao.getInstance().findByTwoColumns("memberId", id, "asqKey", "MOUTH_NURSE_AIM", BrushAsq.class).asqValue);
        assertEquals("5", ObjectDao.getInstance().findByTwoColumns("memberId", id, "asqKey", "MOUTH_ATTENTION_PROBLEM", BrushAsq.class).asqValue);
        String onServer = call("GET", "/smart/toothbrush/asq/member/" + id, null).toString();
        assertTrue(onServer.contains("\"asqKey\":\"MOUTH_NURSE_AIM\",\"asqValue\":\"3\""));
        assertTrue(onServer.contains("\"asqKey\":\"MOUTH_ATTENTION_PROBLEM\",\"asqValue\":\"5\""));
    }

    /** The server stand-in keeps members for the whole class: those of earlier tests go first. */
    private static void logInWithNoMembers() {
        // Every member still on the server is deleted one at a time, so the list starts with the
        // user row alone.
        logIn();
        for (JsonElement m : call("GET", "/family/member", null).getAsJsonArray("members"))
            call("DELETE", "/family/member/" + m.getAsJsonObject().get("id").getAsLong(), null);
    }

    /**
     * Posts a form-encoded member that always has sex F and the same fixed birth fields (day 9)
     * with the given nickname, and parses the info object of the reply into a MemberInfo that
     * carries the server id.
     */
    private static MemberInfo addOnServer(String name) {
        return new Gson().fromJson(call("POST", "/family/member", "info.sex=F&info.birthYear=2014&info.birthMonth=2&info.birthDay=9&info.nickName=" + name).get("info"), MemberInfo.class);
    }

    /**
     * The pulllistview container holds the RecyclerView as its first child.
     */
    private static RecyclerView rows(Activity list) {
        return (RecyclerView) ((ViewGroup) list.findViewById(R.id.pulllistview)).getChildAt(0);
    }

    /**
     * Scrolls the position into view and drains the main looper so a view holder gets bound;
     * findViewHolderForAdapterPosition returns null for an unbound position.
     */
    private static View row(Activity list, int position) {
        rows(list).scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return rows(list).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String name(Activity list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.text_family_member_name)).getText().toString();
    }

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /**
     * Sets a dialog wheel (0 for picker1, any other value for picker2) through NumberPicker's
     * hidden setValueInternal with notify true, so the value-change listener fires as it would
     * after a user scroll; the public setValue does not notify.
     */
    private static void pick(int wheel, int value) {
        NumberPicker picker = (NumberPicker) ShadowDialog.getLatestDialog().findViewById(wheel == 0 ? R.id.picker1 : R.id.picker2);
        ReflectionHelpers.callInstanceMethod(NumberPicker.class, picker, "setValueInternal",
                ClassParameter.from(int.class, value), ClassParameter.from(boolean.class, true));
    }

    /**
     * Writes a 64 by 64 PNG through the content resolver to the crop's output Uri; an IOException
     * fails the test as an AssertionError.
     */
    private static void writeImage(Uri uri) {
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(uri)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
