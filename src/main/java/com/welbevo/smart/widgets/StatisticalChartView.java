/*
 * Draws a health-statistics chart on a grid of five horizontal lines, with one equal slot per
 * value across the width. setType loads default week, month or year labels and a background, and
 * setData replaces the labels and values from records, works out a rounded top of scale and marks
 * the highest and lowest valid entries. setData leaves every drawn value at zero and does not
 * redraw, so nothing rises until animateTo runs ChartAnimation, which copies or grows the raw
 * values into animatedValues. Depending on chartMode, onDraw paints each drawn value as a bar with
 * the background drawable, or as a filled line with points and an optional dashed reference line.
 * drawTip then puts the icon and number over the maximum and minimum.
 */
package com.welbevo.smart.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.welbevo.smart.R;
import com.welbevo.smart.bean.common.RecordChartsBean;
import com.welbevo.smart.utils.DensityUtil;

import java.util.List;

/**
 * 健康统计折线图
 */
public class StatisticalChartView extends View
{
	// 显示模式
	private int chartMode = 0;

	// 图表背景
	private Drawable background;

	// 排名的图标
	private Drawable iconDrawable;

	// 图标的宽高
	private int iconWidth = 0, iconHeight = 0;

	// 网格颜色
	private Paint gridPaint;

	// 坐标轴字体
	private Paint axisTextPaint;

	// 绘图笔
	private Paint pointPaint;

	// 虚线画笔
	private Paint dashPaint;

	/**
	 * Paint for the numbers drawn by drawTip, centred on the x it is given.
	 */
	private Paint valuePaint;

	// 参考值
	private float markValue = 0;

	// 是否当前值
	private boolean current;

	/**
	 * Left inset of the plot in pixels; y labels are drawn inside it from x 0, and slots start
	 * after it.
	 */
	private float paddingLeft;

	/**
	 * Space below the plot for the x labels; the axis and every bar bottom sit at the view height
	 * minus this.
	 */
	private float paddingBottom;

	// x轴描述
	private String[] xLabels;

	// x轴副描述
	private String[] subLabels;

	private float[] values;// 原始数据
	/**
	 * Kept the same length as values and filled from it by ChartAnimation.
	 */
	private float[] animatedValues;// 绘制数据

	private String[] yLabels;// 纵轴描述

	/**
	 * Top of the y scale; a value equal to it reaches paddingTop.
	 */
	private float maxValue = 80;

	/**
	 * Records from setData, read in line mode to grey out invalid entries; null after setType.
	 */
	private List<RecordChartsBean.RecordChartsItem> chartData;

	private int labelColor;

	private int subLabelColor;

	// 图标描述字体大小，默认12
	private float labelSize;

	private float subLabelSize;

	private int yLabelColor;

	// 纵轴网格字体大小，默认10
	private float yLabelSize;

	// 图表顶部留白，默认为0
	private float paddingTop;

	// 图表背景绘制模块
	private int type = 0;

	private int valueColor;

	// 数字默认字体大小，默认12
	private float valueSize;

	private int gridColor;

	/**
	 * Index of the largest valid positive value, or -1; chosen in setData.
	 */
	private int maxIndex = -1;

	/**
	 * Index of the smallest valid positive value, or -1 when it would be the same slot as
	 * maxIndex.
	 */
	private int minIndex = -1;

	// 绘图线条的颜色，默认蓝色
	private int lineColor;

	// 绘图线条的宽度，默认2像素
	private int strokeWidth = 2;

	// 绘图线条顶点的大小，默认2像素
	private int pointRadius = 2;

	/**
	 * Gap between the sub labels and paddingTop in mode 2; it also raises the tip text inside the
	 * icon.
	 */
	private float subLabelOffset;

	/**
	 * Set only when the icon attribute is given; drawTip draws nothing without it.
	 */
	private boolean hasIcon;

	private ChartAnimation animation;

	/**
	 * 2 makes the animation grow values from zero; any other mode sets the final values on every
	 * frame.
	 */
	private int animMode = 0;

	/**
	 * Text drawn at the right end of the reference line.
	 */
	private String markLabel = "";

	// 年、月、周模式的背景资源
	private int yearBgResId;

	private int monthBgResId;

	private int weekBgResId;

	/**
	 * Leaves stroke width and point radius at 2 pixels and never calls setType, so no background
	 * drawable is loaded by this constructor and no bars are drawn.
	 */
	public StatisticalChartView(Context context)
	{
		super(context);
		initPaints();
	}

