/*
 * Paints the bitmap through a BitmapShader whose local matrix is recomputed on every draw from the
 * bounds and scale type, then fills the shape with that paint. The shape is the drawn image area
 * clipped to the bounds, so with FIT types the rounding follows the image rather than the view.
 * fromDrawable converts other drawables into this form. Setters invalidate and return this for
 * chaining.
 */
package com.welbevo.smart.widgets;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ImageView;

/**
 * Draws a bitmap into its bounds by the given scale type, clipped to a rounded rectangle or an
 * oval, with an optional border.
 */
public class RoundedDrawable extends Drawable {

    private final Bitmap bitmap;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private float cornerRadius;
    private float borderWidth;
    private ColorStateList borderColors = ColorStateList.valueOf(Color.TRANSPARENT);
    private boolean oval;

    public RoundedDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        bitmapPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public static RoundedDrawable fromBitmap(Bitmap bitmap) {
        // A null bitmap gives null, instead of a failing constructor.
        return bitmap == null ? null : new RoundedDrawable(bitmap);
    }

    /**
     * Wraps a drawable, or each layer of a LayerDrawable. Drawables without a size (colors) stay
     * as they are.
     */
    public static Drawable fromDrawable(Drawable drawable) {
        if (drawable == null || drawable instanceof RoundedDrawable) {
            return drawable;
        }
        if (drawable instanceof LayerDrawable) {
            LayerDrawable layers = (LayerDrawable) drawable;
            for (int i = 0; i < layers.getNumberOfLayers(); i++) {
                // Layers are replaced in place, so the same LayerDrawable comes back with each
                // layer converted, nested layers included.
                layers.setDrawable(i, fromDrawable(layers.getDrawable(i)));
            }
            return layers;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            // A BitmapDrawable's bitmap is used directly, without copying.
            return new RoundedDrawable(((BitmapDrawable) drawable).getBitmap());
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Drawables reporting no intrinsic size, such as plain colors returning -1, cannot be
        // rasterised and are returned unchanged.
        if (width <= 0 || height <= 0) {
            return drawable;
        }
        // Other drawables are rendered once, at their intrinsic size, into a new ARGB bitmap, so
        // later state or animation changes of the source are not reflected.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return new RoundedDrawable(bitmap);
    }

    public RoundedDrawable setScaleType(ImageView.ScaleType scaleType) {
        // Null falls back to FIT_CENTER, so draw always has a case.
        this.scaleType = scaleType == null ? ImageView.ScaleType.FIT_CENTER : scaleType;
        invalidateSelf();
        return this;
    }

    public RoundedDrawable setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        invalidateSelf();
        return this;
    }

    public RoundedDrawable setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
        invalidateSelf();
        return this;
    }

    public RoundedDrawable setBorderColors(ColorStateList colors) {
        borderColors = colors == null ? ColorStateList.valueOf(Color.TRANSPARENT) : colors;
        invalidateSelf();
        return this;
    }

    public RoundedDrawable setOval(boolean oval) {
        this.oval = oval;
        invalidateSelf();
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        RectF bounds = new RectF(getBounds());
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Matrix matrix = new Matrix();
        switch (scaleType) {
            case CENTER:
                // CENTER does not scale, and the shift is rounded to whole pixels, e.g. a 100 px
                // bitmap in 200 px bounds moves by 50.
                matrix.setTranslate(Math.round(bounds.centerX() - image.centerX()), Math.round(bounds.centerY() - image.centerY()));
                break;
            case CENTER_CROP:
            case CENTER_INSIDE:
                // CENTER_CROP takes the larger ratio so the image covers the bounds: 100x100 in
                // 200x100 scales by 2 to 200x200 and shifts up 50 to center it.
                float scale = Math.max(bounds.width() / image.width(), bounds.height() / image.height());
                if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
                    // CENTER_INSIDE takes the smaller ratio capped at 1, so it only shrinks: 50x50
                    // in 200x100 stays at scale 1.
                    scale = Math.min(1f, Math.min(bounds.width() / image.width(), bounds.height() / image.height()));
                }
                matrix.setScale(scale, scale);
                matrix.postTranslate(bounds.centerX() - image.width() * scale / 2, bounds.centerY() - image.height() * scale / 2);
                break;
            case FIT_START:
                matrix.setRectToRect(image, bounds, Matrix.ScaleToFit.START);
                break;
            case FIT_END:
                matrix.setRectToRect(image, bounds, Matrix.ScaleToFit.END);
                break;
            case FIT_XY:
                matrix.setRectToRect(image, bounds, Matrix.ScaleToFit.FILL);
                break;
            default:
                // FIT_CENTER and every type without its own case, such as MATRIX, fit and center.
                matrix.setRectToRect(image, bounds, Matrix.ScaleToFit.CENTER);
                break;
        }
        bitmapPaint.getShader().setLocalMatrix(matrix);
        // The shape is the drawn image area within the bounds, inset by half the border.
        matrix.mapRect(image);
        // Removes parts of the image outside the bounds from the shape; if the two rects do not
        // overlap, the rect is left as mapped.
        image.intersect(bounds);
        // The stroke straddles its path, so insetting by half the width keeps the whole border
        // inside.
        image.inset(borderWidth / 2, borderWidth / 2);
        borderPaint.setStrokeWidth(borderWidth);
        // The border color follows the drawable's current state, falling back to the default
        // color.
        borderPaint.setColor(borderColors.getColorForState(getState(), borderColors.getDefaultColor()));
        if (oval) {
            canvas.drawOval(image, bitmapPaint);
            if (borderWidth > 0) canvas.drawOval(image, borderPaint);
        } else {
            canvas.drawRoundRect(image, cornerRadius, cornerRadius, bitmapPaint);
            if (borderWidth > 0) canvas.drawRoundRect(image, cornerRadius, cornerRadius, borderPaint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and the color filter change only the bitmap paint; the border keeps its own color.
        bitmapPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        bitmapPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
