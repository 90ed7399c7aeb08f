/*
 * Runs the brushing countdown. A one-second Timer counts ticks, plays a voice cue as each section
 * starts, tells the view when the section changes, and asks it to submit once the duration is
 * passed by more than 5 ticks. The AudioPlayer comes from attach, so attach must run before
 * configure, startTimer, stopTimer or detach. saveRecord ends the session and sends the record;
 * the server id is written back in onSaveSuccess.
 */
package com.welbevo.smart.presenter.toothbrush;

import android.content.Context;
import android.os.Handler;

import com.welbevo.smart.R;
import com.welbevo.smart.bean.common.BaseResponseIdBean;
import com.welbevo.smart.bean.toothbrush.BrushRecordBean;
import com.welbevo.smart.base.toothbrush.BrushRecordSaveController;
import com.welbevo.smart.db.ObjectDao;
import com.welbevo.smart.presenter.BasePresenter;
import com.welbevo.smart.utils.AudioPlayer;
import com.welbevo.smart.utils.PrefsHelper;
import com.welbevo.smart.views.toothbrush.BrushView;

import java.util.Timer;
import java.util.TimerTask;

public class BrushTimerPresenter extends BasePresenter implements BrushRecordSaveController.BrushSaveCallback {
    public static final int DEFAULT_STEP = 5;
    /**
     * Ticks per section: 10 when the duration is 120, 12 when it is longer.
     */
    private static final int SHORT_SECTION_TICKS = 10;
    private static final int LONG_SECTION_TICKS = 12;

    private BrushView view;
    private BrushRecordSaveController recordSaver;
    private BrushRecordBean currentRecord;

    private Timer ticker;
    private Handler handler;

    private int elapsedTicks;
    private int timeDurMode;
    private int currentSection;
    /**
     * Highest section already reported, and below it the highest already voiced; both start at -1
     * so section 0 counts as new on the first tick.
     */
    private int lastNotifiedSection = -1;
    private int bgSoundId;
    private int sectionSoundId;
    private int lastSoundSection = -1;
    private AudioPlayer soundPlayer;
    private boolean saved; // set once saving has started; stops the timer
    private int[] sectionSounds = new int[]{R.raw.brush_s1, R.raw.brush_s2, R.raw.brush_s3, R.raw.brush_s4, R.raw.brush_s5,
            R.raw.brush_s6, R.raw.brush_s7, R.raw.brush_s8, R.raw.brush_s9, R.raw.brush_s10,
            R.raw.brush_s11, R.raw.brush_s12, R.raw.brush_s13, R.raw.brush_s14};

    public BrushTimerPresenter(BrushView view) {
        this.view = view;
        recordSaver = new BrushRecordSaveController(this);
        // new Handler() binds to the Looper of the constructing thread, which must have one.
        // onStepChanged runs on that thread.
        handler = new Handler();
    }

    @Override
    public void attach(Context context) {
        super.attach(context);
        soundPlayer = AudioPlayer.getInstance(this.context);
    }

    public void configure(String fileNamePrefix) {
        // Duration in ticks, read per prefix, 120 by default. A value of 120 picks 12 cues, s1 to
        // s12; any other value picks 13, s1 to s11 then s13 and s14.
        timeDurMode = (int) PrefsHelper.getValue(context, "SETTING_BRUSH_DATA", fileNamePrefix + "timeDurMode", 120);
        if (timeDurMode == 120) {
            sectionSounds = new int[]{R.raw.brush_s1, R.raw.brush_s2, R.raw.brush_s3, R.raw.brush_s4, R.raw.brush_s5, R.raw.brush_s6,
                    R.raw.brush_s7, R.raw.brush_s8, R.raw.brush_s9, R.raw.brush_s10, R.raw.brush_s11,
                    R.raw.brush_s12};
        } else {
            sectionSounds = new int[]{R.raw.brush_s1, R.raw.brush_s2, R.raw.brush_s3, R.raw.brush_s4, R.raw.brush_s5, R.raw.brush_s6,
                    R.raw.brush_s7, R.raw.brush_s8, R.raw.brush_s9, R.raw.brush_s10, R.raw.brush_s11,
                    R.raw.brush_s13, R.raw.brush_s14};
        }

        soundPlayer.setPrefix(fileNamePrefix);
    }

    public int getDurationMode() {
        return timeDurMode;
    }

