/*
 * Image view that wraps both its image and its background with RoundedDrawable. It passes its
 * corner radius, border width, border colors, oval flag and scale type to those wrappers,
 * descending into LayerDrawable layers. Values come from XML attributes in the constructor and
 * from setters, and each change re-applies the parameters to the image drawable, the background
 * drawable or both. The requested scale type is kept in a field and handed to the drawables, while
 * the underlying ImageView is given FIT_XY for every type except MATRIX.
 */
package com.welbevo.smart.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welbevo.smart.R;

public class RoundedImageView extends AppCompatImageView {
    public static final String TAG = "RoundedImageView";
    /**
     * Ordered to match the integer values of the android:scaleType attribute, which the
     * constructor uses as an index.
     */
    private static final ImageView.ScaleType[] SCALE_TYPES = {
            ImageView.ScaleType.MATRIX,
            ImageView.ScaleType.FIT_XY,
            ImageView.ScaleType.FIT_START,
            ImageView.ScaleType.FIT_CENTER,
            ImageView.ScaleType.FIT_END,
            ImageView.ScaleType.CENTER,
            ImageView.ScaleType.CENTER_CROP,
            ImageView.ScaleType.CENTER_INSIDE
    };

    public static final int DEFAULT_CORNER_RADIUS = 0;
    public static final int DEFAULT_BORDER_WIDTH = 0;

    /**
     * Wrapped drawables as handed to the superclass; applyDrawableParams configures these same
     * objects.
     */
    private Drawable backgroundDrawable;
    private Drawable imageDrawable;

