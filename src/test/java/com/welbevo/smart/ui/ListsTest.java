/*
 * Checks the image picker, the app's dialogs and its code-built widgets, each test hosting them in
 * a bare Activity that Robolectric sets up. The picker test registers MediaProvider, an in-memory
 * SQLite table, under the media store's authority. It then inserts one photo, starts the picker
 * for a result and replays the recorded intent into PhotoSelectorActivity, which must return that
 * photo's path. The dialog and wheel-picker tests read child views by id after each call. The
 * widget and chart tests mostly lay out and draw onto offscreen bitmaps, where a pass means the
 * code ran without throwing on default, empty, short or retyped data.
 */
package com.welbevo.smart.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.welbevo.smart.AppTestCase;
import com.welbevo.smart.R;
import com.welbevo.smart.bean.common.RecordChartsBean.RecordChartsItem;
import com.welbevo.smart.dialogs.CMessageDialog;
import com.welbevo.smart.dialogs.CWheelPickerDialog;
import com.welbevo.smart.dialogs.LoadingDialog;
import com.welbevo.smart.dialogs.dialoglistener.AbsDialogClickListener;
import com.welbevo.smart.widgets.IconRedButton;
import com.welbevo.smart.widgets.MiddleTitleView;
import com.welbevo.smart.widgets.RoundProgressBarNew;
import com.welbevo.smart.widgets.RoundedDrawable;
import com.welbevo.smart.widgets.RoundedImageView;
import com.welbevo.smart.widgets.StatisticalChartView;
import com.zenrelio.imagepicker.activities.PhotoSelectorActivity;
import com.zenrelio.imagepicker.data.PhotoPicker;
import com.zenrelio.imagepicker.model.PickerConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/** The photo picker. */
public class ListsTest extends AppTestCase {

    /** The device's media store: one table of images, as MediaStore.Images.Media names the columns. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Created in onCreate and used by every query and insert for as long as the provider
         * lives.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, so nothing carries over from one test run
            // to the next.
            db = SQLiteDatabase.create(null);
            // The column names are the MediaStore.Images.Media column strings, so the picker's
            // queries on those constants resolve against this table.
            db.execSQL("create table images(_id integer primary key, _data text, bucket_display_name text, _size integer, date_added integer)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri is ignored, so every query reads the single images table with the caller's
            // projection, selection and order, without grouping.
            return db.query("images", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the given uri; SQLiteDatabase.insert gives -1 on
            // failure, which would produce a uri ending in -1.
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        /**
         * Only query and insert serve the test; type lookup, delete and update change nothing and
         * report no rows.
         */
        @Override
        public String getType(Uri uri) { return null; }

