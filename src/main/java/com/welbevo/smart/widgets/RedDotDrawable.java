/*
 * Wraps another drawable, copying its own bounds onto it at each draw and forwarding size, alpha
 * and color filter to it.
 */
package com.welbevo.smart.widgets;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * The red-dot drawable of IconRedButton: draws the wrapped drawable in its bounds while the dot
 * is visible. Fixed bounds, placed by the button, are not overwritten by later setBounds calls.
 */
public class RedDotDrawable extends Drawable {

    private final Drawable wrapped;
    private boolean boundsFixed;
    private boolean dotVisible = true;

    public RedDotDrawable(Drawable wrapped) {
        this.wrapped = wrapped;
    }

    /**
     * Bounds must be set before fixing them, because while fixed all setBounds calls, including
     * those from layout, are ignored.
     */
    public void setBoundsFixed(boolean boundsFixed) {
        this.boundsFixed = boundsFixed;
    }

    public void setDotVisible(boolean dotVisible) {
        this.dotVisible = dotVisible;
        // Hiding draws nothing but keeps the intrinsic size, so the host's layout does not shift.
        invalidateSelf();
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        if (!boundsFixed) {
            super.setBounds(left, top, right, bottom);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (dotVisible) {
            // The wrapped drawable takes these bounds on every draw, so it follows any change made
            // while the bounds were unfixed.
            wrapped.setBounds(getBounds());
            wrapped.draw(canvas);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return wrapped.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return wrapped.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        wrapped.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        wrapped.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent regardless of the wrapped drawable.
        return PixelFormat.TRANSLUCENT;
    }
}
