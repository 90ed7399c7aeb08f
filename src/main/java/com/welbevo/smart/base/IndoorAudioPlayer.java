/*
 * Wraps a MediaPlayer with a volume level and a mute flag that persist in the IndoorPlay
 * SharedPreferences under keys supplied by the caller. The constructor restores both values and
 * applies them. setVolume and setMuted keep the player at zero while muted and at the stored level
 * otherwise. save writes both values back and releases the player, after which player is null.
 */
package com.welbevo.smart.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;

public abstract class IndoorAudioPlayer {

    /** current volume */
    protected float volume;

    /** whether playback is paused */
    private boolean paused;

    /** whether sound is muted */
    protected boolean muted;

    protected MediaPlayer player;

    protected Context context;

    private SharedPreferences prefs;

    private String volumeKey;

    private String muteKey;

    public IndoorAudioPlayer(Context context, String vk, String mk,
            float defaultVolume) {

        this.context = context;

        volumeKey = vk;
        muteKey = mk;
        player = new MediaPlayer();

        prefs = this.context.getSharedPreferences("IndoorPlay",
                Context.MODE_PRIVATE);
        // Mute is read before the volume is applied, so with a saved mute loadVolume only keeps
        // the level; setMuted then runs last and sets the player.
        muted = prefs.getBoolean(muteKey, false);
        loadVolume(vk, defaultVolume);

        setMuted(muted);
    }

    /**
     * A stored value of -1 reads the same as no stored value, so the default is used. The chosen
     * level then goes through setVolume, which touches the player only when not muted.
     */
    private void loadVolume(String key, float defaultVolume) {
        volume = prefs.getFloat(key, -1);
        if (volume == -1) {
            volume = defaultVolume;
        }
        setVolume(volume);
    }

    /**
     * Writes both settings, then releases the player and sets it to null; after this only pause
     * and resume check for null, so other calls must not follow.
     */
    public void save() {
        prefs.edit().putFloat(volumeKey, volume).commit();
        prefs.edit().putBoolean(muteKey, muted).commit();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public float getVolume() {
        return volume;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isMuted() {
        return muted;
    }

    /**
     * The paused flag is set even when nothing is playing.
     */
    public void pause() {
        paused = true;
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public void resume() {
        paused = false;
        if (player != null) {
            player.start();
        }
    }

    /**
     * Changes only the flag; the player is not touched.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
        if (this.muted) {
            player.setVolume(0, 0);
        } else {
            setVolume(volume);
        }
    }

    public void setVolume(float volume) {
        this.volume = volume;
        // while muted the level is only kept, for setMuted(false)
        if (!muted) {
            player.setVolume(this.volume, this.volume);
        }
    }

    public void stop() {
        player.stop();
        paused = false;
    }

}
