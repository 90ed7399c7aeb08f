/*
 * Draws a radial chart in which each visible item owns one angular segment, split into concentric
 * rings between the inner and outer radius. The item's num decides how many rings, counted from
 * the center outward, are filled with that segment's colors; the remaining rings are only
 * outlined. Sizes, counts and per-ring colors come from XML attributes in the constructor, and
 * setData supplies the items and the center text. onDraw walks the rings from the outermost
 * inward, filling or outlining every segment, then adds labels outside the ring and the center
 * text. startSweep with state 2 rotates the whole chart once through sweepOffset, which both
 * segment start angles and label angles include.
 */
package com.welbevo.smart.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.welbevo.smart.R;
import com.welbevo.smart.bean.common.RecordChartsBean;

import java.util.List;

public class RingChartView extends View {
    private int lineColor, textColor;
    private Paint strokePaint, fillPaint, centerTextPaint, labelPaint;
    private float centerX, centerY;
    private String centerText;
    private float textSize, labelTextSize;
    private float labelOffset;
    private float outerRadius, innerRadius, ringWidth;
    private int strokeColor;
    private float strokeWidth = 1f;
    /**
     * Indexed as [segment][ring]; any cell not filled from attributes stays 0, which Color reads
     * as fully transparent.
     */
    private int[][] segmentColors;
    private int segmentCount;
    private int ringCount;
    private float segmentAngle;
    private float startOffset;
    private boolean gradientEnabled;
    private SweepAnimation sweepAnimation;
    private int animState;
    private List<RecordChartsBean.RecordChartsItem> items;
    /**
     * Number of items drawn, at most segmentCount; it stays 0 until setData runs, so onDraw never
     * reads items before then.
     */
    private int visibleCount;
    /**
     * Whole-degree rotation set by SweepAnimation; it is added to every segment's start angle and
     * subtracted from every label angle, so both turn clockwise together.
     */
    private int sweepOffset;