        @Override
        public int delete(Uri uri, String selection, String[] args) { return 0; }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void photoSelectorReturnsThePickedPhotoToThePickersCaller() {
        // Registering under MediaStore.AUTHORITY routes both the resolver insert below and the
        // picker's own queries to MediaProvider.
        Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY);
        ContentValues photo = new ContentValues();
        photo.put(MediaStore.Images.Media.DATA, "/sdcard/DCIM/Camera/tooth.jpg");
        photo.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
        photo.put(MediaStore.Images.Media.SIZE, 20480);
        photo.put(MediaStore.Images.Media.DATE_ADDED, 1700000000);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The insert goes through the resolver, so the row lands in the provider's in-memory
        // table.
        caller.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);

        // The shadow records the request instead of launching it, so its intent and request code
        // can be read back.
        PhotoPicker.startPicker(caller, 1);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(PickerConstants.REQUEST_CODE_PICK, started.requestCode);
        // The selector is built from the recorded intent, so whatever extras the picker put in
        // reach it.
        PhotoSelectorActivity selector = Robolectric.buildActivity(PhotoSelectorActivity.class, started.intent).setup().get();
        // Children are picked by position: the grid is the root's second child and the confirm
        // control is the second child of the first. Reordering the selector layout breaks these
        // lookups.
        ViewGroup root = (ViewGroup) ((ViewGroup) selector.findViewById(android.R.id.content)).getChildAt(0);
        GridView grid = (GridView) root.getChildAt(1);
        // Exactly one row was inserted, so the grid must show exactly one photo.
        assertEquals(1, grid.getAdapter().getCount());
        // A null view with position 0 selects the first and only photo.
        grid.performItemClick(null, 0, 0);
        ((ViewGroup) root.getChildAt(0)).getChildAt(1).performClick();
        assertTrue(selector.isFinishing());

        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        // The returned path must equal the DATA value inserted above, read back through
        // PhotoPicker's own parser.
        assertEquals(Collections.singletonList("/sdcard/DCIM/Camera/tooth.jpg"),
                new PhotoPicker().getSelectedPaths(shadowOf(selector).getResultIntent()));
    }

    @Test
    public void messageDialogMiddleButtonAndALoadingMessageGivenLater() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array, so the anonymous listener can record the call.
        final boolean[] middle = {false};
        // The three labels fill the buttons, and the third, 稍后, is expected on button3, whose
        // click must call doMiddle.
        CMessageDialog ask = new CMessageDialog(activity, "保存修改？", "取消", "确定", "稍后", new AbsDialogClickListener() {
            @Override
            public void doRight() { }

            @Override
            public void doMiddle() { middle[0] = true; }
        }, true);
        ask.show();
        assertEquals("保存修改？", ((TextView) ask.findViewById(R.id.message)).getText().toString());
        TextView later = (TextView) ask.findViewById(R.id.button3);
        assertEquals(View.VISIBLE, later.getVisibility());
        assertEquals("稍后", later.getText().toString());
        later.performClick();
        assertTrue(middle[0]);

        LoadingDialog loading = new LoadingDialog(activity, null);
        loading.show();
        // The message is set after show, and its view must still turn visible.
        loading.setMessage("上传中");
        assertEquals(View.VISIBLE, loading.findViewById(R.id.load_message).getVisibility());
    }

    @Test
    public void wheelPickerKeepsBothBoundsOfItsRanges() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CWheelPickerDialog picker = new CWheelPickerDialog(activity, null);
        NumberPicker second = (NumberPicker) picker.findViewById(R.id.picker2);
        // The test expects the second wheel to stop at 3, matching the tenths digit of the upper
        // bound 2.3.
        picker.setDecimalRange(1.0f, 2.3f, 2.3f, 1);
        assertEquals(3, second.getMaxValue()); // 2.3 itself can be picked
        // The test expects the second wheel to start at 2, matching the last digit of the lower
        // bound 12.
        picker.setDigitRange(12, 19, 15);
        assertEquals(2, second.getMinValue());

        Calendar start = Calendar.getInstance(), end = Calendar.getInstance(), def = Calendar.getInstance();
        NumberPicker third = (NumberPicker) picker.findViewById(R.id.picker3);
        start.set(2020, Calendar.MARCH, 10);
        end.set(2020, Calendar.MARCH, 20);
        def.set(2020, Calendar.MARCH, 15);
        // Calendar.MARCH is 2, so a minimum of 3 on the second wheel means months are shown
        // counting from 1; the third wheel starts at day 10 of the range.
        picker.setDateRange(start, end, def, true);
        assertEquals(3, second.getMinValue());
        assertEquals(10, third.getMinValue());
        start.set(2020, Calendar.MARCH, 10, 10, 15, 10);
        end.set(2020, Calendar.MARCH, 10, 10, 15, 40);
        // The same wheels are reused for time: for 10:15:10 to 10:15:40 the second wheel starts at
        // minute 15 and the third at second 10.
        picker.setTimeRange(start, end, start, true);
        assertEquals(15, second.getMinValue());
        assertEquals(10, third.getMinValue());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void widgetsBuiltInCodeLayOutAndKeepTheirSizesAndShapes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // One 300×60 bitmap canvas is shared by all the draws in this test.
        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 60, Bitmap.Config.ARGB_8888));
        IconRedButton bind = new IconRedButton(activity);
        bind.setText("绑定");
        // The button is only laid out, never drawn.
        bind.layout(0, 0, 300, 60);
        MiddleTitleView plainTitles = new MiddleTitleView(activity);
        plainTitles.layout(0, 0, 300, 60);
        // A title view built without attributes must lay out and draw with its defaults.
        plainTitles.draw(canvas);
        MiddleTitleView titles = new MiddleTitleView(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.leftTextSize, "20sp").build());
        assertEquals(40f, ((TextView) titles.getChildAt(0)).getTextSize(), 0.01f); // 20sp at density 2

        RoundedImageView head = new RoundedImageView(activity);
        head.setBackground(new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        // Setting a plain bitmap drawable as background must leave a RoundedDrawable in its place.
        assertTrue(head.getBackground() instanceof RoundedDrawable);
        // A maximum of 0 is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new RoundProgressBarNew(activity).setMax(0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void chartDrawsEmptyShorterAndRetypedData() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Native graphics mode makes these draws rasterize for real into a 700×300 bitmap.
        Canvas canvas = new Canvas(Bitmap.createBitmap(700, 300, Bitmap.Config.ARGB_8888));
        List<RecordChartsItem> month = new ArrayList<>();
        // Thirty-one items, d1 to d31, each given its day number as value.
        for (int i = 1; i <= 31; i++) month.add(new RecordChartsItem("d" + i, i, "" + i, i));
        // subList is a view over the first seven items of the month list.
        List<RecordChartsItem> week = month.subList(0, 7);
        StatisticalChartView plain = new StatisticalChartView(activity);
        plain.layout(0, 0, 700, 300);
        // Drawing before any data is set must not fail.
        plain.draw(canvas);
        plain.setData(week);
        // Two items, the second built with the five-argument constructor and false, replace the
        // week just set.
        plain.setData(Arrays.asList(new RecordChartsItem("a", 0, "a", 1), new RecordChartsItem("b", 3, "b", 2, false)));
        plain.draw(canvas);
        // An empty list must also draw.
        plain.setData(Collections.<RecordChartsItem>emptyList());
        plain.draw(canvas);
        for (String mode : new String[]{"1", "2"}) { // line, then bars with sub labels
            StatisticalChartView chart = new StatisticalChartView(activity, Robolectric.buildAttributeSet()
                    .addAttribute(R.attr.scChartMode, mode).addAttribute(R.attr.scWeekBackground, "@drawable/start_1")
                    .addAttribute(R.attr.scMonthBackground, "@drawable/start_1").build());
            chart.layout(0, 0, 700, 300);
            chart.setData(week);
            // The type is changed after data is already set, and the chart is then drawn with it.
            chart.setType(1);
            chart.draw(canvas);
            chart.setData(month); // 31 days
            chart.draw(canvas);
        }
    }
}