	public StatisticalChartView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		strokeWidth = DensityUtil.dpToPx(context, 1);
		pointRadius = DensityUtil.dpToPx(context, 2.5f);
		TypedArray oa = context.obtainStyledAttributes(attrs, R.styleable.StatisticalChartView);
		chartMode = oa.getInt(R.styleable.StatisticalChartView_scChartMode, 0);
		// 月趋势图标
		int month = oa.getResourceId(R.styleable.StatisticalChartView_scMonthBackground, -1);
		// A resource id of 0 or the -1 default leaves the matching background id at 0.
		if (month > 0)
		{
			monthBgResId = month;
		}
		// 年趋势图标
		int year = oa.getResourceId(R.styleable.StatisticalChartView_scYearBackground, -1);
		if (year > 0)
		{
			yearBgResId = year;
		}
		// 周趋势图标
		int week = oa.getResourceId(R.styleable.StatisticalChartView_scWeekBackground, -1);
		if (week > 0)
		{
			weekBgResId = week;
			// Only the week background is loaded here; setType(type) below loads the one matching
			// the type.
			background = this.getResources().getDrawable(weekBgResId);
		}
		// 图表上方图标
		int id = oa.getResourceId(R.styleable.StatisticalChartView_scIcon, -1);
		if (id > 0)
		{
			hasIcon = true;
			iconDrawable = this.getResources().getDrawable(id);
			iconWidth = iconDrawable.getIntrinsicWidth();
			iconHeight = iconDrawable.getIntrinsicHeight();
		}

		labelColor = oa.getColor(R.styleable.StatisticalChartView_scLabelColor, Color.BLACK);
		labelSize = oa.getDimension(R.styleable.StatisticalChartView_scLabelSize, 12);

		subLabelColor = oa.getColor(R.styleable.StatisticalChartView_scSubLabelColor, Color.BLACK);
		subLabelSize = oa.getDimension(R.styleable.StatisticalChartView_scSubLabelSize, 12);

		yLabelColor = oa.getColor(R.styleable.StatisticalChartView_scYLabelColor, Color.BLACK);
		yLabelSize = oa.getDimension(R.styleable.StatisticalChartView_scYLabelSize, 10);

		valueColor = oa.getColor(R.styleable.StatisticalChartView_scValueColor, Color.WHITE);
		valueSize = oa.getDimension(R.styleable.StatisticalChartView_scValueSize, 12);

		lineColor = oa.getColor(R.styleable.StatisticalChartView_scLineColor, Color.BLUE);

		paddingLeft = oa.getDimension(R.styleable.StatisticalChartView_scPaddingLeft, 0);
		paddingBottom = oa.getDimension(R.styleable.StatisticalChartView_scPaddingBottom, 0);
		subLabelOffset = oa.getDimension(R.styleable.StatisticalChartView_scSubLabelOffset, 0);
		gridColor = oa.getColor(R.styleable.StatisticalChartView_scGridColor, Color.BLACK);
		paddingTop = oa.getDimension(R.styleable.StatisticalChartView_scPaddingTop, 0);
		oa.recycle();

