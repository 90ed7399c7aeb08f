/*
 * Draws a circular progress ring with optional center text: a full background circle, then a
 * progress arc that starts at 6 o'clock and runs clockwise in one of three styles chosen by an
 * attribute. One paint draws the circle, the plain arcs and the text, so onDraw resets its style,
 * stroke and color before each use; a second paint carries the sweep gradient. The progress
 * setters store values under synchronization and request a redraw through postInvalidate. Progress
 * above max counts as completed laps, which turns the background ring to the progress color and
 * keeps the remainder in lapProgress for the gradient style.
 */
package com.welbevo.smart.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.welbevo.smart.R;

public class RoundProgressBarNew extends View {
    /** 中间进度百分比的字符串的颜色 */
    private int textColor;
    /**中间显示的文本内容*/
    private String centerText="";
    /** 中间进度百分比的字符串的字体 */
    private float textSize;
    /** 圆环的颜色 */
    private int circleColor;
    /** 圆环进度的颜色 */
    private int progressColor;
    private int progressColorAlt;
    private int[] gradientColors;
    /** 圆环的宽度 */
    private float roundWidth;
    /** 最大进度 */
    private int max;
    /** 当前进度 */
    private int progress;
    /**
     * Progress left over after whole laps: progress % max when progress exceeds max, and 0
     * otherwise. In demo mode it mirrors progress.
     */
    private int lapProgress;
    /** 是否显示中间的进度 */
    private boolean textIsDisplayable;

    /** 进度的风格 */
    private int style;

    /**
     * Values of the rstyle attribute: a stroked arc, a filled pie wedge, or a gradient arc that
     * can show laps beyond max.
     */
    public static final int STYLE_ARC = 0;
    public static final int STYLE_SECTOR = 1;
    public static final int STYLE_GRADIENT = 2;

    /**
     * Demo mode makes the gradient style spread its colors evenly over progress, and it is the
     * only mode in which setDemoProgress has an effect.
     */
    private boolean demo=false;

    private Paint textPaint;
    private Paint arcPaint;
    private BlurMaskFilter blurFilter=null;

    public RoundProgressBarNew(Context context) {
        this(context, null);
    }

    public RoundProgressBarNew(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBarNew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        textPaint=new Paint();
        textPaint.setTypeface(Typeface.createFromAsset(context.getAssets(),"fonts/BEBAS___.ttf"));
        arcPaint=new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        blurFilter = new BlurMaskFilter(20f,
                BlurMaskFilter.Blur.NORMAL);
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
                R.styleable.RoundProgressBarNew);

        // 获取自定义属性和默认值
        circleColor = mTypedArray.getColor(R.styleable.RoundProgressBarNew_rcircleColor, Color.RED);
        progressColor = mTypedArray.getColor(R.styleable.RoundProgressBarNew_rcircleProgressColor, Color.GREEN);
        progressColorAlt= mTypedArray.getColor(R.styleable.RoundProgressBarNew_rcircleProgressColorAlt, Color.GREEN);
        // Three colors for the sweep gradient, in the order they run round the ring.
        gradientColors=new int[]{
                mTypedArray.getColor(R.styleable.RoundProgressBarNew_rcircleProgressColor1, Color.GREEN),
                mTypedArray.getColor(R.styleable.RoundProgressBarNew_rcircleProgressColor2, Color.GREEN),
                mTypedArray.getColor(R.styleable.RoundProgressBarNew_rcircleProgressColor3, Color.GREEN)};
        textColor = mTypedArray.getColor(R.styleable.RoundProgressBarNew_rtextColor, Color.GREEN);
        textSize = mTypedArray.getDimension(R.styleable.RoundProgressBarNew_rtextSize, 15);
        roundWidth = mTypedArray.getDimension(R.styleable.RoundProgressBarNew_rroundWidth, 5);
        max = mTypedArray.getInteger(R.styleable.RoundProgressBarNew_rmax, 100);
        textIsDisplayable = mTypedArray.getBoolean(R.styleable.RoundProgressBarNew_rtextIsDisplayable, true);
        style = mTypedArray.getInt(R.styleable.RoundProgressBarNew_rstyle, STYLE_ARC);
        mTypedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        /**
         * 画最外层的大圆环
         */
        int centre = getWidth() / 2; // 获取圆心的x坐标
        int height = getHeight();
        // centre serves as both x and y, so the ring is laid out from the width alone. The radius
        // keeps the whole stroke inside: width 200 and stroke 10 give centre 100 and radius 95 - 1
        // = 94, so the stroke reaches 99.
        int radius = (int) (centre - roundWidth / 2) - 1; // 圆环的半径
        // Past max the whole background ring takes the progress color, standing for at least one
        // completed lap.
        if(progress>max)textPaint.setColor(progressColor);
        else textPaint.setColor(circleColor); // 设置圆环的颜色
        textPaint.setStyle(Paint.Style.STROKE); // 设置空心
        textPaint.setStrokeCap(Paint.Cap.ROUND); // 把每段圆弧改成圆角的
        textPaint.setStrokeWidth(roundWidth); // 设置圆环的宽度
        textPaint.setAntiAlias(true); // 消除锯齿
        canvas.drawCircle(centre, centre, radius, textPaint); // 画出圆环
        textPaint.setStrokeWidth(roundWidth); // 设置圆环的宽度
        textPaint.setColor(progressColor); // 设置进度的颜色

        RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius); // 用于定义的圆弧的形状和大小的界限

        switch (style) {
            case STYLE_ARC: {
                textPaint.setStyle(Paint.Style.STROKE);
                // Integer arithmetic: 33 of 100 gives 11880 / 100 = 118 degrees, and the start
                // angle 90 is 6 o'clock.
                canvas.drawArc(oval, 90, 360 * progress / max, false, textPaint); // 根据进度画圆弧
                break;
            }
            case STYLE_SECTOR: {
                textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                // useCenter true joins the arc ends to the center, giving a pie wedge; zero
                // progress draws nothing.
                if(progress!=0)canvas.drawArc(oval, 90, 360 * progress / max, true, textPaint); // 根据进度画圆弧
                break;
            }
            case STYLE_GRADIENT:{
                if(demo){
                    float percentage = (float)progress / (float)max; // 获取百分比
                    Shader shader=new SweepGradient(centre, centre, gradientColors, null);
                    arcPaint.setShader(shader);
                    arcPaint.setStrokeCap(Paint.Cap.ROUND);
                    arcPaint.setStrokeWidth(roundWidth);
                    Matrix matrix = new Matrix();
                    // SweepGradient begins at 3 o'clock, so rotating it 85 degrees brings the
                    // first color close to the arc's start at 6 o'clock.
                    matrix.setRotate(85, centre, centre);
                    shader.setLocalMatrix(matrix);
                    if(progress!=0)canvas.drawArc(oval, 90, 360 * percentage, false, arcPaint); // 根据进度画圆弧
                }else{
                    if(progress>max){
                        float percentage = (float)lapProgress / (float)max; // 获取百分比
                        // The first color fades into the second over the first fifth of the lap,
                        // and into the third just past the lap's end. For lapProgress 40 of 100
                        // the stops are 0, 0.08 and 0.415, while the arc sweeps 144 degrees. An
                        // exact multiple of max leaves lapProgress 0, so only the full ring shows.
                        float[] positions={0,percentage/5f,percentage+0.015f};
                        Shader shader=new SweepGradient(centre, centre, gradientColors, positions);
                        arcPaint.setShader(shader);
                        arcPaint.setStrokeCap(Paint.Cap.ROUND);
                        arcPaint.setStrokeWidth(roundWidth);
                        Matrix matrix = new Matrix();
                        // A 90-degree rotation puts gradient position 0 at the arc's start at 6
                        // o'clock.
                        matrix.setRotate(90, centre, centre);
                        shader.setLocalMatrix(matrix);
                        if(lapProgress!=0)canvas.drawArc(oval, 90, 360 * percentage, false, arcPaint); // 根据进度画圆弧
                    }else{
                        float percentage = (float)progress / (float)max; // 获取百分比
                        // Within one lap the plain progress color is used, drawn with the stroke
                        // style left over from the background ring.
                        if(progress!=0)canvas.drawArc(oval, 90, 360 * percentage, false, textPaint); // 根据进度画圆弧
                    }
                }
                break;
            }
        }
        /**
         * 画中间的文本
         */
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(0);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setTextSize(textSize);
        Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
        // top is negative and bottom positive, so this centers the text's vertical extent in the
        // view height. Height 200 with top -30 and bottom 8 gives (200 - 8 + 30) / 2 = 111.
        int baseline = (height- fontMetricsInt.bottom- fontMetricsInt.top)/2;
        textPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(centerText, centre, baseline, textPaint); // 画出中间的文本

    }

    public synchronized int getMax() {
        return max;
    }

    /**
     * 设置进度的最大值
     */
    public synchronized void setMax(int max) {
        // Rejecting zero and negative values keeps the divisions and the % max in onDraw and
        // updateProgress defined for values set here.
        if (max <= 0) {
            throw new IllegalArgumentException("max must be more than 0");
        }
        this.max = max;
    }

    /**
     * 获取进度.需要同步
     */
    public synchronized int getProgress() {
        return progress;
    }

    /**
     * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步 刷新界面调用postInvalidate()能在非UI线程刷新
     */
    public synchronized void setProgress(int progress) {
        updateProgress(progress,"");
    }

    /**
     * Negative values become 0, while values above max are kept whole: 250 with max 100 stores
     * progress 250 and lapProgress 50. The text replaces the center text, and setProgress passes
     * an empty string.
     */
    public synchronized void updateProgress(int progress,String text){
        if (progress < 0) {
            progress = 0;
        }
        if (progress > max) {
            lapProgress=progress % max;
        }else lapProgress=0;
        this.progress = progress;
        this.centerText=text;
        postInvalidate();
        // 刷新界面调用postInvalidate()能在非UI线程刷新
    }
    /**
     * Clamps to 0..max instead of keeping laps, so the demo gradient is drawn from progress alone.
     */
    public synchronized void setDemoProgress(int progress,String text){
        if(!demo)return;
        if (progress < 0) {
            progress = 0;
        }
        if (progress > max) {
            progress = max;
        }
        this.progress = progress;
        lapProgress=progress;
        this.centerText=text;
        postInvalidate();
        // 刷新界面调用postInvalidate()能在非UI线程刷新
    }

    public int getCricleColor() {
        return circleColor;
    }

    /**
     * This setter and the other appearance setters only store the value; the change appears on the
     * next redraw.
     */
    public void setCricleColor(int cricleColor) {
        this.circleColor = cricleColor;
    }

    public int getCricleProgressColor() {
        return progressColor;
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.progressColor = cricleProgressColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getRoundWidth() {
        return roundWidth;
    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }

    public boolean isDemo(){
        return demo;
    }
    public void setDemo(boolean demo){
        this.demo=demo;
    }
}