    public RingChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        segmentCount = 7;
        ringCount = 5;
        segmentColors = new int[segmentCount][ringCount];
        segmentAngle = 50f;
        startOffset = segmentAngle;
        centerText = "";
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.RingChartView);
        strokeColor = a.getColor(R.styleable.RingChartView_strokeColor,
                Color.WHITE);
        strokeWidth = a.getDimension(R.styleable.RingChartView_strokeWidth, 1);
        textColor = a.getColor(R.styleable.RingChartView_textColor, Color.WHITE);
        textSize = a.getDimension(R.styleable.RingChartView_textSize, 30);
        labelTextSize=a.getDimension(R.styleable.RingChartView_labelTextSize,12);
        labelOffset=a.getDimension(R.styleable.RingChartView_labelOffset,0);
        segmentCount = a.getInt(R.styleable.RingChartView_segmentCount, 7);
        ringCount = a.getInt(R.styleable.RingChartView_ringCount, 5);
        // Reallocated because the attribute counts replace the counts set at the top of the
        // constructor.
        segmentColors = new int[segmentCount][ringCount];
        float minRadius = a.getDimension(R.styleable.RingChartView_minRadius,
                50);
        float maxRadius = a.getDimension(R.styleable.RingChartView_maxRadius,
                150);
        // The radius attributes are halved, so with the defaults of 50 and 150 the rings span
        // radii 25 to 75, and each of the 5 rings is (75 - 25) / 5 = 10 wide.
        innerRadius = minRadius / 2;
        outerRadius = maxRadius / 2;
        ringWidth = (outerRadius - innerRadius) / ringCount;
        // With 7 segments each spans 360 / 7 ≈ 51.43 degrees; startOffset, half of that, places
        // each label on the middle of its segment.
        segmentAngle = 360f / segmentCount;
        startOffset = segmentAngle / 2;
        gradientEnabled = a.getBoolean(
                R.styleable.RingChartView_gradientEnabled, true);
        int segmentColorArrayResourceId;
        segmentColorArrayResourceId = a
                .getResourceId(
                        R.styleable.RingChartView_segmentColorArray, -1);
        // Expects an array whose entries are themselves array resources, one per segment. Each
        // inner array holds either one color per ring or two colors to blend; an entry of any
        // other length, or one without a resource id, leaves that segment's colors at 0.
        if (segmentColorArrayResourceId > 0) {
                TypedArray colorListArray = getResources()
                        .obtainTypedArray(segmentColorArrayResourceId);
                // Color lists whose length does not match the segment count are ignored
                if (colorListArray.length() == segmentCount) {
                    for (int j = 0; j < segmentCount; j++)
                        if (colorListArray.getResourceId(j, -1) > 0) {
                            TypedArray segmentColorsArray = getResources()
                                    .obtainTypedArray(
                                            colorListArray.getResourceId(j, -1));
                            if (segmentColorsArray.length() == ringCount) {
                                for (int k = 0; k < ringCount; k++)
                                    segmentColors[j][k] = segmentColorsArray.getColor(
                                            k, 0);
                            } else if (segmentColorsArray.length() == 2) {
                                // Two colors: interpolate one color per ring
                                segmentColors[j] = gradientColors(
                                        segmentColorsArray.getColor(0, 0),
                                        segmentColorsArray.getColor(1, 0),
                                        ringCount,
                                        gradientEnabled);
                            }
                        }
                }

        }
        a.recycle();
        initPaints();
    }

    /**
     * Code-only construction uses fixed counts and a 50-degree segment angle without reading
     * attributes, so radii, text sizes and colors keep their zero defaults.
     */
    public RingChartView(Context context) {
        super(context);
        segmentCount = 7;
        ringCount = 5;
        segmentColors = new int[segmentCount][ringCount];
        segmentAngle = 50f;
        startOffset = segmentAngle;
        centerText = "";
        initPaints();
    }

    private void initPaints() {
        // Five-second animation that startSweep uses for one full turn. The stroke paint outlines
        // empty cells, while onDraw replaces the fill paint's color for each cell.
        sweepAnimation = new SweepAnimation();
        sweepAnimation.setDuration(5000);
        strokePaint = new Paint();
        fillPaint = new Paint();
        centerTextPaint = new Paint();
        labelPaint=new Paint();
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(strokeColor);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStrokeWidth(1);
        fillPaint.setColor(strokeColor);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        centerTextPaint.setTextAlign(Paint.Align.CENTER);
        centerTextPaint.setTextSize(textSize);
        centerTextPaint.setColor(textColor);
        centerTextPaint.setAntiAlias(true);
        centerTextPaint.setStyle(Paint.Style.FILL);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(labelTextSize);
        labelPaint.setColor(textColor);
        labelPaint.setAntiAlias(true);
        labelPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Returns half the font's full top-to-bottom height. onDraw halves it again, so the center
     * text's baseline sits a quarter of that height below centerY; a 40-pixel span moves it down
     * 10.
     */
    private int getTextBaseline() {
        Paint.FontMetrics fontMetrics = centerTextPaint.getFontMetrics();
        return (int) ((fontMetrics.bottom - fontMetrics.top) / 2);
    }

    /**
     * Label angles follow pointOnCircle's convention, where 180 is straight up and smaller values
     * move clockwise. With 7 segments item 0 sits at 180 - 25.71 = 154.29, the middle of the first
     * segment, which onDraw starts at the top.
     */
    private void drawLabel(Canvas canvas,int index,Paint paint) {
        float angle=180f - startOffset - (segmentAngle * index) - sweepOffset;
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        int fontHeight=(int) (fontMetrics.descent-fontMetrics.ascent);
        int textWidth1=(int)paint.measureText(items.get(index).dateDesc);
        int textWidth2=(int)paint.measureText(items.get(index).titleDesc);
        int textWidth=Math.max(textWidth1,textWidth2);
        int xOffset;
        // Labels at the top or bottom only need one line height of distance
        if(Math.abs(angle)<5||(angle>175&&angle<185)){
            xOffset=fontHeight;
        }else xOffset=(int) (Math.sqrt((textWidth*textWidth+(fontHeight*2)*(fontHeight*2)))/2);
        PointF point=pointOnCircle(centerX,centerY,labelOffset+outerRadius+xOffset,angle);
        // Both lines are centered on this point. The date uses the segment's innermost ring color
        // and the title, one line height lower, uses the text color; the color is left at
        // textColor afterwards for later users of the shared paint.
        paint.setColor(segmentColors[index][0]);
        canvas.drawText(items.get(index).dateDesc,
                point.x,
                point.y,paint);
        paint.setColor(textColor);
        canvas.drawText(items.get(index).titleDesc,
                point.x,
                point.y+fontHeight,paint);
    }

    /**
     * Keeps the given list and caps each visible item's num at ringCount in those same item
     * objects, so 9 with 5 rings becomes 5. Items beyond segmentCount are kept but never drawn,
     * and a null list throws on size().
     */
    public void setData(List<RecordChartsBean.RecordChartsItem> itemList, String centerText) {
        this.items = itemList;
        int itemListSize = this.items.size();
        if (itemListSize > segmentCount) {
            visibleCount = segmentCount;
        } else {
            visibleCount = itemListSize;
        }
        for (int j=0;j<visibleCount;j++){
            if(this.items.get(j).num>ringCount)this.items.get(j).num=ringCount;
        }
        this.centerText = centerText;
        invalidate();
    }

    /**
     * Any state other than 2 leaves sweepOffset at 0 for the whole animation, so the chart only
     * redraws in place.
     */
    public void startSweep(int state) {
        animState = state;
        sweepOffset = 0;
        startAnimation(sweepAnimation);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For each ring, every visible segment is outlined when its item's num does not reach that
        // ring and filled when it does. For example, num 3 with 5 rings fills rings 0 to 2 and
        // outlines rings 3 and 4.
        for (int j = ringCount - 1; j > -1; j--) {
            int i;
            for (i = 0; i < visibleCount; i++)
                if (j >= items.get(i).num) {
                    // Canvas arc angles start at 3 o'clock and grow clockwise, so 270 is 12
                    // o'clock, and segment i starts i segment angles further round plus the sweep
                    // rotation.
                    drawRingSegment(
                            canvas,
                            innerRadius + ringWidth * j,
                            innerRadius + ringWidth * (j + 1),
                            270 + sweepOffset + segmentAngle * i,
                            segmentAngle,
                            0, 0.0F, strokePaint);
                }

            i = 0;
            do {
                if (i >= visibleCount)
                    break;
                if (j < items.get(i).num) {
                    fillPaint.setColor(segmentColors[i][j]);
                    // Filled cells grow 1 pixel outward and 0.25 degrees at each side. The outward
                    // pixel covers the inner edge of the ring drawn just before, since rings are
                    // painted outermost first.
                    drawRingSegment(
                            canvas,
                            innerRadius + ringWidth * j,
                            innerRadius + ringWidth * (j + 1),
                            270 + sweepOffset + segmentAngle * i,
                            segmentAngle,
                            1,
                            0.25f, fillPaint);
                }
                // Labels are drawn once per item, during the final pass over the innermost ring.
                if(j==0){
                    drawLabel(canvas,i,labelPaint);
                }
                i++;
            } while (true);
        }
        canvas.drawText(centerText,
                centerX,
                centerY+getTextBaseline()/2,
                centerTextPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        // Integer division happens before the float assignment, so a 301-pixel width puts centerX
        // at 150.
        centerX = measuredWidth/2;
        centerY = measuredHeight/2;
    }

    private class SweepAnimation extends Animation {
        @Override
        protected void applyTransformation(float f, Transformation t) {
            super.applyTransformation(f, t);

            // f runs from 0 to 1 over the duration, so at 0.25 the chart is turned 90 degrees.
            // When f reaches 1, or when animState is not 2, the offset returns to 0 and the chart
            // ends where it began.
            if (f < 1.0f && animState == 2)
                sweepOffset = (int) (360f * f);
            else
                sweepOffset = 0;
            invalidate();
        }

        private SweepAnimation() {
            super();
        }

    }

    /**
     * Angles are in degrees, measured from straight down toward the right: sin gives x and cos
     * gives y. Radius 100 at angle 90 lands 100 right of center, and at 180 it lands 100 above;
     * both coordinates are truncated to whole pixels.
     */
    public static PointF pointOnCircle(float centerX, float centerY,
                                       float radius, float angle) {
        PointF point = new PointF();
        point.x = (int) (centerX + radius
                * Math.sin(angle * Math.PI / 180D));
        point.y = (int) (centerY + radius
                * Math.cos(angle * Math.PI / 180D));
        return point;
    }

    /**
     * With end points the ratio step is 1 / (steps - 1), so 5 steps give 0, 0.25, 0.5, 0.75 and 1,
     * and the last color equals endColor. Without them the step is 1 / steps and the last ratio is
     * 0.8, one step short of endColor.
     */
    public int[] gradientColors(int startColor, int endColor, int steps,
                                boolean includeEndPoints) {
        int[] colors = new int[steps];
        float f = includeEndPoints ? 1f / (steps - 1) : 1f / steps;
        for (int i = 0; i < steps; i++) {
            colors[i] = blendColor(startColor, endColor, f * i);
        }
        return colors;
    }

    /**
     * Blends red, green and blue linearly and always returns an opaque color, ignoring both
     * inputs' alpha. Adding 0.5 before truncating rounds the result, so blending 0 to 255 at 0.5
     * gives 0 + 127.5 + 0.5 = 128.
     */
    public int blendColor(int fromColor, int toColor, float ratio) {
        final int a = 255;
        int fromRed = Color.red(fromColor);
        int fromBlue = Color.blue(fromColor);
        int fromGreen = Color.green(fromColor);
        int toRed = Color.red(toColor);
        int toBlue = Color.blue(toColor);
        int toGreen = Color.green(toColor);
        double r = fromRed + ((toRed - fromRed) * ratio + 0.5D);
        double g = fromGreen + ((toGreen - fromGreen) * ratio + 0.5D);
        double b = fromBlue + ((toBlue - fromBlue) * ratio + 0.5D);
        return Color.argb(a, (int) r, (int) g,
                (int) b);
    }

    /**
     * Builds a closed ring sector. The outer arc runs clockwise from start to start + sweep,
     * widened by feather degrees at each end and by expand pixels of radius. arcTo then adds a
     * straight edge to the inner arc, which runs back counterclockwise, and close joins it to the
     * outer arc's beginning.
     */
    private void drawRingSegment(Canvas canvas, float iRadius,
                                 float oRadius, float start, float sweep, int expand,
                                 float feather, Paint paint) {
        RectF oval = new RectF();
        Path path = new Path();

        oval.set(centerX - oRadius - expand, centerY - oRadius - expand,
                centerX + oRadius + expand, centerY + oRadius + expand);

        path.arcTo(oval, start - feather, sweep + 2 * feather);
        oval.set(centerX - iRadius, centerY - iRadius, centerX + iRadius, centerY
                + iRadius);
        path.arcTo(oval, start + sweep + feather, -sweep - 2 * feather);
        path.close();
        canvas.drawPath(path, paint);
    }
}