		// initPaints copies colours and sizes from the fields, so the attributes must be read
		// before this call.
		initPaints();
		// type is still 0, so the view starts in the week layout with seven empty slots.
		setType(type);
	}

	/**
	 * 初始化
	 */
	private void initPaints()
	{

		yLabels = new String[] { "80", "60", "40", "20", "0" };
		xLabels = new String[] { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
		subLabels = new String[] { "", "", "", "", "", "", "" };
		values = new float[] { 0, 0, 0, 0, 0, 0, 0 };
		animatedValues = new float[] { 0, 0, 0, 0, 0, 0, 0 };

		animation = new ChartAnimation();
		// The same Animation object is reused by every animateTo call.
		animation.setDuration(1000);
		gridPaint = new Paint();
		axisTextPaint = new Paint();
		valuePaint = new Paint();
		pointPaint = new Paint();
		dashPaint = new Paint();

		// 网格
		gridPaint.setColor(gridColor);

		// 坐标轴字体颜色
		axisTextPaint.setColor(Color.BLACK);

		// 数值画笔
		valuePaint.setAntiAlias(true);
		valuePaint.setStyle(Paint.Style.FILL);
		valuePaint.setTextSize(valueSize);
		valuePaint.setColor(valueColor);
		valuePaint.setTextAlign(Paint.Align.CENTER);

		// 绘图画笔
		pointPaint.setStrokeWidth(strokeWidth);
		pointPaint.setColor(lineColor);
		pointPaint.setAntiAlias(true);
		pointPaint.setStyle(Paint.Style.STROKE);

		// 短划线
		dashPaint.setStrokeWidth(strokeWidth);
		dashPaint.setColor(lineColor);
		dashPaint.setAntiAlias(true);
		dashPaint.setStyle(Paint.Style.STROKE);
		// Dashes and gaps of 5 pixels, starting 1 pixel into the pattern.
		DashPathEffect effects = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
		dashPaint.setPathEffect(effects);
	}

	/**
	 * 设置模块
	 * 
	 * @param type
	 *            0:周 1:月 2:年
	 */
	public void setType(int type)
	{
		this.type = type;
		// Every type restarts from the 0 to 80 scale with no marked extremes and no records, so no
		// entry is greyed out afterwards.
		maxValue = 80;
		maxIndex = -1;
		minIndex = -1;
		chartData = null;

		yLabels = new String[] { "80", "60", "40", "20", "0" };
		switch (type)
		{
		case 0:
			xLabels = new String[] { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
			subLabels = new String[] { "", "", "", "", "", "", "" };
			values = new float[] { 0, 0, 0, 0, 0, 0, 0 };
			animatedValues = new float[] { 0, 0, 0, 0, 0, 0, 0 };
			background = this.getResources().getDrawable(weekBgResId);
			break;
		case 1:
			// Month: 30 slots, labelled only at 1 and where i + 1 is a multiple of 5, so 1, 5, 10
			// up to 30.
			xLabels = new String[30];
			subLabels = new String[30];
			values = new float[30];
			animatedValues = new float[30];

			for (int i = 0; i < xLabels.length; i++)
			{
				if (i == 0)
				{
					xLabels[i] = 1 + "";
				}
				else if ((i + 1) % 5 == 0)
				{
					xLabels[i] = ((i + 1) + "");
				}
				else
				{
					xLabels[i] = "";
				}
				subLabels[i] = "";
				values[i] = 0;
				animatedValues[i] = 0;
			}
			background = this.getResources().getDrawable(monthBgResId);
			break;
		case 2:
			xLabels = new String[12];
			subLabels = new String[12];
			values = new float[12];
			animatedValues = new float[12];

			for (int i = 0; i < xLabels.length; i++)
			{
				xLabels[i] = ((i + 1) + "");
				subLabels[i] = "";
				values[i] = 0;
				animatedValues[i] = 0;
			}
			background = this.getResources().getDrawable(yearBgResId);
			break;
		// Other types keep the current x labels, values and background, though the scale and
		// markers above are still reset.
		default:
			break;
		}
		this.invalidate();
	}

	/**
	 * 设置图表数据
	 * 
	 * @param data
	 */
	public void setData(List<RecordChartsBean.RecordChartsItem> data)
	{
		// Labels and values take the data's length; the markers of earlier data are cleared.
		xLabels = new String[data.size()];
		subLabels = new String[data.size()];
		values = new float[data.size()];
		this.chartData = data;
		maxIndex = -1;
		minIndex = -1;
		// Only entries with a positive num and valid set are compared; min is seeded from the
		// first maximum found. Example with nums 3, 5, 2: index 0 sets max and min to 3, index 1
		// raises max to 5, index 2 lowers min to 2, so maxIndex is 1 and minIndex is 2.
		float max = 0;
		float min = 0;
		for (int i = 0; i < data.size(); i++)
		{
			xLabels[i] = data.get(i).dateDesc;
			subLabels[i] = data.get(i).titleDesc;
			values[i] = data.get(i).num;

			if (data.get(i).num > 0 && data.get(i).valid)
			{
				if (data.get(i).num > max)
				{
					max = data.get(i).num;
					maxIndex = i;
					if (min == 0)
					{
						min = max;
						minIndex = i;
					}
				}

				if (data.get(i).num < min)
				{
					min = data.get(i).num;
					minIndex = i;
				}
			}
		}

		// With one qualifying entry, or none, both indexes match and only the maximum keeps a tip.
		if (maxIndex == minIndex)
		{
			minIndex = -1;
		}

		// The rounded-up maximum is divided by 10 while a tenth of it exceeds 10, then rounded up
		// to a multiple of 10 and scaled back. Example: 1234 becomes 12.34 with divisor 100, so
		// the top is 2 × 100 × 10 = 2000; a maximum of 73.2 gives 80.
		int upper = (int) Math.ceil(max);
		float divisor = 1;
		if (upper > 0)
		{
			float temp = upper;
			while (temp / 10 > 10)
			{
				temp = temp / 10;
				divisor = divisor * 10;
			}
			// 需要调整时拼出的纵坐标结果
			float yValue = (int) Math.ceil(temp / 10) * divisor * 10;
			maxValue = Math.round(yValue * 10) / 10f;
			// Quarter steps for the middle labels: a top of 2000 gives 1500, 1000 and 500, and a
			// top of 10 gives 7.5, 5 and 2.5, with trimZeros dropping the ".0" of whole steps.
			float value = (int) maxValue / 4.0f;
			// 纵坐标写法
			yLabels = new String[] { "" + (int) maxValue, trimZeros((value * 3) + ""),
					trimZeros((value * 2) + ""), trimZeros(value + ""), "0" };
		}
		else
		{
			// No valid positive value: the default 0 to 80 scale is kept.
			yLabels = new String[] { "80", "60", "40", "20", "0" };
			maxValue = 80;
		}

		// Fresh zeros, so bars and points stay at the axis until animateTo copies values in.
		animatedValues = new float[data.size()];
	}

	/**
	 * 设置之后的动画效果
	 */
	public void animateTo(int mode)
	{
		this.animMode = mode;
		// Each animation frame invalidates the view, so no separate redraw is needed.
		this.startAnimation(animation);
	}

	/**
	 * 去掉小数末尾多余的0和小数点
	 */
	public static String trimZeros(String s)
	{
		// Only strings with a dot after the first character change: "60.0" becomes "60", while
		// "7.5" and "80" stay as they are.
		return s.indexOf(".") > 0 ? s.replaceAll("0+?$", "").replaceAll("[.]$", "") : s;
	}

	/**
	 * 设置参考线的描述和数值
	 */
	public void setMark(String markLabel, float mark)
	{
		this.markLabel = markLabel;
		// Used only in line mode 1 and only when the value is positive; this method does not
		// invalidate.
		this.markValue = mark;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		int w = this.getWidth();
		// h is the y of the x axis and of every bar bottom.
		int h = (int) (this.getHeight() - paddingBottom);

		// 网格高度，刻度为80 60 40 20 0 五个刻度
		int chartHeight = (int) (h - paddingTop);
		// Integer division leaves any remainder below the lowest grid line; a chartHeight of 402
		// gives steps of 100, so the last line is 2 pixels above h.
		int hLength = chartHeight / (5 - 1);

		// 最大值、最小值所在柱的区域
		Rect animationTop = new Rect();
		Rect animationBottom = new Rect();

		float lastX = 0;
		float lastY = 0;

		int chartWidth = (int) (w - paddingLeft);

		// Integer division; empty values count as one slot. Each bar covers the left two thirds of
		// its slot, and labels are centred on the bar. Example: slot 30 gives a 20 px bar with its
		// centre at 10.
		int wLength = chartWidth / Math.max(values.length, 1);
		int left = wLength / 3;
		int valueWidth = left * 2;

		axisTextPaint.setTextAlign(Paint.Align.LEFT);
		axisTextPaint.setTextSize(yLabelSize);
		axisTextPaint.setColor(yLabelColor);
		axisTextPaint.setAntiAlias(true);
		axisTextPaint.setStyle(Paint.Style.FILL);

		for (int i = 0; i < 5; i++)
		{
			canvas.drawLine(0, paddingTop + (i * hLength), w, paddingTop + (i * hLength), gridPaint);
			// Y labels appear only in modes 0 and 1, left-aligned at x 0 and 2 dp above their grid
			// line.
			if (chartMode < 2)
			{
				canvas.drawText(yLabels[i], 0, paddingTop + (i * hLength)
						- DensityUtil.dpToPx(getContext(), 2), axisTextPaint);
			}
		}

		axisTextPaint.setTextSize(labelSize);
		axisTextPaint.setColor(labelColor);
		axisTextPaint.setTextAlign(Paint.Align.CENTER);

		// 计算坐标字符的高度
		Paint.FontMetrics fontMetrics = axisTextPaint.getFontMetrics();
		// X labels use a baseline one full text height below h so they clear the axis.
		float fontTotalHeight = (float) Math.ceil(fontMetrics.descent - fontMetrics.ascent);

		// 画x坐标
		if (chartMode == 1)
		{
			for (int i = 0; i < values.length; i++)
			{
				// chartData is indexed by slot, so it must be at least as long as values, as
				// setData leaves it.
				if (chartData != null && chartData.get(i) != null && !chartData.get(i).valid)
				{
					// 无效数据
					axisTextPaint.setColor(this.getResources().getColor(
							R.color.healthscale_gray2));
				}
				else
				{
					axisTextPaint.setColor(labelColor);
				}
				canvas.drawText(xLabels[i], paddingLeft + i * wLength + left, h
						+ fontTotalHeight, axisTextPaint);
			}
		}
		else
		{
			for (int i = 0; i < values.length; i++)
			{
				axisTextPaint.setTextSize(labelSize);
				axisTextPaint.setColor(labelColor);
				canvas.drawText(xLabels[i], paddingLeft + i * wLength + left, h + fontTotalHeight,
						axisTextPaint);
				if (chartMode == 2)
				{
					// 画子标题描述
					axisTextPaint.setTextSize(subLabelSize);
					axisTextPaint.setColor(subLabelColor);
					// Sub labels sit above the plot top, raised by subLabelOffset.
					canvas.drawText(subLabels[i], paddingLeft + i * wLength + left, paddingTop
							- subLabelOffset, axisTextPaint);// 标题
				}
			}
		}

		axisTextPaint.setColor(labelColor);

		if (chartMode == 1)
		{
			if (markValue > 0)
			{
				// Example: chartHeight 400, paddingTop 20, maxValue 80 and mark 60 give y 400 −
				// 300 + 20 = 120.
				float markY = chartHeight - markValue / maxValue * chartHeight + paddingTop;
				Path dashPath = new Path();
				dashPath.moveTo(0, markY);
				dashPath.lineTo(w, markY);
				canvas.drawPath(dashPath, dashPaint);
				axisTextPaint.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(markLabel, w, markY, axisTextPaint);
				// The line segments in mode 1 are drawn with axisTextPaint, so they take lineColor
				// only when this branch runs, otherwise labelColor.
				axisTextPaint.setColor(lineColor);
				axisTextPaint.setStrokeWidth(strokeWidth);
			}
		}

		if (animatedValues != null && animatedValues.length > 0)
		{

			float lowValue = 0;
			float highValue = 0;

			for (int i = 0; i < animatedValues.length; i++)
			{

				float temp = animatedValues[i];

				Rect barRect = new Rect();

				barRect.left = (int) (paddingLeft + wLength * i);
				barRect.right = (int) (paddingLeft + valueWidth + wLength * i);
				// Example: a drawn value of 40 with maxValue 80, chartHeight 400 and paddingTop 20
				// gives a top of 220.
				barRect.top = (int) (chartHeight - temp / maxValue * chartHeight + paddingTop);
				barRect.bottom = h;

				Paint paint;
				Path path;

				switch (chartMode)
				{
				case 0:
					// Bar modes stretch the background drawable over the slot's rectangle; without
					// one the bar is skipped.
					if (background == null) break;
					background.setBounds(barRect);
					background.draw(canvas);
					break;
				case 1:

					int coordinateX = barRect.left + valueWidth / 2;
					int coordinateY = barRect.top;

					if (i > 0)
					{
						// When current is set, a segment and the fill under it are skipped where
						// the point they end at is zero; lastX and lastY are updated either way.
						if (temp > 0 || !current)
						{
							axisTextPaint.setStrokeWidth(strokeWidth * 2);
							// Endpoints are pulled in by pointRadius in x so the line stops at the
							// point circles.
							canvas.drawLine(lastX + pointRadius, lastY, coordinateX - pointRadius,
									coordinateY, axisTextPaint);

							paint = new Paint();
							path = new Path();
							// Fills the area between the segment and the axis.
							path.moveTo(lastX, barRect.bottom);
							path.lineTo(lastX, lastY);
							path.lineTo(coordinateX, coordinateY);
							path.lineTo(coordinateX, barRect.bottom);
							path.lineTo(lastX, barRect.bottom);

							paint.setStyle(Paint.Style.FILL);
							paint.setColor(this.getResources().getColor(R.color.green_chart_fill));
							canvas.drawPath(path, paint);
						}
					}

					lastY = coordinateY;
					lastX = coordinateX;
					break;
				case 2:
					if (background == null) break;
					background.setBounds(barRect);
					background.draw(canvas);
					break;
				default:
					break;
				}

				pointPaint.setColor(lineColor);

				if (maxIndex > -1 && i == maxIndex)
				{
					// The rectangles are kept so the tips are drawn after every bar and fill, on
					// top of them.
					animationTop = barRect;
					highValue = temp;
				}

				if (minIndex > -1 && i == minIndex)
				{
					animationBottom = barRect;
					lowValue = temp;
				}
			}

			if (minIndex > -1)
			{
				// While values are still growing, the drawn value differs from the raw one and is
				// shown truncated, for example 36.6 as "36"; once equal it shows the float text,
				// such as "73.2".
				if (lowValue == values[minIndex])
				{
					drawTip(animationBottom, lowValue + "", canvas);
				}
				else
				{
					drawTip(animationBottom, ((int) lowValue) + "", canvas);
				}
			}
			if (maxIndex > -1)
			{
				if (highValue == values[maxIndex])
				{
					drawTip(animationTop, highValue + "", canvas);
				}
				else
				{
					drawTip(animationTop, ((int) highValue) + "", canvas);
				}
			}

			// Points are drawn in a second pass so each circle covers the segment ends and fills.
			if (chartMode == 1)
			{
				for (int i = 0; i < animatedValues.length; i++)
				{
					float temp = animatedValues[i];
					int coordinateX = (int) (paddingLeft + wLength * i) + valueWidth / 2;
					int coordinateY = (int) (chartHeight - temp / maxValue * chartHeight + paddingTop);

					if (chartData != null && chartData.get(i) != null && !chartData.get(i).valid)
					{
						// 无效数据
						pointPaint.setColor(this.getResources().getColor(
								R.color.healthscale_gray2));
					}
					else
					{
						pointPaint.setColor(lineColor);
					}

					if (temp > 0 || !current)
					{
						canvas.drawCircle(coordinateX, coordinateY, pointRadius, pointPaint);
					}

					// A white disc one pixel smaller is drawn at every point, even where the
					// outline was skipped, leaving a hollow marker.
					Paint paint = new Paint();
					paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
					paint.setColor(Color.WHITE);
					paint.setStyle(Paint.Style.FILL);
					canvas.drawCircle(coordinateX, coordinateY, pointRadius - 1, paint);
				}
			}
		}
	}

	/**
	 * 画出数值
	 * 
	 * @param rect
	 */
	private void drawTip(Rect rect, String value, Canvas canvas)
	{
		if (hasIcon)
		{
			// The box is as wide as the larger of the icon and the text, centred on the bar, and
			// sits right above the bar top at the icon's height. Example: a 40-pixel icon and
			// 52-pixel text give a 52-pixel box.
			Rect left = new Rect();

			int temp = (int) valuePaint.measureText(value);

			int dwidth = iconWidth > temp ? iconWidth : temp;

			float center = rect.left + (rect.right - rect.left) / 2f;

			float halfWidth = dwidth / 2f;

			left.left = (int) (center - halfWidth);
			left.right = left.left + dwidth;
			left.top = rect.top - iconHeight;
			left.bottom = rect.top;

			Paint.FontMetrics fontMetrics = valuePaint.getFontMetrics();

			// Centres the text vertically in the box from the font's top and bottom, then raises
			// it by subLabelOffset.
			int baseline = (int) ((left.bottom + left.top - fontMetrics.bottom - fontMetrics.top) / 2f - subLabelOffset);

			iconDrawable.setBounds(left);
			iconDrawable.draw(canvas);
			canvas.drawText(value, left.left + halfWidth, baseline, valuePaint);
		}
	}

	private class ChartAnimation extends Animation
	{

		private ChartAnimation()
		{
			super();
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t)
		{
			super.applyTransformation(interpolatedTime, t);
			// At interpolatedTime 1, and in any mode other than 2, the raw values are copied
			// unchanged, so the last frame shows the exact data.
			if ((interpolatedTime < 1f) && (animMode == 2))
			{
				for (int i = 0; i < animatedValues.length; i++)
				{
					animatedValues[i] = values[i] * interpolatedTime;
				}
			}
			else
			{
				for (int i = 0; i < animatedValues.length; i++)
				{
					animatedValues[i] = values[i];
				}
			}

			invalidate();
		}

	}

	public void setCurrent(boolean current)
	{
		// Read by onDraw in line mode; takes effect at the next draw.
		this.current = current;
	}

}
