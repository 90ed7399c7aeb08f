package com.welbevo.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbevo.smart.dialogs.LoadingDialog;
import com.welbevo.smart.utils.AudioPlayer;
import com.welbevo.smart.widgets.DLTextView;
import com.welbevo.smart.widgets.DLTextViewFBSD;
import com.welbevo.smart.widgets.RoundedImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTypeface;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import javax.sound.sampled.AudioSystem;

/** The resource pipeline: aapt's package with the app's and the support libraries' resources, as the app reads them. */
public class ResourcesTest extends AppTestCase {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void layoutInflatesAppAndSupportLibraryViews() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View list = inflater.inflate(R.layout.activity_brush_teeth_record, null).findViewById(R.id.list);
        assertTrue(((ViewGroup) list).getChildAt(0) instanceof RecyclerView);
        RoundedImageView head = inflater.inflate(R.layout.fragment_smart_my, null).findViewById(R.id.img_head);
        assertTrue(head instanceof AppCompatImageView);
        assertTrue(head.isOval());
        assertEquals(ImageView.ScaleType.CENTER_CROP, head.getScaleType());
    }

    @Test
    public void recentPhotosIsPinnedWhereTheImagePickerRHoldsIt() {
        assertEquals("最近照片", activity.getString(com.zenrelio.imagepicker.R.string.recent_photos));
    }

    @Test
    public void loadingDialogTakesItsStyleAndSpins() {
        LoadingDialog dialog = new LoadingDialog(activity, "加载中");
        dialog.show();
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        assertTrue(dialog.getWindow().isFloating());
        assertTrue(dialog.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        TextView message = dialog.findViewById(R.id.load_message);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("加载中", message.getText().toString());
        assertNotNull(dialog.findViewById(R.id.img_load).getAnimation());
    }

    @Test
    public void arraysHoldWhatTheirReadersIndex() {
        Resources res = activity.getResources();
        assertEquals(12, res.getStringArray(R.array.brush_type1_steps).length);
        assertEquals(13, res.getStringArray(R.array.brush_type2_steps).length);
        String[] finish = res.getStringArray(R.array.brush_teeth_finish_txt);
        assertTrue(finish.length >= 7);
        for (String text : finish) {
            assertTrue(text, String.format(text, "小明").contains("小明"));
        }
        TypedArray pics = res.obtainTypedArray(R.array.device_pic_list);
        assertEquals(R.drawable.device_toothbrush, pics.getResourceId(0, 0));
        for (int i = 0; i < pics.length(); i++) {
            assertNotNull(BitmapFactory.decodeResource(res, pics.getResourceId(i, 0)));
        }
        pics.recycle();
    }

    @Test
    public void rawSoundsAreDistinctWavesThatAudioPlayerPlays() throws Exception {
        Set<String> sounds = new HashSet<String>();
        for (Field field : R.raw.class.getFields()) {
            AssetFileDescriptor fd = activity.getResources().openRawResourceFd(field.getInt(null));
            byte[] data = new byte[(int) fd.getLength()];
            try (InputStream in = fd.createInputStream()) {
                assertEquals(data.length, in.read(data));
            }
            assertTrue(field.getName(), AudioSystem.getAudioInputStream(new ByteArrayInputStream(data)).getFrameLength() > 0);
            sounds.add(new String(data, "ISO-8859-1"));
        }
        assertEquals(15, sounds.size());

        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        AudioPlayer player = AudioPlayer.getInstance(activity);
        player.playEffect(R.raw.brush_s1);
        player.playBgm(R.raw.brush_bg, true);
        for (String name : new String[]{"voicePlayer", "bgmPlayer"}) {
            MediaPlayer mp = ReflectionHelpers.getField(player, name);
            assertEquals(name, ShadowMediaPlayer.State.STARTED, shadowOf(mp).getState());
        }
    }

    @Test
    public void fontsLoadFromAssets() {
        assertEquals("fonts/BEBAS___.ttf", fontOf(new DLTextView(activity)));
        assertEquals("fonts/Forever_Brush_Script_Demo.ttf", fontOf(new DLTextViewFBSD(activity)));
    }

    private static String fontOf(TextView view) {
        ShadowTypeface typeface = Shadow.extract(view.getTypeface());
        return typeface.getFontDescription().getFamilyName();
    }
}
