/*
 * Times playback against SystemClock.uptimeMillis. movieStart is the moment at which play time
 * zero would have been, and mCurrentAnimationTime is the play time last drawn. While playing, each
 * frame recomputes that time and schedules the next frame. Pausing freezes the stored time;
 * resuming and seeking move movieStart so that now minus movieStart equals the wanted time.
 */
package com.welbevo.smart.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.BufferedInputStream;

/**
 * Plays a GIF resource with android.graphics.Movie, scaled to fit and centered. The play time
 * counts from the start (it is not wrapped at the GIF's length); pausing keeps it, seeking sets it.
 */
public class GifView extends View {

    private Movie movie;
    private long movieStart;
    private int mCurrentAnimationTime;
    private boolean paused;

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Movie draws through a software canvas.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setMovieResource(int resId) {
        movie = Movie.decodeStream(new BufferedInputStream(getResources().openRawResource(resId)));
        mCurrentAnimationTime = 0;
        movieStart = SystemClock.uptimeMillis();
        // The measured size depends on the new GIF, so layout is redone.
        requestLayout();
        postInvalidate();
    }

    public void setPaused(boolean paused) {
        if (this.paused && !paused) {
            // Only a change from paused to playing rebases the clock, e.g. with 1500 ms last drawn
            // and a resume at uptime 10000, movieStart becomes 8500 and play continues from 1500.
            movieStart = SystemClock.uptimeMillis() - mCurrentAnimationTime;
        }
        this.paused = paused;
        postInvalidate();
    }

    public boolean isPlaying() {
        return !paused;
    }

    public int getmCurrentAnimationTime() {
        return mCurrentAnimationTime;
    }

    public void setMovieTime(int time) {
        mCurrentAnimationTime = time;
        movieStart = SystemClock.uptimeMillis() - time;
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec), resolveSize(movie.height(), heightMeasureSpec));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            return;
        }
        if (!paused) {
            mCurrentAnimationTime = (int) (SystemClock.uptimeMillis() - movieStart);
        }
        // The GIF loops by taking the play time modulo its duration; a zero duration shows the
        // first frame.
        movie.setTime(movie.duration() > 0 ? mCurrentAnimationTime % movie.duration() : 0);
        // Fits the whole GIF: a 100x100 GIF in a 300x200 view scales by 2 and is shifted by (50,
        // 0) to center it.
        float scale = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
        canvas.save();
        canvas.translate((getWidth() - movie.width() * scale) / 2, (getHeight() - movie.height() * scale) / 2);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        if (!paused) {
            postInvalidateOnAnimation();
        }
    }
}