    private int cornerRadius = DEFAULT_CORNER_RADIUS;
    private int borderWidth = DEFAULT_BORDER_WIDTH;
    private ColorStateList borderColors = ColorStateList.valueOf(Color.TRANSPARENT);
    private boolean oval = false;
    /**
     * When false, the background gets zero corner radius and zero border width, whatever the image
     * uses.
     */
    private boolean roundBackground = false;
    /**
     * The scale type of image view.
     */
    private ImageView.ScaleType scaleType;
    /**
     * Id of the last image loaded through setImageResource. It is 0 after any other image source
     * or a failed load, so the same id can be loaded again later.
     */
    private int imageResId;

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.RoundedImageView, defStyle, 0);
        // A missing attribute gives -1 and falls back to FIT_CENTER.
        int index = a.getInt(R.styleable.RoundedImageView_android_scaleType, -1);
        if (index >= 0) {
            setScaleType(SCALE_TYPES[index]);
        } else {
            // default scaletype to FIT_CENTER
            setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        // The -1 default marks a missing attribute; it and any other negative size are turned into
        // 0 below.
        cornerRadius =
                a.getDimensionPixelSize(R.styleable.RoundedImageView_riv_corner_radius,-1);
        borderWidth =
                a.getDimensionPixelSize(R.styleable.RoundedImageView_riv_border_width,-1);

        if(cornerRadius<0)cornerRadius=0;
        if (borderWidth < 0)borderWidth=0;

        borderColors = a.getColorStateList(R.styleable.RoundedImageView_riv_border_color);
        if (borderColors == null) {
            borderColors = ColorStateList.valueOf(Color.TRANSPARENT);
        }

        roundBackground = a.getBoolean(R.styleable.RoundedImageView_riv_round_background, false);
        oval = a.getBoolean(R.styleable.RoundedImageView_riv_is_oval, false);

        // Applies the parsed values to any drawables already set.
        updateImageDrawable();
        updateBackgroundDrawable();

        a.recycle();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Redraws on state changes such as pressed, so a border color taken from a ColorStateList
        // can follow the new state.
        invalidate();
    }


    /**
     * Return the current scale type in use by this ImageView.
     */
    @Override
    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    /**
     * Controls how the image should be resized or moved to match the size
     * of the ImageView.Any scaling or panning will happen within the ImageView's
     * padding.
     *
     * @param scaleType The desired scaling mode.
     */
    @Override
    public void setScaleType(ImageView.ScaleType scaleType) {
        // A null type throws, and setting the current type again does nothing.
        if (scaleType == null) {
            throw new NullPointerException();
        }

        if (this.scaleType != scaleType) {
            this.scaleType = scaleType;

            switch (scaleType) {
                case CENTER:
                case CENTER_CROP:
                case CENTER_INSIDE:
                case FIT_CENTER:
                case FIT_START:
                case FIT_END:
                case FIT_XY:
                    // For these types the view stretches the drawable over its full bounds, and
                    // the requested type reaches the drawables through the scaleType field. MATRIX
                    // is passed through unchanged.
                    super.setScaleType(ImageView.ScaleType.FIT_XY);
                    break;
                default:
                    super.setScaleType(scaleType);
                    break;
            }

            updateImageDrawable();
            updateBackgroundDrawable();
            invalidate();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Clearing the id lets a later setImageResource with the previous id load again instead of
        // being skipped.
        imageResId = 0;
        imageDrawable = RoundedDrawable.fromDrawable(drawable);
        updateImageDrawable();
        super.setImageDrawable(imageDrawable);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        imageResId = 0;
        imageDrawable = RoundedDrawable.fromBitmap(bm);
        updateImageDrawable();
        super.setImageDrawable(imageDrawable);
    }

    @Override
    public void setImageResource(int resId) {
        // The same id twice in a row is ignored.
        if (imageResId != resId) {
            imageResId = resId;
            imageDrawable = loadResourceDrawable();
            updateImageDrawable();
            super.setImageDrawable(imageDrawable);
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        // The superclass loads the URI; the loaded drawable is then passed back through
        // setImageDrawable to be wrapped and configured.
        super.setImageURI(uri);
        setImageDrawable(getDrawable());
    }

    private Drawable loadResourceDrawable() {
        Resources resources = getResources();
        if (resources == null) {
            return null;
        }

        Drawable d = null;

        if (imageResId != 0) {
            // don't try to resolve if we failed already
            try {
                d = resources.getDrawable(imageResId);
            } catch (Exception e) {
                // Don't try again.
                imageResId = 0;
            }
        }
        return RoundedDrawable.fromDrawable(d);
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
    }

    @Override
    public void setBackgroundResource(int redId) {
        super.setBackgroundResource(redId);
    }

    @Override
    @SuppressLint("Override")
    public void setBackground(Drawable background) {
        // Routed through setBackgroundDrawable so that backgrounds given this way are wrapped as
        // well.
        setBackgroundDrawable(background);
    }

    private void updateImageDrawable() {
        applyDrawableParams(imageDrawable, false);
    }

    private void updateBackgroundDrawable() {
        applyDrawableParams(backgroundDrawable, true);
    }

    /**
     * Other drawable types are left unchanged. For a LayerDrawable, each layer is handled as if it
     * were the whole drawable, under the same background rule.
     */
    private void applyDrawableParams(Drawable drawable, boolean isBackground) {
        if (drawable == null) {
            return;
        }

        if (drawable instanceof RoundedDrawable) {
            ((RoundedDrawable) drawable)
                    .setScaleType(scaleType)
                    .setCornerRadius(isBackground && !roundBackground ? 0f : cornerRadius)
                    .setBorderWidth(isBackground && !roundBackground ? 0 : borderWidth)
                    .setBorderColors(borderColors)
                    .setOval(oval);
        } else if (drawable instanceof LayerDrawable) {
            // loop through layers and set drawable parameters recursively
            LayerDrawable ld = (LayerDrawable) drawable;
            for (int i = 0, layers = ld.getNumberOfLayers(); i < layers; i++) {
                applyDrawableParams(ld.getDrawable(i), isBackground);
            }
        }
    }

    @Deprecated
    @Override
    public void setBackgroundDrawable(Drawable background) {
        backgroundDrawable = RoundedDrawable.fromDrawable(background);
        updateBackgroundDrawable();
        super.setBackgroundDrawable(backgroundDrawable);
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public void setCornerRadius(int cornerRadius) {
        // Unchanged values return early; otherwise both drawables receive the new radius, with no
        // explicit invalidate here.
        if (this.cornerRadius == cornerRadius) {
            return;
        }

        this.cornerRadius = cornerRadius;
        updateImageDrawable();
        updateBackgroundDrawable();
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        if (this.borderWidth == borderWidth) {
            return;
        }

        this.borderWidth = borderWidth;
        updateImageDrawable();
        updateBackgroundDrawable();
        invalidate();
    }

    public int getBorderColor() {
        return borderColors.getDefaultColor();
    }
    public void setBorderColor(int borderColor) {
        setBorderColors(ColorStateList.valueOf(borderColor));
    }
    public ColorStateList getBorderColors() {
        return borderColors;
    }

    public void setBorderColors(ColorStateList borderColors) {
        // The stored colors are never null, so a null argument fails this check and reaches the
        // fallback below, resetting the border to transparent.
        if (this.borderColors.equals(borderColors)) {
            return;
        }

        this.borderColors = (borderColors != null) ? borderColors : ColorStateList.valueOf(Color.TRANSPARENT);
        updateImageDrawable();
        updateBackgroundDrawable();
        // A zero-width border has nothing visible to redraw.
        if (borderWidth > 0) {
            invalidate();
        }
    }

    public boolean isOval() {
        return oval;
    }

    public void setOval(boolean oval) {
        // No equality check: both drawables are updated and the view redraws on every call.
        this.oval = oval;
        updateImageDrawable();
        updateBackgroundDrawable();
        invalidate();
    }

    public boolean isRoundBackground() {
        return roundBackground;
    }

    public void setRoundBackground(boolean roundBackground) {
        if (this.roundBackground == roundBackground) {
            return;
        }

        this.roundBackground = roundBackground;
        // Only the background depends on this flag, so the image drawable is not updated.
        updateBackgroundDrawable();
        invalidate();
    }
}
