/*
 * Plays raw audio resources through two MediaPlayer objects, one for voice clips and one for
 * background music. playEffect and playBgm start one resource at once on the caller's thread,
 * gated by a PrefsHelper switch read under prefix plus a fixed key and by the enabled flag.
 * playList hands a list of resource ids to a new thread whose PlayTask runs playQueue, which holds
 * audio focus while playVoice plays each id in turn. playVoice blocks on the shared playState
 * field until its completion listener, or another method that stops a player, sets it to 1.
 * release nulls both players; playEffect and playBgm create new ones when they find null.
 */
package com.welbevo.smart.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.welbevo.smart.App;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AudioPlayer {
    public static interface OnVolumeListener {
        public void onVolumeChanged(int level);
    }

    public static interface OnPlayStateListener {
        public void onStateChanged(int playState);
    }

    /**
     * When false, playEffect returns 10000 and playBgm returns 0 without playing, and playQueue
     * returns after setting playState to 1.
     */
    private boolean enabled = true;

    private MediaPlayer voicePlayer;
    private MediaPlayer bgmPlayer;

    /**
     * Replaced by each playList call and set back to null by PlayTask once its queue has finished.
     */
    private Thread playThread;
    private Thread bgmThread;
    private OnPlayStateListener listener;

    private Context context;
    private Map<Integer, Integer> soundIds;

    private static AudioPlayer instance;

    /**
     * Lazily creates the shared instance, so only the context from the first call is kept and
     * later arguments are ignored.
     */
    public static AudioPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new AudioPlayer(context);
        }
        return instance;
    }

    private String folderPath = "/Woman/";
    private long delayMs = 700;
    /**
     * Prepended to the "switch_yuyin" and "switch_bgm" keys, so setPrefix picks which pair of
     * switches the gates read; empty by default.
     */
    private String prefix = "";

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    /**
     * Creates both players up front so the pause, start and volume methods have targets before
     * anything has been played.
     */
    public AudioPlayer(Context context) {
        super();
        voicePlayer = new MediaPlayer();
        bgmPlayer = new MediaPlayer();
        this.context = context;
        soundIds = new HashMap<>();
    }

    public void onPlayEvent(int eventId, String path, int[] events) {

    }


    /**
     * 播放一个音效
     *
     */
    public int playEffect(int resId) {
        // Checks the switch before enabled, so a switched-off voice returns 0 and a disabled
        // player returns 10000. Because failures are swallowed, 10000 comes back even when the
        // clip could not be loaded.
        if (!(Boolean) PrefsHelper.getValue(context, "SETTING_BRUSH_DATA", prefix + "switch_yuyin", true)) {
            return 0;
        }

        if (!enabled) {
            return 10000;
        }
        // Stopping a clip and writing 1 also ends any playVoice wait loop on a queue thread,
        // because that loop exits as soon as playState is no longer negative.
        if (voicePlayer != null && voicePlayer.isPlaying()) {
            voicePlayer.stop();
            playState = 1;
        }
        // Needed after release(), which leaves voicePlayer null.
        if (voicePlayer == null) {
            voicePlayer = new MediaPlayer();
        }
        // Returns the player to the idle state, which setDataSource requires before it accepts a
        // new source.
        voicePlayer.reset();
        AssetFileDescriptor afd;
        try {
            afd = App.getAppContext().getResources().openRawResourceFd(resId);
            voicePlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            voicePlayer.prepare();
            voicePlayer.start();
        } catch (Exception e) {
        }

        return 10000;
    }

    /**
     * Synchronized on the instance, so queues from overlapping playList calls play one after
     * another instead of interleaving on voicePlayer.
     */
    private synchronized void playQueue(ArrayList<Integer> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        playState = 1;
        if (!enabled) {
            return;
        }

        // Transient focus on STREAM_MUSIC is held for the whole queue and given up only after the
        // last clip, at the second requestAudioFocus call.
        requestAudioFocus(App.getAppContext(), true);
        int size = list.size();
        for (int i = 0; i < size; i++) {
            try {
                // A failing clip is printed and skipped, and the loop goes on to the next id.
                int next = list.get(i);

                playVoice(next);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Empties the same ArrayList the caller passed to playList, so the caller sees it cleared
        // afterwards.
        list.clear();

        requestAudioFocus(App.getAppContext(), false);
    }

    /**
     * Blocks the calling thread until the clip ends. Errors from setDataSource and prepare are
     * only printed, and start is still called afterwards.
     */
    private void playVoice(int voice) {
        AssetFileDescriptor afd;
        if (voicePlayer != null && voicePlayer.isPlaying()) {
            voicePlayer.stop();
            playState = 1;
        }
        voicePlayer.reset();
        try {
            afd = App.getAppContext().getResources().openRawResourceFd(voice);
            voicePlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
        } catch (SecurityException e1) {
            e1.printStackTrace();
        } catch (IllegalStateException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        try {
            voicePlayer.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Must be set to -1 before the wait loop below, or the loop would exit at once. The
        // completion listener sets it back to 1, and so do playEffect and playBgm when they stop a
        // player.
        playState = -1;
        voicePlayer.start();
        voicePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer arg0) {
                voicePlayer.stop();
                playState = 1;
            }
        });
        // wait until the completion listener marks the voice as finished
        do {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } while (playState < 0);
    }

    /**
     * Returns immediately. Each call starts a new thread, and playQueue's lock serializes them.
     */
    public void playList(ArrayList<Integer> voices) {
        playThread = new Thread(new PlayTask(voices));
        if (playThread != null) {
            playThread.start();
        }
    }

    /**
     * Inner class so run() can call playQueue and clear playThread on the owning instance.
     */
    class PlayTask implements Runnable {
        private ArrayList<Integer> ids;

        public PlayTask(ArrayList<Integer> voices) {
            this.ids = voices;
        }

        @Override
        public void run() {
            playQueue(ids);
            playThread = null;
        }

    }

    /**
     * -1 while playVoice is waiting for a clip to finish, 1 once it has finished or been stopped.
     * Written by callers, queue threads and the completion callback.
     */
    private int playState = -1;

    public void pauseBgm() {
        try {
            if (bgmPlayer != null && bgmPlayer.isPlaying()) {
                bgmPlayer.pause();
            }
        } catch (Exception e) {
        }
    }

    public void pauseVoice() {
        try {
            if (voicePlayer != null && voicePlayer.isPlaying()) {
                voicePlayer.pause();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Values above 1 are clamped to 1, and values below 0 pass through unchanged. The same level
     * goes to both channels of both players.
     */
    public void setVolume(float volume) {
        if (volume > 1) {
            volume = 1;
        }
        try {
            if (bgmPlayer != null) {
                bgmPlayer.setVolume(volume, volume);
            }
            if (voicePlayer != null) {
                voicePlayer.setVolume(volume, volume);
            }
        } catch (Exception e) {
        }
    }

    public void startBgm() {
        // Resumes bgmPlayer, for example after pauseBgm, only while the music switch is on.
        // Exceptions from calling start in a state that does not allow it are swallowed.
        if (!(Boolean) PrefsHelper.getValue(context, "SETTING_BRUSH_DATA", prefix + "switch_bgm", true)) {
            return;
        }
        try {
            if (bgmPlayer != null) {
                bgmPlayer.start();
            }
        } catch (Exception e) {
        }
    }

    public void startVoice() {
        if (!(Boolean) PrefsHelper.getValue(context, "SETTING_BRUSH_DATA", prefix + "switch_yuyin", true)) {
            return;
        }
        try {
            if (voicePlayer != null) {
                voicePlayer.start();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each player is freed in its own try, so a failure on the music player does not prevent the
     * voice player from being released.
     */
    public void release() {
        try {
            if (bgmPlayer != null) {
                bgmPlayer.stop();
                bgmPlayer.release();
                bgmPlayer = null;
            }
        } catch (Exception e) {
        }
        try {
            if (voicePlayer != null) {
                voicePlayer.stop();
                voicePlayer.release();
                voicePlayer = null;
            }
        } catch (Exception e) {
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setListener(OnPlayStateListener listener) {
        this.listener = listener;
    }

    // 申请焦点
    public static boolean requestAudioFocus(Context context, boolean on) {
        // With on true this requests transient gain on STREAM_MUSIC, and with false it abandons
        // focus. Both calls use the same null listener, so the abandon matches the request.
        // Returns true only when the system grants the request, and false for a null context.
        boolean code = false;
        if (context == null) {
            return false;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (on) {
            int result = audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                code = true;
            }
        } else {
            int result = audioManager.abandonAudioFocus(null);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                code = true;
            }
        }

        return code;
    }

    /**
     * Returns 0 when gated off and resId otherwise, even if loading failed. Stopping music also
     * writes playState 1, which ends any voice wait loop.
     */
    public int playBgm(int resId, boolean loop) {
        if (!(Boolean) PrefsHelper.getValue(context, "SETTING_BRUSH_DATA", prefix + "switch_bgm", true)) {
            return 0;
        }

        if (!enabled) {
            return 0;
        }
        if (bgmPlayer != null && bgmPlayer.isPlaying()) {
            bgmPlayer.stop();
            playState = 1;
        }
        if (bgmPlayer == null) {
            bgmPlayer = new MediaPlayer();
        }
        AssetFileDescriptor afd;
        try {
            bgmPlayer.reset();
            afd = App.getAppContext().getResources().openRawResourceFd(resId);
            bgmPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // Looping is set before prepare and start so it applies from the first playback.
            bgmPlayer.setLooping(loop);
            bgmPlayer.prepare();
            bgmPlayer.start();
        } catch (Exception e) {
        }
        return resId;
    }
}