    /**
     * The boolean is passed on to the save controller unchanged. saved is set first so that the
     * running task cancels itself on its next tick and setMuted stops touching the player, which
     * is released at the end.
     */
    public void saveRecord(BrushRecordBean record, boolean memberId) {
        saved = true;
        currentRecord = record;
        recordSaver.saveRecord(currentRecord, memberId);
        view.showProgressDialog();
        ObjectDao.getInstance().upsertWithRecordTime(record);
        soundPlayer.release();
    }

    public void setMuted(boolean mute) {
        if (soundPlayer != null && !saved) {
            float volume = mute ? 0 : 1;
            soundPlayer.setVolume(volume);
        }
    }

    /**
     * Background music starts on the first call and resumes on later ones. The voice resumes only
     * if a cue has played and the tick count is in the first half of a ten-tick block. Both steps
     * run even when the early return below is taken.
     */
    public void startTimer() {
        if (bgSoundId == 0)
            bgSoundId = soundPlayer.playBgm(R.raw.brush_bg, true);
        else
            soundPlayer.startBgm();


        if (sectionSoundId > 0 && elapsedTicks % 10 < 5) {
            soundPlayer.startVoice();
        }
        if (saved || ticker != null) return;
        ticker = new Timer();
        // The first tick comes after 1000 ms, then one every 1000 ms on the Timer thread.
        // showElapsedTime is called on that thread, while onStepChanged and submitBrushRecord go
        // through the handler.
        ticker.schedule(new TimerTask() {
            @Override
            public void run() {
                if (saved) {
                    cancel();
                    return;
                }
                elapsedTicks++;
                view.showElapsedTime(elapsedTicks);
                // Example with duration 120: tick 20 gives section 2, and 20 % 10 is 0, so cue
                // index 2 plays. With duration 156 the section changes at tick 36, but 36 % 10 is
                // 6, so the cue waits until tick 40, which is still section 3.
                int section = elapsedTicks / SHORT_SECTION_TICKS;
                if (timeDurMode > 120)
                    section = elapsedTicks / LONG_SECTION_TICKS;
                if (lastSoundSection < section && elapsedTicks % 10 < 5 && section < sectionSounds.length) {
                    sectionSoundId = soundPlayer.playEffect(sectionSounds[section % sectionSounds.length]);
                    lastSoundSection = section;
                }
                // The reported section wraps, modulo 12 for duration 120 and modulo 13 otherwise.
                // After a wrap it stays at or below lastNotifiedSection, so no further step
                // changes are sent.
                currentSection = 0;
                if (BrushTimerPresenter.this.timeDurMode == 120) {
                    int sections = elapsedTicks / SHORT_SECTION_TICKS;
                    currentSection = sections % 12;
                } else {
                    int sections = elapsedTicks / LONG_SECTION_TICKS;
                    currentSection = sections % 13;
                }
                if (lastNotifiedSection < currentSection) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Reads the field when the handler runs, so it shows the section
                            // current at that moment.
                            view.onStepChanged(currentSection);
                        }
                    });
                    lastNotifiedSection = currentSection;
                }
                // With duration 120, the first submit request is posted at tick 126, and one more
                // is posted each tick until saveRecord sets saved.
                if (elapsedTicks > timeDurMode + 5) {
                    // Posted like onStepChanged: submitting opens the progress dialog, which needs
                    // the UI thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.submitBrushRecord();
                        }
                    });
                }
            }
        }, 1000, 1000);
    }

    /**
     * Keeps elapsedTicks, so a later startTimer continues the count; clearing ticker lets
     * startTimer schedule a new task.
     */
    public void stopTimer() {
        if (ticker != null) {
            ticker.cancel();
            ticker = null;
        }
        soundPlayer.pauseBgm();
        soundPlayer.pauseVoice();
    }

    public int getElapsed() {
        return elapsedTicks;
    }

    public void setElapsed(int elapsed) {
        elapsedTicks = elapsed;
    }

    /**
     * Stores the server id on the record and writes it over the local row saved in saveRecord.
     */
    @Override
    public void onSaveSuccess(BaseResponseIdBean res) {
        view.closeProgressDialog();
        currentRecord.id = res.id;
        ObjectDao.getInstance().upsertWithRecordTime(currentRecord);
        view.onRecordSaved();
    }

    @Override
    public void onSaveFailed() {
        view.showToast(R.string.error_other_server);
        // onRecordSaved is also called on failure. The local row from saveRecord keeps no server id.
        view.onRecordSaved();
    }

    @Override
    public void detach() {
        if (ticker != null) {
            ticker.cancel();
            ticker = null;
        }
        soundPlayer.release();
        super.detach();
    }


}
