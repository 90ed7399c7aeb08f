/*
 * Lets the user drag the view with one finger by adding each move's screen-space delta to its
 * translation, and keeps that translation across state saves. setFlag(-1) makes every touch go
 * unhandled. Any other value allows dragging.
 */
package com.welbevo.smart.widgets;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Image that the user drags with one finger (the watermark over the camera preview). Flag -1
 * freezes it while the screen is captured, 0 is normal. Its saved state is the drag offset.
 */
public class TouchImageView extends ImageView {

    private int flag;
    /**
     * Raw screen coordinates of the previous event. Raw values are needed because the view itself
     * moves, so view-relative coordinates would shift under the finger.
     */
    private float lastX;
    private float lastY;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (flag == -1) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            setTranslationX(getTranslationX() + event.getRawX() - lastX);
            setTranslationY(getTranslationY() + event.getRawY() - lastY);
        }
        // Updated on every event, including ACTION_DOWN, so the first move is measured from the
        // touch-down point. For example, down at (100, 200) and a move to (110, 195) shift the
        // view by (10, -5).
        lastX = event.getRawX();
        lastY = event.getRawY();
        return true;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable("super", super.onSaveInstanceState());
        state.putFloat("x", getTranslationX());
        state.putFloat("y", getTranslationY());
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof Bundle)) {
            super.onRestoreInstanceState(state);
            return;
        }
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("super"));
        setTranslationX(bundle.getFloat("x"));
        setTranslationY(bundle.getFloat("y"));
    }
}
